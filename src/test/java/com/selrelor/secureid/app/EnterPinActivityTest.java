/*
 * Drives EnterPinActivity by pressing keypad keys and idling the main looper, then reads the
 * prompt text and the six PIN-place views. One test sets a PIN during account setup, getting past
 * a refused weak PIN and a mismatched confirmation. The other unlocks an existing account,
 * refusing a wrong PIN before opening Home.
 */
package com.selrelor.secureid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.ScreensTestHelper;
import com.selrelor.secureid.secureid.HomeActivity;

/** Setting a PIN (enter + confirm) and unlocking with it, through the keypad of EnterPinActivity. */
@RunWith(AppTestRunner.class)
public class EnterPinActivityTest {

    /**
     * Presses each character in turn and idles 300 ms after each so delayed key handling runs,
     * then idles 300 ms more so the work after the last digit completes.
     */
    private static void type(EnterPinActivity screen, String pin) {
        for (char c : pin.toCharArray()) {
            ScreensTestHelper.pressKey(screen, c);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The PIN's six places stand side by side on the screen, the first ones filled as digits are typed. */
    private static void assertDashes(EnterPinActivity screen, int typed) {
        // Listed from dash_6 to dash_1 because the loop expects each next view to stand right of
        // the one before, so dash_6 is the leftmost place and the first one filled.
        int[] dashes = {R.id.dash_6, R.id.dash_5, R.id.dash_4, R.id.dash_3, R.id.dash_2, R.id.dash_1};
        Rect previous = null;
        for (int i = 0; i < dashes.length; i++) {
            View dash = screen.findViewById(dashes[i]);
            Rect shown = new Rect();
            assertTrue(dash.getGlobalVisibleRect(shown) && shown.height() > 0);
            if (previous != null) assertTrue(shown.top == previous.top && shown.left > previous.right);
            int look = i < typed ? R.drawable.rectangle_blue : R.drawable.unselected_dash;
            // Drawables from getDrawable are separate objects, so the background is matched by its
            // constant state.
            assertEquals(screen.getDrawable(look).getConstantState(), dash.getBackground().getConstantState());
            previous = shown;
        }
    }

    private static String prompt(EnterPinActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvEnterPin)).getText().toString();
    }

    /**
     * Idles four seconds so the delayed work after a refused entry runs before more digits are
     * typed.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void setPinRefusesWeakAndMismatchThenOpensHome() throws Exception {
        // the set-PIN screen of an account setup
        EnterPinActivity screen = (EnterPinActivity) AccountTestHelper.openSetPin("user-1@example.com");
        assertEquals(screen.getString(R.string.enter_pin_string), prompt(screen));

        assertDashes(screen, 0);
        type(screen, "12");
        assertDashes(screen, 2);
        // With "12" already typed, this completes 123456, which the screen refuses as a weak PIN.
        type(screen, "3456");
        assertEquals(screen.getString(R.string.enter_strong_pin), prompt(screen));
        settle();

        type(screen, "583920");
        assertEquals(screen.getString(R.string.confirm_pin_string), prompt(screen));
        // A confirmation that differs in the last digit gives the re-enter prompt.
        type(screen, "583921");
        assertEquals(screen.getString(R.string.reenter_pin), prompt(screen));
        settle();

        // After the reset, the PIN is entered once and then confirmed.
        type(screen, "583920");
        type(screen, "583920");
        AccountTestHelper.setupDone(screen); // setup goes on to Home
        assertTrue(AppController.getInstance().verifyPin("583920"));
    }

    @Test
    public void unlockRefusesWrongPinAndOpensHomeWithTheRightOne() throws Exception {
        AccountTestHelper.setUp("user-1@example.com", "583920");
        EnterPinActivity screen = Robolectric.buildActivity(EnterPinActivity.class).setup().get();
        assertEquals(screen.getString(R.string.enter_your_pin_string), prompt(screen));

        // A wrong PIN shows the incorrect prompt and starts nothing.
        type(screen, "583921");
        assertEquals(screen.getString(R.string.incorrect_pin), prompt(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
        settle();

        type(screen, "583920");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
