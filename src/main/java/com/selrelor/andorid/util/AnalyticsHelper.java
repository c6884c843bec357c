/*
 * Sends analytics through two channels: Firebase Analytics for named events with bundles, and
 * Google Analytics trackers for screen views and categorised event hits. init must run first,
 * because it stores the application and creates the FirebaseAnalytics instance that the event
 * methods and the getter use. It also applies ENABLE_ANALYTICS at that moment. Trackers are
 * created lazily per TrackerType and cached in a static map, and the dev or release tracking id is
 * picked from isDebug when each tracker is built.
 */
package com.selrelor.andorid.util;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

    public static final String GA_TRACKING_ID_FOR_RELEASE_BUILD = "YOUR_RELEASE_GA_TRACKING_ID";
    public static final String GA_TRACKING_ID_FOR_DEV_BUILD = "YOUR_DEV_GA_TRACKING_ID";
    private static final String TAG = "b";
    /**
     * Read only in init, so changing it later does not toggle collection.
     */
    public static boolean ENABLE_ANALYTICS = true;
    public static boolean ENABLE_CRASHLYTICS = true;
    public static String fixedStringToAppend = "";
    public static boolean isDebug = true;
    static HashMap<TrackerType, Tracker> trackers = new HashMap<>();
    /**
     * Null until init runs, and the sendGAEvent methods call it without a null check.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    private static Application application;

    public static void init(Application classContext) {
        application = classContext;
        firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        firebaseAnalytics.setAnalyticsCollectionEnabled(ENABLE_ANALYTICS);
    }

    @Deprecated
    public static void sendGAScreenView(String screenName, Context classContext) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    /**
     * Only screenName reaches the tracker. Each call pushes queued hits out at once instead of
     * waiting for the dispatch period.
     */
    public static void sendGAScreenView(String screenName, String screenType, Context classContext) {
        Tracker mTracker = getTracker(classContext, TrackerType.APP_TRACKER);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        GoogleAnalytics.getInstance(classContext).dispatchLocalHits();
        GoogleAnalytics.getInstance(classContext).setLocalDispatchPeriod(0); // Setting to 0 sends event for all event coming thereon too to be send immidiately.
    }

    public static void sendGAEvent(String eventAction, Bundle bundle) {
         firebaseAnalytics.logEvent(eventAction, bundle);
    }

    @Deprecated
    public static void sendGAEvent(String eventName, String eventType, String message, Context context) {

        if (context == null) {
            context = application;
        }

        if (context != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, eventType);
            params.putString(FirebaseAnalytics.Param.ITEM_ID, message);

            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * Sends one event hit per map entry, using the key as the action and the value as the label
     * under the shared category, and dispatches after each hit. Example: a map with two entries
     * sends two hits and two dispatches. A null context sends nothing.
     */
    public static void captureEvents(String customEventCategory, Map<String, String> eventTypeForEvents, Context
            classContext) {
        if (classContext != null) {
            Tracker mTracker = getTracker(classContext, TrackerType.APP_TRACKER);
            for (Map.Entry<String, String> eventType : eventTypeForEvents.entrySet()) {
                String eventTypeStr = eventType.getKey();
                String message = eventType.getValue();
                mTracker.send(new HitBuilders.EventBuilder().setCategory(customEventCategory).setAction
                        (eventTypeStr)
                        .setLabel(message).build());
                GoogleAnalytics.getInstance(classContext).dispatchLocalHits();
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls for one type create a single tracker. isDebug is
     * read only when a type's tracker is first built, so later changes do not affect cached
     * trackers. Each type gets its own Tracker, but all of them use the same id choice.
     */
    private static synchronized Tracker getTracker(Context classContext, TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(classContext);
            Tracker t;
            if (isDebug) {
                t = analytics.newTracker(GA_TRACKING_ID_FOR_DEV_BUILD);

            } else {
                t = analytics.newTracker(GA_TRACKING_ID_FOR_RELEASE_BUILD);
            }

            trackers.put(trackerId, t);
        }
        return trackers.get(trackerId);
    }

    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
}
