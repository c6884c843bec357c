package com.daab.secureid.test;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

/**
 * The host's Google Play parts, installed by AppTestRunner for every run: Play services present, its fused location
 * client answering from the device's location manager (the location Robolectric's location shadows hold), the
 * geocoding service answering the places a run registers, and the Play Store handing out the library's own
 * FakeAppUpdateManager (no update unless a run sets one).
 */
public final class PlayServicesHost {
    static final Class<?>[] SHADOWS = {Availability.class, FusedLocation.class, Geocoding.class, PlayStore.class};

    private static FakeAppUpdateManager playStore;
    private static final List<Address> places = new ArrayList<>();

    private PlayServicesHost() {
    }

    /**
     * For each app process (test): a fresh Play Store and geocoding service; Play services' own location service
     * cannot be bound on this host (the app's GoogleApiClient connection fails, the fused client is answered here).
     */
    public static void newProcess() {
        playStore = null;
        places.clear();
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.location.internal.GoogleLocationManagerService.START");
    }

    /** A place the geocoding service knows (an address with its coordinates). */
    public static void addPlace(Address place) {
        places.add(place);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class Availability {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }

        @Implementation
        public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** Last location: the newest the providers hold; updates: each fix a provider reports, until removed. */
    @Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
    public static class FusedLocation {
        private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

        @Implementation
        public Task<Location> getLastLocation() {
            Location newest = null;
            for (String provider : locationManager().getProviders(true)) {
                Location l = locationManager().getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
            }
            return Tasks.forResult(newest);
        }

        @Implementation
        public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            removeLocationUpdates(callback);
            LocationListener listener = l -> callback.onLocationResult(LocationResult.create(Collections.singletonList(l)));
            listeners.put(callback, listener);
            for (String provider : locationManager().getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    locationManager().requestLocationUpdates(provider, 0, 0, listener, looper != null ? looper : Looper.myLooper());
                }
            }
            return Tasks.forResult(null);
        }

        @Implementation
        public Task<Void> removeLocationUpdates(LocationCallback callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) locationManager().removeUpdates(listener);
            return Tasks.forResult(null);
        }
    }

    /** Reverse geocoding: the registered places within 50 km of the point, nearest first. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> near = new ArrayList<>();
            for (Address place : places) {
                if (distance(place, latitude, longitude) <= 50_000) near.add(place);
            }
            near.sort((a, b) -> Float.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
            return near.subList(0, Math.min(maxResults, near.size()));
        }

        private static float distance(Address place, double latitude, double longitude) {
            float[] metres = new float[1];
            Location.distanceBetween(place.getLatitude(), place.getLongitude(), latitude, longitude, metres);
            return metres[0];
        }
    }

    @Implements(value = AppUpdateManagerFactory.class, isInAndroidSdk = false)
    public static class PlayStore {
        @Implementation
        public static AppUpdateManager create(Context context) {
            if (playStore == null) playStore = new FakeAppUpdateManager(context.getApplicationContext());
            return playStore;
        }
    }
}
