/*
 * Sets the user id and setting flags as Firebase Analytics user properties. Nothing is set unless
 * an analytics instance exists and at least one merchant is stored. When analyticsInitialized is
 * true, the password and TOTP properties are set at once. Otherwise they are set one second later
 * on the main thread, and that delayed task sets the flag. The flag is static, so it carries over
 * between calls for the life of the process.
 */
package com.selrelor.secureid;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.AnalyticsHelper;
import com.selrelor.passwordmanager.autofill.AutofillServiceHelper;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.maclock.MacInfoRepository;
import com.selrelor.secureid.maclock.MacLockManager;
import com.selrelor.secureid.passwordmanagerintegration.PasswordManagerAppHelper;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.settings.SettingsPrefs;

public final class SidAnalyticsHelper {

    /**
     * Stays false until the first delayed task runs. Calls made before that each schedule their
     * own delayed task.
     */
    private static boolean analyticsInitialized = false;

    public static void setUserInfoForAnalytics() {
        // Without an analytics instance, the method returns before reading any preferences.
        if (AnalyticsHelper.getFirebaseAnalytics() == null) {
            return;
        }
        Context context = AppController.getInstance();
        if (MerchantPrefs.getNumberOfMerchants() > 0) {
            String merchantId = MerchantPrefs.getFirstMerchantId();
            AccountInfo accountInfo = MerchantPrefs.getMerchantDetailsObject(merchantId);
            // The user id joins the first merchant id with its account's user id. For example
            // merchant "m1" with user "u9" gives "m1_u9", and a missing account gives "m1_".
            AnalyticsHelper.getFirebaseAnalytics().setUserId(
                    "" + merchantId + "_" + (accountInfo == null ? "" : accountInfo.getmUserId()));
            AnalyticsHelper.getFirebaseAnalytics().setUserProperty("enabled_gdrive_backup",
                    "" + SettingsPrefs.getInstance().isBackUpEnabled(context));
            AnalyticsHelper.getFirebaseAnalytics().setUserProperty("enabled_gdrive_auto_back",
                    "" + SettingsPrefs.getInstance().isAutoBackUpEnabled(context));

            boolean isUsingMacLock = MacLockManager.getInstance().isUsingMacLock();
            AnalyticsHelper.getFirebaseAnalytics().setUserProperty("using_maclock", String.valueOf(isUsingMacLock));
            // The paired count is set only when Mac lock is in use; otherwise this call leaves
            // that property as it was.
            if (isUsingMacLock) {
                AnalyticsHelper.getFirebaseAnalytics().setUserProperty("paired_macs_count",
                        "" + MacInfoRepository.MacInfoStorage.getMacIdentifierList(context)
                                .size());
            }
            AnalyticsHelper.getFirebaseAnalytics().setUserProperty("enabled_speed_through",
                    "" + SettingsPrefs.getInstance().isSpeedThroughEnabled(context));
            AnalyticsHelper.getFirebaseAnalytics().setUserProperty("enabled_txn_delay",
                    "" + SettingsPrefs.getInstance().isUndoSettingEnabled(context));
            AnalyticsHelper.getFirebaseAnalytics().setUserProperty("enabled_ask_me_everytime",
                    "" + SettingsPrefs.getInstance().isTotpProtectionEnabled(context));

            Logger.d("SIDAnalyticsHelper", "setUserInfoForAnalytics pswdsAdded: "
                    + PasswordManagerAppHelper.getInstance().areCredentialsAdded() + " totpsAdded: "
                    + PasswordManagerAppHelper.getInstance().getTotpMgr().totpAccountsAdded());
            if (analyticsInitialized) {
                setCredentialAndTotpProperties(context);
            } else {
                // The first time, these properties are set after a 1000 ms delay on the main
                // looper instead of immediately.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    markInitializedAndSetProperties(context);
                }, 1000);
            }
        }
    }

    private static void markInitializedAndSetProperties(Context context) {
        analyticsInitialized = true;
        setCredentialAndTotpProperties(context);
    }

    private static void setCredentialAndTotpProperties(Context context) {
        boolean pswdsAdded = PasswordManagerAppHelper.getInstance().areCredentialsAdded();
        boolean totpsAdded = PasswordManagerAppHelper.getInstance().getTotpMgr().totpAccountsAdded();

        Logger.d("SIDAnalyticsHelper", "setPswdsAndTotpUserProperties pswdsAdded: "
                + pswdsAdded + " totpsAdded: " + totpsAdded);
        AnalyticsHelper.getFirebaseAnalytics().setUserProperty("added_passwords",
                String.valueOf(pswdsAdded));
        AnalyticsHelper.getFirebaseAnalytics().setUserProperty("added_totp_accounts",
                String.valueOf(totpsAdded));
        // The autofill property is set only on API level 26 or later, and only when the autofill
        // feature is available on the device.
        if (Build.VERSION.SDK_INT >= 26 && AutofillServiceHelper.isAutofillServiceFeatureAvailable(context)) {
            AnalyticsHelper.getFirebaseAnalytics().setUserProperty("enabled_autofill",
                    "" + AutofillServiceHelper.hasEnabledAutofillServices(context));
        }
    }
}
