/*
 * Walks a real sign-in request from the delivered push through the notification handler and the
 * approve screen to PinAuthOrPayment. It then enters wrong PINs there and checks the counter text,
 * the lock after five entries, the locked dialog, and that the request is refused while locked.
 * Home is built afterwards to check that its status line names the lock time, reads with enough
 * contrast and opens account re-setup. The host helper backs the account and the request state the
 * asserts read. setUp resets the shared BruteForceManager so earlier tests leave no count behind.
 */
package com.selrelor.secureid.lockout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.daab.secureid.R;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PushTestHelper;
import com.daab.secureid.test.ScreensTestHelper;
import com.selrelor.secureid.app.pushnotifications.NotificationIntentHandlerActivity;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.PinAuthOrPayment;
import com.selrelor.secureid.secureid.PinScreenLauncherActivity;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Wrong PINs are counted where the app checks a PIN against the stored one for a request (PinAuthOrPayment):
 * the start-up PIN screen (EnterPinActivity) has no counter of its own.
 */
@RunWith(AppTestRunner.class)
public class PinLockoutTest {
    private final PushTestHelper host = new PushTestHelper();

    @Before
    public void setUp() throws Exception {
        host.start();
        host.setUpAccount("9876543210", "member@example.com");
        BruteForceManager.getInstance().resetData();
        Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    /**
     * Enters a PIN that differs from the account's and moves the main looper on three seconds, so
     * the check and its screen updates run before the caller asserts.
     */
    private static void wrongPin(PinAuthOrPayment screen) {
        PushTestHelper.enterPin(screen, "135790");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void wrongPinsAreCountedAndTheFifthLocksPinEntry() throws Exception {
        JSONObject request = host.request("9876543210", "login", "Sign in to the portal", null);
        PushTestHelper.deliver(request.getJSONObject("push"));
        host.launchNext(NotificationIntentHandlerActivity.class);
        host.launchNext(PinScreenLauncherActivity.class).findViewById(R.id.ll_approve_container).performClick();
        PinAuthOrPayment screen = host.launchNext(PinAuthOrPayment.class);
        TextView attemptsLeft = screen.findViewById(R.id.tv_attempts_left);
        // Neither the attempts counter nor the set-new-PIN link shows before any wrong entry.
        assertEquals(View.GONE, attemptsLeft.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_set_new_pin).getVisibility());

        wrongPin(screen);
        assertEquals(1, BruteForceManager.getInstance().getCountOfWrongPinEntries());
        // Shown after the first wrong entry: 5 allowed minus 1 wrong leaves 4.
        assertEquals("Attempts left: 4", attemptsLeft.getText().toString());
        for (int i = 0; i < 3; i++) wrongPin(screen);
        assertEquals(4, BruteForceManager.getInstance().getCountOfWrongPinEntries());
        assertFalse(BruteForceManager.getInstance().isPinBasedAuthIsLocked());

        wrongPin(screen);
        assertTrue(BruteForceManager.getInstance().isPinBasedAuthIsLocked());
        // Locking clears the count, so the next round starts again from zero.
        assertEquals(0, BruteForceManager.getInstance().getCountOfWrongPinEntries());
        AlertDialog lockedDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The AppCompat dialog's title view has no public R id, so its id is looked up by name in
        // the app's package.
        TextView title = lockedDialog.findViewById(screen.getResources().getIdentifier("alertTitle", "id", screen.getPackageName()));
        assertEquals(screen.getString(R.string.title_max_no_of_attempts), title.getText().toString());
        // no fingerprint enrolled: the message says how long PIN entry stays locked
        assertEquals(screen.getString(R.string.pin_auth_locked_no_biometric, "1 min"),
                ((TextView) lockedDialog.findViewById(android.R.id.message)).getText().toString());

        // while locked, even the right PIN is refused without being checked
        PushTestHelper.enterPin(screen, PushTestHelper.PIN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The request stays open, which shows the right PIN was not accepted while locked.
        assertEquals("PENDING", host.stateOf(request));

        // with no fingerprint enrolled, the dialog's "Ok" rejects the request
        lockedDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor keeps checking until the host reports the request as rejected.
        PushTestHelper.waitFor(() -> "REJECTED".equals(host.stateOf(request)));

        // Home's status line warns of the lock on a background it reads on, and a tap starts the forgot-PIN setup
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView warning = home.findViewById(R.id.tv_connection_status);
        assertEquals(home.getString(R.string.pin_auth_disabled_msg_no_biometric_support_homepage_warning,
                BruteForceManager.getInstance().getPinAuthUnlockTimeAsDisplayString()), warning.getText().toString());
        // Samples the background bitmap's top-left pixel as the colour behind the text.
        int background = ((BitmapDrawable) warning.getBackground()).getBitmap().getPixel(0, 0);
        float[] luminances = {Color.luminance(background), Color.luminance(warning.getCurrentTextColor())};
        // Contrast ratio on relative luminance, (lighter + 0.05) / (darker + 0.05): white text on
        // black gives 1.05 / 0.05 = 21, and 4.5 is the WCAG minimum for normal text.
        double contrast = (Math.max(luminances[0], luminances[1]) + 0.05) / (Math.min(luminances[0], luminances[1]) + 0.05);
        assertTrue("contrast " + contrast, contrast >= 4.5);
        ScreensTestHelper.tap(warning);
        Intent setup = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountSetupActivity.class.getName(), setup.getComponent().getClassName());
        // The action marks this setup start as a re-setup rather than a first setup.
        assertEquals("action_resetup", setup.getAction());
    }
}
