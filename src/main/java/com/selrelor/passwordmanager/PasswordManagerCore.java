/*
 * Process-wide entry point for the password manager: one lazily created instance holds the
 * Application, the AppConfig and a fixed-size background thread pool. It hands out the other
 * singletons (TOTP, plugin push, credentials helper, auth manager, data repositories) through
 * getters, so callers reach them through this class. setApplication has to run before init,
 * because init at once builds the credentials DAO and the paired-devices DAO from
 * getApplication(). Methods that read config (getBackupConfig, showToast, showDebugToast) need
 * init to have run first, since config is set only there.
 */
package com.selrelor.passwordmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.selrelor.logging.Logger;
import com.selrelor.app.PushMessageHandler;
import com.selrelor.passwordmanager.binding.QrScanListener;
import com.selrelor.passwordmanager.credential.DynamicLinkHandler;
import com.selrelor.passwordmanager.model.AppDetailsRepository;
import com.selrelor.passwordmanager.model.CredentialDataRepo;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.model.UserCredentialsDao;
import com.selrelor.passwordmanager.totp.OtpAccountSaver;
import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDevicesRepository;
import com.selrelor.passwordmanager.pluginintegration.handlers.PluginPushHandler;
import com.selrelor.passwordmanager.pluginintegration.paireddevices.PairedDevicesDaoHolder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PasswordManagerCore {
    // Constants
    private static final String LOG_TAG = "pswd_mgr:  " + PasswordManagerCore.class.getSimpleName();

    // class
    private static PasswordManagerCore instance;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PasswordManagerCore getInstance() {
        if (instance == null) {
            instance = new PasswordManagerCore();
        }
        return instance;
    }

    // members
    private Application application;
    private AppConfig config;
    private final Executor backgroundExecutor;
    private PasswordManagerCore() {
        // Sizes the pool to the processor count; with 8 cores, 8 tasks run at once and any more
        // wait in the pool's queue.
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        Logger.d(LOG_TAG, "availableProcessors: " + availableProcessors);
        // Create an executor with one background thread per available processor.
        backgroundExecutor = Executors.newFixedThreadPool(availableProcessors);
    }

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public AppConfig.BackupConfig getBackupConfig() {
        return config.backupConfig;
    }

    /**
     * Stores the config, then calls both DAO getters only for their side effect of creating the
     * repositories now; their return values are discarded.
     */
    public void init(AppConfig config) {
        this.config = config;
        getUserCredentialsDao();
        getPairedDevicesDao();
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public AppConfig getConfig() {
        return config;
    }

    public UserCredentialsDao getUserCredentialsDao() {
        return getDataRepo().getUserCredentialsDAO();
    }

    // region launch password manager
    public void launchPasswordManager(Activity activity) {
        // Plain launch, with no intent to forward and not in autofill-browsing mode.
        launchPasswordManager(activity, null, false);
    }

    /**
     * Delegates to the activity and returns whatever result it reports.
     */
    public boolean launchPasswordManager(Activity activity, Intent intent, boolean isAutofillBrowsing) {
        return PasswordManagerActivity.launchPasswordManager(activity, intent, isAutofillBrowsing);
    }
    // endregion
    public boolean handleFirebaseDynamicLink(Uri deepLink, Activity activity) {
        // Returns true only when the link carries encodedMessage set to a true value, for example
        // "?encodedMessage=true". A missing parameter, "false" or "0" leaves it false, and a null
        // link does too, so the caller can handle the link some other way.
        boolean result = false;

        if (deepLink != null) {
            boolean isEncodedMsg = deepLink.getBooleanQueryParameter("encodedMessage", false);

            if (isEncodedMsg) {
                DynamicLinkHandler dynamicLinkHandler = DynamicLinkHandler.getInstance();
                dynamicLinkHandler.handleDyanmicLink(deepLink, activity);
                result = true;
            }
        }

        return result;
    }

    // TOTP manager
    public TotpManager getTotpMgr() { return TotpManager.getInstance(); }
    // browser plugin integration
    public PushHandler getBrowserPluginIntegrationMgr() {
        return PushHandler.getInstance();
    }
    // Credentials Manager
    public PasswordCredentialsHelper getPasswordCredentialsManager() {
        return PasswordCredentialsHelper.getInstacnce();
    }
    // authentication manager
    public PasswordAuthManager getAuthenticationManager() {
        return PasswordAuthManager.getInstance();
    }

    /**
     * Looks up the repository by the stored Application on every call, so setApplication must
     * already have run.
     */
    public CredentialDataRepo getDataRepo() {
        return CredentialDataRepo.getInstance(getApplication());
    }

    public PairedDevicesRepository getPairedDevicesDao() {
        return PairedDevicesDaoHolder.getInstance(getApplication()).getPairedDevicesDao();
    }

    public AppDetailsRepository getAppDetailsRepository() {
        return AppDetailsRepository.getInstance();
    }

    public void showToast(String msg) {
        config.showToast(msg);
    }

    public void showDebugToast(String message) {
        config.contentProvider.showShortDebugToast(message);
    }

    public PushMessageHandler getPushMessageHandler() {
        return PluginPushHandler.getInstance();
    }

    /**
     * Passes the raw scanned text to OtpAccountSaver. On success it first shows the TOTP-added UI
     * and then reports the new account id to the listener, or null if no account came back. On
     * failure it forwards the exception message with the flag set to true.
     */
    public void handleOtpAccountQr(String qr, QrScanListener qrScanListener) {
        OtpAccountSaver.saveOtpAccount(qr, new OtpAccountSaver.SaveCallback() {
            @Override
            public void onSuccess(OtpAccount account) {
                PasswordManagerCore.getInstance().getTotpMgr().showTOTPAdded(account);
                qrScanListener.qrHandledSuccessfully(account != null ? account.getId() : null);
            }

            @Override
            public void onFailure(Exception ex) {
                qrScanListener.errorHandlingQR(ex.getMessage(), true);
            }
        });
    }
}
