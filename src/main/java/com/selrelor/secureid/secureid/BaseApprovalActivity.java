/*
 * Base screen for answering a pushed approval request with fingerprint, PIN or undo flows, which
 * subclasses fill in through the abstract hooks. onCreate schedules a timeout that saves the
 * request as EXPIRED and finishes the screen after getTimeoutMillis (60 s by default).
 * parseApprovalPushData loads the request from the intent; when only raw extras are present, it
 * builds the request and stores it back into the intent. onStart begins a fingerprint scan when
 * the checks allow one and onStop cancels it; a fingerprint success approves with medium
 * "FINGERPRINT". approveWithMedium either opens the undo screen or hands off to
 * ApprovalFlowManager together with the shared ApprovalRequestHandler.
 */
package com.selrelor.secureid.secureid;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.AnalyticsHelper;
import com.selrelor.andorid.util.PermissionUtils;
import com.selrelor.app.ExternalDialogHandler;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.app.ApprovalFlowManager;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.pushnotifications.ApprovalPushData;
import com.selrelor.secureid.lockout.BruteForceManager;
import com.selrelor.secureid.transactions.TransactionHistoryManager;
import com.selrelor.secureid.transactions.model.ApproveApiResInfo;
import com.selrelor.secureid.transactions.model.TransactionStatus;
import com.selrelor.secureid.transactions.model.TxnRequestInfo;
import com.selrelor.secureid.util.FingerprintAuthCallback;
import com.selrelor.secureid.util.FingerprintHelper;
import com.selrelor.secureid.util.ToastUtils;

public abstract class BaseApprovalActivity extends androidx.appcompat.app.AppCompatActivity implements
        ExternalDialogHandler.ExternalDialogCallback {
    public final static String KEY_INTENT_ACTION_SETUP_PAY2U = "intent_action_setup_pay2u";
    public static final String INTENT_EXTRA_LAUNCH_UNDO_SCREEN_ON_APPROVAL = "launch_undo_on_approval";
    /**
     * request codes for startActivityForResult() RC stands for request code
     */
    public static final int RC_FOR_REQUEST_RESULT_SCREEN = 6;
    public static final int RC_FOR_UNDO_SCREEN = 7;
    public static final int RC_FOR_IN_APP_APPROVAL = 8;
    public static final int RC_FOR_SETTINGS_UPDATE = 4;
    public static final int RC_FOR_PSWD_AUTOFILL = 9;
    private static final String TAG = "l";
    protected ApprovalPushData approvalPushData = null;
    protected boolean isAuthenticating;
    protected Handler timeoutHandler;
    /**
     * The handler is created with this activity as its context. It is passed to
     * ApprovalFlowManager and also used by onRequestPermissionsResult to restart its location
     * fetch.
     */
    protected ApprovalRequestHandler approvalHandler = new ApprovalRequestHandler(this);
    protected ExternalDialogHandler externalDialog;
    protected Object confirmationDialogData;
    /**
     * Prevents a second scan from starting while one is running. It is set when
     * authorizeFingerPrint returns a signal and cleared in onStop.
     */
    protected boolean fingerprintAuthActive = false;
    CancellationSignal cancellationSignal;

    /**
     * On success, the subclass hook runs before the approval is sent. On failure, a lockout error
     * shows the timeout toast and code -1 shows a generic failure toast; any other error code is
     * ignored without a message.
     */
    private void onFingerprintResult(Boolean isSuccess, String response, int errorCode) {
        if (isSuccess) {
            onAuthenticationSucceeded();
            approveWithMedium("FINGERPRINT");
        } else {
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                ToastUtils.shortToast(getResources().getString(R.string
                        .fingerprint_time_out_string));
            } else if (errorCode == -1) {
                ToastUtils.shortToast("Fingerprint authorisation failed ");
            }
        }
    }

    FingerprintAuthCallback.FingerprintAuthListener fingerprintCallback = (isSuccess, errString, errorCode) -> onFingerprintResult(isSuccess, errString, errorCode);

    protected FingerprintAuthCallback.FingerprintAuthListener getFingerprintCallback() {
        return fingerprintCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timeout is posted when the screen is created. With the default value it fires 60 *
        // 1000 = 60000 ms later and calls onApprovalTimeout.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(this::onApprovalTimeout,
                getTimeoutMillis());
    }

    /**
     * Subclasses may override this to change the window before a request is saved as expired.
     */
    protected int getTimeoutMillis() {
        return 60 * 1000;
    }

    protected final void handleConfirmationDialog() {
        Bundle extras = getIntent().getExtras();
        // Returns without effect when there are no extras, no "confirmation_dialog_data" key or a
        // null value. Otherwise it registers this activity as the callback of the app's external
        // dialog interface.
        if (extras == null
                || !extras.containsKey("confirmation_dialog_data")) {
            return;
        }
        confirmationDialogData = extras.get("confirmation_dialog_data");
        if (confirmationDialogData == null) {
            return;
        }
        externalDialog = AppController.getInstance().getExternalDialogInterface();
        externalDialog.setExternalDialogCallback(this);
        externalDialog.shouldDisableBiometricAuth();
    }

    /**
     * parses approval data from intent extras
     *
     * @return true - valid approval push data
     */
    protected final boolean parseApprovalPushData() {

        // Push data that is already parsed in the intent is used as is. The branches below only
        // build it from raw extras.
        approvalPushData = getIntent().getParcelableExtra("approval_push_data");

        if (approvalPushData == null) {
            // A launch from the LAUNCHSECUREID action builds the data without the set-result flag
            // and requires the request number to parse as a long. For example, "12345" yields a
            // TxnRequestInfo with 12345 and the current time, while "abc" makes the method return
            // false.
            if ("com.selrelor.secureid.LAUNCHSECUREID".equalsIgnoreCase(getIntentAction())) {

                ApprovalPushData.Builder builder = new ApprovalPushData.Builder(getIntentExtras());
                builder.shouldBeIncludedWithSetResult(false);
                final ApprovalPushData data = builder.build();
                try {
                    data.setTxnRequestInfo(new TxnRequestInfo(Long.parseLong(data.getRequestNo()), System.currentTimeMillis(), data.getMerchantName(), false));
                } catch (NumberFormatException e) {
                    return false;
                }

                // Valid data is written back into the intent, so later reads of
                // "approval_push_data" and the extras passed to the undo screen include it.
                if (data.isValidData()) {
                    getIntent().putExtra("approval_push_data", data);
                    approvalPushData = data;
                }
            } else {
                // Any other action builds the data from the extras as they are. Invalid data
                // leaves approvalPushData null, so the method returns false.
                final ApprovalPushData data = new ApprovalPushData.Builder
                        (getIntent().getExtras()).build();
                if (data.isValidData()) {
                    getIntent().putExtra("approval_push_data", data);
                    approvalPushData = data;
                }
            }
        }

        return approvalPushData != null;
    }

    protected final String getIntentAction() {
        // Returns "" only when there is no intent. getAction itself may return null, which
        // equalsIgnoreCase on the constant string handles.
        String actionString = "";
        if (getIntent() != null) {
            actionString = getIntent().getAction();
        }

        return actionString;
    }

    protected final Bundle getIntentExtras() {
        // An empty bundle is returned only when there is no intent; otherwise the result is
        // whatever getExtras gives.
        Bundle bundle = new Bundle();
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
        }

        return bundle;
    }

    public abstract boolean enableSpeedThroughForThisRequest();

    protected boolean isFingerprintEnabled() {
        return true;
    }

    protected void onApprovalTimeout() {
        Logger.d(TAG, "onTimeOut");
        // Saves the request as EXPIRED with no approval data or response info, then closes the
        // screen.
        TransactionHistoryManager.INSTANCE.saveTxn(approvalPushData, null, null, TransactionStatus.EXPIRED, true);
        finish();
    }

    protected abstract void onAuthenticationSucceeded();

    @Override
    public void onStart() {
        super.onStart();
        checkFingerprintAuth();
    }


    @Override
    public void onStop() {
        // Cancelling here and clearing the flag lets onStart begin a fresh scan when the screen
        // returns.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
            fingerprintAuthActive = false;
        }
        super.onStop();
    }

    /**
     * Check for fingerprint auth
     */
    protected final void checkFingerprintAuth() {
        // A scan starts only on Android M or later, with a fingerprint enrolled, the device
        // unlocked and the subclass allowing speed-through for this request.
        if (!isFingerprintEnabled()) {
            Logger.d(TAG, "checkAndInitFingerPrintAuth "
                    + "enableAuthentication false");
        } else if (fingerprintAuthActive) {
            Logger.d(TAG,
                    "checkAndInitFingerPrintAuth already enabled fingerprint auth");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FingerprintHelper
                .isFIngerPrintEnrolled(this) && !CommonUtils.isDeviceLocked(this) && enableSpeedThroughForThisRequest()) {
            cancellationSignal = FingerprintHelper
                    .authorizeFingerPrint(this, getFingerprintCallback());
            // The flag follows whether a signal came back, so a failed start leaves it false and a
            // later onStart retries.
            fingerprintAuthActive = cancellationSignal != null;
        }
    }

    /**
     * Whether Pin Based Authentication is locked
     *
     * @return true if pin based authentication is locked
     */
    protected static boolean isPinLocked() {
        // Reads the lockout state kept by BruteForceManager.
        return BruteForceManager.getInstance().isPinBasedAuthIsLocked();
    }

    /**
     * Sends a "approval" analytics event with action_reject, the merchant id and the user id
     * stored for that merchant.
     */
    protected static void sendRejectEvent(String merchantId) {
        Bundle bundle = new Bundle();
        bundle.putString("user_action", "action_reject");
        bundle.putString("merchant_id", merchantId);
        bundle.putString("user_id", MerchantPrefs.getUserIdForOrg(merchantId));
        AnalyticsHelper.sendGAEvent("approval",
                bundle);
    }



    /**
     * Approve request with approval medium
     *
     * @param approvalMedium name of the approval medium
     * @return false if the undo screen is shown, otherwise the result of post authentication
     */
    protected final boolean approveWithMedium(String approvalMedium) {
        // Requires approvalPushData to be set, which parseApprovalPushData ensures when it returns
        // true.
        final String organizationId = approvalPushData.getMerchantId();

        Bundle bundle = new Bundle();
        bundle.putString("user_action", "action_approve");
        bundle.putString("approval_medium", approvalMedium);
        bundle.putString("merchant_id", organizationId);
        bundle.putString("user_id", MerchantPrefs.getUserIdForOrg(organizationId));
        AnalyticsHelper.sendGAEvent("approval",
                bundle);
        /**
         * shows undo screen if shouldShowUndoScreen is true and
         * INTENT_EXTRA_LAUNCH_UNDO_SCREEN_ON_APPROVAL option expected to show undo screen is passed
         */
        if (getIntent().getBooleanExtra(INTENT_EXTRA_LAUNCH_UNDO_SCREEN_ON_APPROVAL, true)
                && shouldShowUndoScreen()) {
            // The approval is not completed here. It continues when the undo screen returns with
            // RC_FOR_UNDO_SCREEN, which is why false is returned.
            AuthenticationUndoScreen.startActivity(this, getIntentExtras(), approvalMedium, RC_FOR_UNDO_SCREEN, approvalPushData.isPaymentRequest());
            return false;
        } else
            return ApprovalFlowManager.getInstance().onPostAuthentication(getIntent(), approvalMedium, this, approvalHandler);
    }

    protected abstract boolean shouldShowUndoScreen();

    protected final void handleUserRejected(boolean didClickOnTxnCard) {
        // The rejection flow is delegated along with the intent and the shared handler, so the
        // rejection is sent the same way as an approval.
        ApprovalFlowManager.getInstance().handleUserRejected(this, didClickOnTxnCard, getIntent(), approvalHandler);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "516 - onDestroy");
        if (timeoutHandler != null) {
            // Removes pending messages with code 0 from the timeout handler before the activity is
            // destroyed.
            timeoutHandler.removeMessages(0);
        }
        super.onDestroy();
    }


    @Override
    public void discardAuthentication() {
        //Not used
    }

    @Override
    public void resumeAuthentication() {
        //Not used
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 100 re-inits the handler's location fetcher, which must already exist from
        // a location-branch send. True is passed as the first argument when the permissions are
        // still denied, and false once they are granted.
        ApprovalRequestHandler handler = approvalHandler;
        switch (requestCode) {
            case 100: {
                PermissionUtils.onRequestPermissionsResult(this, permissions);
                if (!PermissionUtils.checkIfPermissionsGranted(this, permissions)) {
                    // Location permission not granted
                    handler.locationHelper.init(true, false, 3000L);

                } else {
                    // Location permission granted
                    Logger.d(ApprovalRequestHandler.TAG, "location_test LOCATION PERMISSION GRANTED");
                    handler.locationHelper.init(false, false, 3000L);

                }
                return;
            }
        }
    }
}
