/*
 * Obtains a single device location through the fused location provider and delivers it, or null,
 * to a LocationResultCallback. init works through gates in a fixed order: Play Services
 * availability, fine location permission, then the device location switch. At each failing gate it
 * either shows a system dialog or, in silent mode, reports null. Once every gate passes, it tries
 * the last known location. If that is null and the call is not silent, it requests one
 * high-accuracy update. An optional Handler timeout races those results: a late last-location
 * result is dropped, and pending updates are removed when the timeout fires.
 */
package com.selrelor.secureid.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.PermissionUtils;

public class LocationFetcher implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to the location settings dialog, so the Activity's result callback can
     * recognise the user's answer.
     */
    public static final int REQUEST_CODE_ENABLE_LOCATION = 4672;
    /**
     * Request code for the runtime permission prompt that init starts.
     */
    public static final int REQUEST_LOCATION_PERMISSION_CODE = 100;
    /**
     * A 3000 ms value that callers can pass as timeoutMillis. init() itself passes -1, which sets
     * no timeout.
     */
    public static final long LOCATION_TIMEOUT_DURATION = 3000;

    String tag = LocationFetcher.class.getSimpleName();
    /**
     * The permission list checked by both grantedPermissionForLocation and init.
     */
    public static String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
    /**
     * Created afresh for each init call that has a positive timeout. cancelTimeout clears whatever
     * it still has pending.
     */
    private Handler timeoutHandler;

    LocationResultCallback callback;
    FusedLocationProviderClient fusedClient;
    private GoogleApiClient apiClient;
    /**
     * The active update callback, kept so it can be removed on timeout or before a new one
     * replaces it.
     */
    LocationCallback locationCallback;


    private Handler handler = new Handler();
    private Context context;

    /**
     * Creates the fused location client at once; nothing is requested until init runs.
     */
    public LocationFetcher(Context context, LocationResultCallback callback) {

        this.context = context;
        this.callback = callback;
        fusedClient = LocationServices.getFusedLocationProviderClient(context);

    }

    public static boolean isLocationEnabled(Context context) {
        return LocationHelper.isLocationEnabled(context);
    }

    public static boolean grantedPermissionForLocation(Context context) {
        return PermissionUtils.checkIfPermissionsGranted(context, permissions);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on this handler, so a timeout
     * left from an earlier init cannot fire into a later one.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * With silent true, the permission prompt and the location settings dialog are skipped and
     * each early exit reports null; the Play Services error dialog can still appear. With silent
     * false, those exits show a dialog when the context is an Activity, and this call delivers no
     * result. A timeoutMillis of 0 or less disables the timeout.
     */
    public void init(final boolean silent, boolean ignoreServiceUpdate, final long timeoutMillis) {


        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int error = instance.isGooglePlayServicesAvailable(context);

        boolean noPlayServices = error != ConnectionResult.SUCCESS;

        // an outdated Play Services version is tolerated unless ignoreServiceUpdate is set
        if (noPlayServices && (error != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || ignoreServiceUpdate)) {

            // A dialog appears only for errors the user can resolve, and only when the context is
            // an Activity for the dialog to attach to.
            if (instance.isUserResolvableError(error)) {

                if (context instanceof Activity) {
                    Dialog errorDialog = instance.getErrorDialog((Activity) context, error, 762);
                    errorDialog.show();
                }
            }

            if (silent) {
                callback.onResult(null);
            }

            return;

        }

        boolean permissionGranted = true;
        boolean showDialog = !silent;

        if (!PermissionUtils.checkIfPermissionsGranted(context, permissions)) {

            permissionGranted = false;

            // Runtime permission prompts exist only from API 23 on. Below that, a missing
            // permission simply ends the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && showDialog) {

                if (context instanceof Activity) {

                    PermissionUtils.initializeRequestPermissionProcess((Activity) context, null, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION_PERMISSION_CODE);
                }

            }

            if (!permissionGranted) {

                if (silent) {
                    callback.onResult(null);
                }

                return;
            }
        }

        // The GoogleApiClient is built and connected once per instance, and later init calls reuse
        // it. Its connection callbacks below do nothing.
        if (apiClient == null) {

            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            apiClient.connect();

        }

        final LocationHelper locationHelper = new LocationHelper(context);

        if(!isLocationEnabled(context))
        {

            Logger.d(tag, "showSettingsAlert");

            // location switch not enabled
            if (silent) {
                callback.onResult(null);
            } else {
                // With an Activity, the settings check may ask the user to turn location on. The
                // answer goes to the Activity with REQUEST_CODE_ENABLE_LOCATION, and this call
                // delivers no location.
                if (context instanceof Activity)
                    locationHelper.showSettingsAlert(fusedClient.asGoogleApiClient(), (Activity) context, REQUEST_CODE_ENABLE_LOCATION);
                else {
                    callback.onResult(null);
                }
            }
            return;
        }
            // try location

            Logger.d(tag, "Waiting for location");

            cancelTimeout();
            // A one-element array, so the anonymous timeout runnable and the success listener can
            // share one mutable flag for this call.
            final boolean[] timedOut = {false};

            // For example, init(false, false, 3000) reports null after three seconds unless a
            // location arrived first. init() passes -1 and waits with no limit.
            if (timeoutMillis > 0) {
                timeoutHandler = new Handler();
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Logger.d(tag, "mLocationTImeoutHandler timeout - " + timeoutMillis);
                        timedOut[0] = true;

                        if (locationCallback != null) {
                            fusedClient.removeLocationUpdates(locationCallback);
                        }
                        if (callback != null) {

                            callback.onResult(null);
                        }

                    }
                }, timeoutMillis);
            }


            fusedClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(final Location location1) {

                            Logger.d(tag, "mFusedLocationClient location " + location1);

                            // Ignores a last location that arrives after the timeout has already
                            // reported null.
                            if (timedOut[0]) {
                                return;
                            }

                            // In silent mode the last known location is delivered as it is, even
                            // when null, and no live update is requested.
                            if (silent) {

                                cancelTimeout();
                                callback.onResult(location1);
                                return;

                            }

                            if (location1 != null) {

                                cancelTimeout();
                                callback.onResult(location1);
                                return;

                            }

                            Logger.d(tag, "mFusedLocationClient calling requestLocationUpdates");

                            LocationRequest req = LocationRequest.create();
                            req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                            // Removes any callback left by an earlier request, so two are never
                            // registered at once.
                            if (locationCallback != null) {
                                fusedClient.removeLocationUpdates(locationCallback);
                            }

                            locationCallback = new LocationCallback() {
                                @Override
                                public void onLocationResult(LocationResult locationResult) {

                                    Logger.d(tag, "onLocationResult");
                                    // Removing itself on the first result makes this a one-shot
                                    // request.
                                    fusedClient.removeLocationUpdates(this);

                                    cancelTimeout();

                                    if (locationResult == null || locationResult.getLocations().isEmpty()) {
                                        callback.onResult(null);
                                    } else {
                                        Logger.d(tag, "onLocationResult loc: " + locationResult.getLocations().get(0));
                                        Logger.d(tag, "onLocationResult  last known loc: " + locationResult.getLastLocation());
                                        // Delivers the first location in the batch, which need not
                                        // be the one getLastLocation logs above.
                                        callback.onResult(locationResult.getLocations().get(0));
                                    }
                                }

                                @Override
                                public void onLocationAvailability(LocationAvailability locationAvailability) {
                                    Logger.d(tag, "onLocationAvailability isAvailable: " + locationAvailability.isLocationAvailable());
                                }
                            };

                            fusedClient.requestLocationUpdates(req, locationCallback, null);

                        }
                    });

    }

    /**
     * Interactive call with no timeout that shows dialogs where it can.
     */
    public void init() {
        init(false, false, -1);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {


    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public interface LocationResultCallback {

        public void onResult(Location location);
    }


}
