/*
 * Connects the password manager library to this app. initPasswordManager builds an AppConfig whose
 * callbacks answer the library's questions from the app's own singletons: merchant preferences,
 * settings, the vault key, the keystore certificate and key, the PIN approval flow, account setup
 * and backups. It then passes that config to PasswordManagerCore.init. The other methods route app
 * events into the library: PIN or push results for browser-plugin requests, scanned QR codes, and
 * bulk deletion of stored passwords and paired devices. Apart from the singleton, the helper keeps
 * no state; every call reads through to PasswordManagerCore or AppController.
 */
package com.selrelor.secureid.passwordmanagerintegration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.daab.secureid.R;
import com.selrelor.app.AppUtils;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.AppConfig;
import com.selrelor.passwordmanager.PasswordCredentialsHelper;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.PushHandler;
import com.selrelor.passwordmanager.TotpManager;
import com.selrelor.passwordmanager.binding.QrScanListener;
import com.selrelor.passwordmanager.pluginintegration.handlers.FcmPushSender;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.ApprovalFlowManager;
import com.selrelor.secureid.backup.BackupManager;
import com.selrelor.secureid.backup.BackupRestoreManager;
import com.selrelor.secureid.backup.keys.VaultContent;
import com.selrelor.secureid.secureid.AccountSetupLauncher;
import com.selrelor.secureid.secureid.ApprovalData;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.secureid.QrScannerActivity;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupManager;
import com.selrelor.secureid.secureid.api.AppNameSearch;
import com.selrelor.secureid.settings.SettingsPrefs;
import com.selrelor.secureid.util.ToastUtils;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.HashMap;

public class PasswordManagerAppHelper {

    final static String logTag = "a";

    private static PasswordManagerAppHelper instance;

    private PasswordManagerAppHelper() {
    }

    /**
     * Lazily creates the singleton; the instance has no fields to set up.
     */
    public static PasswordManagerAppHelper getInstance() {
        if (instance == null) {
            instance = new PasswordManagerAppHelper();
        }
        return instance;
    }

    /**
     * Example: request "42" becomes "browser_plugin_42".
     */
    public static  String getRequestNoForBrowserPluginRequest(String requestNo){
        return "browser_plugin_"+ requestNo;
    }
    /**
     * Example: request "42" gives "cat_pinbrowser_plugin_42". dismissPinScreen passes this
     * category to AppUtils.closeTask to close the PIN screen for that request.
     */
    public static String getIntentCategoryForBrowserPluginREquestToDismissPinScreen(String requestNo) {
        return "cat_pin" + getRequestNoForBrowserPluginRequest(requestNo);
    }
    public PasswordManagerCore getPasswordManagerAppController() {
        return PasswordManagerCore.getInstance();
    }

    public void initPasswordManager() {
        getPasswordManagerAppController().setApplication(AppController.getInstance());
        // The callbacks read the app singletons each time they are called, so the library always
        // sees current settings and accounts rather than values from init time.
        AppConfig config = new AppConfig.Builder()
                .setShouldAuthenticateUser(true).setAppController(AppController.getInstance())
                .setContentProvider(new AppConfig.AppCallbacks() {
                    @Override
                    public String getFcm() {
                        return AppController.getInstance().getFCM();
                    }

                    @Override
                    public boolean canUseAutofillService() {
                        // Autofill is offered only when at least one merchant account is
                        // registered.
                        return MerchantPrefs.getMerchantIdList().size() > 0;
                    }

                    @Override
                    public void showShortToast(String text) {
                        ToastUtils.shortToast(text);
                    }

                    @Override
                    public void showShortDebugToast(String text) {
                        Logger.d(logTag, "showShortDebugToast: " + text);
                        ToastUtils.showDebugToast(text);
                    }

                    @Override
                    public void fetchListOfSuggestedAppNames(String inputAppName, PasswordCredentialsHelper.FetchSuggestedAppsCallback callback) {
                        AppNameSearch appNameSearch = new AppNameSearch();
                        appNameSearch.fetchList(inputAppName, callback);
                    }

                    @Override
                    public String getDefaultUsernameEntry() {
                        // The suggested username is the email stored for the first merchant
                        // account.
                        return MerchantPrefs.getEmailForOrg(MerchantPrefs.getFirstMerchantId());
                    }

                    @Override
                    public void launchQrPageToAddTotp(Activity activity, Fragment fragment, boolean cancelable) {
                        Logger.d(logTag, "launchQrPageToAddTotp");
                        // A null activity falls back to the activity AppController reports as
                        // current.
                        Activity targetActivity = activity != null ? activity : AppController.getInstance().getCurrentActivity();
                        QrScannerActivity.startActivity(targetActivity, fragment, false, cancelable);
                    }

                    @Override
                    public boolean isSecuritySettingEnabled() {
                        // Reads the TOTP protection setting from the application context, whatever
                        // screen asks.
                        return SettingsPrefs.getInstance().isTotpProtectionEnabled(AppController.getInstance()
                                .getApplicationContext());
                    }

                    @Override
                    public boolean isAuthSessionAlive() {
                        return ApprovalFlowManager.getInstance().isAuthSessionAlive();
                    }

                    @Override
                    public boolean isClearClipboardSettingEnabled(Context context) {
                        return SettingsPrefs.getInstance().isClearClipboardSettingEnabled(context);
                    }

                    @Override
                    public long getClearClipboardDurationInMillis(Context context) {
                        return SettingsPrefs.getInstance().getClearClipboardDurationInMillis();
                    }

                    @Override
                    public void dismissPinScreen(String requestNo) {
                        // Uses the same category as
                        // getIntentCategoryForBrowserPluginREquestToDismissPinScreen, so only the
                        // PIN screen for that request number is targeted.
                        AppUtils.closeTask(AppController.getInstance(), PasswordManagerAppHelper.getIntentCategoryForBrowserPluginREquestToDismissPinScreen(requestNo), true);
                    }

                    @Override
                    public void setAutoBackUpEnabledValue(boolean value) {
                        SettingsPrefs.getInstance().setAutoBackUpEnabledValue(value, AppController.getInstance());
                    }

                    @Override
                    public boolean shouldLockOtpApps() {
                        // Locks only when TOTP protection is on and no authenticated session is
                        // alive. Example: with protection on and the session expired, the result
                        // is true; with a live session, it is false.
                        return (SettingsPrefs.getInstance().isTotpProtectionEnabled(AppController.getInstance()) && !ApprovalFlowManager.getInstance().isAuthSessionAlive());
                    }

                    @Override
                    public boolean isAutoBackUpEnabled(Context context) {
                        return SettingsPrefs.getInstance().isAutoBackUpEnabled(context);
                    }

                    @Override
                    public String getTOTPEncryptionKey() {
                        return VaultContent.getInstance().getTOTPEncryptionKey();
                    }

                    @Override
                    public int getAppIconBasedOnTheme(Context context) {
                        int iconId;
                        // Dark mode uses the launcher icon; light mode uses the logo drawable.
                        if (CommonUtils.isInDarkMode(context)) {
                            iconId = R.mipmap.ic_launcher;
                        } else {
                            iconId = R.drawable.secureid_logo2;
                        }
                        return iconId;
                    }

                    @Override
                    public Certificate getCertificate() {
                        // The certificate and the private key both come from the first merchant's
                        // client-cert alias, so they form a matching pair; with no merchant, both
                        // are null.
                        String merchantId = MerchantPrefs.getFirstMerchantId();
                        if (TextUtils.isEmpty(merchantId)) {
                            return null;
                        } else {
                            String alias = MerchantPrefs.getClientCertFileNameForOrg(merchantId);
                            return AppController.getInstance().getPublicCertificateFromAlias(alias);
                        }
                    }

                    @Override
                    public PrivateKey getPrivateKey() {
                        String merchantId = MerchantPrefs.getFirstMerchantId();
                        if (TextUtils.isEmpty(merchantId)) {
                            return null;
                        } else {
                            String alias = MerchantPrefs.getClientCertFileNameForOrg(merchantId);
                            return AppController.getInstance().getPrivateKeyFromAlias(alias);
                        }
                    }

                    @Override
                    public String getCurrentUserID() {
                        AccountInfo accountInfo;
                        // Null when no merchant is registered or when that merchant's details are
                        // missing.
                        if(!TextUtils.isEmpty(MerchantPrefs.getFirstMerchantId())) {
                            accountInfo = MerchantPrefs.getMerchantDetailsObject(MerchantPrefs.getFirstMerchantId());
                            if (accountInfo == null) {
                                return null;
                            } else {
                                String userID = accountInfo.getmUserId();
                                return userID;
                            }
                        }
                        return null;
                    }

                    @Override
                    public void launchAccountSetupPage(Activity activity) {
                        AccountSetupLauncher.getInstance().launchAccountSetupScreen(activity, null,
                                AccountSetupLauncher.AccountSetupMode.LAUNCH_ON_TOP);
                    }

                    @Override
                    public void doSilentSignIn(Activity activity) {
                        // Only a successful guest setup that returns null values marks the app as
                        // launched for the first time; every other outcome is ignored.
                        AccountSetupManager.getInstance().doGuestAccountSetup(activity, (status, message, values) -> {
                            if (status) {
                                if (values == null) {
                                    AccountSetupLauncher.getInstance().setIsAppLaunchedForFirstTime(true);
                                }
                            }
                        });
                    }

                }).setAuthenticator(new AppConfig.Authenticator() {
                    @Override
                    public boolean authenticate(Fragment fragment, Context context, int authenticateFor, Bundle arguments, String title, String bodyMessage, boolean isPinScreenCancelable) {
                        // The library gets whatever the PIN flow returns, with its purpose code,
                        // arguments and texts passed through unchanged.
                        return ApprovalFlowManager.getInstance().launchPinScreenForPassWordManager(fragment, context, authenticateFor, arguments, title, bodyMessage, isPinScreenCancelable);
                    }
                }).setBackupConfig(new AppConfig.BackupConfig(BackupManager.getInstance(), BackupRestoreManager.getInstance()))
                .setAutofillAuthIntentManager((context, version, packageName, callback, dataSetName) -> buildAutofillAuthIntent(context, version, packageName, callback, dataSetName))
                .setAppIconResId(R.mipmap.ic_launcher)
                .build();
        // The library receives the finished config here; the callbacks above run only when the
        // library calls them.
        PasswordManagerCore.getInstance().init(config);

    }

    private static Intent buildAutofillAuthIntent(Context context, String version, CharSequence packageName, HashMap callback, String dataSetName){
        return ApprovalFlowManager.getInstance().getAuthIntentForPswdMgrAutofillService(context,version, packageName, callback, dataSetName);
    }

    public PushHandler getBrowserPluginIntegrationMgr() {
        return PasswordManagerCore.getInstance().getBrowserPluginIntegrationMgr();
    }

    public void handlePinVerifiedOrPushRejectedForPswdMgr(ApprovalData results, final Bundle arguments) {
        // A missing "authenticate_for" key yields "", which matches neither purpose, so only auth
        // requests and TOTP resend requests are acted on.
        String authenticateFor = arguments.getString("authenticate_for", "");
        if (TextUtils.equals(authenticateFor, "authenticate_for_auth_request") ||
                TextUtils.equals(authenticateFor, "authenticate_to_resend_totp")) {
            Logger.d(logTag, "handlePinVerifiedOrPushRejectedForAuthRequest");
            // The user's decision is sent back through the plugin manager. The result screen opens
            // only when the push was sent and the request was approved; in any other case the
            // current activity is closed.
            getBrowserPluginIntegrationMgr().onUserAuthenticated(arguments, results.isApproved(), new FcmPushSender.PushCallback() {
                @Override
                public void onPushSent(boolean status) {
                    boolean authApproved = results.isApproved();
                    Logger.d(logTag, "isApproved: " + authApproved + " ,onPushSent : " + status);

                    if (status && authApproved) {
                        AppController.getInstance().launchResultScreen(results, arguments);
                    } else {
                        if (AppController.getInstance().getCurrentActivity() != null) {
                            // Close the current activity.
                            AppController.getInstance().getCurrentActivity().finish();
                        }
                    }
                }
            });
        }
    }

    public void handleQRResult(String barcodeResults, QrScanListener callback) {
        // Any text containing "otpauth" anywhere is handed to TOTP account import; all other codes
        // go to the browser plugin manager.
        if (barcodeResults.contains("otpauth")) {
            PasswordManagerCore.getInstance().handleOtpAccountQr(barcodeResults, callback);

        } else {
            getBrowserPluginIntegrationMgr().handleQRResult(barcodeResults, callback);
        }
    }

    public TotpManager getTotpMgr() {
        return PasswordManagerCore.getInstance().getTotpMgr();
    }

    public boolean areCredentialsAdded() {
        return PasswordManagerCore.getInstance().getPasswordCredentialsManager().arePasswordCredentialsAdded();
    }

    public void deleteAllPasswords() {
        // Removes every stored credential through the library's data repository.
        PasswordManagerCore.getInstance().getDataRepo().getUserCredentialsDAO().deleteAllUserCredentials();
    }

    public void deleteAllPairedDevices() {
        // Removes every paired device record kept by the library.
        PasswordManagerCore.getInstance().getPairedDevicesDao().deleteAllDevices();
    }
}
