/*
 * Tests the device integrity checks: a failed verdict wipes the accounts and posts a notification,
 * a repeating alarm re-runs the check every 12 hours, an error result opens the integrity screen,
 * and a root marker sends the user to account setup. Each test starts with a fresh checker
 * singleton and one account set up. Because some start-up work runs off the main thread, waiting
 * alternates idling the main looper with real sleeps. The root test points a system property at a
 * temporary directory holding system/xbin/su, and the @After method clears that property so later
 * tests see an unrooted device.
 */
package com.selrelor.secureid.device_integrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.scottyab.safetynet.SafetyNetHelper;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupActivity;
import com.selrelor.view.AppPreferences;

/** The integrity check at start and every 12 hours (SafetyNet verdict from the test), its wipe recipes, and the root check at start. */
@RunWith(AppTestRunner.class)
public class DeviceIntegrityTest {
    private AppController app;

    @Before
    public void freshChecker() throws Exception {
        // Reflection nulls the private static singleton so getInstance-style access builds a new
        // checker; otherwise the previous test's checker would carry over.
        Field instance = IntegrityChecker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = AppController.getInstance();
        AccountTestHelper.setUp("user-1@example.com", AccountTestHelper.PIN);
    }

    @After
    public void notRooted() {
        // Clearing the property keeps the root marker from leaking into later tests in the same
        // JVM.
        System.clearProperty("secureid.device.root");
    }

    /** Runs the main looper and real time (the start's deferred work runs on a pool thread) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Bounded at 50 rounds: each round advances the looper 200 ms and sleeps 100 ms of real
        // time, so the wait gives up after about 5 s real and 10 s looper time.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        // Re-checking after the loop turns a timeout into a failed assertion instead of a silent
        // pass.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the scheduled alarm whose saved PendingIntent targets SafetyNetReceiver, or null if
     * none is scheduled yet.
     */
    private ShadowAlarmManager.ScheduledAlarm safetyNetAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms whose intent has no explicit component are skipped, since getClassName would
            // otherwise be called on null.
            if (intent.getComponent() != null && SafetyNetReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void failedVerdictWipesAndTheAlarmChecksAgainEvery12Hours() throws Exception {
        // the start's check ran before the account was set up; the 12-hourly alarm checks again
        SafetyNetHelper.setVerdict(false, false, null);
        await(() -> safetyNetAlarm() != null);
        // Sending the PendingIntent directly fires the alarm's broadcast now, without advancing
        // the clock 12 hours.
        safetyNetAlarm().operation.send();
        // The account from @Before makes the count 1, so dropping to 0 shows the failed verdict
        // wiped it.
        await(() -> MerchantPrefs.getNumberOfMerchants() == 0);

        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertNotNull(notice);
        assertEquals("Device integrity check failed", notice.extras.getString(Notification.EXTRA_TITLE));
        await(() -> safetyNetAlarm() != null);
        // 12 * 60 * 60 * 1000 = 43,200,000 ms, the interval of the alarm rescheduled after the
        // check.
        assertEquals(12 * 60 * 60 * 1000L, safetyNetAlarm().getIntervalMs());

        SafetyNetHelper.setVerdict(true, true, null);
        safetyNetAlarm().operation.send();
        // A passing verdict stores the time of the call, so a non-empty value shows the second
        // check ran to success.
        await(() -> !AppPreferences.getSharedPreference("sp_key_last_time_safety_net_api_called", app).isEmpty());
    }

    @Test
    public void playServicesUnavailableOpensTheIntegrityScreen() throws Exception {
        SafetyNetHelper.setError(1005, "Play services not available");
        await(() -> safetyNetAlarm() != null);
        safetyNetAlarm().operation.send();
        // peekNextStartedActivity leaves the intent queued so the next line can take it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceIntegrityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("playServicesUnavailable", next.getAction());
        // Building the activity from the captured intent shows the screen stays open for this
        // action.
        assertFalse(Robolectric.buildActivity(DeviceIntegrityActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void rootedDeviceIsLoggedOutToAccountSetup() throws Exception {
        File device = Files.createTempDirectory("device").toFile();
        new File(device, "system/xbin").mkdirs();
        new File(device, "system/xbin/su").createNewFile();
        // The root check reads its filesystem root from this property, so the su file under the
        // temporary directory marks the device as rooted.
        System.setProperty("secureid.device.root", device.getPath());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        app.lateInitApplication(); // the next start's start-up work (the account was set up after this one's)
        await(() -> MerchantPrefs.getNumberOfMerchants() == 0);
        Intent next;
        // Drains started activities until AccountSetupActivity appears; if the queue empties
        // first, next is null and the assertion fails.
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && !AccountSetupActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
    }
}
