/*
 * Drives the shared BruteForceManager directly with wrong PINs from a bare Robolectric activity
 * and checks its counter, its growing lock times as display strings, the brute-force flag and the
 * re-setup screens that flag leads to. Each test starts from an account with the helper's PIN and
 * a reset manager, because the manager's state outlives a single test.
 */
package com.selrelor.secureid.lockout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.StartTestHelper;
import com.selrelor.secureid.app.SplashActivity;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupActivity;

/** Wrong PINs: 5 lock PIN entry for 60 s, then 180 s, then 540 s; the next 5 flag brute force and send the user to re-setup. */
@RunWith(AppTestRunner.class)
public class BruteForceManagerTest {
    /**
     * The same instance the app uses, so its count, lock and flag carry over between tests unless
     * accountAndPin resets them.
     */
    private final BruteForceManager manager = BruteForceManager.getInstance();
    private Activity pinScreen;

    @Before
    public void accountAndPin() throws Exception {
        AccountTestHelper.setUp("user-1@example.com", AccountTestHelper.PIN);
        manager.resetData();
        // A plain activity passed as the context for wrong entries; the re-setup start is later
        // read from its shadow.
        pinScreen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns only the last call's result, which is true when that entry caused a lock: from a
     * reset state, wrongPins(4) returns false and a fifth single call returns true. With n of 0 it
     * returns false.
     */
    private boolean wrongPins(int n) {
        boolean locked = false;
        for (int i = 0; i < n; i++) {
            locked = manager.onWrongPinEntered("111111", pinScreen);
        }
        return locked;
    }

    @Test
    public void lockoutsGrowThenBruteForceSendsToResetup() throws Exception {
        assertFalse(wrongPins(4));
        // Five wrong entries are allowed per round, so 5 - 4 = 1 is left.
        assertEquals(1, manager.getNoOfAttemptsLeftForPinEntry());
        assertFalse(manager.isPinBasedAuthIsLocked());

        assertTrue(wrongPins(1));
        assertTrue(manager.isPinBasedAuthIsLocked());
        assertEquals("1 min", manager.getPinAuthUnlockTimeAsDisplayString());
        // A new lock starts a fresh round of five attempts.
        assertEquals(5, manager.getNoOfAttemptsLeftForPinEntry());
        wrongPins(5);
        assertEquals("3 mins", manager.getPinAuthUnlockTimeAsDisplayString());
        wrongPins(5);
        assertEquals("9 mins", manager.getPinAuthUnlockTimeAsDisplayString());
        assertFalse(manager.getIsBruteForceIdentified());

        // The twentieth wrong PIN, after four rounds of five, sets the flag and starts account
        // setup from the activity passed in.
        wrongPins(5);
        assertTrue(manager.getIsBruteForceIdentified());
        Intent resetup = org.robolectric.Shadows.shadowOf(pinScreen).getNextStartedActivity();
        assertEquals(AccountSetupActivity.class.getName(), resetup.getComponent().getClassName());
        // the next launch goes to re-setup too
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertEquals(AccountSetupActivity.class.getName(), StartTestHelper.awaitNextStarted(splash, 10).getComponent().getClassName());
    }

    @Test
    public void resetClearsCountLockAndFlag() {
        // Twenty wrong entries reach the brute-force flag, as in the test above.
        wrongPins(20);
        manager.resetData();
        assertFalse(manager.isPinBasedAuthIsLocked());
        assertFalse(manager.getIsBruteForceIdentified());
        assertEquals(5, manager.getNoOfAttemptsLeftForPinEntry());
        // the next lock starts again at 60 s
        wrongPins(5);
        assertEquals("1 min", manager.getPinAuthUnlockTimeAsDisplayString());
    }
}
