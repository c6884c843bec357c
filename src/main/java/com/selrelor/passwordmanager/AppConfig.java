/*
 * Holds the wiring a host app hands to this module: host callbacks, an app controller, backup
 * objects, an authenticator, an autofill intent provider, an icon resource and an authentication
 * flag. A Builder fills one instance setter by setter and build hands it out. The nested
 * interfaces describe what the host must implement. The getters and showToast read the filled
 * fields back.
 */
package com.selrelor.passwordmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selrelor.app.AppControllerApi;
import com.selrelor.backup.core.BackupController;
import com.selrelor.backup.core.BackupSettings;
import com.selrelor.passwordmanager.autofill.AutofillIntentProvider;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public final class AppConfig {
    /**
     * Package-private fields written by the Builder; any field left unset keeps the Java default
     * of null, false or 0.
     */
    boolean shouldAuthenticateUser;
    /**
     * 0 means no icon resource was supplied, since Android never assigns 0 as a resource id.
     */
    int appIconResId = 0;
    BackupConfig backupConfig;
    Authenticator authenticator;
    AppCallbacks contentProvider;
    AppControllerApi appController;
    AutofillIntentProvider autofillAuthIntentManager;

    /**
     * Private, so instances come only from the Builder.
     */
    private AppConfig() {
    }

    public final AppCallbacks getContentProvider() {
        return contentProvider;
    }

    public final AppControllerApi getAppControllerApi() {
        return appController;
    }

    /**
     * Forwards to the host's showShortToast, so setContentProvider must have been called first or
     * this throws a NullPointerException.
     */
    public final void showToast(String message) {
        contentProvider.showShortToast(message);
    }

    public final int getAppIconResId() {
        return appIconResId;
    }

    public final AutofillIntentProvider getAutofillAuthIntentManager() {
        return autofillAuthIntentManager;
    }

    /**
     * Implemented by the host app and reached through getContentProvider or showToast.
     */
    public interface AppCallbacks {

        void fetchListOfSuggestedAppNames(String searchQuery, PasswordCredentialsHelper.FetchSuggestedAppsCallback callback);

        void setAutoBackUpEnabledValue(boolean value);

        boolean isAutoBackUpEnabled(Context context);

        boolean isClearClipboardSettingEnabled(Context context);

        long getClearClipboardDurationInMillis(Context context);

        int getAppIconBasedOnTheme(Context context);

        boolean isAuthSessionAlive();

        boolean isSecuritySettingEnabled();

        PrivateKey getPrivateKey();

        Certificate getCertificate();

        boolean shouldLockOtpApps();

        String getTOTPEncryptionKey();

        void launchAccountSetupPage(Activity activity);

        void dismissPinScreen(String barcodeValue);

        String getDefaultUsernameEntry();

        void doSilentSignIn(Activity activity);

        String getCurrentUserID();

        String getFcm();

        void launchQrPageToAddTotp(Activity activity, Fragment fragment, boolean calledFromAutoFill);

        boolean canUseAutofillService();

        void showShortToast(String toastMessage);

        void showShortDebugToast(String toastMessage);
    }

    /**
     * Pairs a BackupController with a BackupSettings object; both are set once in the constructor
     * and have no setters.
     */
    public static final class BackupConfig {
        private BackupController backupManager;
        private BackupSettings backupUIController;

        public BackupConfig(BackupController backupManager, BackupSettings backupUIController) {
            this.backupManager = backupManager;
            this.backupUIController = backupUIController;
        }

        public final BackupController getBackupManager() {
            return backupManager;
        }

        public final BackupSettings getBackupUIController() {
            return backupUIController;
        }
    }

    public interface Authenticator {
        boolean authenticate(
                @Nullable Fragment fragment,
                @NonNull Context context,
                int requestCode,
                @Nullable Bundle extras,
                @Nullable String alarmUseCaseString,
                @Nullable String promptMessage,
                boolean allowFallback);
    }

    /**
     * Each setter writes straight into one AppConfig and returns the builder for chaining; calling
     * the same setter again overwrites the earlier value.
     */
    public static final class Builder {
        private AppConfig config;

        public Builder() {
            config = new AppConfig();
        }

        public final Builder setShouldAuthenticateUser(boolean shouldAuthenticateUser) {
            config.shouldAuthenticateUser = shouldAuthenticateUser;
            return this;
        }

        public final Builder setBackupConfig(BackupConfig backupConfig) {
            config.backupConfig = backupConfig;
            return this;
        }

        public final Builder setAuthenticator(Authenticator authenticator) {
            config.authenticator = authenticator;
            return this;
        }

        public final Builder setAppIconResId(int appIconResId) {
            config.appIconResId = appIconResId;
            return this;
        }

        public final Builder setAppController(AppControllerApi appController) {
            config.appController = appController;
            return this;
        }

        public final Builder setContentProvider(AppCallbacks contentProvider) {
            config.contentProvider = contentProvider;
            return this;
        }

        public final Builder setAutofillAuthIntentManager(AutofillIntentProvider autofillAuthIntentManager) {
            config.autofillAuthIntentManager = autofillAuthIntentManager;
            return this;
        }

        /**
         * Returns the same instance the setters filled, not a copy, so a setter called on this
         * builder after build still changes the returned config, and calling build twice yields
         * one shared object.
         */
        public final AppConfig build() {
            return config;
        }
    }
}
