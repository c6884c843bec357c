package com.selrelor.secureid.appupdate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.selrelor.secureid.secureid.HomeActivity;

/** Home checks Play for an update: none unless Play offers one; one 10 or more days stale is immediate, a fresher one flexible. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowAppUpdateManagerFactory.class)
public class AppUpdateHelperTest {
    private FakeAppUpdateManager playStore;

    @Before
    public void accountAndPin() throws Exception {
        AccountTestHelper.setUp("user-1@example.com", AccountTestHelper.PIN);
        ShadowAppUpdateManagerFactory.playStore = null;
        playStore = (FakeAppUpdateManager) ShadowAppUpdateManagerFactory.create(RuntimeEnvironment.getApplication());
    }

    private void openHome() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void staleUpdateIsImmediateAndNoneOffersNothing() {
        openHome();
        assertFalse(playStore.isImmediateFlowVisible() || playStore.isConfirmationDialogVisible());

        playStore.setUpdateAvailable(9999);
        playStore.setClientVersionStalenessDays(10);
        openHome();
        assertTrue(playStore.isImmediateFlowVisible());
    }

    @Test
    public void fresherUpdateIsFlexible() {
        playStore.setUpdateAvailable(9999);
        playStore.setClientVersionStalenessDays(9);
        openHome();
        assertFalse(playStore.isImmediateFlowVisible());
        assertTrue(playStore.isConfirmationDialogVisible());
    }
}
