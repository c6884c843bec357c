/*
 * Boots the app process and acts as a shared hub for the rest of the app. onCreate sets the static
 * instance, starts activity tracking, Realm, the password manager and the brute-force listener,
 * then posts a deferred start 500 ms later that runs on a worker thread. The deferred start sets
 * up Crashlytics, fills in missing merchant SSL data, runs device integrity and root checks, and
 * schedules the repeating integrity alarm. Other classes reach this object through getInstance to
 * build Volley queues per merchant (default, per domain or client-certificate TLS), read Android
 * Keystore entries, register FCM tokens and MDM with each merchant, hash and check the PIN, and
 * route push approvals and dismissals. The tracked current activity and two static collections of
 * request numbers are shared state that push handling reads and writes.
 */
package com.selrelor.secureid.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.daab.secureid.R;
import com.github.windsekirun.rxsociallogin.RxSocialLogin;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.andorid.util.AnalyticsHelper;
import com.selrelor.andorid.util.DateTimeUtils;
import com.selrelor.andorid.util.DeviceUtils;
import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.app.AppHooks;
import com.selrelor.app.AppControllerProvider;
import com.selrelor.app.AppUtils;
import com.selrelor.app.DeviceManager;
import com.selrelor.app.ExternalDialogHandler;
import com.selrelor.app.FileLogger;
import com.selrelor.app.LogConfig;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.common_constants.SensitiveKeys;
import com.selrelor.crypto.EncryptionHelper;
import com.selrelor.crypto.EncryptionKeyManager;
import com.selrelor.crypto.RootChecker;
import com.selrelor.crypto.SecurePreferences;
import com.selrelor.notification.NotificationHelper;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.SidAnalyticsHelper;
import com.selrelor.secureid.app.pushnotifications.ApprovalPushData;
import com.selrelor.secureid.app.pushnotifications.NotificationIntentHandlerActivity;
import com.selrelor.secureid.app.pushnotifications.PushNotificationDispatcher;
import com.selrelor.secureid.app.pushnotifications.SIDRequestHandlingUtil;
import com.selrelor.secureid.device_integrity.IntegrityChecker;
import com.selrelor.secureid.device_integrity.SafetyNetReceiver;
import com.selrelor.secureid.diagnostics.DiagnosticsReporter;
import com.selrelor.secureid.encryption.EncryptionIssueHandler;
import com.selrelor.secureid.encryption.FixEncryptionIssueActivity;
import com.selrelor.secureid.lockout.BruteForceManager;
import com.selrelor.secureid.maclock.MacLockManager;
import com.selrelor.secureid.passwordmanagerintegration.PasswordManagerAppHelper;
import com.selrelor.secureid.secureid.AccountSetupLauncher;
import com.selrelor.secureid.secureid.ApiCallbacks;
import com.selrelor.secureid.secureid.ApprovalData;
import com.selrelor.secureid.secureid.AuthenticationResultScreen;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.secureid.PinAuthOrPayment;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupController;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupManager;
import com.selrelor.secureid.transactions.TransactionHistoryManager;
import com.selrelor.secureid.transactions.model.TransactionStatus;
import com.selrelor.secureid.util.LocationFetcher;
import com.selrelor.secureid.util.ToastUtils;
import com.selrelor.secureid.util.ValidationUtils;
import com.selrelor.sync.registration.RegistrationManager;
import com.selrelor.sync.util.JsonUtils;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.view.AppPreferences;
import com.selrelor.volley.ssl.SslRequestQueues;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import com.selrelor.secureid.settings.SettingsActionHandler;

public final class AppController extends Application implements AppHooks, AppControllerProvider {

    static final String LOG_TAG = "AppController";
    // UUIDs ending is standard but starting is dependent of service or device.
    public static final String baseBluetoothUuidPostfix = "0000-1000-8000-00805F9B34FB";
    /**
     * Assigned at the start of onCreate, before any other setup. getInstance returns null only
     * when called before the Application has been created. Every later caller in the process gets
     * this one object.
     */
    private static AppController instance;
    /**
     * Default Volley queue. getRequestQueue builds it lazily and reuses it for every
     * addToRequestQueue call. Per-merchant queues are built separately and are never stored here.
     */
    private RequestQueue requestQueue;

    public static boolean isProcessingPush;
    /**
     * Last resumed activity other than NotificationIntentHandlerActivity. It is cleared only when
     * that same activity is destroyed, so it can be null when no screen exists. Result screens,
     * setup launches and root logout open their UI on top of it.
     */
    Activity mCurrentActivity;
    boolean hasLaunchedOnce = false;
    boolean mIsReady = true;
    BruteForceManager.BruteForceListener bruteForceListener = () -> AppController.this.onBruteForceDetected();
    private Handler debugHandler;
    /**
     * Kept in a field because RootChecker receives it only through a WeakReference. Without this
     * strong reference the lambda could be garbage-collected and root results would stop arriving.
     */
    private RootChecker.RootCheckListener rootCheckListener;
    int mMdmRegistrationState = MdmRegistrationState.NOT_STARTED;
    int mMDMStatus = MdmRegistrationState.NOT_STARTED;

    /**
     * Counts created minus destroyed activities and skips NotificationIntentHandlerActivity, so it
     * tracks activities alive in memory rather than visible ones. isIsAppInForeground treats any
     * positive value as foreground.
     */
    int startedActivityCount = 0;
    /**
     * Request numbers of approval pushes that still await a PIN or a rejection. Push handling adds
     * them, and onPinVerifiedOrPushRejected removes them. Because it is a set, adding the same
     * number twice keeps one entry.
     */
    private static HashSet<String> sListOfRequestNo = new HashSet<>();
    /**
     * Request numbers whose dismiss push arrived while no matching screen was open;
     * shouldDismissRequest checks this list. Nothing here removes entries, and the same number can
     * be added more than once.
     */
    private static ArrayList<String> sDismissedRequestNos = new ArrayList<>();

    public AppController() {
        Logger.debug(LOG_TAG + ": app_launch_delay", " Constructor: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * After this call, hasRequestNo reports true for the same string until removeRequestNoToList
     * drops it. The debug toast shows the number that was just stored.
     */
    public static void addRequestNoToList(String requestNo) {
        sListOfRequestNo.add(requestNo);
        Logger.debug(LOG_TAG, "request_test request no: " + requestNo + " added to list");
        Logger.debug(LOG_TAG, " request_test request list after adding: " + sListOfRequestNo.toString());
        ToastUtils.showDebugToast("request no added to the list is: " + requestNo);
    }

    public static void removeRequestNoToList(String requestNo) {
        sListOfRequestNo.remove(requestNo);
        Logger.debug(LOG_TAG, "request_test request no removed : " + requestNo);
        Logger.debug(LOG_TAG, "request_test request list after removing: " + sListOfRequestNo.toString());
        ToastUtils.showDebugToast("removed request no is: " + requestNo);
    }

    /**
     * Compares entry by entry instead of calling contains, and skips null entries. A null
     * requestNo therefore never matches and the method returns false. Any exception raised while
     * iterating is swallowed and also yields false.
     */
    public static boolean hasRequestNo(String requestNo) {
        boolean hasRequestNo = false;
        try {
            Logger.debug(LOG_TAG, "push_test listOfRequestNo: " + sListOfRequestNo.toString());
            for (String number : sListOfRequestNo) {
                if (number != null && number.equals(requestNo)) {
                    hasRequestNo = true;
                    Logger.debug(LOG_TAG, "request number matched " + requestNo);
                    break;
                }
            }
        } catch (Exception e) {
            hasRequestNo =false;
            e.printStackTrace();
        }

        return hasRequestNo;
    }

    public final Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public final SecurePreferences getEncryptSharedPrefsObj() {
        return SecurePreferences.getInstance(this);
    }

    /**
     * setPackage limits the broadcast to this app's own receivers. It uses the same action string
     * as the alarm scheduled in setAlarmToCallSafetyNetAPI, so both paths trigger the same
     * integrity check.
     */
    public final void sendBroadCastToCallSafetyNetAPI() {
        Intent intent = new Intent();
        intent.setAction("android.intent.call.safetnet.api");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Root results can arrive off the main thread. The logout is posted to the main looper because
     * it shows a toast and starts an activity.
     */
    private void handleRootStatus(boolean rooted) {
        if (rooted) {
            new Handler(Looper.getMainLooper()).post(this::logoutRootedDevice);
        } else {
            Logger.debug(LOG_TAG, "Device is non-rooted");
        }
    }

    /**
     * Clears every value held in the encrypted preferences, which includes the stored PIN read by
     * getSetPin. It then opens account setup in LAUNCH_ON_TOP mode over the current activity.
     */
    private void logoutRootedDevice() {
        getEncryptSharedPrefsObj().clearSharedPrefsData();
        ToastUtils.shortToast("Your device has root previliges, so logging out for security reasons");
        AccountSetupLauncher.getInstance().launchAccountSetupScreen(getCurrentActivity(), null, AccountSetupLauncher.AccountSetupMode.LAUNCH_ON_TOP);
    }

    /**
     * Uses request code 0 and an immutable broadcast PendingIntent aimed at SafetyNetReceiver.
     * AlarmManager replaces an alarm that has an equal PendingIntent, so calling this on every
     * launch reschedules one alarm rather than stacking several. The first trigger also comes 12
     * hours after the call, on the elapsed-realtime clock, and it wakes the device.
     */
    public void setAlarmToCallSafetyNetAPI() {
        Intent alarmIntent = new Intent(this, SafetyNetReceiver.class);
        alarmIntent.setAction("android.intent.call.safetnet.api");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // repeats every 12 hours
            manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 43200000L,
                    43200000L,
                    pendingIntent);
        }
    }

    /**
     * Runs runDeferredInit on a new three-thread pool, although only that one task is submitted.
     * onCreate posts this call 500 ms after start, which keeps the slower setup off the launch
     * path.
     */
    public void lateInitApplication() {
        Executors.newFixedThreadPool(3).execute(this::runDeferredInit);
    }

    /**
     * Runs on a pool thread. Crashlytics metadata and the user id are set first, so later log
     * lines carry them. The SSL data fill-in runs before any request built from stored merchant
     * details. The stored PIN is removed whenever the first merchant id is empty, so launchApp
     * finds no PIN once no account exists.
     */
    private void runDeferredInit() {
        Logger.debug(LOG_TAG + ": app_launch_delay", " lateInitApplication start: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
        initCrashlyticsMetadata();
        setUserInfoForCrashlytics();
        DiagnosticsReporter.getInstance().init(getInstance(), this);
        // The Crashlytics forwarding callback is passed only while Crashlytics is enabled;
        // otherwise FileLogger receives null.
        FileLogger.getInstance().initLogExportDirectory(this, new LogConfig(), AnalyticsHelper.ENABLE_CRASHLYTICS ? AppController::logToCrashlytics : null);
        AnalyticsHelper.isDebug = false;
        insertSSLPortForExistingMerchants();
        getCurrentKeyStoreAliases();
        // Runs one integrity check now with no request source and no callback; the alarm set next
        // repeats the check later.
        callSafetyNetAPI(this, null, null);
        setAlarmToCallSafetyNetAPI();
        rootCheckListener = rooted -> AppController.this.handleRootStatus(rooted);
        RootChecker.registerDeviceRootCheckListener(new WeakReference<>(rootCheckListener));
        if (TextUtils.isEmpty(MerchantPrefs.getFirstMerchantId())) {
            removePin();
        }
        setHandlerForDisablingDebugMode();
        initializeRXSocialLogin();
        Logger.debug(LOG_TAG + ": app_launch_delay", " lateInitApplication end: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
    }

    /**
     * Builds one line from priority, tag and message. For example, priority 3, tag "Net" and
     * message "ok" give "3 Net: ok".
     */
    private static void logToCrashlytics(String tag, String message, int priority) {
        FirebaseCrashlytics.getInstance().log(priority + " " + tag + ": " + message);
    }

    /**
     * Order matters here. The singleton is set first because later steps and the lifecycle
     * callbacks call getInstance. The default encryption key is handed to EncryptionHelper before
     * the password manager and the other steps run. The slower work is delayed by 500 ms and moved
     * off the main thread through lateInitApplication.
     */
    @Override
    public void onCreate() {
        Logger.debug(LOG_TAG + ": app_launch_delay", " onCreate: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
        super.onCreate();
        Logger.debug(LOG_TAG + ": app_launch_delay", " after super.onCreate: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
        instance = AppController.this;
        AnalyticsHelper.ENABLE_CRASHLYTICS = true;
        AnalyticsHelper.ENABLE_ANALYTICS = true;
        EncryptionHelper.setKey(SensitiveKeys.getInstance().getDefaultEncryptionKey());
        AnalyticsHelper.init(instance);
        // Will track which activity is now in foreground.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.debug(LOG_TAG, activity.getLocalClassName() + " Created");
                if (!(activity instanceof NotificationIntentHandlerActivity)) {
                    startedActivityCount++;
                }
                // The screen-capture setting is applied again on every resume, where failures are
                // ignored, so the setting in force at resume time takes effect.
                ScreenshotManager.getInstance().applyScreenCaptureSetting(activity);
                SidAnalyticsHelper.setUserInfoForAnalytics();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.debug(LOG_TAG, activity.getLocalClassName() + " Started");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.debug(LOG_TAG, activity.getLocalClassName() + " Resumed");
                try {
                    ScreenshotManager.getInstance().applyScreenCaptureSetting(activity);
                } catch (Exception ignored) {
                }

                if (!(activity instanceof NotificationIntentHandlerActivity)) {
                    mCurrentActivity = activity;
                    if (!hasLaunchedOnce) {
                        hasLaunchedOnce = true;
                    }
                }
                if (!(activity instanceof NotificationIntentHandlerActivity))
                    mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.debug(LOG_TAG, activity.getLocalClassName() + " Paused");
                // Hides the soft keyboard on every pause, so an open keyboard does not outlive the
                // screen that raised it.
                CommonUtils.hideKeyboard(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.debug(LOG_TAG, activity.getLocalClassName() + " Stopped");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.debug(LOG_TAG, activity.getLocalClassName() + " Destoyed");
                // Mirrors the exclusion made at creation, so the counter stays balanced. The
                // current activity is cleared only when it is the one being destroyed, so a newer
                // resumed activity is kept.
                if (!(activity instanceof NotificationIntentHandlerActivity)) {
                    startedActivityCount--;
                    if (mCurrentActivity == activity) {
                        mCurrentActivity = null;
                    }
                }
            }
        });
        initRealmDataBase();
        getPasswordManagerAPI().initPasswordManager();
        BruteForceManager.getInstance().setBruteForceCheckListener(bruteForceListener);
        // Social login is initialised here and again at the end of runDeferredInit.
        initializeRXSocialLogin();
        new Handler(Looper.getMainLooper()).postDelayed(this::lateInitApplication, 500);
        Logger.debug(LOG_TAG + ": app_launch_delay", " end of onCreate: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
    }

    public final void initializeRXSocialLogin() {
        // Facebook is the only provider configured here. It uses the API key from the string
        // resources, and email is required through requireEmailForLogin.
        RxSocialLogin.initSocialLogin(this, this::configureFacebookLogin);
    }

    private void configureFacebookLogin(com.github.windsekirun.rxsociallogin.ConfigBuilder socialLogin) {
        socialLogin.facebook(getString(R.string.facebook_api_key), AppController::requireEmailForLogin);
    }

    private static void requireEmailForLogin(com.github.windsekirun.rxsociallogin.facebook.FacebookConfig facebookSocialLogin) {
        facebookSocialLogin.setRequireEmail(true);
    }

    public final void initRealmDataBase() {
        Realm.init(this);
    }

    @Override
    public final void onSplashStarted() {
    }

    @Override
    public final void onSplashScreenReady(Activity activity) {
    }

    @Override
    public final void onSplashDestroyed() {
    }

    // Utility methods --S

    public final PasswordManagerAppHelper getPasswordManagerAPI() {
        return PasswordManagerAppHelper.getInstance();
    }

    /**
     * Removes the request number from the pending set first, so hasRequestNo stops reporting it.
     * Requests with authenticate_for "authenticate_pswdmgr" also go to the password manager
     * helper. Every request is then saved to transaction history, with a status parsed from
     * approvalData's status string.
     */
    public final void onPinVerifiedOrPushRejected(ApprovalData approvalData, Bundle destination) {
        // add to transaction history
        Logger.debug(LOG_TAG, "onPinVerifiedOrPushRejected isApproved: " + approvalData.isApproved());
        ApprovalPushData mPush = approvalData.getPushData();
        removeRequestNoToList(mPush.getRequestNo());
        if (TextUtils.equals(mPush.getAuthenticateFor(), "authenticate_pswdmgr")) {
            getPasswordManagerAPI().handlePinVerifiedOrPushRejectedForPswdMgr(approvalData, destination);
        }
        TransactionHistoryManager.INSTANCE.saveTxn(mPush, approvalData, null, TransactionStatus.Companion.fromStatusString(approvalData.getStatus()), true);
    }

    /**
     * Reads the push data from destination under "approval_push_data", not from approvalData; if
     * that extra is missing, nothing opens. The merchant info and request number are copied onto a
     * rebuilt push object before AuthenticationResultScreen opens over the current activity.
     */
    public final void launchResultScreen(ApprovalData approvalData, Bundle destination) {
        boolean isPaymentRequest = approvalData.isPaymentRequest();
        final ApprovalPushData pushData = destination.getParcelable("approval_push_data");
        if (pushData == null) {
            return;
        }
        ApprovalPushData.Builder builder = new ApprovalPushData.Builder(pushData);
        builder.setMerchantInfo(pushData.getMerchantId(), pushData.getMerchantName(), pushData.getMerchantImageUrl());
        builder.setRequestNo(pushData.getRequestNo());
        AuthenticationResultScreen.startActivity(getCurrentActivity(), true, builder.build(), isPaymentRequest, destination);
    }

    /**
     * Always cancels any pending timer first, so only one disable task exists at a time. The delay
     * is the stored end time minus now; an end time of now plus 1,800,000 ms gives 30 minutes.
     * With no stored value the default is the current time, so the delay is about zero. A past end
     * time gives a negative delay, which Handler runs at once.
     */
    public final void setHandlerForDisablingDebugMode() {
        cancelDebugHandler();
        if (isDebugModeRunning()) {
            debugHandler = new Handler(Looper.getMainLooper());
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            long interval = Long.parseLong(sharedPreferences.getString("custom_debug_time_in_milli_seconds", "" + System.currentTimeMillis())) - System.currentTimeMillis();
            debugHandler.postDelayed(this::disableDebugMode, interval);
        }
    }

    /**
     * Timer target. setDebugModeValue(false) stores the off flag, cancels this handler and
     * broadcasts the disabled action.
     */
    private void disableDebugMode() {
        setDebugModeValue(false);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending task on this handler. Setting the field
     * to null records that no timer is armed.
     */
    public final void cancelDebugHandler() {
        if (debugHandler != null) {
            debugHandler.removeCallbacksAndMessages(null);
            debugHandler = null;
        }
    }

    /**
     * Chooses the intent action: SEND_MULTIPLE to share all logs, SEND to share one, VIEW to open
     * it. Every path requires maclock_debug_logs.txt to exist in the logs directory; otherwise no
     * chooser opens, even when all logs were requested.
     */
    public final void shareOrViewDebugLogsFile(Activity contextActivity, boolean isForSharing, boolean isForSendingAllDebugLogs) {
        Intent intent = null;
        if (isForSharing) {
            if (isForSendingAllDebugLogs) {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            } else {
                intent = new Intent(Intent.ACTION_SEND);
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        String filePath = AppUtils.getAppLogsStorageDirectory(contextActivity) + File.separator + "maclock_debug_logs.txt";
        File imagePath = new File(filePath);
        // Builds a content URI through the app's FileProvider authority. The receiving app reads
        // it through FLAG_GRANT_READ_URI_PERMISSION, which is added below.
        Uri uri = FileProvider.getUriForFile(this, "com.daab.secureid.fileprovider", imagePath);
        if (imagePath.exists()) {
            if (isForSharing) {
                // Set sharing type
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Secure ID Android Debug Logs");
                if (isForSendingAllDebugLogs) {
                    ArrayList<Uri> uriList = new ArrayList<>();
                    File sourceLocation = new File(AppUtils.getAppLogsStorageDirectory(contextActivity));
                    String[] files = sourceLocation.list();
                    // Every entry in the logs directory is attached, not only the debug log. Each
                    // name returned by list() is resolved against that directory before it is
                    // turned into a content URI.
                    for (String logFilePath : files) {
                        Logger.debug(LOG_TAG, "shareOrViewDebugLogsFile logFilePath: " + logFilePath);
                        File file = new File(sourceLocation, logFilePath);
                        Uri fileUri = FileProvider.getUriForFile(this, "com.daab.secureid.fileprovider", file);
                        uriList.add(fileUri);
                    }

                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            } else {
                intent.setDataAndType(uri, "text/plain");
                // NEW_TASK is added only for viewing. Sharing starts the chooser from
                // contextActivity without it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Fire share dialog
            contextActivity.startActivity(Intent.createChooser(intent, isForSharing ? "Share File via..." : "Open file using..."));
        }
    }

    /**
     * Runs on every deferred start. Merchants whose stored details lack SSL_PORT get a port, a
     * client certificate name and a CA chain name derived from their id, and are stored again.
     * Merchants that already hold SSL_PORT are left alone, so repeat runs change nothing.
     */
    public final void insertSSLPortForExistingMerchants() {
        ArrayList<String> listOfMerchantIds = MerchantPrefs.getMerchantIdList();
        if (listOfMerchantIds != null && !listOfMerchantIds.isEmpty()) {
            for (String merchantId :
                    listOfMerchantIds) {
                HashMap<String, String> merchantData = MerchantPrefs.getMerchantDetails(merchantId);
                if (merchantData != null && !merchantData.containsKey("SSL_PORT")) {
                    merchantData.put("SSL_PORT", getSslPortFromMerchantId(merchantId));
                    merchantData.put("KEY_MERCHANT_CLIENT_CERTIFICATE_FILE_NAME", getCertNameFromMerchantIdForStartUp(merchantId));
                    merchantData.put("KEY_MERCHANT_CA_CHAIN_CERTIFICATE_FILE_NAME", getCAChainNameFromMerchantIdForStartUp(merchantId));
                    MerchantPrefs.storeMultiOrganisationsData(merchantData);
                    Logger.debug(LOG_TAG, "insertSSLPortForExistingMerchants - added ssl port " + getSslPortFromMerchantId(merchantId) + " to merchant - " + merchantId);
                } else {
                    Logger.debug(LOG_TAG, "insertSSLPortForExistingMerchants - ssl port already exists for merchant - " + merchantId);
                }
            }
        } else {
            Logger.debug(LOG_TAG, "insertSSLPortForExistingMerchants - no merchants available");
        }
    }

    /**
     * Returns the port as a string chosen by merchant id: "58" yields "8090", and every other id
     * yields "8080".
     */
    public final String getSslPortFromMerchantId(String merchantID) {
        String url;
        switch (merchantID) {
            case "58":
                url = "8090";
                break;
            case "46":
                url = "8080";
                break;
            case "97":
                url = "8080";
                break;
            default:
                url = "8080";
                break;
        }
        return url;
    }

    /**
     * Returns the encrypted form of "ca_chain_<x>.bks". Here x is "sas" for ids "46" and "97" and
     * the merchant id otherwise, so id "12" encrypts "ca_chain_12.bks". The encrypted string is
     * what gets stored for the merchant.
     */
    public final String getCAChainNameFromMerchantIdForStartUp(String merchantID) {
        String caChainName;
        switch (merchantID) {
            case "58":
                caChainName = TextCipher.encryptText(String.format("ca_chain_%s.bks", merchantID));
                break;
            case "46":
                caChainName = TextCipher.encryptText(String.format("ca_chain_%s.bks", "sas"));
                break;
            case "97":
                caChainName = TextCipher.encryptText(String.format("ca_chain_%s.bks", "sas"));
                break;
            default:
                caChainName = TextCipher.encryptText(String.format("ca_chain_%s.bks", merchantID));
                break;
        }
        return caChainName;
    }

    /**
     * Uses the same scheme as the CA chain name: "certificate_alias_sas" for ids "46" and "97",
     * "certificate_alias_<id>" for any other id, then encrypted with TextCipher.
     */
    public final String getCertNameFromMerchantIdForStartUp(String merchantID) {
        String certName;
        switch (merchantID) {
            case "46":
                certName = TextCipher.encryptText(String.format("certificate_alias_%s", "sas"));
                break;
            case "97":
                certName = TextCipher.encryptText(String.format("certificate_alias_%s", "sas"));
                break;
            default:
                certName = TextCipher.encryptText(String.format("certificate_alias_%s", merchantID));
                break;
        }
        return certName;
    }

    // Utility methods --E

    //Region--SSL Merchant Certificate ------------S

    public final String getMerchantCertificateName(String merchantUID) {
        // Starts from the organisation's host name, but uses the configured certificate name when
        // SSL is disabled in the server configuration. Dots become underscores, so
        // "id.example.com" gives "id_example_com". An empty result falls back to the configured
        // name.
        String baseUrl = MerchantPrefs.getHostNameForOrg(merchantUID);
        if (!AppConstants.SERVER_CONF.isSslEnabled()) {
            baseUrl = AppConstants.SERVER_CONF.getSslCertName();
        }

        String certName = baseUrl.replace('.', '_');
        if (TextUtils.isEmpty(certName))
            certName = AppConstants.SERVER_CONF.getSslCertName();
        return certName;
    }

    public final boolean isSSlEnabled(String baseUrl) {
        String tbr = baseUrl.substring(0, baseUrl.indexOf("/") - 1);
        return "https".equals(tbr);
    }

    /**
     * Signs data with SHA256withRSA, using the private key stored under the merchant's client
     * certificate alias. The text is encoded with the platform default charset. Any algorithm, key
     * or signing error is printed and null is returned, so callers must handle null.
     */
    public final byte[] signDataWithPrivateKeyOfMerchant(String merchantId, String data) {
        String keyAlias = MerchantPrefs.getClientCertFileNameForOrg(merchantId);
        PrivateKey privateKey = getPrivateKeyFromAlias(keyAlias);

        byte[] finalSign = null;
        try {
            Signature sign = Signature.getInstance("SHA256withRSA");
            sign.initSign(privateKey);
            sign.update(data.getBytes());
            finalSign = sign.sign();
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            e.printStackTrace();
        }
        return finalSign;
    }

    /**
     * Opens the Android Keystore with load(null) and reads the entry with no protection parameter.
     * Only a PrivateKeyEntry yields a key. Any other entry type, a missing alias or any exception
     * gives null.
     */
    public final PrivateKey getPrivateKeyFromAlias(String certificateName) {
        PrivateKey privateKey = null;
        KeyStore keyStore = null;
        KeyStore.Entry entry = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            entry = keyStore.getEntry(certificateName, null);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            }

        } catch (IOException | NoSuchAlgorithmException | KeyStoreException | UnrecoverableEntryException | CertificateException e) {
            e.printStackTrace();
        }
        return privateKey;
    }

    /**
     * Returns the certificate paired with a private key entry. An alias that holds only a trusted
     * certificate, a missing alias or any keystore error gives null.
     */
    public final Certificate getPublicCertificateFromAlias(String certificateName) {
        Certificate certificate = null;
        KeyStore keyStore = null;
        KeyStore.Entry entry = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            entry = keyStore.getEntry(certificateName, null);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                certificate = ((KeyStore.PrivateKeyEntry) entry).getCertificate();
            }

        } catch (IOException | NoSuchAlgorithmException | KeyStoreException | UnrecoverableEntryException | CertificateException e) {
            e.printStackTrace();
        }
        return certificate;
    }

    public final String getCertNameFromBaseUrl(String baseUrl) {
        String[] urlSplit = baseUrl.split("/");
        String certName;
        if (urlSplit.length > 2 && "https:".equals(urlSplit[0])) {
            String str = urlSplit[2];
            int idx = str.indexOf(":");
            if (idx > 0) {
                str = str.substring(0, idx);
            }
            certName = str.replace('.', '_');
            if (TextUtils.isEmpty(certName))
                certName = AppConstants.SERVER_CONF.getSslCertName();
        } else {
            certName = AppConstants.SERVER_CONF.getSslCertName();
        }
        return certName;
    }

    public final String getDomainNameFromUrl(String url) {
        String tbr = "";
        if (url.contains("https://")) {
            tbr = url.substring(8);
        } else {
            tbr = url.substring(7);
        }
        String[] arr = tbr.split(":");
        return arr[0];
    }


    public final String makeCertNameFromDomainName(String domainName) {
        // Replaces every dot, so "a.b.c" gives "a_b_c"; the same convention as
        // getCertNameFromBaseUrl.
        String certName = domainName.replace(".", "_");
        return certName;
    }

    /**
     * Always sends the analytics event; the UI step runs only when an activity is current. Error
     * code 1 means hasCertificateExpiredForMerchant reported the client certificate as expired,
     * and 2 covers any other SSL failure. Both open account setup in HANDLE_SSL_ERROR mode for
     * that merchant.
     */
    public final void handleSSLException(final String merchantId, final String url, final String exceptionMessage) {
        Bundle sslEvent = new Bundle();
        sslEvent.putString("api_url", url);
        sslEvent.putString("api_result", "SSL Exception");
        sslEvent.putString("api_res_description", exceptionMessage);
        AnalyticsHelper.sendGAEvent("ssl_exception", sslEvent);

        final Activity activity = getCurrentActivity();
        if (activity != null) {
            int sslErrorCode;
            if (hasCertificateExpiredForMerchant(merchantId)) {
                sslErrorCode = 1;
            } else {
                sslErrorCode = 2;
            }
            Bundle data = new Bundle();
            data.putInt("ssl_error_code", sslErrorCode);
            data.putString("slected_merchant_for_resetup", merchantId);
            AccountSetupLauncher.getInstance().launchAccountSetupScreen(activity, data, AccountSetupLauncher.AccountSetupMode.HANDLE_SSL_ERROR);
        }
    }

    /**
     * Returns false only when an alias name exists, the keystore loads and the certificate passes
     * checkValidity; a null certificate under the alias also counts as valid. An empty alias or a
     * keystore failure counts as expired. checkValidity throws CertificateExpiredException or
     * CertificateNotYetValidException, both CertificateExceptions, so a not-yet-valid certificate
     * is also reported as expired.
     */
    private boolean hasCertificateExpiredForMerchant(String merchantId) {
        Exception exception = null;
        Logger.debug(LOG_TAG, "hasCertificateExpiredForMerchant " + ("merchantID: " + merchantId));
        String clientCertificateFileName = getClientCertificateFileName(merchantId);
        if (!TextUtils.isEmpty(clientCertificateFileName)) {
            KeyStore keyStore;
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);

                X509Certificate cert = (X509Certificate) keyStore.getCertificate(clientCertificateFileName);
                if (cert != null) {
                    cert.checkValidity();
                }
                Logger.debug(LOG_TAG, "hasCertificateExpiredForMerchant " + ("merchantID: " + merchantId + " not expired yet"));
                return false;
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
                exception = e;
                e.printStackTrace();
            }
        }

        Logger.debug(LOG_TAG, "hasCertificateExpiredForMerchant " + ("merchantID: " + merchantId + " expired " + "e: " + (exception == null ? "null" : exception.toString())));
        return true;
    }

//EndRegion--SSL Merchant Certificate ------------E

    public final boolean isIsAppInForeground() {
        // Based on startedActivityCount, which counts created minus destroyed activities.
        // Activities kept in the back stack while nothing is visible still make this return true.
        if (startedActivityCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dismisses when any category from AppUtils.getCurrentCategories equals the category
     * SIDRequestHandlingUtil builds for this request number. Otherwise it dismisses only for
     * merchant "Secondary Device Activation" while AccountSetupController's secondary activation
     * flag is set. The loop keeps scanning after a match, which does not change the result.
     */
    public final boolean shouldDismissPush(final String pushedRequestNo, final String merchantName) {
        boolean shouldDismiss = false;
        final HashSet<Set<String>> categoriesSet = AppUtils.getCurrentCategories(getApplicationContext());
        Logger.debug(LOG_TAG, "516 push_test: categoriesSet: " + categoriesSet.toString());
        for (Set<String> category : categoriesSet) {
            if (category != null) {
                for (String val : category) {
                    if (TextUtils.equals(val, SIDRequestHandlingUtil.getIntentCategoryForSIDApprovalRequest(pushedRequestNo))) {
                        shouldDismiss = true;
                    }
                }
            }
        }
        shouldDismiss = shouldDismiss ? shouldDismiss :
                TextUtils.equals(merchantName, "Secondary Device Activation") &&
                        AccountSetupController.mIsForSecondaryDeviceActivation;
        return shouldDismiss;
    }

    /**
     * Marks the transaction EXPIRED with the current time before deciding; a non-numeric request
     * number skips that update. When a matching task exists, it is closed unless the result screen
     * is current and dismissDirectly is false, which keeps the outcome visible. Otherwise the
     * number goes into sDismissedRequestNos, so shouldDismissRequest reports true for it later.
     */
    public final void handleDismissPushRequest(ApprovalPushData mPendingPushData, boolean dismissDirectly) {
        String requestNoToBeDismissed = mPendingPushData.getRequestNo();
        String id = mPendingPushData.getMerchantId();
        boolean shouldDismissRequest = shouldDismissPush(mPendingPushData.getRequestNo(), mPendingPushData.getMerchantName());
        try {
            TransactionHistoryManager.INSTANCE.updateTxnStatus(Long.parseLong(mPendingPushData.getRequestNo()), System.currentTimeMillis(), TransactionStatus.EXPIRED, true);
        }catch(NumberFormatException ignore){}

        if (shouldDismissRequest) {
            Logger.debug(LOG_TAG, "516 handleDismissPushRequest requestNo matched " + requestNoToBeDismissed);
            PushNotificationDispatcher.showPushNotificationToastMessages("", "closing pin screen as dismiss push received");
            // closeTask runs only on API 21 and above; older devices show the toast without
            // closing anything.
            if (Build.VERSION.SDK_INT >= 21) {
                if (dismissDirectly || !(getCurrentActivity() instanceof AuthenticationResultScreen)) {
                    AppUtils.closeTask(getApplicationContext(), SIDRequestHandlingUtil.getIntentCategoryForSIDApprovalRequest(requestNoToBeDismissed), true);
                }
            }
        } else {
            Logger.debug(LOG_TAG, "516 handleDismissPushRequest requestNo doesnt match " + requestNoToBeDismissed);
            sDismissedRequestNos.add(requestNoToBeDismissed);
            PushNotificationDispatcher.showPushNotificationToastMessages("", "closing pin screen as request no mismatch");
        }
    }

    public final boolean shouldDismissRequest(String factorIntegrationRequestNo) {
        boolean shouldDismissRequest = sDismissedRequestNos.contains(factorIntegrationRequestNo);
        return shouldDismissRequest;
    }

    public final void reRegisterFcmForOrganization(DeviceSetupInfo devInfo, boolean useClientAuthentication, final RegistrationManager.RegistrationListener callback) {
        final RegistrationManager rm = new RegistrationManager(instance, new RegistrationManager.RegistrationListener() {
            @Override
            public void onRegistered(boolean isRegistered, String registeredId, Object paramChangedResponse) {
                if (callback != null) {
                    callback.onRegistered(isRegistered, registeredId, paramChangedResponse);
                }
            }
        });

        String port = devInfo.mMerchantDetailsInfo.getmSSLPort();
        String baseUrl = devInfo.mMerchantDetailsInfo.getmMerchantBaseUrl() + (useClientAuthentication && !TextUtils.isEmpty(port) ? ":" + (String.valueOf(port)) : "") + devInfo.mMerchantDetailsInfo.getmAppendUrl();
        baseUrl = baseUrl + "mdm/fcm";
        Logger.debug(LOG_TAG, "Base url for mdm " + (baseUrl));
        // A client-certificate queue is built only when client auth is requested and the port is
        // neither empty nor a null string; otherwise RegistrationManager receives null. The key
        // alias is the file name plus getSuffixForClientCertificateAlias. The port must parse as
        // an int, or Integer.valueOf throws.
        RequestQueue requestQueueForMultiDomain = useClientAuthentication && !TextUtils.isEmpty(port) && !ValidationUtils.isNullString(port) ?
                SslRequestQueues.newRequestQueueForClientAndServerAuth(
                        getApplicationContext(),
                        devInfo.mMerchantDetailsInfo.getClient_Certification_file_name() + getSuffixForClientCertificateAlias(this),
                        devInfo.mMerchantDetailsInfo.getClient_Certification_file_name(),
                        devInfo.mMerchantDetailsInfo.getmCAChainCertificationFileName(),
                        "", Integer.valueOf(port)) :
                null;


        // The token comes from getFCM, which returns "" until a token has been fetched and saved.
        rm.update_fcm(devInfo.mMerchantDetailsInfo.getmMerchantDeviceId(), baseUrl, requestQueueForMultiDomain, getFCM());
    }

    /**
     * Created once, on first use, with the Volley log tag "DoVolley". Later calls return the same
     * queue.
     */
    public final RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            VolleyLog.setTag("DoVolley");
            requestQueue = SslRequestQueues.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * The tag lets callers cancel matching requests through Volley's cancelAll(tag). An empty or
     * null tag falls back to LOG_TAG.
     */
    @Override
    public final <T> void addToRequestQueue(Request<T> volleyRequest, String tag) {
        // set the default tag if tag is empty
        volleyRequest.setTag(TextUtils.isEmpty(tag) ? LOG_TAG : tag);
        getRequestQueue().add(volleyRequest);
    }

    /**
     * Builds a new queue on every call. Merchants flagged for client auth get a mutual-TLS queue
     * with their client certificate, CA chain and stored SSL port. Otherwise an empty domain name
     * gives a default queue and a non-empty one a queue for that domain. Nothing is cached, so
     * each queue must be stopped once it is no longer used.
     */
    public RequestQueue getRequestQueueForNewDomain(String domainName, String merchantId, boolean modifyResponse) {
        RequestQueue localRequestQueue;
        VolleyLog.setTag("DoVolley");
        if (MerchantPrefs.shouldUseCLientAuthenticationFromMerchant(merchantId)) {
            localRequestQueue = SslRequestQueues.newRequestQueueForClientAndServerAuth(
                    getApplicationContext(),
                    getClientCertificateFileName(merchantId) + getSuffixForClientCertificateAlias(getApplicationContext()),
                    getClientCertificateFileName(merchantId),
                    getCAChainFileName(merchantId),
                    "", Integer.valueOf(MerchantPrefs.getSslPortForOrg(merchantId)),
                    modifyResponse);
        } else if (TextUtils.isEmpty(domainName))
            return SslRequestQueues.newRequestQueue(getApplicationContext());
        else {
            localRequestQueue = SslRequestQueues.newRequestQueueForMultiDomain(getApplicationContext(), domainName);
        }
        return localRequestQueue;
    }

    public final boolean isClientCertificateGeneratedForClientSSLAuth(Context context, String certificateName) {
        boolean isAvailable = false;
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            isAvailable = keyStore.containsAlias(certificateName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isAvailable;
    }

    public final ArrayList<String> getCurrentKeyStoreAliases() {
        List<String> aliases = new ArrayList<>();
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            aliases = Collections.list(keyStore.aliases());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (ArrayList<String>) aliases;
    }

    public final void clearAllEntriesFromAndroidKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            final ArrayList<String> allKeys = getCurrentKeyStoreAliases();
            if (allKeys != null && !allKeys.isEmpty()) {
                for (String alias :
                        allKeys) {
                    keyStore.deleteEntry(alias);
                    Logger.debug(LOG_TAG, "clearAllEntriesFromAndroidKeyStore " + (" - deleted entry with alias - " + alias));
                }
            } else {
                Logger.debug(LOG_TAG, "clearAllEntriesFromAndroidKeyStore " + (" - No entries to delete!!!"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void removeEntriesFromAndroidKeyStore(String certificateAlias) {
        if (MerchantPrefs.isThisMerchantSetupOnDevice(certificateAlias)) {
            certificateAlias = MerchantPrefs.getClientCertFileNameForOrg(certificateAlias);
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (keyStore.containsAlias(certificateAlias)) {
                keyStore.deleteEntry(certificateAlias);
                Logger.debug(LOG_TAG, "removeEntriesFromAndroidKeyStore " + (" - deleted entry with alias - " + certificateAlias));
            } else {
                Logger.debug(LOG_TAG, "removeEntriesFromAndroidKeyStore " + (" - cannot delete entry with alias - " + certificateAlias));
            }

            String suffixForClientCertificateAlias = getSuffixForClientCertificateAlias(this);
            if (keyStore.containsAlias(certificateAlias + suffixForClientCertificateAlias)) {
                keyStore.deleteEntry(certificateAlias + suffixForClientCertificateAlias);
                Logger.debug(LOG_TAG, "removeEntriesFromAndroidKeyStore " + (" - deleted entry with alias - " + certificateAlias + suffixForClientCertificateAlias));
            } else {
                Logger.debug(LOG_TAG, "removeEntriesFromAndroidKeyStore " + (" - cannot delete entry with alias - " + certificateAlias + suffixForClientCertificateAlias));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the five-argument overload, with modifyResponse set to false.
     */
    public final <T> void addToRequestQueueForMultiDomain(Request<T> volleyRequest, String tag, String domainName, String merchantId) {
        addToRequestQueueForMultiDomain(volleyRequest, tag, domainName, merchantId, false);
    }

    /**
     * Sets the global AnalyticsHelper.fixedStringToAppend to "<merchantId>_<mobile>_<deviceId>",
     * replacing whatever the previous call stored. Because every call creates a fresh queue, a
     * finished listener stops that queue once its request completes, so its dispatch threads end.
     */
    public final <T> void addToRequestQueueForMultiDomain(Request<T> volleyRequest, String tag, String domainName, String merchantId, boolean modifyResponse) {
        Logger.debug(LOG_TAG, "addToRequestQueueForMultiDomain tag - " + tag + " certificateName - " + domainName + " merchantID - " + merchantId);
        // set the default tag if tag is empty
        volleyRequest.setTag(TextUtils.isEmpty(tag) ? LOG_TAG : tag);
        AnalyticsHelper.fixedStringToAppend = merchantId + "_" + MerchantPrefs.getMobileForOrg(merchantId) + "_" + MerchantPrefs.getDeviceIdForOrg(merchantId);
        RequestQueue requestQueue = getRequestQueueForNewDomain(domainName, merchantId, modifyResponse);
        if (requestQueue != null) {
            requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
            requestQueue.add(volleyRequest);
        }
    }

    /**
     * Parses the stored expiry as GMT in the "yyyy-MM-dd HH:mm:ss" pattern. Returns true when the
     * current time is past it or when no shared secret is stored for the merchant.
     */
    public final boolean isServerPublicKeyExpired(String merchantId) {
        boolean isKeyExpired = (System.currentTimeMillis() > DateTimeUtils.getGmtTimeInMillisFromString(MerchantPrefs.getExpiryTimeForServerPublicKey(merchantId), "yyyy-MM-dd HH:mm:ss"));
        boolean isShredSecretKeyEmpty = TextUtils.isEmpty(MerchantPrefs.getSharedSecretKeyForMerchant(merchantId));
        Logger.debug(LOG_TAG, "isServerPublicKeyExpired isKeyExpired: " + isKeyExpired);
        Logger.debug(LOG_TAG, "isServerPublicKeyExpired - isShredSecretKeyEmpty: " + isShredSecretKeyEmpty);
        return (isKeyExpired || isShredSecretKeyEmpty);
    }

    public final void callGetServerPublicKey(String merchantId, EncryptionKeyManager.ECKeyGenListener seListener) {
        // Wraps the merchant's stored details in a fresh DeviceSetupInfo, the form
        // AccountSetupManager's key call takes.
        DeviceSetupInfo devInfo = new DeviceSetupInfo();
        devInfo.setMerchantDetialsInfo(MerchantPrefs.getMerchantDetailsObject(merchantId));
        AccountSetupManager.callGetServerPublicKeyApi(devInfo, seListener);
    }

    /**
     * A tap opens HomeActivity with action intent_action_ask_location_perm through a one-shot
     * PendingIntent. The request code and notification id (3333, 1002) differ from those of the
     * battery notification (4444, 1001), so the two notifications do not replace each other.
     */
    public final void showNotificationForlocationPermission(Activity activity) {
        Intent locationPermissionIntent = new Intent(activity, HomeActivity.class);
        locationPermissionIntent.setAction("intent_action_ask_location_perm");
        int PENDING_REQUEST_CODE = 3333;
        PendingIntent contentIntent = PendingIntent.getActivity(activity, PENDING_REQUEST_CODE, locationPermissionIntent, PendingIntent.FLAG_ONE_SHOT);
        final String title = "Allow location access to use MacLock offline";
        final String text = "Tap to know more";
        final String s = title + " " + text;
        NotificationHelper.showNotification(this, NotificationHelper.NotificationStyle.SIMPLE_NOTIFICATION, R.drawable.ic_sid_grey_notif_logo, true, true, title, text, s, null, contentIntent, 0, false, 1002, "channel_id_location_permission_for_offline_use", "Location Permission for Offline usage", false);
    }

    /**
     * Copies the map so the caller's map stays untouched. The connection states are added only
     * when a merchant id is given, and the location permission is added on every call. The copy is
     * then sent with the given mode.
     */
    public final void sendLogsForElk(String merchantId, HashMap<String, Object> logs, DiagnosticsReporter.SendMode sendMode) {
        HashMap<String, Object> logsCopy = new HashMap<>(logs);
        DeviceManager macLocksApi = MacLockManager.getInstance().getMacLockMainServiceApi();
        if (!TextUtils.isEmpty(merchantId)) {
            logsCopy.put("network_connection_state", macLocksApi.getDeviceState(merchantId, "firebase"));
            logsCopy.put("bluetooth_connection_state", macLocksApi.getDeviceState(merchantId, "bluetooth"));
        }
        // adding location permission
        logsCopy.put("LOCATION_PERMISSION", LocationFetcher.grantedPermissionForLocation(getApplicationContext()));
        DiagnosticsReporter.getInstance().sendLogs(logsCopy, sendMode);

    }

    /**
     * Runs only when Crashlytics is enabled and at least one merchant exists. The user id is
     * "<first merchant id>_<user id>", for example "58_u1". The mail key is set only when the
     * stored mail id is non-empty.
     */
    public final void setUserInfoForCrashlytics() {
        if (AnalyticsHelper.ENABLE_CRASHLYTICS && MerchantPrefs.getNumberOfMerchants() > 0) {
            String id = MerchantPrefs.getFirstMerchantId();
            final FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
            instance.setUserId(id + "_" + MerchantPrefs.getUserIdForOrg(id));
            instance.setCustomKey("Merchant ID", id);
            AccountInfo merchantInfo = MerchantPrefs.getMerchantDetailsObject(id);
            if (merchantInfo != null && !TextUtils.isEmpty(merchantInfo.getmMailId())) {
                instance.setCustomKey("Mail Id", merchantInfo.getmMailId());
            }

        }
    }

    /**
     * Returns the token cached under "gcm_token". When the cache is empty, it starts an
     * asynchronous Firebase fetch that saves the token through saveFCM but still returns "" now,
     * so only later calls see the fetched value. A failed fetch is logged and leaves the cache
     * empty.
     */
    public final String getFCM() {
        Logger.debug(LOG_TAG, " isFcmAutoInitEnabled: " + FirebaseMessaging.getInstance().isAutoInitEnabled());
        String fcmToken = SecurePreferences.getInstance(this).getString("gcm_token", "");
        if (TextUtils.isEmpty(fcmToken)) {
            Logger.debug(LOG_TAG, "checkAndRefreshToken");
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Logger.debug(LOG_TAG, "checkAndRefreshToken getInstanceId failed", task.getException());
                                return;
                            }
                            if (task.getResult() != null) {
                                // Get new Instance ID token
                                String token = task.getResult().getToken();
                                saveFCM(token);
                            }
                        }
                    });
        }
        return fcmToken;
    }


    /**
     * Null device info or null merchant details report failure through callback at once, so
     * callback must be non-null. The FCM token from getFCM is copied into the merchant details
     * before the request is built.
     */
    public final void registerMdmForOrganizations(DeviceSetupInfo devInfo, boolean useClientAuthentication, boolean useDefaultOrg, final ApiCallbacks.ResultCallback callback) {
        if (devInfo == null || devInfo.mMerchantDetailsInfo == null) {
            Logger.error(LOG_TAG, "registerMdmForOrganizations - cant do mdm registration merchant info null");
            callback.onResultOfCallback(false, "", "", null);
            return;
        }
        devInfo.mMerchantDetailsInfo.setFcm(getFCM());

        mMDMStatus = MdmRegistrationState.NOT_STARTED;
        if (mMDMStatus != MdmRegistrationState.NOT_STARTED && mMDMStatus != MdmRegistrationState.ERROR) {
            Logger.debug(LOG_TAG, "Skipping mdm - disabled in AppConstants");
            return;
        }

        // Stays REGISTERING until the listener below sets REGISTERED or ERROR.
        mMDMStatus = MdmRegistrationState.REGISTERING;

        final RegistrationManager rm = new RegistrationManager(this, new RegistrationManager.RegistrationListener() {
            @Override
            public void onRegistered(boolean isRegistered, String registeredId, Object paramChangedResponseObj) {
                Logger.debug(LOG_TAG, "onRegistered-" + isRegistered);
                if (!isRegistered) {
                    mMDMStatus = MdmRegistrationState.ERROR;
                } else {
                    mMDMStatus = MdmRegistrationState.REGISTERED;
                }
                // The callback receives the MDM device id read from encrypted preferences under
                // KEY_SHARED_PREF_MDM_NEW_ORG_DEVID, as stored at the moment the result arrives.
                callback.onResultOfCallback(isRegistered, registeredId, getInstance().getEncryptSharedPrefsObj().getString("KEY_SHARED_PREF_MDM_NEW_ORG_DEVID", ""), paramChangedResponseObj);
            }
        });

        String port = devInfo.mMerchantDetailsInfo.getmSSLPort();
        // Port choice: client auth with a non-empty port adds ":<ssl port>"; otherwise a default
        // organisation adds its HTTP port; otherwise no port is added.
        String baseUrl = devInfo.mMerchantDetailsInfo.getmMerchantBaseUrl() + (useClientAuthentication && !TextUtils.isEmpty(port) ? ":" + (String.valueOf(port)) : (useDefaultOrg ? ":" + devInfo.mMerchantDetailsInfo.getmMerchantPortHttp() : "")) + devInfo.mMerchantDetailsInfo.getmAppendUrl();
        baseUrl = String.format("%s?id_activation=%1s", baseUrl + "mdm/register", devInfo.mMerchantDetailsInfo.getIdActivation());
        Logger.debug(LOG_TAG, "Base url for mdm " + (baseUrl));
        // Uses the IMEI when available, falling back to the software id only when the merchant
        // does not require an IMEI.
        String deviceId = getDeviceUniqueIdentifier(this, devInfo.getIsIMEIRequired());
        String nationalNo = devInfo.mMerchantDetailsInfo.getmNationalNo();
        String mailId = devInfo.mMerchantDetailsInfo.getmMailId();

        RequestQueue requestQueue = useClientAuthentication && !TextUtils.isEmpty(port) && !ValidationUtils.isNullString(port) ? SslRequestQueues.newRequestQueueForClientAndServerAuth(getApplicationContext(), devInfo.mMerchantDetailsInfo.getClient_Certification_file_name() + getSuffixForClientCertificateAlias(this), devInfo.mMerchantDetailsInfo.getClient_Certification_file_name(), devInfo.mMerchantDetailsInfo.getmCAChainCertificationFileName(), "", Integer.valueOf(port)) : null;


        rm.register(deviceId, baseUrl, nationalNo, mailId, requestQueue);
    }


    public final String getSavedDeviceIMEI(Context context) {
        String savedDeviceId = SecurePreferences.getInstance(context).getString("device_id_imei", "");
        return savedDeviceId;
    }

    /**
     * A non-empty IMEI is written under device_id_imei on every call. An empty result is returned
     * as is, and the stored value is left unchanged.
     */
    public final String getDeviceIMEI(Context context) {
        String savedDeviceId = getSavedDeviceIMEI(context);
        // the saved value is not reused, the IMEI is always read again
        savedDeviceId = "";
        if (TextUtils.isEmpty(savedDeviceId)) {
            savedDeviceId = DeviceUtils.getDeviceIMEI(context);
            if (!TextUtils.isEmpty(savedDeviceId)) {
                SecurePreferences.getInstance(context).putString("device_id_imei", savedDeviceId);
            }
        }
        return savedDeviceId;
    }

    /**
     * Prefers the IMEI. When it is empty and no IMEI is required, the id comes from
     * device_id_software, or on first use from the Android ID, which is then saved there so later
     * calls match. When an IMEI is required but unavailable, the result is "".
     */
    public final String getDeviceUniqueIdentifier(Context context, boolean isImeiRequired) {
        String savedDeviceId = getDeviceIMEI(context);

        if (TextUtils.isEmpty(savedDeviceId) && !isImeiRequired) {
            savedDeviceId = SecurePreferences.getInstance(context).getString("device_id_software", savedDeviceId);

            if (TextUtils.isEmpty(savedDeviceId)) {
                savedDeviceId = DeviceUtils.getAndroidID(context);
                SecurePreferences.getInstance(context).putString("device_id_software", savedDeviceId);
            }
        }

        return savedDeviceId;
    }

    @Override
    public boolean handlePushMessage(Context context, HashMap<String, Object> message, boolean isFromNotification, boolean isSilent, String deliveryGuaranty) {
        return PushNotificationDispatcher.handle(context, message, isFromNotification, isSilent, deliveryGuaranty);
    }

    /**
     * After the server reports the only account as inactive or needing reactivation, setup opens
     * in resetup mode for that account.
     */
    public final void verifyAccountAndLaunchAppOnPendingIntents(Activity activity) {
        AccountSetupLauncher.getInstance().launchAccountSetupForForgotPin(activity);
    }

    /**
     * Returns true when it has handled the launch and the caller should stop, false when the
     * caller continues normally. Checks in order: encrypted preferences must initialise; no
     * merchants opens setup (ADD_ACCOUNT on first launch, LAUNCH_ON_TOP otherwise); a brute-force
     * lockout; no PIN outside guest-only setups opens PIN entry; a push_notification_action intent
     * opens PIN or payment. The FixEncryptionIssueActivity case finishes that activity and opens
     * home, yet returns false.
     */
    @Override
    public boolean launchApp(Activity launchSource) {
        if (!EncryptionIssueHandler.getInstance(this).initEncryptedSharedPrefs(launchSource)) {
            return true;
        }
        if (AccountSetupLauncher.getInstance().isAppLaunchedForFirstTime() && (MerchantPrefs.getNumberOfMerchants() <= 0)) {
            AccountSetupLauncher.getInstance().launchAccountSetupScreen(launchSource, null, AccountSetupLauncher.AccountSetupMode.ADD_ACCOUNT);
            return true;
        } else if (MerchantPrefs.getNumberOfMerchants() <= 0) {
            AccountSetupLauncher.getInstance().launchAccountSetupScreen(launchSource, null, AccountSetupLauncher.AccountSetupMode.LAUNCH_ON_TOP);
            return true;
        }
        if (BruteForceManager.getInstance().handleIfBruteForceIdentified(launchSource)) {
            return true;
        }
        if (TextUtils.isEmpty(getSetPin()) && (launchSource.getIntent() != null) && !MerchantPrefs.checkOnlyGuestUserSetup()) {
            EnterPinActivity.startActivity(launchSource, launchSource.getIntent().getExtras());
            return true;
        } else if (launchSource.getIntent() != null && launchSource.getIntent().getAction() != null && launchSource.getIntent().getAction().equals("push_notification_action") && !MerchantPrefs.checkOnlyGuestUserSetup()) {
            PinAuthOrPayment.startActivity(launchSource, launchSource.getIntent().getExtras());
            return true;
        } else if (launchSource instanceof FixEncryptionIssueActivity) {
            launchSource.finish();
            HomeActivity.start(launchSource);
        }
        return false;
    }

    @Override
    public AppHooks getAppController() {
        return getInstance();
    }

    /**
     * The Firebase instance id is stored even when the token is empty. A non-empty token is stored
     * as "fcm_token" in plain app preferences and as "fcm_token2" and "gcm_token" in encrypted
     * preferences, then sent to every merchant in the id list.
     */
    @Override
    public final void onFcmTokenUpdated(String newToken) {
        SecurePreferences sharedPref = SecurePreferences.getInstance(this);

        String fcmId = FirebaseInstanceId.getInstance().getId();
        sharedPref.putString("fcm_id", fcmId);

        if (TextUtils.isEmpty(newToken)) {
            return;
        }
        AppPreferences.putSharedPreference("fcm_token", newToken, this);
        sharedPref.putString("fcm_token2", newToken);

        saveFCM(newToken);

        ArrayList<String> merchantIdList = MerchantPrefs.getMerchantIdList();
        for (final String merchantId : merchantIdList) {
            sendUpdatedTokenToMerchant(newToken, merchantId);
        }

    }

    @Override
    public String getDeviceUniqueIdentifier() {
        final boolean isImeiRequired = false;
        return getDeviceUniqueIdentifier(this, isImeiRequired);
    }

    public final void saveFCM(String token) {
        SecurePreferences.getInstance(this).putString("gcm_token", token);
    }

    public final void sendUpdatedTokenToMerchant(final String newToken, final String merchantId) {
        // Each merchant's own stored details decide the URL, the port and whether a
        // client-certificate queue is used.
        DeviceSetupInfo devInfo = new DeviceSetupInfo();
        devInfo.setMerchantDetialsInfo(MerchantPrefs.getMerchantDetailsObject(merchantId));
        // retries until the merchant accepts the token
        reRegisterFcmForOrganization(devInfo, MerchantPrefs.shouldUseCLientAuthenticationFromMerchant(merchantId), new RegistrationManager.RegistrationListener() {
            @Override
            public void onRegistered(boolean isRegistered, String registeredId, Object paramChangedResponse) {
                if (!isRegistered) {
                    sendUpdatedTokenToMerchant(newToken, merchantId);
                }
            }
        });
    }

    public String getLoggedInUserNumber() {
        return getEncryptSharedPrefsObj().getString("user_number", "");
    }

    /**
     * A stored value of exactly six characters is treated as an unhashed PIN. It is hashed through
     * savePin and read again, so the hash is returned and stays stored from then on. Returns ""
     * when no PIN is set.
     */
    public final String getSetPin() {
        String cipherPin = getEncryptSharedPrefsObj().getString("user_pin", "");
        if (cipherPin.length() == 6) {
            savePin(cipherPin);
            cipherPin = getEncryptSharedPrefsObj().getString("user_pin", "");
        }
        return cipherPin;
    }

    /**
     * Hashes the PIN followed by the salt constant with SHA-512. If the algorithm is unavailable,
     * the plain PIN is returned unchanged, and savePin then stores that value.
     */
    public final String getHashedPinFromPlainPin(String pin) {
        String hashedPin = pin;
        try {
            hashedPin = EncryptionKeyManager.makeSHA512Hash(pin + AppConstants.GeneralConstants.SALT_KEY_FOR_PIN);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashedPin;
    }

    public final void savePin(String pin) {
        getEncryptSharedPrefsObj().putString("user_pin", getHashedPinFromPlainPin(pin));
    }

    public final void removePin() {
        getEncryptSharedPrefsObj().remove("user_pin");
    }

    /**
     * Goes through getSetPin, so a six-character stored value is hashed before the comparison. The
     * entered PIN is hashed the same way, with the same salt. Returns false when no PIN is stored.
     */
    public final boolean verifyPin(String pin) {
        String tbv = getSetPin();
        if (!TextUtils.isEmpty(tbv)) {
            String newHashedPin = pin;
            try {
                newHashedPin = EncryptionKeyManager.makeSHA512Hash(pin + AppConstants.GeneralConstants.SALT_KEY_FOR_PIN);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return newHashedPin.equals(tbv);
        }
        return false;
    }

    public final String getSetupBaseUrl() {
        return getEncryptSharedPrefsObj().getString("KEY_SETUP_BASE_URL", "");
    }

    public final String getCountryCode() {
        return getEncryptSharedPrefsObj().getString("country_code_v1", "");
    }

    public final void setCountryCode(String cc) {
        getEncryptSharedPrefsObj().putString("country_code_v1", cc);
    }

    /**
     * Stores the flag as the string "true" or "false". Enabling computes a fresh end time from the
     * saved hours and minutes and arms the timer; updateDebugDisableTime arms it too, and the
     * second arm cancels the first. Disabling cancels the timer and sends the DEBUG_MODE_DISABLED
     * broadcast, limited to this package.
     */
    public final void setDebugModeValue(boolean enable) {
        getEncryptSharedPrefsObj().putString("KEY_ENABLE_DEBUG_MODE_IN_APP", String.valueOf(enable));
        if (enable) {
            updateDebugDisableTime(getApplicationContext());
            setHandlerForDisablingDebugMode();
        } else {
            cancelDebugHandler();
            Intent intent = new Intent();
            intent.setAction("com.daab.secureid.DEBUG_MODE_DISABLED");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    @Override
    public final boolean isDebugModeRunning() {
        // Matches "true" case-insensitively; a missing key reads as "", which means off.
        return "true".equalsIgnoreCase(getInstance().getEncryptSharedPrefsObj().getString("KEY_ENABLE_DEBUG_MODE_IN_APP", ""));
    }

    /**
     * Merchants set up on the device use their stored CA chain name. Any other id gets the
     * encrypted "ca_chain_<id>.bks", the same default that getCAChainNameFromMerchantIdForStartUp
     * produces for ids other than "46" and "97".
     */
    public final String getCAChainFileName(String merchantId) {
        String caChainFileName = "";
        if (MerchantPrefs.isThisMerchantSetupOnDevice(merchantId)) {
            caChainFileName = MerchantPrefs.getCAChainCertFileNameForOrg(merchantId);
        } else {
            caChainFileName = TextCipher.encryptText(String.format("ca_chain_%s.bks", merchantId));
        }
        return caChainFileName;
    }

    /**
     * Merchants set up on the device use their stored client alias; otherwise the encrypted
     * "certificate_alias_<id>". Queue building and the certificate expiry check both read keys
     * through this name.
     */
    public final String getClientCertificateFileName(String merchantId) {
        String clientCertFileName = "";
        if (MerchantPrefs.isThisMerchantSetupOnDevice(merchantId)) {
            clientCertFileName = MerchantPrefs.getClientCertFileNameForOrg(merchantId);
        } else {
            clientCertFileName = TextCipher.encryptText(String.format("certificate_alias_%s", merchantId));
        }
        return clientCertFileName;
    }

    public final void launchEnterPinScreen(Activity activity, Bundle bundle) {
        if (activity != null) {
            EnterPinActivity.startActivity(activity, bundle);
        } else {
            Logger.debug(LOG_TAG, "Launching EnterPin activity failed");
        }
    }

    /**
     * Checks that some installed app resolves the store URI before starting it. Otherwise it shows
     * the play_store_app_not_found alert.
     */
    public final void openAppStore(Activity ctx) {
        Uri uri = Uri.parse("market://details?id=com.daab.secureid");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(AppController.getInstance().getPackageManager()) != null) {
            ctx.startActivity(intent);
        } else {
            AlertDialogs.showAlert("", ctx.getResources().getString(R.string.play_store_app_not_found), ctx, false);
        }
    }

    /**
     * Map keys are TextView ids. An empty value hides that view, and any other value becomes its
     * text. A NullPointerException from a missing view is caught per entry, so the remaining ids
     * are still processed.
     */
    public final void setDisplayValues(Activity activity, HashMap<Integer, String> map) {
        for (Integer id : map.keySet()) {
            try {
                String value = map.get(id);
                if (TextUtils.isEmpty(value)) {
                    ViewUtils.findTextView(activity, id).setVisibility(View.GONE);
                } else {
                    ViewUtils.findTextView(activity, id).setText(value);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Map values are image addresses, each loaded into the ImageView with that id. The anonymous
     * drawable is the placeholder, and a missing view is skipped as in setDisplayValues.
     */
    public final void loadDisplayImages(Activity activity, HashMap<Integer, String> map) {
        for (Integer id : map.keySet()) {
            try {
                ImageLoader.displayImage(ViewUtils.findImageView(activity, id), map.get(id), null, R.drawable.anonymous);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public final AccountInfo getMerchantDetailsInfoObject(String merchantId) {
        return MerchantPrefs.getMerchantDetailsObject(merchantId);
    }

    /**
     * Collection follows the ENABLE_CRASHLYTICS flag, and the custom keys are set only when it is
     * on. "Last Sent FCM token" comes from getFCM, which may return "" and start an asynchronous
     * fetch.
     */
    public final void initCrashlyticsMetadata() {
        final FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        instance.setCrashlyticsCollectionEnabled(AnalyticsHelper.ENABLE_CRASHLYTICS);
        if (AnalyticsHelper.ENABLE_CRASHLYTICS) {
            instance.setCustomKey("Stored FCM token", getEncryptSharedPrefsObj().getString("LAST_SENT_GCM_TOKEN", ""));
            instance.setCustomKey("Last Sent FCM token", getFCM());
            try {
                instance.setCustomKey("App Version", CommonUtils.getAppVersion(getInstance()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance.setCustomKey("MODEL", Build.MODEL);
            instance.setCustomKey("BRAND", Build.BRAND);
            instance.setCustomKey("FINGERPRINT", Build.FINGERPRINT);
            instance.setCustomKey("PRODUCT", Build.PRODUCT);
        }
    }

    /**
     * Works only on API 19 and above; older versions return false. Returns true when
     * clearApplicationUserData does not throw. A thrown exception shows a "Not supported" toast
     * and returns false.
     */
    public final boolean clearAppData() {
        if (android.os.Build.VERSION_CODES.KITKAT <= android.os.Build.VERSION.SDK_INT) {
            try {
                ((ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.shortToast("Not supported on your device");
            }
        }
        return false;
    }

    /**
     * Tries the SIM first. libphonenumber returns 0 for an unknown region, so a result of "0" or
     * "" falls back to location. A location result is saved and reported. A failed lookup reports
     * the locale's code as retrieved but does not save it.
     */
    public final void fetchAndSaveCountryCode(Activity activity, boolean retryLocationFetching, ValueCallback callback) {
        String value = fetchCountryCodeFromSim();
        if (TextUtils.isEmpty(value) || TextUtils.equals(value, "0")) {
            fetchCountryCodeFromLocation(activity, retryLocationFetching, new ValueCallback() {
                @Override
                public void onValueFetched(boolean isRetrieved, Object value) {
                    if (isRetrieved) {
                        setCountryCode(String.valueOf(value));
                        if (callback != null) {
                            callback.onValueFetched(true, value);
                        }
                    } else {
                        if (callback != null) {
                            String localeCountryCode = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(AppController.this.getResources().getConfiguration().locale.getCountry()));
                            callback.onValueFetched(true, localeCountryCode);
                        }
                    }
                }
            });
        } else {
            setCountryCode(value);
            if (callback != null) {
                callback.onValueFetched(true, value);
            }
        }
    }

    public final String fetchCountryCodeFromSim() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM ISO code is upper-cased because region codes are upper-case; for example "in"
        // becomes "IN", which gives "91".
        String value = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(tm.getSimCountryIso().toUpperCase()));
        return value;
    }

    /**
     * Reverse-geocodes only the first address for the fix. An IOException leaves the list null,
     * and a null location, like an empty list, reports false. The country code of that address is
     * mapped to a dialling code the same way as the SIM path.
     */
    public final void fetchCountryCodeFromLocation(Activity activity, boolean retryLocationFetching, ValueCallback callback) {
        final PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
        LocationFetcher.LocationResultCallback locationResultCallback = new LocationFetcher.LocationResultCallback() {
            @Override
            public void onResult(Location location) {
                if (location != null) {
                    Geocoder geocoder = new Geocoder(getApplicationContext());
                    List<Address> addresses = null;
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    try {
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);

                        String value = String.valueOf(instance.getCountryCodeForRegion(address.getCountryCode()));
                        callback.onValueFetched(true, value);
                    } else if (callback != null) {
                        callback.onValueFetched(false, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onValueFetched(false, null);
                    }
                }
            }
        };
        LocationFetcher locationFetcher = new LocationFetcher(activity, locationResultCallback);
        // Passes the caller's retry flag, false and -1L to LocationFetcher.init. The result
        // arrives later through locationResultCallback.
        locationFetcher.init(retryLocationFetching, false, -1L);
    }


    public final boolean canAskUserToAddAppToWhiteList() {
        // Returns whatever AppUtils reports about battery optimisation for this app;
        // showNotificationToIgnoreBatteryOptimization posts its notice only when this is true.
        boolean doesDeviceSupportsBatteryOptimisation = AppUtils.isBatteryOptimisationOn(this);
        return doesDeviceSupportsBatteryOptimisation;
    }

    public final void showBatteryOptimisationSettings(Activity activity) {
        if (AppUtils.doesDeviceSupportBatteryOptimisation(activity)) {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            if (intent.resolveActivity(getPackageManager()) != null) {
                // This is checked first, so a device without the settings screen does not throw
                // ActivityNotFoundException. The result comes back with RC_SETTINGS_BATTERY_OPT.
                activity.startActivityForResult(intent, SettingsActionHandler.RC_SETTINGS_BATTERY_OPT);
            }
        }
    }

    /**
     * Uses the MacLock title when onlyForMacLock is set, and the same body text either way. A tap
     * opens HomeActivity with action intent_action_showBatteryOptimisationSettings and the MacLock
     * flag as an extra, through a one-shot PendingIntent.
     */
    public final void showNotificationToIgnoreBatteryOptimization(boolean onlyForMacLock, final Context context) {
        boolean doesDeviceSupportsBatteryOptimisation = getInstance().canAskUserToAddAppToWhiteList();
        if (doesDeviceSupportsBatteryOptimisation) {
            String title = getResources().getString(R.string.battery_optimization_notification_title);
            String textContent = getResources().getString(R.string.battery_optimization_notification_message);
            if (onlyForMacLock) {
                title = getResources().getString(R.string.battery_optimization_notification_title_maclock);
            }
            Intent intent = new Intent();
            intent.setAction("intent_action_showBatteryOptimisationSettings");
            intent.putExtra("intent_extra_is_for_maclock", onlyForMacLock);
            intent.setClass(context, HomeActivity.class);
            int PENDING_REQUEST_CODE = 4444;
            PendingIntent contentIntent = PendingIntent.getActivity(context, PENDING_REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT);
            final String s = title + " " + textContent;
            NotificationHelper.showNotification(this, NotificationHelper.NotificationStyle.SIMPLE_NOTIFICATION, R.drawable.ic_sid_grey_notif_logo, true, true, title, textContent, s, null, contentIntent, 0, false, 1001, "channel_id_battery_optimisation", "Battery Optimisation", false);
        }
    }

    /**
     * Rebuilds each pending request into push-message form, with the notification type taken from
     * its entity_type. A map without entity_type throws a JSONException; that request is skipped
     * and the loop continues. Each request is dispatched as not coming from a notification, not
     * silent, with delivery "ON_DEMAND".
     */
    public final void launchPendingRequests(List<HashMap<String, Object>> pendingList) {
        for (HashMap<String, Object> map : pendingList) {
            try {
                JSONObject jsonObject = new JSONObject(JsonUtils.hashMapToJSONString(map));
                JSONObject jsonObjectMain = new JSONObject();
                String entityType = jsonObject.getString("entity_type");

                JSONObject requestData = new JSONObject();
                requestData.put("request_data", jsonObject);

                jsonObjectMain.put("type_of_notification", entityType);
                // the request data is stored as a string under the data key
                jsonObjectMain.put("data", requestData.toString());

                Logger.debug(LOG_TAG, "request_test isFromPush false, push from pending request");
                getInstance().handlePushMessage(AppController.this, JsonUtils.toMap(jsonObjectMain), false, false, "ON_DEMAND");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean askSecureIdPinToUnlockMac() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Reads a boolean whose key comes from the string resources; it defaults to false when the
        // preference was never set.
        boolean flag = preferences.getBoolean(getString(R.string.pref_apps_security_key), false);
        return flag;
    }

    /**
     * The success listener is tied to the activity, so the Tasks API removes it when the activity
     * stops. A fetched token goes through onFcmTokenUpdated, which stores it and sends it to every
     * merchant.
     */
    public final void refreshFcmTokenManually(Activity activity) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        final String newToken = instanceIdResult.getToken();
                        onFcmTokenUpdated(newToken);
                    }
                });
    }

    /**
     * True only when HomeActivity is the current activity and at least one counted activity is
     * alive.
     */
    public final boolean isMacLockInForeground() {
        Activity activity = mCurrentActivity;
        if (activity instanceof HomeActivity && isIsAppInForeground()) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new handler on every call; no instance is kept.
     */
    public ExternalDialogHandler getExternalDialogInterface() {
        return new com.selrelor.passwordmanager.autofill.ExternalDialogHandler();
    }

    /**
     * Integer states for mMDMStatus. registerMdmForOrganizations moves it from NOT_STARTED to
     * REGISTERING, then to REGISTERED or ERROR.
     */
    static final class MdmRegistrationState {
        public static final int NOT_STARTED = 1;
        public static final int REGISTERING = 2;
        public static final int REGISTERED = 3;
        public static final int ERROR = 4;

        protected MdmRegistrationState() {
        }
    }

    /**
     * isRetrieved tells whether value can be used; fetchAndSaveCountryCode also reports a locale
     * fallback with isRetrieved true.
     */
    public interface ValueCallback {
        void onValueFetched(boolean isRetrieved, Object value);
    }

    private static void onBruteForceDetected() {
    }

    /**
     * Passes context, requestFrom and callback straight to IntegrityChecker; runDeferredInit
     * passes null for both the request source and the callback.
     */
    public final void callSafetyNetAPI(Context context, String requestFrom, IntegrityChecker.ResultCallback callback) {
        IntegrityChecker.getInstance().checkForDeviceIntegrity(context, requestFrom, callback);
    }

    /**
     * Returns "", so every alias plus suffix built in this class equals the bare alias.
     */
    public final String getSuffixForClientCertificateAlias(Context context) {
        return "";
    }

    @Override
    public final boolean isMdmRegistered() {
        return false;
    }

    @Override
    public final void registerMdm() {
    }

    /**
     * Saves hours and minutes in two separate edits, then recomputes the end time and re-arms the
     * timer, so the new interval applies at once.
     */
    public final void saveDebugModeInterval(Context context, String hours, String minutes) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("custom_hours_time", hours).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("custom_minutes_time", minutes).apply();
        updateDebugDisableTime(context);
    }

    public final String getCustomDebugHours() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("custom_hours_time", "0");
    }

    public final String getCustomDebugMinutes() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("custom_minutes_time", "30");
    }

    /**
     * Adds the saved hours and minutes to the current time. With the defaults "0" and "30" that is
     * now plus 1,800,000 ms. The products are computed in int, so hours above 596 overflow before
     * the long addition. Non-numeric values make parseInt throw.
     */
    public final void updateDebugDisableTime(Context context) {
        long customTimeInMilliSeconds = System.currentTimeMillis() + (Integer.parseInt(getInstance().getCustomDebugHours()) * 60 * 60 * 1000) + (Integer.parseInt(getInstance().getCustomDebugMinutes()) * 60 * 1000);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("custom_debug_time_in_milli_seconds", String.valueOf(customTimeInMilliSeconds)).apply();
        setHandlerForDisablingDebugMode();
    }

    /**
     * Stores both values as strings in the default preferences, in two separate edits.
     */
    public final void saveCustomLatitudeLongitudeValue(Context context, String latitude, String longitude) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mock_latitude", latitude).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mock_longitude", longitude).apply();
    }

    public final void saveShoulduseCustomLocationValue(boolean useCustomLocation) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putBoolean("shouldUseMockLocation", useCustomLocation);
        editor.apply();
    }

    /**
     * Reads the flag written by saveShoulduseCustomLocationValue; it defaults to false when never
     * set.
     */
    public final boolean shouldUseCustomLocation() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean shouldUseCustomLocation = defaultSharedPreferences.getBoolean("shouldUseMockLocation", false);
        return shouldUseCustomLocation;
    }
}
