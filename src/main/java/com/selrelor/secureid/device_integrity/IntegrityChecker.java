/*
 * Runs the device attestation through SafetyNetHelper, or a selected mock outcome in debug builds,
 * keeps the latest verdict in the singleton, and turns failures into named wipe events handled by
 * OfflineWipeHandler. checkForDeviceIntegrity refuses overlapping runs through inProgress,
 * prepares and encrypts a nonce, and either maps the mock string to an error code or calls
 * requestTest. Both paths end in the success callback or in handleSafetyNetError, and those two
 * are the only places that clear inProgress. Error code 7 arms a connectivity receiver and a root
 * listener, the Play services codes open DeviceIntegrityActivity, and the other known codes run
 * wipe events. Shared preferences record that a check has finished and when basic integrity last
 * passed.
 */
package com.selrelor.secureid.device_integrity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.NetworkUtils;
import com.selrelor.common_constants.SensitiveKeys;
import com.selrelor.crypto.RootChecker;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.util.ToastUtils;
import com.selrelor.view.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.Date;

/** Singleton which offers a single interface for making application wide checks to verify if
 * the device's environment is safe/as expected.
 *
 * Any component interested in being notified about the device integrity checks can do
 * so by implementing the IntegrityChecker.ResultCallback interface and passing the same instance
 * to checkForDeviceIntegrity() method.
 *
 * After a network error, connectivityReceiver in this class repeats the check once the device
 * is connected again, and a root check listener triggers the wipe when root is detected.
 */
public class IntegrityChecker {

    private static final String TAG = "a";

    /**
     * Created on the first getInstance call; every caller then shares the fields below for the
     * life of the process.
     */
    private static IntegrityChecker instance = null;

    /**
     * While this is true, further calls return at once and their callbacks are never invoked, not
     * even with a failure.
     */
    private boolean inProgress = false;

    /** If this is set, the last instance of check resulted in an error. */
    private Integer lastErrorCode = null;

    /** If this is set, indicates non-null result of evaluation of CtsProfileMatch. */
    private Boolean ctsProfileMatch = null;

    /** If this is set, indicates non-null result of evaluation of BasicIntegrity. */
    private Boolean basicIntegrity = null;

    private IntegrityChecker() {}

    public static IntegrityChecker getInstance() {
        if (instance == null) {
            instance = new IntegrityChecker();
        }
        return instance;
    }

    /**
     * Method returns true/false if the last attempt for CtsProfileMatch and BasicIntegrity
     * returned a error.
     *
     * @return true if it the last attempt resulted in the error.
     * */
    public boolean isLastAttemptFailed() {
        // lastErrorCode is set in handleSafetyNetError and reset to null on success, so this
        // reflects only the most recent finished check and is false before any check has finished.
        return lastErrorCode != null;
    }

    /** Checks the state of device and performs necessary vetting of the application to notify
     * the result to passed in callback.
     *
     * @param context Usual context
     * @param nonce Nonce data; when empty, the first merchant's details are used
     * @param callback Optional callback to get result
     * */
    public void checkForDeviceIntegrity (final Context context, final String nonce, final ResultCallback callback) {

        if (inProgress) {
            Logger.e(TAG, "checkForDeviceIntegrity verification ongoing");
            return;
        }

        inProgress = true;

        // With a null or empty nonce, the toString of the first merchant's AccountInfo is used
        // instead. If there is no such merchant, the empty or null value is still encrypted and
        // sent.
        String nonceData = nonce;
        if (TextUtils.isEmpty(nonceData)) {
            AccountInfo merchantDetailsObject = MerchantPrefs.getMerchantDetailsObject(MerchantPrefs.getFirstMerchantId());
            Logger.d(TAG, "merchantDetailsObject is null : " + (merchantDetailsObject == null));
            if (merchantDetailsObject != null) {
                nonceData = merchantDetailsObject.toString();
            }
        }

        // The mock branch skips the real API and the nonce entirely and always ends in
        // handleSafetyNetError, so a mock can only produce failures.
        if (MockDeviceIntegrity.getInstance().shouldCallMockDeviceIntegrityTest(context)) {
            String mockResponse = MockDeviceIntegrity.getInstance().getSelectedMockSafetyNetAPIResponse(context);
            // For example, "Play services unavailable" maps to 1005, which makes
            // handleSafetyNetError open DeviceIntegrityActivity. A string not listed keeps -1,
            // which matches no case there, so only the bookkeeping and the false callback happen.
            // The labels must match the stored preference strings character for character.
            int errorCode = -1;
            if (!TextUtils.isEmpty(mockResponse)) {
                switch(mockResponse) {
                    case "Network error":
                        errorCode = 7;
                        break;
                    case "Respnose failed signature validation":
                        errorCode = 1002;
                        break;
                    case "InCompatible play services":
                        errorCode = 1004;
                        break;
                    case "Response error validating signature":
                        errorCode = 1000;
                        break;
                    case "Response validation failed":
                        errorCode = 1001;
                        break;
                    case "Play services unavailable":
                        errorCode = 1005;
                        break;
                    case "Response failed signature validation no api key":
                        errorCode = 1003;
                        break;
                    case "No network, Root detected":
                        errorCode = 1006;
                }
            }
            // This message only reaches the log and the debug toast in handleSafetyNetError; the
            // error code alone decides what follows. "Network error" and "No network, Root
            // detected" keep an empty message.
            String mockError = "";
            mockResponse = MockDeviceIntegrity.getInstance().getSelectedMockSafetyNetAPIResponse(context);
            if (!TextUtils.isEmpty(mockResponse)) {
                switch (mockResponse) {
                    case "Network error":
                        break;
                    case "Respnose failed signature validation":
                        mockError = "Response signature invalid";
                        break;
                    case "InCompatible play services":
                        mockError = "Play services not compatible";
                        break;
                    case "Response error validating signature":
                        mockError = "Response signature validation error";
                        break;
                    case "Response validation failed":
                        mockError = "Response payload validation failed";
                        break;
                    case "Play services unavailable":
                        mockError = "Play services not available";
                        break;
                    case "Response failed signature validation no api key":
                        mockError = "No Google Device Verification ApiKey defined. Marking as failed.";
                        break;
                }
            }
            handleSafetyNetError(errorCode, mockError, context, callback);
            return;
        }

        // The nonce is encrypted with TextCipher before it is handed to requestTest.
        String encryptedNonce = TextCipher.encryptText(nonceData);

        com.scottyab.safetynet.SafetyNetHelper safetyNetClient =
            new com.scottyab.safetynet.SafetyNetHelper(SensitiveKeys.getInstance().getGoogleAPIKey(), context);

        ToastUtils.showDebugToast("calling safety net API.");
        safetyNetClient.requestTest(context, encryptedNonce, new com.scottyab.safetynet.SafetyNetHelper.SafetyNetWrapperCallback() {
            @Override
            public void success(boolean _ctsProfileMatch, boolean _basicIntegrity, String jwsResponse) {
                Logger.d(TAG, "checkForDeviceIntegrity ctsProfileMatch: " + _ctsProfileMatch + " basicIntegrity: " + _basicIntegrity);
                ToastUtils.showDebugToast("Safety net success respoonse : " +
                        "\nctsProfileMatch : " + _ctsProfileMatch + "\n basicIntegrity :" + _basicIntegrity);

                // Both the success path and the error path set this flag, so it means that a check
                // finished, not that it passed.
                markSafetyNetCalled(context);

                // inProgress is cleared before the callback runs, so the callback itself may start
                // a new check.
                inProgress = false;
                lastErrorCode = null;
                ctsProfileMatch = _ctsProfileMatch;
                basicIntegrity = _basicIntegrity;
                if (callback != null) {
                    // The callback gets true when either verdict passes. For example,
                    // ctsProfileMatch false with basicIntegrity true reports true.
                    callback.onResultCallBack(_ctsProfileMatch || _basicIntegrity);
                }
                // Only basicIntegrity decides the wipe. With ctsProfileMatch true and
                // basicIntegrity false, the callback still receives true, but the "SNR-IF" event
                // runs and the last-success time is not updated.
                if (_basicIntegrity) {
                    // This millisecond timestamp is what getLastCalledTime and the formatted
                    // getter read back.
                    AppPreferences.putSharedPreference( "sp_key_last_time_safety_net_api_called", String.valueOf(System.currentTimeMillis()), context);
                } else {
                    // The JWS response is passed as the message, so when it is non-empty
                    // performWipe shows it in place of the asset's message.
                    new OfflineWipeHandler().performWipe(context, "SNR-IF", jwsResponse);
                }
            }

            @Override
            public void error(int errorCode, String msg) {
                handleSafetyNetError(errorCode, msg, context, callback);
            }
        });
    }

    /**
     * Runs on every network error (code 7) but registers at most once, because nothing in this
     * class sets rootListenerRegistered back to false. It arms both the connectivity receiver and
     * the RootChecker listener.
     */
    private void registerRootCheckListener(Context context) {
        // On network connection, device should be checked for root access
        if (rootListenerRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        AppController.getInstance().registerReceiver(connectivityReceiver, intentFilter);
        rootListenerRegistered = true;
        // The context from the first network error is kept for any later root result.
        final Context rootCxt = context;
        RootChecker.RootCheckListener rcl = new RootChecker.RootCheckListener() {
            @Override
            public void onDeviceRootCheckResult(boolean isRooted) {
                handleRootDetection(rootCxt, isRooted);
            }
        };
        rootCheckListener = rcl;
        RootChecker.registerDeviceRootCheckListener(new WeakReference<>(rcl));
    }

    private boolean rootListenerRegistered = false;

    /** Holds the registered root listener, which RootChecker only references weakly. */
    private RootChecker.RootCheckListener rootCheckListener = null;

    /**
     * Only reruns after code 7. A success in between sets lastErrorCode to null, so later
     * connectivity changes do nothing. The rerun uses a null nonce, which falls back to the first
     * merchant, and a null callback, so no caller hears the outcome.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeat the check when connected again after a network error
            if (NetworkUtils.isConnected(context)) {
                // Checking for null first avoids unboxing a null Integer, which would throw
                // NullPointerException.
                if (lastErrorCode != null && 7 == lastErrorCode) {
                    checkForDeviceIntegrity(context, null, null);
                }
            }
        }
    };

    /**
     * Shared by the mock path and the real error callback. State is updated and the callback told
     * false before dispatching, so code that follows, such as a retry, sees inProgress already
     * cleared. Codes without a case, such as -1, get only this bookkeeping.
     */
    private void handleSafetyNetError(final int errorCode, final String msg, final Context context,
                                      final ResultCallback callback) {
        Logger.e(TAG, "checkForDeviceIntegrity error code: " + errorCode + " msg: " + msg);
        ToastUtils.showDebugToast("safety net API error response : " + errorCode + "\n " + msg);

        markSafetyNetCalled(context);

        inProgress = false;
        lastErrorCode = errorCode;
        if (callback != null) {
            callback.onResultCallBack(false);
        }
        switch (errorCode) {
            case 7: // network error
                registerRootCheckListener(context);
                break;
            case 1005: // play services unavailable
            case 1004: // incompatible play services
                // The AppController instance is enough as the context here because the launcher
                // adds FLAG_ACTIVITY_NEW_TASK.
                DeviceIntegrityActivity.startActivityToHandlePlayServicesUnAvailable(AppController.getInstance());
                break;
            case 1006: // no network, root detected
                triggerRootWipe(context);
                break;
            // Codes 1000 to 1003 become wipe event names through reasonForErrorCode: 1000, 1002
            // and 1003 give "SNR-IV", and 1001 gives "SN-MM".
            case 1000: // error validating signature
                handleErrorResponceOfSafetyNetAPI(context, reasonForErrorCode(errorCode));
                break;
            case 1001: // response validation failed
                handleErrorResponceOfSafetyNetAPI(context, reasonForErrorCode(errorCode));
                break;
            case 1002: // invalid signature
                handleErrorResponceOfSafetyNetAPI(context, reasonForErrorCode(errorCode));
                break;
            case 1003: // invalid signature, no api key
                handleErrorResponceOfSafetyNetAPI(context, reasonForErrorCode(errorCode));
                break;
        }
    }

    /**
     * The event name is a key in the offlineWipe.json asset. The null message keeps the asset's
     * own message text.
     */
    private static void handleErrorResponceOfSafetyNetAPI(Context context, String event) {
        Logger.d(TAG, "handleErrorResponceOfSafetyNetAPI event : " + String.valueOf(event));
        new OfflineWipeHandler().performWipe(context, event, null);
    }

    /**
     * Only called with 1000 to 1003 from handleSafetyNetError; any other code would give an empty
     * reason.
     */
    private static String reasonForErrorCode(int errorCode) {
        String reason = "";
        switch (errorCode) {
            case 1003 :
                reason = "SNR-IV";
                break;
            case 1002:
                reason = "SNR-IV";
                break;
            case 1000:
                reason = "SNR-IV";
                break;
            case 1001:
                reason = "SN-MM";
                break;
        }

        return reason;
    }

    /**
     * Called from the RootChecker listener; a non-rooted result only logs.
     */
    private void handleRootDetection(Context context, boolean isRooted) {
        if (isRooted) {
            triggerRootWipe(context);
        } else {
            Logger.d(TAG, "Device is non-rooted");
        }
    }

    /**
     * The root event is used both by the listener result and by error code 1006.
     */
    private static void triggerRootWipe(Context context) {
        new OfflineWipeHandler().performWipe(context, "NW-UR-RT", null);
    }

    public void setAlarmToCallSafetyNetAPI(Context context) {
    }

    /**
     * cancel removes only an alarm whose PendingIntent matches this one by component, action and
     * request code 0, so these values must match the ones used when scheduling.
     */
    public void removeAlarmToCallSafetyNetAPI(Context context) {
        Intent intent = new Intent(context, SafetyNetReceiver.class);
        intent.setAction("android.intent.call.safetnet.api");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // getSystemService may return null, and in that case nothing is cancelled.
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        }
    }

    /**
     * Stored as the string "true" and read back with Boolean.parseBoolean in
     * getIsSafetyNetAPICalled.
     */
    private static void markSafetyNetCalled(Context context) {
        AppPreferences.putSharedPreference( "sp_key_is_safetynet_api_called", "true", context);
    }

    /**
     * Returns false when the preference is missing or holds anything other than "true", ignoring
     * case.
     */
    public boolean getIsSafetyNetAPICalled(Context context) {
        boolean toReturn = false;

        String savedBool = AppPreferences.getSharedPreference( "sp_key_is_safetynet_api_called", context);
        if (savedBool != null) {
            toReturn = Boolean.parseBoolean(savedBool);
        }
        Logger.d(TAG, "callsafetynet_test  - getIsSafetyNetAPICalled toReturn : " + String.valueOf(toReturn));
        return toReturn;
    }

    /**
     * Returns 0 both when the value was never stored and when it does not parse as a long; callers
     * treat 0 as never called.
     */
    private static long getLastCalledTime(Context context) {
        String lastTimeSafetyNetApiCall = AppPreferences.getSharedPreference( "sp_key_last_time_safety_net_api_called", context);
        if (lastTimeSafetyNetApiCall != null) {
            try {
                long toReturn = Long.parseLong(lastTimeSafetyNetApiCall);
                return toReturn;
            } catch (NumberFormatException e) {}
        }
        return 0;
    }

    /**
     * Date.toString uses the fixed pattern EEE MMM dd HH:mm:ss zzz yyyy in the default time zone,
     * with hours from 00 to 23.
     */
    public String getTimeWhenSafetyNetApiLastCalledSuccessfullyIn24HoursFormat(Context context) {
        long lastCalled = getLastCalledTime(context);
        if (lastCalled == 0) {
            return "Not yet called";
        }
        return new Date(lastCalled).toString();
    }

    // if return true - need to call Safety net API.
    public boolean shouldCallSafetyNetAPIBasedOnInterval(Context context) {
        return false;
    }

    /**
     * Receives false from every error path and from the mock path. A call rejected because a check
     * is running receives nothing.
     */
    public interface ResultCallback { void onResultCallBack(boolean success); }
}
