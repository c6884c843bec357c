/*
 * Checks a password entry field by field and gathers the results into a ValidationResult; each
 * static check can also be called alone. An entry is valid only when it has an app name, a user
 * name and a password, and its app URL is either empty or accepted by CommonUtils.isValidUrl.
 * Missing app details fail both the name check and the URL check.
 */
package com.selrelor.passwordmanager.credentialedit;

import android.text.TextUtils;

import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.util.CommonUtils;

public final class CredentialValidator {
    public static final String APPNAME_MANDATORY_MSG = "App Name Mandatory";
    public static final String USERNAME_MANDATORY_MSG = "User Name Mandatory";
    public static final String PSWD_MANDATORY_MSG = "Password Mandatory";

    public static final String INVALID_URL_MSG = "App Url not valid";


    /**
     * All four checks run even after one fails, so callers get every per-field flag at once.
     */
    public static ValidationResult validateCredential(PasswordEntry credential) {
        ValidationResult result = new ValidationResult();
        result.appNameOk = validateAppName(credential);
        result.userNameOk = validateUserName(credential);
        result.appUrlOk = validateAppUrl(credential);
        result.pswdOk = validatePswd(credential);
        result.allValid = result.userNameOk && result.pswdOk && result.appNameOk && result.appUrlOk;
        return result;
    }

    public static boolean validateAppName(PasswordEntry credential) {
        return credential.getAppDetailsEntity() != null && !TextUtils.isEmpty(credential.getAppDetailsEntity().getAppName());
    }

    public static boolean validateUserName(PasswordEntry credential) {
        return !TextUtils.isEmpty(credential.getUserName());
    }

    public static boolean validatePswd(PasswordEntry credential) {
        return !TextUtils.isEmpty(credential.getPasssword());
    }

    /**
     * A null or empty URL counts as valid, which makes the URL optional; only a non-empty one goes
     * through isValidUrl.
     */
    public static boolean validateAppUrl(PasswordEntry credential) {
        return credential.getAppDetailsEntity() != null && (
                TextUtils.isEmpty(credential.getAppDetailsEntity().getAppUrl())
                        || CommonUtils.isValidUrl(credential.getAppDetailsEntity().getAppUrl()));
    }

    /**
     * All flags default to false and are filled only by validateCredential, so a result built any
     * other way reports every field as invalid.
     */
    public static final class ValidationResult {
        boolean allValid = false;
        boolean appNameOk = false;
        boolean userNameOk = false;
        boolean appUrlOk = false;
        boolean pswdOk = false;

        public final boolean isAppNameValid() {
            return this.appNameOk;
        }

        public final boolean isAppUrlValid() {
            return this.appUrlOk;
        }

        public final boolean isUserNameValid() {
            return this.userNameOk;
        }

        public final boolean isValid() {
            return this.allValid;
        }

        public final boolean isPswdValid() {
            return this.pswdOk;
        }
    }
}
