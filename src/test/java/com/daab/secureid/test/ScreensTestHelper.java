package com.daab.secureid.test;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import com.selrelor.secureid.app.AppController;

/** Screen tests' device state: a fresh install, installed apps, a phone's screen and a finger on it. */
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

    /** A phone's screen (411 x 891 dp), for screens built after this call. */
    public static void phone() {
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-xhdpi");
    }

    /** A finger on a key or button: it is a finger's size (48 dp each way) and takes the touch. */
    public static void press(View button) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        float dp = button.getResources().getDisplayMetrics().density;
        Assert.assertTrue(button + " is a finger's size", button.getWidth() >= 48 * dp && button.getHeight() >= 48 * dp);
        tap(button);
    }

    /** A finger on the PIN keypad's key for this digit (number_0 to number_9). */
    public static void pressKey(Activity pinScreen, char digit) {
        press(pinScreen.findViewById(pinScreen.getResources().getIdentifier("number_" + digit, "id", pinScreen.getPackageName())));
    }

    /** A finger at the centre of what shows of the view: the touch goes through its window and fails if another view takes it. */
    public static void tap(View view) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        Assert.assertTrue(view + " shows", view.isShown() && view.getGlobalVisibleRect(shown));
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0);
        Assert.assertTrue(view + " takes the touch", window.dispatchTouchEvent(down));
        View taker = window;
        for (Object target; taker instanceof ViewGroup && (target = ReflectionHelpers.getField(taker, "mFirstTouchTarget")) != null; ) {
            taker = ReflectionHelpers.getField(target, "child");
        }
        for (View v = taker; v != view; v = (View) v.getParent()) {
            Assert.assertTrue(view + " is under " + taker, v.getParent() instanceof View);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
