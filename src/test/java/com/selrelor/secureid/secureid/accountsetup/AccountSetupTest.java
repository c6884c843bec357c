package com.selrelor.secureid.secureid.accountsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.daab.secureid.server.SecureIdServer;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.SetupTestHelper;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.MerchantPrefs;

@RunWith(AppTestRunner.class)
public class AccountSetupTest {
    private SecureIdServer server;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = SetupTestHelper.startServer();
    }

    @After
    public void tearDown() {
        System.clearProperty("secureid.server");
        server.stop();
    }

    /** Waits (real time: Volley and AsyncTask run on their own threads) until the started activity is the given one. */
    private static Intent waitForStarted(AccountSetupActivity activity, Class<?> target) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) return next;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void guestSkipSetsUpAGuestAccountAndOpensHome() throws Exception {
        AccountSetupActivity activity = Robolectric.buildActivity(AccountSetupActivity.class).setup().get();
        activity.findViewById(com.daab.secureid.R.id.ll_skip).performClick();
        assertNotNull(waitForStarted(activity, HomeActivity.class));
        assertEquals(1, MerchantPrefs.getMerchantIdList().size());
    }
}
