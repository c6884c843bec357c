/*
 * Tracks whether the app is on its first launch and opens the account setup screen in one of
 * several modes. The first-launch flag is kept as the text "true" or "false" in the app's
 * encrypted preferences, reached through AppController. Callers get the single shared instance
 * from getInstance and pick an AccountSetupMode. launchAccountSetupScreen turns that mode into one
 * of AccountSetupActivity's start methods. The forgot-PIN path first asks ResetupMerchantManager
 * which merchant to set up again, then passes that id on in the bundle.
 */
package com.selrelor.secureid.secureid;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupActivity;

public class AccountSetupLauncher {

    private static AccountSetupLauncher instance;
    private static final String TAG = "d";

    private AccountSetupLauncher(){}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AccountSetupLauncher getInstance(){
        if (instance == null){
            instance = new AccountSetupLauncher();
        }
        return instance;
    }

    public boolean isAppLaunchedForFirstTime(){
        String isAppLaunchedForFirstTimeSharedPrefVal = AppController.getInstance().getEncryptSharedPrefsObj().getString("KEY_APP_LAUNCH_FOR_FIRST_TIME","");
        // A missing key reads as "", so a fresh install gives true; a stored "false" (in any case)
        // also gives true, and only a stored "true" gives false, which
        // setIsAppLaunchedForFirstTime(true) writes.
        boolean appLaunchedForFirstTimeStatus = TextUtils.isEmpty(isAppLaunchedForFirstTimeSharedPrefVal) || "false".equalsIgnoreCase(isAppLaunchedForFirstTimeSharedPrefVal);
        return appLaunchedForFirstTimeStatus;
    }

    public void setIsAppLaunchedForFirstTime(boolean appLaunchedStatus){
        // Written as text because isAppLaunchedForFirstTime reads it back as a string and compares
        // it ignoring case.
        String isAppLaunchedForFirstTimeSharedPrefVal = appLaunchedStatus? "true" : "false";
        AppController.getInstance().getEncryptSharedPrefsObj().putString("KEY_APP_LAUNCH_FOR_FIRST_TIME",isAppLaunchedForFirstTimeSharedPrefVal);
    }

    /**
     * Each constant picks one AccountSetupActivity entry point in launchAccountSetupScreen.
     */
    public enum AccountSetupMode {
        FOTGOT_PIN,
        HANDLE_SSL_ERROR,
        ADD_ACCOUNT,
        SETUP_ACCOUNT_ON_QR_SCANNED,
        RESETUP_ON_BRUTE_FORCE_IDENTIFIED,
        LAUNCH_ON_TOP
    }

    public void launchAccountSetupForForgotPin(Activity activity) {

        // Can be an empty string when there is no single merchant and no SaaS merchant; it is
        // passed on unchanged.
        String merchantId = ResetupMerchantManager.getInstance().getFirstMerchantIdToResetup();

        Bundle bundle = new Bundle();
        bundle.putString("slected_merchant_for_resetup", merchantId);

        launchAccountSetupScreen(activity, bundle, AccountSetupMode.FOTGOT_PIN);
    }

    public void launchAccountSetupScreen(Activity activity, Bundle bundle, AccountSetupMode accountSetupMode){
        // ADD_ACCOUNT and SETUP_ACCOUNT_ON_QR_SCANNED share one start call with an empty action.
        // LAUNCH_ON_TOP ignores the bundle, so null is acceptable there.
        switch (accountSetupMode) {
            case FOTGOT_PIN:
                AccountSetupActivity.startActivity(activity, "action_resetup", bundle);
                break;
            case HANDLE_SSL_ERROR:
                AccountSetupActivity.startActivityToReActivate(activity, bundle);
                break;
            case ADD_ACCOUNT:
            case SETUP_ACCOUNT_ON_QR_SCANNED:
                AccountSetupActivity.startActivity(activity, "", bundle);
                break;
            case RESETUP_ON_BRUTE_FORCE_IDENTIFIED:
                AccountSetupActivity.startActivityForResetupOnBruteForce(activity, bundle);
                break;
            case LAUNCH_ON_TOP:
                AccountSetupActivity.startActivityOnTop(activity);
                break;

            default:
                break;
        }
    }

}
