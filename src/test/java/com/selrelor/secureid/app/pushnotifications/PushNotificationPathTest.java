/*
 * Sets up a member through PushTestHelper and puts a screen in the background. It then delivers a
 * request's push and taps one action of the notification that push raises. Approve leads through
 * the launcher screen and PIN entry until the server status is ACCEPTED. Reject reaches REJECTED
 * without starting any activity.
 */
package com.selrelor.secureid.app.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.daab.secureid.R;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PushTestHelper;
import com.selrelor.secureid.secureid.PinAuthOrPayment;
import com.selrelor.secureid.secureid.PinScreenLauncherActivity;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** App not in front: the acknowledged push shows a time-sensitive notification whose Approve asks the PIN and Reject does not. */
@RunWith(AppTestRunner.class)
public class PushNotificationPathTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own helper.
     */
    private final PushTestHelper host = new PushTestHelper();

    @Before
    public void setUp() throws Exception {
        host.start();
        host.setUpAccount("9876543210", "member@example.com");
        // the member has left the app: its screen is in the background
        Robolectric.buildActivity(FragmentActivity.class).setup().pause().stop();
    }

    /** The notification the app shows for the request; the member taps the action with this title, as Android delivers it. */
    private void tap(JSONObject request, String action) throws Exception {
        PushTestHelper.deliver(request.getJSONObject("push"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array lets the polling lambda keep the notification it found.
        Notification[] shown = new Notification[1];
        // The notification id is the hashCode of the request_no string, so the lookup uses that
        // same id.
        PushTestHelper.waitFor(() -> (shown[0] = shadowOf(manager).getNotification(request.optString("request_no").hashCode())) != null);
        // Showing the notification leaves the transaction PENDING until an action is taken.
        assertEquals("PENDING", PushTestHelper.txnStatus(request));
        for (Notification.Action a : shown[0].actions) {
            if (a.title.toString().equals(action)) {
                // The action's saved intent is what Android would deliver on a tap, so the handler
                // activity is built with it.
                Intent intent = shadowOf(a.actionIntent).getSavedIntent();
                Robolectric.buildActivity(NotificationIntentHandlerActivity.class, intent).setup();
                return;
            }
        }
        // Reached only when no action has the given title.
        throw new AssertionError("no action " + action);
    }

    @Test
    public void approveFromTheNotificationAsksThePin() throws Exception {
        JSONObject request = host.request("9876543210", "login", "Sign in to the portal", null);
        tap(request, "Approve");
        host.launchNext(PinScreenLauncherActivity.class).findViewById(R.id.ll_approve_container).performClick();
        PushTestHelper.enterPin(host.launchNext(PinAuthOrPayment.class), PushTestHelper.PIN);
        // The local transaction status is polled first, then the helper's stateOf is checked as
        // well.
        PushTestHelper.waitFor(() -> "ACCEPTED".equals(PushTestHelper.txnStatus(request)));
        assertEquals("ACCEPTED", host.stateOf(request));
    }

    @Test
    public void rejectFromTheNotificationNeedsNoPin() throws Exception {
        JSONObject request = host.request("9876543210", "login", "Sign in to the portal", null);
        tap(request, "Reject");
        PushTestHelper.waitFor(() -> "REJECTED".equals(PushTestHelper.txnStatus(request)));
        assertEquals("REJECTED", host.stateOf(request));
        // Reject must not open any screen, such as a PIN prompt.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
