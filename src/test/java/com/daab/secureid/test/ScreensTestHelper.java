package com.daab.secureid.test;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.Shadows;

import com.selrelor.secureid.app.AppController;

/** Screen tests' device state: a fresh install, installed apps. */
public final class ScreensTestHelper {

    private ScreensTestHelper() {
    }

    /**
     * A fresh install: the app's encrypted store (SecurePreferences) is a process-wide singleton that
     * outlives one Robolectric test, so it is emptied here as a new device would have it.
     */
    public static void newDevice() {
        AppController.getInstance().getEncryptSharedPrefsObj().clearSharedPrefsData();
    }

    /** The device's part: an installed app whose activity answers the intent (system settings, mail, YouTube). */
    public static void installAppFor(Intent intent, String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        Shadows.shadowOf(AppController.getInstance().getPackageManager()).addResolveInfoForIntent(intent, app);
    }
}
