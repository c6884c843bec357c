/*
 * Builds Bundles that describe an authentication prompt and hands them to the authenticator
 * configured in PasswordManagerCore. Each Bundle holds a description, an action label, a service
 * type (PASSWORD_MANAGER or TOTP), the app name and a merchant name, plus a request code. When the
 * result comes back to the host, isForPasswordAuthentication recognises the request code, and
 * onActionOfUserAuthentication reads which action was approved from the result intent. One lazily
 * created instance is shared through getInstance.
 */
package com.selrelor.passwordmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import com.selrelor.common_constants.AppConstants;

public class PasswordAuthManager {
    private static final String logTag = "a";

    /**
     * Request code used by authenticateUser and the TOTP-main unlock; isForPasswordAuthentication
     * compares result codes against it.
     */
    public static final int RC_COMMON_PSWD_MGR = 3001;

    private static PasswordAuthManager instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static PasswordAuthManager getInstance() {
        if (instance == null) {
            instance = new PasswordAuthManager();
        }
        return instance;
    }

    private PasswordAuthManager() {
    }

    /**
     * Maps the action key to prompt text, an action label and a merchant name, stores them in a
     * Bundle and returns the authenticator's boolean. An unknown key returns false without
     * prompting, and a null key throws NullPointerException from the string switch.
     */
    public boolean authenticateUser(Fragment fragment, String authenticateForAction, String passwordManagerAppName) {
        Bundle result = new Bundle();
        String desc = "";
        String actionText = "";
        String merchantName = "";
        switch (authenticateForAction) {
            case "authenticate_for_copy_password":
                // The text carries a closing bold tag after the name, e.g. app name Mail gives "Do
                // you want to copy password of Mail</b> ?".
                desc = "Do you want to copy password of " + passwordManagerAppName + "</b> ?";
                actionText = "Copy";
                merchantName = "Password Manager";
                result.putString("authenticate_for", "authenticate_for_copy_password");
                result.putString("short_description", desc);
                result.putString("Action", actionText);
                // Password actions use PASSWORD_MANAGER here; the TOTP view and link cases use
                // TOTP with the merchant name Authenticator Apps.
                result.putString("type_of_inAppService", "PASSWORD_MANAGER");
                result.putString("PasswordManagerAppName", passwordManagerAppName);
                result.putString("merchant_name", merchantName);
                break;
            case "authenticate_for_passsword_visibility":
                desc = "Do you want to see the password of " + passwordManagerAppName + "</b> ?";
                actionText = "View";
                merchantName = "Password Manager";
                result.putString("authenticate_for", "authenticate_for_passsword_visibility");
                result.putString("short_description", desc);
                result.putString("Action", actionText);
                result.putString("type_of_inAppService", "PASSWORD_MANAGER");
                result.putString("PasswordManagerAppName", passwordManagerAppName);
                result.putString("merchant_name", merchantName);
                break;

            case "authenticate_for_totp_visibility":
                desc = "Do you want to see TOTP code for  " + passwordManagerAppName + "</b> ?";
                actionText = "View";
                merchantName = "Authenticator Apps";
                result.putString("authenticate_for", "authenticate_for_totp_visibility");
                result.putString("short_description", desc);
                result.putString("Action", actionText);
                result.putString("type_of_inAppService", "TOTP");
                result.putString("PasswordManagerAppName", passwordManagerAppName);
                result.putString("merchant_name", merchantName);
                break;

            case "authenticate_for_credential_deletion":
                desc = "Do you want to delete " + passwordManagerAppName + "</b> ?";
                actionText = "Delete";
                merchantName = "Password Manager";
                result.putString("authenticate_for", "authenticate_for_credential_deletion");
                result.putString("short_description", desc);
                result.putString("Action", actionText);
                result.putString("type_of_inAppService", "PASSWORD_MANAGER");
                result.putString("PasswordManagerAppName", passwordManagerAppName);
                // Only deletion and TOTP linking set DONOT_ATTEMPT_AUTO_BACKUP; the other actions
                // leave the key absent.
                result.putBoolean("DONOT_ATTEMPT_AUTO_BACKUP", true);
                result.putString("merchant_name", merchantName);
                break;

            case "authenticate_for_unlock_totp_main":
                // This case builds its own Bundle without an app name, so passwordManagerAppName
                // is ignored.
                return launchPinScreenToUnlockTotpMain(fragment);

            case "authenticate_to_link_totp":
                desc = "Do you want to setup TOTP for  " + passwordManagerAppName + "</b> ?";
                actionText = "Setup";
                merchantName = "Authenticator Apps";
                result.putString("authenticate_for", "authenticate_to_link_totp");
                result.putString("short_description", desc);
                result.putString("Action", actionText);
                result.putString("type_of_inAppService", "TOTP");
                result.putString("PasswordManagerAppName", passwordManagerAppName);
                result.putString("merchant_name", merchantName);
                result.putBoolean("DONOT_ATTEMPT_AUTO_BACKUP", true);
                break;

            default:
                return false;
        }
        // fragment is dereferenced for its context, so it must be non-null for every action that
        // reaches here; all cases share RC_COMMON_PSWD_MGR.
        return PasswordManagerCore.getInstance().getConfig().authenticator
                .authenticate(fragment, fragment.getContext(), RC_COMMON_PSWD_MGR, result, merchantName, passwordManagerAppName, true);

    }

    /**
     * Starts the secure-notes prompt from an Activity instead of a fragment, so null is passed as
     * the fragment and the app name is fixed to SecureNotes.
     */
    public boolean launchPinScreenSecureNotes(Activity activity) {
        String authenticateForAction = "authenticate_to_open_secure_notes";
        Bundle result = new Bundle();
        String desc = " Do you want to open My Notes </b> ?";
        String actionText = "View";
        result.putString("authenticate_for", authenticateForAction);
        result.putString("short_description", desc);
        result.putString("Action", actionText);
        result.putString("type_of_inAppService", "PASSWORD_MANAGER");
        result.putString("PasswordManagerAppName", "SecureNotes");
        result.putString("merchant_name", "Secure Notes");
        // Uses SECURE_NOTES_REQUEST_CODE, not RC_COMMON_PSWD_MGR, so isForPasswordAuthentication returns
        // false for this result.
        return PasswordManagerCore.getInstance().getConfig().authenticator
                .authenticate(null, activity, AppConstants.SECURE_NOTES_REQUEST_CODE, result, "Secure Notes", "SecureNotes", true);
    }


    /**
     * Unlike the per-app prompts, no PasswordManagerAppName is stored and null is passed as the
     * app name.
     */
    public boolean launchPinScreenToUnlockTotpMain(Fragment fragment) {
        Bundle result = new Bundle();
        String desc = "Do you want to <b>unlock Authenticator Apps?</b>";
        String actionText = "Unlock";
        result.putString("authenticate_for", "authenticate_for_unlock_totp_main");
        result.putString("short_description", desc);
        result.putString("Action", actionText);
        result.putString("type_of_inAppService", "TOTP");
        result.putString("merchant_name", "Authenticator Apps");
        return PasswordManagerCore.getInstance().getConfig().authenticator
                .authenticate(fragment, fragment.getContext(), RC_COMMON_PSWD_MGR, result, "Authenticator Apps", null, true);

    }

    /**
     * On RESULT_OK with data, returns the authenticate_for extra, e.g.
     * authenticate_for_copy_password, or null if that extra is absent. A cancelled or data-less
     * result gives an empty string, which matches no action key. requestCode is not consulted.
     */
    public String onActionOfUserAuthentication(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            return data.getStringExtra("authenticate_for");
        }

        return "";
    }

    /**
     * Only 3001 matches, so secure-notes results report false.
     */
    public boolean isForPasswordAuthentication(int requestCode) {
        return requestCode == PasswordAuthManager.RC_COMMON_PSWD_MGR;
    }
}
