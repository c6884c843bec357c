/*
 * Launches the splash screen with a launcher intent three times in one test, changing the setup
 * state between launches. Each time it checks which screen opens next: account setup, then Home,
 * then the PIN screen.
 */
package com.selrelor.secureid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.daab.secureid.server.SecureIdServer;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.StartTestHelper;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupActivity;

/** The launcher under AppController routes to setup, set-PIN or home, once FCM has handed a token. */
@RunWith(AppTestRunner.class)
public class AppStartTest {
    private SecureIdServer server;

    @Before
    public void startServer() throws Exception {
        server = StartTestHelper.startServer();
    }


    /**
     * Builds a splash with the launcher intent, waits for the next started activity through the
     * helper with a limit of 10, and returns that activity's class name; a null result fails the
     * test.
     */
    private String launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = StartTestHelper.awaitNextStarted(splash, 10);
        assertNotNull("the splash opened nothing", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void launcherRoutesBySetupState() throws Exception {
        assertNotNull(AppController.getInstance());
        StartTestHelper.deliverFcmToken("fcm-token-1");
        assertEquals(AccountSetupActivity.class.getName(), launch());

        AccountTestHelper.setUp("user-1@example.com", AccountTestHelper.PIN);
        assertEquals(HomeActivity.class.getName(), launch());

        // Removing the PIN while the account stays set up sends the next launch to
        // EnterPinActivity to set a PIN.
        AppController.getInstance().removePin();
        assertEquals(EnterPinActivity.class.getName(), launch());
    }
}
