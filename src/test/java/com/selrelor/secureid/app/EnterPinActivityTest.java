package com.selrelor.secureid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.selrelor.secureid.secureid.HomeActivity;

/** Setting a PIN (enter + confirm) and unlocking with it, through the keypad of EnterPinActivity. */
@RunWith(AppTestRunner.class)
public class EnterPinActivityTest {

    private static void type(EnterPinActivity screen, String pin) {
        for (char c : pin.toCharArray()) {
            int id = screen.getResources().getIdentifier("number_" + c, "id", screen.getPackageName());
            screen.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String prompt(EnterPinActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvEnterPin)).getText().toString();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void setPinRefusesWeakAndMismatchThenOpensHome() throws Exception {
        // the set-PIN screen of an account setup
        EnterPinActivity screen = (EnterPinActivity) AccountTestHelper.openSetPin("user-1@example.com");
        assertEquals(screen.getString(R.string.enter_pin_string), prompt(screen));

        type(screen, "123456");
        assertEquals(screen.getString(R.string.enter_strong_pin), prompt(screen));
        settle();

        type(screen, "583920");
        assertEquals(screen.getString(R.string.confirm_pin_string), prompt(screen));
        type(screen, "583921");
        assertEquals(screen.getString(R.string.reenter_pin), prompt(screen));
        settle();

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

        type(screen, "583921");
        assertEquals(screen.getString(R.string.incorrect_pin), prompt(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
        settle();

        type(screen, "583920");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
