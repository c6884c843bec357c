package com.daab.secureid.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import com.daab.secureid.server.SecureIdServer;
import com.selrelor.sync.gcm.GISyncGcmListenerService;

/** Start-up helpers: the server replacement, the host's FCM part. */
public final class StartTestHelper {
    private StartTestHelper() {
    }

    /** The server replacement of the run (SetupTestHelper.server), which the app is pointed at. */
    public static SecureIdServer startServer() throws Exception {
        return SetupTestHelper.server();
    }

    /** What FCM does when it has a registration token: hands it to the app's messaging service. */
    public static void deliverFcmToken(String token) {
        Robolectric.buildService(GISyncGcmListenerService.class).create().get().onNewToken(token);
    }

    /**
     * Runs the main looper and real time (the app's code reads the real clock) until the activity
     * starts another one; returns that intent or null after the given seconds.
     */
    public static Intent awaitNextStarted(Activity activity, int seconds) throws InterruptedException {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadow.getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(200);
        }
        return null;
    }
}
