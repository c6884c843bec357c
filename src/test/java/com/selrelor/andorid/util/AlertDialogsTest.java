package com.selrelor.andorid.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
        finished.get().setTheme(com.daab.secureid.R.style.AppTheme);
        finished.setup();
        finished.get().finish();
        AlertDialogs.showNetworkErrorAlert(finished.get());
        assertNull(ShadowDialog.getLatestDialog());

        ActivityController<AppCompatActivity> live = Robolectric.buildActivity(AppCompatActivity.class);
        live.get().setTheme(com.daab.secureid.R.style.AppTheme);
        live.setup();
        AlertDialogs.showNetworkErrorAlert(live.get());
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
