/*
 * Robolectric tests of the about screen. Each test starts from a fresh device and registers fake
 * apps that can receive the screen's intents. It then opens the screen and checks the pager pages
 * and the intents or dialog that taps produce. The fake apps must be installed before open() is
 * called, because the screen's taps need an app that can take their intents.
 */
package com.selrelor.secureid.secureid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.ScreensTestHelper;
import com.selrelor.secureid.app.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class AboutActivityTest {

    /**
     * Builds the activity with an explicit intent aimed at itself and runs the full
     * create/start/resume lifecycle through setup(). It then drains the main looper, so posted
     * layout and start-up work have finished before any view is read.
     */
    private static AboutActivity open() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class,
                new Intent(AppController.getInstance(), AboutActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs before every test, so each test begins from the helper's new-device state and not from
     * whatever an earlier test left behind.
     */
    @Before
    public void newDevice() {
        ScreensTestHelper.newDevice();
    }

    @Test
    public void introAndVideoPagesPlayAVideoAndContactOpensMail() {
        // Registers one app for mailto send intents and one for the video player's start action,
        // so the intents the taps produce have an installed receiver.
        ScreensTestHelper.installAppFor(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), "com.example.mail");
        ScreensTestHelper.installAppFor(new Intent("com.google.android.youtube.api.StandalonePlayerActivity.START")
                .setPackage("com.google.android.youtube"), "com.google.android.youtube");
        AboutActivity activity = open();
        ViewPager intro = activity.findViewById(R.id.viewpager);
        // The intro pager's adapter must report 6 pages and the video pager's 3. getChildAt(0)
        // reads only the first page the pager has already built.
        assertEquals(6, intro.getAdapter().getCount());
        // the first page's shown row holds the app's name
        assertEquals("SecureID", ((TextView) intro.getChildAt(0).findViewById(R.id.app_label_view).findViewById(R.id.secureid_label)).getText().toString());
        ViewPager videos = activity.findViewById(R.id.viewpager2);
        assertEquals(3, videos.getAdapter().getCount());

        // Tapping the first video page must start an activity addressed to the video player
        // package. getNextStartedActivity removes that intent from the shadow's queue, so the
        // later mail check sees only the mail intent.
        videos.getChildAt(0).findViewById(R.id.youtube_view).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.youtube", video.getPackage());

        activity.findViewById(R.id.tv_contact_us).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("info@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Diagnostic Data - 1.0 - Secure ID Android App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Sending the diagnostic mail also finishes the about screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationFixAsksToWhitelistTheApp() throws Exception {
        // The notification-fix row is checked with an account set up and a settings app registered
        // for the battery-optimisation action.
        AccountTestHelper.setUp("5550100", AccountTestHelper.PIN);
        ScreensTestHelper.installAppFor(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), "com.android.settings");
        AboutActivity activity = open();
        View fix = activity.findViewById(R.id.rl_issue_with_notifications);
        assertEquals(View.VISIBLE, fix.getVisibility());
        fix.performClick();
        // The click's dialog appears through the main looper, so the looper is drained before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
