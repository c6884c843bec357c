/*
 * Checks the settings screen on a new device with one account: which preference rows show, how
 * clicks change the stored states read through SettingStateResolver, and which screens or system
 * pickers a click starts, with which request codes. open() builds a fresh activity, so rows that
 * depend on stored state are worked out again, as after adding an authenticator account. pref
 * finds rows in the activity's fragment by their key strings. Results of started screens are fed
 * back with receiveResult, and timed behaviour is driven by moving the main looper's clock.
 */
package com.selrelor.secureid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.content.Context;
import android.view.WindowManager;

import java.time.Duration;
import java.util.List;

import androidx.fragment.app.Fragment;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PasswordManagerTestHelper;
import com.daab.secureid.test.ScreensTestHelper;
import com.selrelor.passwordmanager.totp.OtpAccountSaver;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.EnterPinActivity;
import com.selrelor.secureid.secureid.PinScreenLauncherActivity;
import com.selrelor.secureid.settings.item.SettingKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class SettingsActivityTest {

    /**
     * Replaced on each open(); every helper reads whichever instance is current.
     */
    private SettingsActivity activity;

    @Before
    public void openSettings() throws Exception {
        ScreensTestHelper.newDevice();
        // The account is set up before the screen opens, so the PIN rows are present.
        AccountTestHelper.setUp("5550100", AccountTestHelper.PIN);
        open();
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(AppController.getInstance(), SettingsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rows are found by the string behind the key resource, and a row dropped from the screen
     * gives null.
     */
    private Preference pref(int keyRes) {
        return activity.fragment.findPreference(activity.getString(keyRes));
    }

    /**
     * The stored state of a setting, which can be null before anything set it; the authenticator
     * test waits on exactly that.
     */
    private static Boolean state(SettingKey key) {
        return SettingStateResolver.getInstance().getSettingState(key);
    }

    @Test
    public void undoSwitchIsStoredAndRowsFollowApplicability() {
        assertNotNull(pref(R.string.pref_reset_pin_key));
        assertNotNull(pref(R.string.pref_forgot_pin_key));
        assertNull(pref(R.string.pref_sound_key)); // no Mac lock: its category is dropped

        // The state is read before the click, so the test holds whichever way the switch starts.
        // The click must flip it and refresh the summary from SettingsTextFormatter.
        boolean undo = state(SettingKey.SETTING_TRANSACTION_DELAY);
        pref(R.string.pref_undo_key).performClick();
        assertEquals(!undo, state(SettingKey.SETTING_TRANSACTION_DELAY));
        assertEquals(SettingsTextFormatter.getInstance().getSummary(SettingKey.SETTING_TRANSACTION_DELAY),
                pref(R.string.pref_undo_key).getSummary());

    }

    @Test
    public void aRecreatedScreenKeepsOneSettingsList() {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(AppController.getInstance(), SettingsActivity.class)).setup();
        // recreate tears the activity down and builds it again. The fragment manager must then
        // hold exactly one fragment, the same one the activity keeps in its field.
        screen.recreate();
        List<Fragment> lists = screen.get().getSupportFragmentManager().getFragments();
        assertEquals(1, lists.size());
        assertSame(screen.get().fragment, lists.get(0));
    }

    @Test
    public void askMeEveryTimeShowsOnceAnAuthenticatorAppIsAddedAndTurnsOn() {
        assertNull(pref(R.string.pref_apps_security_key));   // nothing it could protect yet
        // Saving an authenticator account from an otpauth URI gives the row something to protect.
        // The ask-me-every-time state appears later, so the test waits for it before reopening the
        // screen.
        OtpAccountSaver.saveOtpAccount("otpauth://totp/Shop:alice@example.com?secret=JBFHX9CSUMMI2IFV&issuer=Shop", null);
        PasswordManagerTestHelper.idleUntil(() -> state(SettingKey.SETTING_ASK_ME_EVERY_TIME) != null);
        open();
        assertTrue(((SwitchPreference) pref(R.string.pref_auto_clear_clipboard_key)).isChecked()); // on by default
        pref(R.string.pref_apps_security_key).performClick();
        assertTrue(state(SettingKey.SETTING_ASK_ME_EVERY_TIME));
    }

    private boolean isSecure() {
        // FLAG_SECURE on the window blocks screenshots; the tests read it as the visible effect of
        // the screenshot setting.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void screenshotsNeedThePinAndAreBlockedAgainAfter30Minutes() {
        assertTrue(isSecure());
        SwitchPreference screenshots = (SwitchPreference) pref(R.string.pref_allow_screenshots_key);
        // Turning the switch on doesn't take effect at once: the state stays false and a PIN
        // approval screen is started with its own request code.
        screenshots.performClick();
        assertFalse(state(SettingKey.SETTING_ALLOW_SCREENSHOT));
        ShadowActivity.IntentForResult approval = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActionHandler.RC_SET_PIN_ALLOW_SCREEN_CAPTURE, approval.requestCode);
        // An OK result from the approval stores the state, checks the switch and clears
        // FLAG_SECURE.
        shadowOf(activity).receiveResult(approval.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(state(SettingKey.SETTING_ALLOW_SCREENSHOT));
        assertTrue(screenshots.isChecked());
        assertFalse(isSecure());

        // Twenty-nine minutes of looper time leave screenshots allowed. Two more, past 30 in
        // total, turn the setting off again, uncheck the switch and set FLAG_SECURE back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertTrue(state(SettingKey.SETTING_ALLOW_SCREENSHOT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(state(SettingKey.SETTING_ALLOW_SCREENSHOT));
        assertFalse(screenshots.isChecked());
        assertTrue(isSecure());
    }

    @Test
    public void autofillSwitchOpensTheSystemPicker() {
        pref(R.string.pref_autofill_service_key).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE, picker.intent.getAction());
        assertEquals(SettingsActionHandler.RC_ENABLE_AUTOFILL_SERVICE, picker.requestCode);
    }

    @Test
    public void batteryRowAsksToWhitelistWhileOptimisedElseOpensSystemSettings() {
        // A settings app is registered for the battery-optimisation action, and the screen is
        // reopened with it in place.
        ScreensTestHelper.installAppFor(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), "com.android.settings");
        open();

        // While the app is still optimised, the click shows a dialog and starts nothing.
        pref(R.string.pref_battery_optimisation_key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the power manager reports that the app ignores optimisation, the same click opens
        // the system list for a result instead.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        pref(R.string.pref_battery_optimisation_key).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void changePinAsksForThePinThenOpensSetPin() {
        // Changing the PIN first asks for the current one through the PIN launcher screen.
        pref(R.string.pref_reset_pin_key).performClick();
        ShadowActivity.IntentForResult approval = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PinScreenLauncherActivity.class.getName(), approval.intent.getComponent().getClassName());
        assertEquals(SettingsActionHandler.RC_SETTINGS_UPDATE, approval.requestCode);

        // An OK answer carrying isForResetPin leads on to the set-PIN screen with the set_pin
        // action and the forget-PIN request code.
        shadowOf(activity).receiveResult(approval.intent, Activity.RESULT_OK, new Intent().putExtra("isForResetPin", true));
        ShadowActivity.IntentForResult setPin = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EnterPinActivity.class.getName(), setPin.intent.getComponent().getClassName());
        assertEquals("com.daab.secureid.set_pin", setPin.intent.getAction());
        assertEquals(SettingsActionHandler.RC_FORGET_PIN, setPin.requestCode);
    }
}
