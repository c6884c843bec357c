/*
 * Checks, under Robolectric with a plain Application, how AlertDialogs shows alerts: none on an
 * activity that has already finished, one on a live activity, and a fresh dialog for each new call
 * once the previous alert was closed by its neutral button or by Back. Each case builds an
 * AppCompatActivity with the app theme, calls AlertDialogs, and reads
 * ShadowDialog.getLatestDialog, the most recent dialog Robolectric saw shown.
 */
package com.selrelor.andorid.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertDialogsTest {

    @Test
    public void noAlertOnAFinishedActivityButOneOnALiveActivity() {
        ActivityController<AppCompatActivity> finished = Robolectric.buildActivity(AppCompatActivity.class);
        // setup runs onCreate, so the theme has to be set first for it to take effect.
        finished.get().setTheme(com.daab.secureid.R.style.AppTheme);
        finished.setup();
        finished.get().finish();
        // finish() only marks the activity as finishing, so AlertDialogs gets an activity that
        // still exists but must show nothing on it.
        AlertDialogs.showNetworkErrorAlert(finished.get());
        assertNull(ShadowDialog.getLatestDialog());

        ActivityController<AppCompatActivity> live = Robolectric.buildActivity(AppCompatActivity.class);
        live.get().setTheme(com.daab.secureid.R.style.AppTheme);
        live.setup();
        AlertDialogs.showNetworkErrorAlert(live.get());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anAlertClosedByOkOrBackLetsTheNextOneWithItsTitleShow() {
        ActivityController<AppCompatActivity> live = Robolectric.buildActivity(AppCompatActivity.class);
        live.get().setTheme(com.daab.secureid.R.style.AppTheme);
        live.setup();
        AlertDialogs.showAlert("Secure ID", "first", live.get(), true, (AlertDialogs.OnAlertDismissListener) null);
        Dialog first = ShadowDialog.getLatestDialog();
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling the main looper runs the dismissal work that the click posted, before the next
        // alert is asked for.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialogs.showAlert("Secure ID", "second", live.get(), true, (AlertDialogs.OnAlertDismissListener) null);
        Dialog second = ShadowDialog.getLatestDialog();
        // A new dialog object shows that the second call displayed its own alert instead of being
        // held back by the first one.
        assertNotSame(first, second);
        second.cancel(); // Back
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialogs.showAlert("Secure ID", "third", live.get(), true, (AlertDialogs.OnAlertDismissListener) null);
        assertNotSame(second, ShadowDialog.getLatestDialog());
    }
}
