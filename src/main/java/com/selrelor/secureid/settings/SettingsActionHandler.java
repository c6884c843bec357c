/*
 * Turns taps on settings rows into actions and completes the ones that need another screen.
 * handleSettingClicked reads each setting's current state from SettingStateResolver. It then
 * either writes the flipped value at once through savePreference, or starts a PIN, approval,
 * autofill or backup flow under one of the request codes below. onActivityResult, fed by the
 * hosting activity, matches those codes and saves the final value. Backup events reach the shared
 * backupRestoreListener, which forwards them to the host last registered by
 * getDefaultBackupRestoreListener; since there is one instance, that host is shared by every
 * caller.
 */
package com.selrelor.secureid.settings;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.app.MacInfo;
import com.selrelor.backup.core.BackupConfiguration;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.BackupListener;
import com.selrelor.passwordmanager.autofill.AutofillServiceHelper;
import com.selrelor.secureid.app.ApprovalFlowManager;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.EnterPinActivity;
import com.selrelor.secureid.app.ScreenshotManager;
import com.selrelor.secureid.backup.BackupManager;
import com.selrelor.secureid.backup.BackupRestoreManager;
import com.selrelor.secureid.lockout.BruteForceManager;
import com.selrelor.secureid.secureid.AccountSetupLauncher;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.settings.item.SettingKey;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActionHandler {

    /**
     * Request codes for startActivityForResult. onActivityResult tells the pending flows apart
     * only by these values, so each must stay different from the others and from 74, which is
     * routed to BackupManager.
     */
    public static final int RC_SETTINGS_UPDATE = 2201;
    public static final int RC_FORGET_PIN = 2202;
    public static final int RC_SET_PIN_TOTP_PROTECTION = 2203;
    public static final int RC_SETTINGS_UPDATE_TOTP_PROTECTION = 2204;

    public static final int RC_SETTINGS_UPDATE_AUTOCLEAR_CLIPBOARD = 2205;

    public static final int RC_ENABLE_AUTOFILL_SERVICE = 2206;

    public static final int RC_SETTINGS_BATTERY_OPT = 2207;

    public static final int RC_SET_PIN_ALLOW_SCREEN_CAPTURE = 2208;

    public static final int RC_SET_PIN_AUTOCLEAR_CLIPBOARD = 2209;

    /**
     * Created eagerly when the class loads, so the constructor reads the default backup
     * configuration from BackupRestoreManager at that moment.
     */
    private static final SettingsActionHandler INSTANCE = new SettingsActionHandler();

    private final BackupConfiguration defaultBackUpConfiguration;
    private final BackupListener backupRestoreListener;
    /**
     * Last screen that registered for backup events. It is held weakly so a finished activity can
     * be collected; with no live host, events are only logged, but completion still shows the
     * toast and rewrites the auto-backup setting.
     */
    private WeakReference<BackupListenerHost> backupHost;

    private static final String logTag = "glbl_srch: " + SettingsActionHandler.class.getSimpleName();

    private SettingsActionHandler() {
        this.defaultBackUpConfiguration = BackupRestoreManager.getInstance().getDefaultBackUpConfiguration();

        // Every callback logs, then passes the event to the host's own listener when the host is
        // still alive and supplies one; without such a host the event stops here.
        this.backupRestoreListener = new BackupListener() {

            @Override
            public final void onStorageAccessGranted(Context context, Account account, Exception e) {
                Logger.d(logTag, "onStorageAccessGranted");

                if ((backupHost != null) && (backupHost.get() != null) &&
                    (backupHost.get().getBackupRestoreListener() != null)) {
                    backupHost.get().getBackupRestoreListener()
                            .onStorageAccessGranted(context, account, e);
                }
            }

            @Override
            public final void onBackUpOrRestoreStarted(boolean isForBackUp) {
                Logger.d(logTag, "onBackUpOrRestoreStarted isForBackUp: " + isForBackUp);

                if ((backupHost != null) && (backupHost.get() != null) &&
                    (backupHost.get().getBackupRestoreListener() != null)) {
                    backupHost.get().getBackupRestoreListener().onBackUpOrRestoreStarted(isForBackUp);
                }
            }

            @Override
            public final void onBackUpOrRestoreProgress(boolean isForBackUp) {
                Logger.d(logTag, "onBackUpOrRestoreProgress isForBackUp: " + isForBackUp);

                if ((backupHost != null) && (backupHost.get() != null) &&
                    (backupHost.get().getBackupRestoreListener() != null)) {
                    backupHost.get().getBackupRestoreListener().onBackUpOrRestoreProgress(isForBackUp);
                }
            }

            @Override
            public final void onBackUpOrRestoreCompleted(boolean isForBackUp,
                                                         BackupConfiguration backupConfiguration,
                                                         List<BackupFile> allOrImportantFiles) {
                Logger.d(logTag, "onBackUpOrRestoreCompleted isForBackUp: " + isForBackUp);

                // On completion the toast and the rewrite of the auto-backup setting happen before
                // forwarding, so they run even with no host. The value written is the one recorded
                // by saveRecentAutoBackupSetting, or true if none was recorded.
                BackupRestoreManager.getInstance().showBackupOrRestoreToast(AppController.getInstance().getApplicationContext(),
                        isForBackUp,
                        true);

                savePreference(SettingKey.SETTING_AUTO_BACKUP, SettingsPrefs.getInstance().getRecentAutoBackupSetting());

                if ((backupHost != null) && (backupHost.get() != null) &&
                    (backupHost.get().getBackupRestoreListener() != null)) {
                    backupHost.get().getBackupRestoreListener().onBackUpOrRestoreCompleted(isForBackUp,
                                                                   backupConfiguration,
                                                                   allOrImportantFiles);
                }
            }

            @Override
            public final void onBackUpOrRestoreError(boolean isForBackUp, Exception e) {
                Logger.e(logTag, "onBackUpOrRestoreError isForBackUp: " + isForBackUp + " e: " + e.getLocalizedMessage());

                if ((backupHost != null) && (backupHost.get() != null) &&
                    (backupHost.get().getBackupRestoreListener() != null)) {
                    backupHost.get().getBackupRestoreListener().onBackUpOrRestoreError(isForBackUp, e);
                }
            }
        };
    }

    public static SettingsActionHandler getInstance() {
        return INSTANCE;
    }

    public interface BackupListenerHost {
        BackupListener getBackupRestoreListener();
    }

    /**
     * Registers context as the event host only when it implements BackupListenerHost; otherwise
     * the previously registered host stays. Returns BackupRestoreManager's common listener, built
     * over the default configuration and this class's forwarding listener.
     */
    public BackupListener getDefaultBackupRestoreListener(final Context context) {

        if (context instanceof BackupListenerHost) {
            backupHost = new WeakReference<BackupListenerHost>((BackupListenerHost) context);
        }

        return BackupRestoreManager.getInstance().getCommonBackupRestoreListener(
                this.defaultBackUpConfiguration,
                this.backupRestoreListener);
    }
    /**
     * Function to handle click event on setting item.
     *
     */
    public boolean handleSettingClicked(SettingKey settingKey, Context contextFromCaller) {

        // Returns true only when the click changed something during this call: a preference was
        // written, or autofill or screenshots were turned off. False means nothing changed yet or
        // the change waits for onActivityResult. Steps that start a screen need context to be an
        // Activity and are skipped silently otherwise.
        Context context = contextFromCaller;
        // Read once here and used directly only by the plain toggle cases; the other cases read it
        // again. Null means the state is unknown, and each case that depends on the state then
        // does nothing.
        Boolean state = SettingStateResolver.getInstance().getSettingState(settingKey);
        Logger.d(logTag, "handleSettingClicked " + settingKey
                + " context: " + context + " state: " + state);

        Activity activity = null;

        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        switch (settingKey) {

            case SETTING_BATTERY_OPTIMISATION: {
                state = SettingStateResolver.getInstance().getSettingState(settingKey);
                Logger.d(logTag, "handleBatteryOptSettingClick state: " + state);

                // A true state shows the whitelist dialog, and false opens the system battery
                // optimisation settings. The outcome is decided outside this class, so false is
                // returned either way.
                if ((state != null) && (context instanceof Activity)) {
                    if (state) {
                        HomeActivity.showDialogAskingUserToWhitelistApp(
                                (Activity) context,
                                false,
                                null);
                    } else {
                        AppController.getInstance().showBatteryOptimisationSettings(
                                (Activity)context);
                    }
                }
                return false;

            }
            case SETTING_AUTOFILL: {
                state = SettingStateResolver.getInstance().getSettingState(settingKey);
                Logger.d(logTag, "handleAutofillSettingClick state: " + state);

                // Autofill needs API 26 (O). Turning it off is immediate and returns true; turning
                // it on starts the enable flow for result, and onActivityResult checks it under
                // RC_ENABLE_AUTOFILL_SERVICE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        state != null) {

                    if (state) {
                        AutofillServiceHelper.disableAutofillService(context);
                        return true;
                    } else {

                        if (context instanceof Activity) {
                            AutofillServiceHelper.startEnableAutofillService(
                                    (Activity) context,
                                    RC_ENABLE_AUTOFILL_SERVICE);
                        }
                    }
                }
                return false;
            }

            case SETTING_AUTO_CLEAR_CLIPBOARD: {
                state = SettingStateResolver.getInstance().getSettingState(settingKey);
                Logger.d(logTag, "handleAutoClearClipboardSettingClick state: " + state);

                if (state != null) {

                    // Turning auto-clear off needs PIN approval. If checkPinForSettingUpdate
                    // returns true, false is saved at once; otherwise the screen it started
                    // reports under RC_SETTINGS_UPDATE_AUTOCLEAR_CLIPBOARD, and onActivityResult
                    // saves false on RESULT_OK.
                    if (state) {

                        if (context instanceof Activity) {

                            if (checkPinForSettingUpdate(
                                    (Activity) context,
                                    RC_SETTINGS_UPDATE_AUTOCLEAR_CLIPBOARD,
                                    "for " + settingKey.getTitle(),
                                    settingKey.getId())) {

                                savePreference(settingKey, false);
                                return true;
                            }
                        }
                    } else {
                        // Turning auto-clear on needs a PIN to exist. With none set, the set-PIN
                        // screen runs and RC_SET_PIN_AUTOCLEAR_CLIPBOARD saves true on success;
                        // with a PIN already set, true is saved at once with no prompt.
                        if (TextUtils.isEmpty(AppController.getInstance().getSetPin())) {
                            if (context instanceof Activity) {
                                launchSetPinForTotp((Activity) context, RC_SET_PIN_AUTOCLEAR_CLIPBOARD);
                            }
                        } else {
                            savePreference(settingKey, true);
                            return true;
                        }
                    }
                }
                return false;
            }
            case SETTING_AUTO_BACKUP: {

                // When backup storage must be set up again, the click only requests access and
                // leaves the toggle as it is. The forwarding listener rewrites the setting once a
                // backup or restore completes.
                if (BackupRestoreManager.getInstance().isReSetupRequired(context)) {
                    BackupManager.getInstance().getAccessToBackupStorage(
                            context,
                            null,
                            this.getDefaultBackupRestoreListener(context));
                } else {
                    state = SettingStateResolver.getInstance().getSettingState(
                            SettingKey.SETTING_AUTO_BACKUP);

                    if (state != null) {
                        // The flipped value is also stored as the recent choice, so the completion
                        // of a later backup or restore writes this same value back.
                        SettingsPrefs.getInstance().saveRecentAutoBackupSetting(!state);
                        savePreference(SettingKey.SETTING_AUTO_BACKUP, !state);
                        return true;
                    }
                }
                return false;
            }

            case SIGN_IN_TO_BACKUP: {
                // This only requests storage access; whether sign-in worked arrives through the
                // backup listener, so false is returned.
                if (SettingKey.SIGN_IN_TO_BACKUP.isApplicableRightNow()) {
                    BackupManager.getInstance().getAccessToBackupStorage(
                            context,
                            null,
                            this.getDefaultBackupRestoreListener(context));
                }
                return false;
            }
            // Forgot-PIN and change-PIN run only when the context is an Activity, and they never
            // return true.
            case SETTING_FORGOT_PIN:
                if (activity != null) {
                    AccountSetupLauncher.getInstance().launchAccountSetupForForgotPin(activity);
                }
                break;
            case SETTING_CHANGE_PIN:
                if (activity != null) {
                    authForResetPin((Activity) context);
                }
                break;
            case SETTING_ASK_ME_EVERY_TIME: {
                SettingKey key = SettingKey.SETTING_ASK_ME_EVERY_TIME;
                state = SettingStateResolver.getInstance().getSettingState(key);
                Logger.d(logTag, "handleSecuritySettingClick state: " + state);

                if (state != null) {

                    // This follows the auto-clear clipboard pattern. Turning it off needs PIN
                    // approval, with the result under RC_SETTINGS_UPDATE_TOTP_PROTECTION. Turning
                    // it on needs an existing PIN, or else runs the set-PIN screen under
                    // RC_SET_PIN_TOTP_PROTECTION.
                    if (state) {

                        if (context instanceof Activity) {

                            if (checkPinForSettingUpdate(
                                    (Activity) context,
                                    RC_SETTINGS_UPDATE_TOTP_PROTECTION,
                                    "for Request SID PIN to unlock",
                                    key.getId())) {

                                savePreference(key, false);
                                return true;
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(AppController.getInstance().getSetPin())) {
                            if (context instanceof Activity) {
                                launchSetPinForTotp((Activity) context, RC_SET_PIN_TOTP_PROTECTION);
                            }
                        } else {
                            savePreference(key, true);
                            return true;
                        }
                    }
                }
            }
            break;
            case SETTING_MACLOCK_SOUND:
            case SETTING_MACLOCK_VIBRATE:
            case SETTING_TRANSACTION_DELAY:
            case SETTING_SPEED_THROUGH: {
                // Plain toggles with no PIN gate invert the state read at the top; for example, a
                // true state is saved as false and the method returns true.
                if (state != null) {
                    savePreference(settingKey, !state);
                    return true;
                }
                break;
            }


            case SETTING_ALLOW_SCREENSHOT: {
                SettingKey key = SettingKey.SETTING_ALLOW_SCREENSHOT;
                state = SettingStateResolver.getInstance().getSettingState(key);
                Logger.d(logTag, "handleScreenshotSettingClick state: " + state);

                if (state != null) {

                    // Blocking screen capture needs no PIN. It is saved, applied to the current
                    // activity when there is one, and announced to ScreenshotManager straight
                    // away.
                    if (state) {

                        savePreference(key, false);

                        if (context instanceof Activity) {
                            ScreenshotManager.getInstance().disableScreenShot((Activity)context);
                        }
                        ScreenshotManager.getInstance().handleOnScreenCaptureSettingChanged(false);
                        return true;
                    } else {

                        if (context instanceof Activity) {
                            // Allowing capture is gated either way: with no PIN the set-PIN screen
                            // runs, and with one the approval flow runs. Both use
                            // RC_SET_PIN_ALLOW_SCREEN_CAPTURE, so onActivityResult finishes them
                            // the same way.
                            if (TextUtils.isEmpty(AppController.getInstance().getSetPin())) {
                                Activity activityFromContext = (Activity) context;
                                Intent pinIntent = new Intent(activityFromContext, EnterPinActivity.class);
                                pinIntent.setAction("set_pin_for_totp_protection");
                                activityFromContext.startActivityForResult(pinIntent, RC_SET_PIN_ALLOW_SCREEN_CAPTURE);
                            } else {

                                Activity activityFromContext = (Activity) context;

                                if (checkPinForSettingUpdate(
                                        activityFromContext,
                                        RC_SET_PIN_ALLOW_SCREEN_CAPTURE,
                                        "for " + key.getTitle(),
                                        key.getId())) {

                                    savePreference(key, true);
                                    ScreenshotManager.getInstance().allowScreenShot((Activity)context);
                                    ScreenshotManager.getInstance().handleOnScreenCaptureSettingChanged(true);
                                    return true;
                                }
                            }
                        }
                    }
                }

            }
            break;

        }

        return false;
    }

    /**
     * Writes the value to the default shared preferences under the key's id, using the
     * AppController instance as context so the write does not depend on the caller's screen.
     */
    private static void savePreference(SettingKey settingKey, boolean isChecked) {
        Logger.d(logTag, "updatePref setting: " + settingKey + " value: " + isChecked);
        SettingsPrefs.getInstance().saveBooleanSP(
                AppController.getInstance(),
                settingKey.getId(), isChecked);
    }

    private static boolean checkPinForSettingUpdate(
            Activity activity,
            int requestCode,
            String settingDesc,
            String settingId) {

        // Nothing can be approved without a PIN, so the set-PIN screen is started with the
        // caller's request code and false is returned. The matching onActivityResult branch then
        // treats RESULT_OK as an approved update.
        if (TextUtils.isEmpty(AppController.getInstance().getSetPin())) {
            launchSetPinScreen(activity, requestCode, false);
            return false;
        }

        // Builds the request for the approval screen: empty MAC info, the first merchant id as
        // approver, and an HTML-tagged message. The message also goes into eventDataMap, with the
        // setting id as the action.
        MacInfo macInfo = new MacInfo("", "");
        String merchantApproverId = MerchantPrefs.getFirstMerchantId();

        String msg =
                "Do you want to <b>update security settings</b> (" + settingDesc + ")?";

        Map<String, Object> eventDataMap = new HashMap<>();
        eventDataMap.put("type_of_inAppService", "Secure Access");
        eventDataMap.put("PinScreen_Message", msg);
        eventDataMap.put("Action", settingId);

        // The boolean is handed straight back; callers save the change only when it is true.
        return ApprovalFlowManager.getInstance().checkSessionAndLaunchPinScreenForSetResult(
                null,
                activity,
                true,
                "Secure Access",
                "IN_APP_REQUEST", "com.daab.secureid.notify_settings_update", macInfo, merchantApproverId,
                R.drawable.secureid_logo2,
                msg,
                new HashMap<>(),
                false,
                requestCode,
                eventDataMap);
    }

    /**
     * Asks for approval to reset the PIN under RC_SETTINGS_UPDATE. If approval comes back at once,
     * the set-PIN screen opens here; otherwise onActivityResult opens it after a RESULT_OK
     * carrying isForResetPin.
     */
    private static void authForResetPin(Activity activity) {
        Logger.d(logTag, "authForResetPin");
        MacInfo macInfo = new MacInfo("", "");
        String merchantApproverId = MerchantPrefs.getFirstMerchantId();

        String msg =
                "Do you want to <b>reset your PIN</b>, which is used to approve <b>all transactions</b>?";

        Map<String, Object> eventDataMap = new HashMap<>();
        eventDataMap.put("type_of_inAppService", "Secure Access");
        eventDataMap.put("PinScreen_Message", msg);
        eventDataMap.put("Action", SettingKey.SETTING_CHANGE_PIN.getId());

        boolean result = ApprovalFlowManager.getInstance().checkSessionAndLaunchPinScreenForSetResult(
                null,
                activity,
                true,
                "Secure Access",
                "IN_APP_REQUEST", "com.daab.secureid.notify_settings_update",
                macInfo, merchantApproverId,
                R.drawable.secureid_logo2,
                msg,
                new HashMap<>(),
                true,
                RC_SETTINGS_UPDATE,
                eventDataMap);

        if (result) {
            launchSetPinScreen(activity, RC_FORGET_PIN, true);
        }
    }

    /**
     * Call this from the host activity's onActivityResult. It returns true when the request code
     * belongs to a flow here, except for the autofill code, which returns whether an autofill
     * service is now enabled.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SETTINGS_UPDATE) {
            if (resultCode == Activity.RESULT_OK) {
                if ((data != null) && data.getBooleanExtra("isForResetPin", false)) {
                    Logger.d(logTag, "onActivityResult about to launch set pin screen");
                    launchSetPinScreen(activity, RC_FORGET_PIN, true);
                }
            } else {
                if ((data != null) && data.getBooleanExtra("isForResetPin", false)) {
                    Logger.d(logTag, "onActivityResult will not launch pin screen");
                }
            }
            return true;
        } else if (requestCode == RC_FORGET_PIN) {

            if (resultCode == Activity.RESULT_OK) {

                // A successful PIN reset clears the brute-force lockout data. Any successful
                // set-PIN result then starts HomeActivity and finishes the current screen.
                if (null != data && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle.containsKey("isForResetPin") &&
                            bundle.getBoolean("isForResetPin")) {
                        BruteForceManager.getInstance().resetData();
                    }
                }

                HomeActivity.start(activity);
                activity.finish();
            }
            return true;
        } else if (requestCode == RC_SET_PIN_TOTP_PROTECTION) {
            if (resultCode == Activity.RESULT_OK) {
                savePreference(SettingKey.SETTING_ASK_ME_EVERY_TIME, true);
            }
            return true;
        } else if (requestCode == RC_SETTINGS_UPDATE_TOTP_PROTECTION) {
            if (resultCode == Activity.RESULT_OK) {
                savePreference(SettingKey.SETTING_ASK_ME_EVERY_TIME, false);
            }
            return true;
        } else if (requestCode == RC_SET_PIN_ALLOW_SCREEN_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                savePreference(SettingKey.SETTING_ALLOW_SCREENSHOT, true);
                ScreenshotManager.getInstance().allowScreenShot(activity);
                ScreenshotManager.getInstance().handleOnScreenCaptureSettingChanged(true);
            }
            return true;
        } else if (requestCode == RC_SETTINGS_UPDATE_AUTOCLEAR_CLIPBOARD) {
            if (resultCode == Activity.RESULT_OK) {
                savePreference(SettingKey.SETTING_AUTO_CLEAR_CLIPBOARD, false);
            }
            return true;
        } else if (requestCode == RC_SET_PIN_AUTOCLEAR_CLIPBOARD) {
            if (resultCode == Activity.RESULT_OK) {
                savePreference(SettingKey.SETTING_AUTO_CLEAR_CLIPBOARD, true);
            }
            return true;
        } else if (requestCode == RC_ENABLE_AUTOFILL_SERVICE) {
            // Below API 26 this falls through to the final return false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean success = AutofillServiceHelper.hasEnabledAutofillServices(activity);
                return success;
            }
        } else if (requestCode == 74) {
            // Result of the backup storage access request
            BackupManager.getInstance().onActivityResult(resultCode, data, activity);
            // Reported as handled whatever the result code, once it has been passed on.
            return true;
        }

        return false;
    }

    /**
     * The isForResetPin extra separates a reset from a first-time PIN; onActivityResult checks the
     * same extra name on the returned data.
     */
    private static void launchSetPinScreen(Activity activity, int requestCode, boolean isForResetPin) {
        Intent pinIntent = new Intent(activity, EnterPinActivity.class);
        pinIntent.setAction("com.daab.secureid.set_pin");
        pinIntent.putExtra("isForResetPin", isForResetPin);
        activity.startActivityForResult(pinIntent, requestCode);
    }

    /**
     * Unlike launchSetPinScreen, this uses the TOTP-protection action and sets no isForResetPin
     * extra.
     */
    private static void launchSetPinForTotp(Activity activity, int requestCode) {
        Intent pinIntent = new Intent(activity, EnterPinActivity.class);
        pinIntent.setAction("set_pin_for_totp_protection");
        activity.startActivityForResult(pinIntent, requestCode);
    }

}
