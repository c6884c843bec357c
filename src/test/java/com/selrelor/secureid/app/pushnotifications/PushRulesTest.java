/*
 * Delivers pushes the app must ignore and checks each one with a single helper. The helper
 * confirms the request number is not recorded, no screen starts and the server shows no
 * acknowledgement. The cases are a merchant or member not set up on this device, an active
 * brute-force lock-out, and a request whose dismissal push arrived first.
 */
package com.selrelor.secureid.app.pushnotifications;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;

import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PushTestHelper;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.lockout.BruteForceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Pushes the app drops: unknown merchant or receiver, brute-force lock-out, a request dismissed before it came. */
@RunWith(AppTestRunner.class)
public class PushRulesTest {
    private final PushTestHelper host = new PushTestHelper();

    @Before
    public void setUp() throws Exception {
        host.start();
    }

    private void assertDropped(JSONObject request) throws Exception {
        PushTestHelper.deliver(request.getJSONObject("push"));
        // Idles the main looper so any handling posted by the delivery runs before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(AppController.hasRequestNo(request.getString("request_no")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(host.get("/local/requests?request_no=" + request.getString("request_no")).getBoolean("acknowledged"));
    }

    @Test
    public void pushForUnknownMerchantOrReceiverIsDropped() throws Exception {
        host.setUpAccount("9876543210", "member@example.com");
        host.registerMemberOfNewMerchant("9000000002");
        assertDropped(host.request("9000000002", "login", "Sign in", null));
        host.registerMember("9000000001", "other@example.com");
        assertDropped(host.request("9000000001", "login", "Sign in", null));
    }

    @Test
    public void pushesAreDroppedWhileBruteForceLockOutHolds() throws Exception {
        host.setUpAccount("9876543210", "member@example.com");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Twenty wrong PIN entries in a row put the lock-out in force before the push arrives.
        for (int i = 0; i < 20; i++) BruteForceManager.getInstance().onWrongPinEntered("", activity);
        // Screens started by the lock-out are cleared so the no-activity check sees only what the
        // push starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertDropped(host.request("9876543210", "login", "Sign in", null));
        // The lock-out singleton keeps its counts across tests, so it is reset here.
        BruteForceManager.getInstance().resetData();
    }

    @Test
    public void requestDismissedBeforeItsPushIsDropped() throws Exception {
        host.setUpAccount("9876543210", "member@example.com");
        JSONObject request = host.request("9876543210", "login", "Sign in", null);
        // The server's dismiss_push for the request is delivered before the request's own push.
        PushTestHelper.deliver(host.get("/local/requests?request_no=" + request.getString("request_no")).getJSONObject("dismiss_push"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertDropped(request);
    }
}
