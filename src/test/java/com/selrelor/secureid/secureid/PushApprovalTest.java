/*
 * End-to-end tests of push approval against a local test host. The host creates a login or payment
 * request and the test delivers that request's push payload. launchNext then brings up the app's
 * activities in the order the app starts them: notification handler, approve prompt, PIN screen,
 * and result or undo screen. Each test waits until both the host's record and the app's
 * transaction status reach ACCEPTED or REJECTED, so a change on only one side does not pass.
 * Before each test the host is started, the account is created and a bare fragment activity is set
 * up, so an activity is already running when the push arrives.
 */
package com.selrelor.secureid.secureid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.daab.secureid.R;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PushTestHelper;
import com.daab.secureid.test.ScreensTestHelper;
import com.selrelor.secureid.app.pushnotifications.NotificationIntentHandlerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import androidx.preference.PreferenceManager;

/** Login and payment requests pushed by the server, with the app in front: approved with the PIN or denied. */
@RunWith(AppTestRunner.class)
public class PushApprovalTest {
    /**
     * JUnit makes a new test instance per test, so every test gets its own helper object.
     */
    private final PushTestHelper host = new PushTestHelper();

    @Before
    public void setUp() throws Exception {
        host.start();
        host.setUpAccount("9876543210", "member@example.com");
        Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    /** The push reaches the app, which acknowledges it and opens the approve prompt through the notification handler. */
    private PinScreenLauncherActivity prompt(JSONObject request) throws Exception {
        PushTestHelper.deliver(request.getJSONObject("push"));
        host.launchNext(NotificationIntentHandlerActivity.class);
        // Before any answer is given, the host must already record the push as acknowledged, while
        // the app's own status for the request is still PENDING.
        assertTrue(host.get("/local/requests?request_no=" + request.getString("request_no")).getBoolean("acknowledged"));
        assertEquals("PENDING", PushTestHelper.txnStatus(request));
        return host.launchNext(PinScreenLauncherActivity.class);
    }

    @Test
    public void loginApprovedWithPin() throws Exception {
        // The last argument is the amount: login requests pass null, and the payment test passes
        // "125.50".
        JSONObject request = host.request("9876543210", "login", "Sign in to the portal", null);
        ScreensTestHelper.press(prompt(request).findViewById(R.id.ll_approve_container));
        // The PIN screen opens only after the approve tap. The host records the approval
        // asynchronously, so the test polls for it instead of asserting at once.
        PushTestHelper.enterPin(host.launchNext(PinAuthOrPayment.class), PushTestHelper.PIN);
        PushTestHelper.waitFor(() -> "ACCEPTED".equals(host.stateOf(request)));
        Activity result = host.launchNext(AuthenticationResultScreen.class);
        // The result screen's status text must equal the app's success string.
        assertEquals(result.getString(R.string.text_auth_success), ((TextView) result.findViewById(R.id.request_status)).getText().toString());
        assertEquals("ACCEPTED", PushTestHelper.txnStatus(request));
    }

    @Test
    public void loginDenied() throws Exception {
        JSONObject request = host.request("9876543210", "login", "Sign in to the portal", null);
        Activity prompt = prompt(request);
        ScreensTestHelper.press(prompt.findViewById(R.id.ll_no_container));
        // Denying needs no PIN. The prompt itself finishes once the app has marked the request
        // REJECTED.
        PushTestHelper.waitFor(() -> "REJECTED".equals(PushTestHelper.txnStatus(request)) && prompt.isFinishing());
        assertEquals("REJECTED", host.stateOf(request));
    }

    @Test
    public void paymentShowsAmountAndMerchant() throws Exception {
        JSONObject request = host.request("9876543210", "payment", "Card payment", "125.50");
        Activity prompt = prompt(request);
        assertEquals("Local Merchant", ((TextView) prompt.findViewById(R.id.merchant_name)).getText().toString());
        String info = ((TextView) prompt.findViewById(R.id.tv_request_info)).getText().toString();
        // The info text is also the assertion message, so a failure shows what was displayed. The
        // text must begin with the account's mail and a comma and must contain 125.50.
        assertTrue(info, info.startsWith("member@example.com, ") && info.contains("125.50"));
        ScreensTestHelper.press(prompt.findViewById(R.id.ll_approve_container));
        PushTestHelper.enterPin(host.launchNext(PinAuthOrPayment.class), PushTestHelper.PIN);
        PushTestHelper.waitFor(() -> "ACCEPTED".equals(host.stateOf(request)));
        host.launchNext(AuthenticationResultScreen.class);
        assertEquals("ACCEPTED", PushTestHelper.txnStatus(request));
    }

    @Test
    public void undoOnTheCountdownScreenRejects() throws Exception {
        // Turns on the undo preference with a synchronous commit before the push arrives. An
        // approved PIN then leads to a countdown screen instead of the result screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_undo_key), true).commit();
        JSONObject request = host.request("9876543210", "login", "Sign in to the portal", null);
        ScreensTestHelper.press(prompt(request).findViewById(R.id.ll_approve_container));
        PushTestHelper.enterPin(host.launchNext(PinAuthOrPayment.class), PushTestHelper.PIN);
        Activity countdown = host.launchNext(AuthenticationUndoScreen.class);
        // During the countdown the host still sees PENDING. Pressing undo then turns the request
        // into REJECTED on both sides.
        assertEquals("PENDING", host.stateOf(request));
        ScreensTestHelper.press(countdown.findViewById(R.id.ll_undo_container));
        PushTestHelper.waitFor(() -> "REJECTED".equals(PushTestHelper.txnStatus(request)));
        assertEquals("REJECTED", host.stateOf(request));
    }
}
