/*
 * Reads and writes app settings kept in the default SharedPreferences, mostly under keys taken
 * from string resources, and answers whether optional features apply on this device. Static
 * helpers combine platform checks with app state from MerchantPrefs, MacLockManager,
 * PasswordManagerAppHelper and the TOTP store. Instance methods wrap single preference reads and
 * writes with their defaults. SettingsActionHandler writes through saveBooleanSP and reads the
 * recent auto-backup choice, which setAutoBackUpEnabledValue keeps in step.
 */
package com.selrelor.secureid.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceManager;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.app.AppUtils;
import com.selrelor.passwordmanager.autofill.AutofillServiceHelper;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.otp.model.TotpDaoProvider;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.backup.BackupManager;
import com.selrelor.secureid.backup.BackupRestoreManager;
import com.selrelor.secureid.maclock.MacLockManager;
import com.selrelor.secureid.passwordmanagerintegration.PasswordManagerAppHelper;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.util.FingerprintHelper;

import java.util.List;

public class SettingsPrefs {

    /**
     * Created lazily on the first getInstance call; the object holds no state and only gives the
     * instance methods a receiver.
     */
    private static SettingsPrefs instance = null;

    private static final String TAG = "c";

     private SettingsPrefs() {
        // Exist only to defeat instantiation.
    }

    public static SettingsPrefs getInstance() {
        if (instance == null) {
            instance = new SettingsPrefs();
        }
        return instance;
    }

    /**
     * Available only with device support and then either a non-guest setup or Mac lock in use; a
     * guest-only setup without Mac lock hides the option.
     */
    static boolean isBatteryOptimisationAvailable(Context context) {
        return AppUtils.doesDeviceSupportBatteryOptimisation(context) &&

                (!MerchantPrefs.checkOnlyGuestUserSetup()
                        || SettingsPrefs.isUsingMacLock());
    }

    static boolean isBatteryOptimisationOn(Context context) {
        return AppUtils.isBatteryOptimisationOn(context);
    }

    static boolean isUsingMacLock() {
        return MacLockManager.getInstance().isUsingMacLock();
    }

    /**
     * Check if the setting is enabled or disabled by the user.
     */
    public boolean isAllowScreenshotsSettingEnabled() {

        // Defaults to false, so screenshots stay blocked until the user allows them;
        // disableScreenCaptureSetting writes the same key.
        boolean toReturn =
                getBooleanPrefById(AppController.getInstance(), R.string.pref_allow_screenshots_key, false);

        Logger.d(TAG, "isAllowScreenshotsSettingEnabled toReturn: " + toReturn);
        return toReturn;
    }

    /**
     * Disables the screen capture setting.
     */
    public void disableScreenCaptureSetting() {

        Logger.i(TAG, "disableScreenCaptureSetting");
        SharedPreferences sharedPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(AppController.getInstance().getString(R.string.pref_allow_screenshots_key), false);
        editor.apply();
    }

    static boolean isFingerprintSetUp(Context context) {
        boolean result = false;

        // Fingerprint checks need API 23 (M), so older devices get false. Enrolment alone is
        // enough for non-guest setups, while guest-only setups also need saved credentials.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean beFingerPrintEnrolled =
                    FingerprintHelper.isFIngerPrintEnrolled(context);

            result = beFingerPrintEnrolled &&

                    (!MerchantPrefs.checkOnlyGuestUserSetup()
                    || PasswordManagerAppHelper.getInstance()
                            .areCredentialsAdded());
        }

        return result;
    }

    /**
     * With nothing stored, sound defaults to on, while vibration and undo default to off.
     */
    public boolean playSoundWhenMacIsLockedOrUnlocked(Context context) {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_sound_key), true);
    }

    public boolean shouldVibratePhoneOnLockStateChange(Context context) {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_vibrate_key), false);
    }

    public boolean isUndoSettingEnabled(Context context) {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_undo_key), false);
    }

    public boolean isSpeedThroughEnabled(Context context) {
        return getBooleanPrefById(context, R.string.pref_speed_through_key, false);
    }

    private static boolean getBooleanPrefById(Context context, int id,
                                             boolean defaultValue) {
        String key = context.getString(id);
        return getBooleanPref(context, key, defaultValue);
    }

    static boolean getBooleanPref(Context context, String key,
                                         boolean defaultValue) {
        SharedPreferences sharedPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(key, defaultValue);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after sees the new value.
     */
    public void saveBooleanSP(Context context, String key, boolean value) {
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(key, value).apply();
    }

    public boolean isTotpProtectionEnabled(Context context) {

        boolean isTotpProtectionEnabled =
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                        context.getString(R.string.pref_apps_security_key),
                        false);

        Logger.d(TAG, "isTotpProtectionEnabled - isTotpProtectionEnabled: " + isTotpProtectionEnabled);

        return isTotpProtectionEnabled;
    }

    public void enableTotpProtection(Context context) {
        SharedPreferences sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.pref_apps_security_key), true);
        editor.apply();
    }

    public boolean isBackUpEnabled(Context context) {
        String backUpAccountID = BackupManager.getInstance().getBackupAccountID(context);
        return !TextUtils.isEmpty(backUpAccountID);
    }

    /**
     * Auto backup counts as off without a backup account, or when re-setup is needed, whatever is
     * stored; otherwise the stored value is used, defaulting to true.
     */
    public boolean isAutoBackUpEnabled(Context context) {
        String backUpAccountID = BackupManager.getInstance().getBackupAccountID(context);

        if (TextUtils.isEmpty(backUpAccountID)
                || BackupRestoreManager.getInstance().isReSetupRequired(context)) {
            return false;
        }

        return androidx.preference.PreferenceManager.
                getDefaultSharedPreferences(context).getBoolean(
                    context.getString(R.string.pref_totp_google_auto_backup_key),
                    true);
    }

    public void setAutoBackUpEnabledValue(boolean value, Context context) {
        SharedPreferences sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(context.getString(R.string.pref_totp_google_auto_backup_key), value);
        editor.apply();
        // Also records the value as the recent choice, which SettingsActionHandler writes back
        // after a backup or restore completes.
        SettingsPrefs.saveRecentAutoBackupSetting(value);
    }

    public boolean shouldShowSettings() {
        return true;
    }

    static boolean isAnyAuthMethodSetUp() {
        // getValue() gives the last value delivered to the LiveData and is null if none has
        // arrived yet; null or empty both count as no authenticator accounts.
        LiveData<List<OtpAccount>> accountLiveData = TotpDaoProvider
                .getInstance().getTotpDao().getAllAccountsLiveData();
        boolean addedInAuthy = (accountLiveData.getValue() != null)
                && !accountLiveData.getValue().isEmpty();
        boolean saveInBrowser = PasswordManagerAppHelper.getInstance().areCredentialsAdded();
        boolean usingMacLock = MacLockManager.getInstance().isUsingMacLock();

        return addedInAuthy || saveInBrowser || usingMacLock;
    }

    static boolean isAutofillAvailable(Context context) {
        boolean isAutofillAvailable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isAutofillAvailable =
                    AutofillServiceHelper.isAutofillServiceFeatureAvailable(context);
        }
        return isAutofillAvailable;
    }

    /**
     * Defaults to true, so clipboard clearing is on until it is switched off.
     */
    public boolean isClearClipboardSettingEnabled(Context context) {
        return getBooleanPrefById(context, R.string.pref_auto_clear_clipboard_key, true);
    }

    public long getClearClipboardDurationInMillis() {
        // Fixed at 30000 ms, which is 30 seconds, and not stored as a preference.
        return 30000;
    }

    /**
     * Uses a literal key rather than a string resource; getRecentAutoBackupSetting must read the
     * same key, and it defaults to true.
     */
    static void saveRecentAutoBackupSetting(boolean isAutoBackupEnabled) {
        Logger.d(TAG, "saveRecentAutoBackupSetting isAutoBackupEnabled: " + isAutoBackupEnabled);

        PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
                .edit()
                .putBoolean("pref_key_recent_auto_backup_setting", isAutoBackupEnabled)
                .apply();
    }

    static boolean getRecentAutoBackupSetting() {
        return PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
                .getBoolean("pref_key_recent_auto_backup_setting", true);
    }
}
