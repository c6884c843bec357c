/*
 * Wraps the platform LocationManager and the Play Services settings API. It prompts the user to
 * enable location, tests whether GPS or network positioning is on, requests a single fine update
 * and formats a position as "latitude,longitude". The LocationManager sits in a static field set
 * by the first constructor call and shared by all instances, while each instance keeps its own
 * last location. requestLocation and getLocationString both fill that last location, and
 * getLocation returns only what they stored.
 */
package com.selrelor.secureid.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import com.selrelor.logging.Logger;

public class LocationHelper {
    private static final String tag = "h";
    /**
     * Set once from the first Context passed in and reused by every later instance.
     */
    private static LocationManager locationManager;
    /**
     * The most recent location this instance obtained. It stays null until requestLocation
     * delivers a fix or getLocationString finds one.
     */
    private Location lastLocation;

    public LocationHelper(Context context) {

        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

    }

    /**
     * Checks whether the current settings satisfy a high-accuracy request. When they do not but
     * the user can fix them, it shows the system dialog, and the outcome reaches the Activity's
     * result callback with the given request code. Other statuses are only logged.
     */
    public void showSettingsAlert(GoogleApiClient gaclient, final Activity activity, final int REQUEST_CODE_ENABLE_LOCATION) {

        LocationRequest req = LocationRequest.create();
        req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder1 = new LocationSettingsRequest.Builder().addLocationRequest(req);
        builder1.setAlwaysShow(true);

        LocationSettingsRequest settingsRequest = builder1.build();

        // The check runs asynchronously through the given GoogleApiClient, and the result callback
        // below handles its answer.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(gaclient, settingsRequest);

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {

                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();

                switch (status.getStatusCode()) {

                    case LocationSettingsStatusCodes.SUCCESS:
                        Logger.d(tag, "LocationSettingsStatusCodes.SUCCESS");
                        break;

                    // The settings cannot be fixed from a dialog, so nothing is shown.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Logger.d(tag, "LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Logger.d(tag, "LocationSettingsStatusCodes.RESOLUTION_REQUIRED");

                        try {

                            // Starts the system dialog from the Activity, which receives the
                            // user's answer with REQUEST_CODE_ENABLE_LOCATION.
                            status.startResolutionForResult(activity, REQUEST_CODE_ENABLE_LOCATION);

                        } catch (IntentSender.SendIntentException e) {
                            Logger.e(tag, "LocationSettingsStatusCodes.RESOLUTION_REQUIRED : Exception" );
                            e.printStackTrace();
                        }

                        break;
                }

            }
        });
    }

    public static boolean isLocationEnabled(Context context) {

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts, so a device with only network positioning turned on is still
        // reported as enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    }

    /**
     * Asks for one fine-accuracy update on the main looper, stores it as lastLocation and forwards
     * it to the listener. Nothing happens when no LocationManager was obtained.
     */
    public void requestLocation(final LocationFetchListener listener) {

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        if (locationManager != null)
            locationManager.requestSingleUpdate(criteria, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    lastLocation = location;
                    listener.onLocationFetch(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            }, Looper.getMainLooper());
    }

    /**
     * Uses the cached location first, otherwise the last known fix from GPS or network. Returns it
     * as "lat,lng", or null when no fix exists.
     */
    public String getLocationString() {

        Location location = lastLocation;
        if (lastLocation == null) {

            Location gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location networkLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            location = gpsLoc;

            // A lower getAccuracy value means a tighter radius in metres. With GPS at 25 m and
            // network at 10 m, the network fix wins; equal values keep GPS.
            if (gpsLoc == null && networkLoc != null) {
                location = networkLoc;
            } else if (gpsLoc != null && networkLoc != null && gpsLoc.getAccuracy() > networkLoc.getAccuracy()) {
                location = networkLoc;
            }
        }

        if (location != null) {

            // Caches the chosen fix, so later calls and getLocation return it without asking the
            // providers again.
            lastLocation = location;

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            // For example, latitude 12.5 and longitude 77.25 give "12.5,77.25".
            return String.valueOf(latitude) + "," + String.valueOf(longitude);
        }
        return null;

    }

    public Location getLocation() {

        return lastLocation;
    }

    public interface LocationFetchListener {

        void onLocationFetch(Location location);
    }
}
