/*
 * Shows a successful approval with an undo window: a countdown timer, an undo control and an
 * approve control. It extends BaseApprovalActivity, returning fixed values from its undo-screen,
 * fingerprint, timeout and speed-through hooks. onCreate parses the push data, reads the payment
 * flag, approval method and push_message flag from the intent, fills in the texts and adds the
 * timer view. When the countdown ends or approve is tapped, approveWithMedium is called with the
 * stored method; tapping undo calls handleUserRejected(true).
 */
package com.selrelor.secureid.secureid;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.DateTimeUtils;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.app.CountdownTimerView;

public class AuthenticationUndoScreen extends BaseApprovalActivity {
    private static final String TAG = AuthenticationUndoScreen.class.getSimpleName();

    /**
     * Created only in onCreate when approvalPushData is non-null; every listener cancels it before
     * acting.
     */
    CountdownTimerView countdownTimer;

    private ImageView statusImage;

    private TextView statusText;

    private TextView infoText;

    private TextView transactionIdText;

    private TextView transactionTimeText;

    private RelativeLayout timerLayout;

    private boolean isPaymentRequest = false;

    /**
     * Taken from the "trans_user_approval_method" extra, with an empty default, and passed
     * unchanged to approveWithMedium.
     */
    private String approvalMethod = "";

    /**
     * Started for a result, so the setResult in onActivityResult reaches this caller. The bundle
     * is copied first, so the method and payment flag overwrite keys of the same name.
     */
    public static void startActivity(Activity activity, Bundle bundle, String method, int requestCode, boolean isPayment) {
        Intent intent = new Intent(activity, AuthenticationUndoScreen.class);
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("trans_user_approval_method", method);
        intent.putExtra("INTENT_KEY_IS_PAYMENT_REQUEST", isPayment);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * These fixed returns give the base class no undo screen, no fingerprint and a zero timeout
     * for this screen.
     */
    @Override
    protected final boolean shouldShowUndoScreen() {
        return false;
    }

    @Override
    protected final boolean isFingerprintEnabled() {
        return false;
    }

    @Override
    protected final int getTimeoutMillis() {
        return 0;
    }

    /**
     * Both callbacks have empty bodies, so a timeout or authentication success reported by the
     * base class does nothing here.
     */
    @Override
    protected final void onApprovalTimeout() {
    }

    @Override
    protected void onAuthenticationSucceeded() {
    }

    @Override
    public boolean enableSpeedThroughForThisRequest() {
        return false;
    }

    /**
     * For request code 6 with RESULT_OK, the returned data is passed on as this screen's own
     * result and the screen finishes. In every case the data is still forwarded to approvalHandler
     * afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==6){
            if(resultCode==RESULT_OK){
                setResult(RESULT_OK,data);
                finish();
            }
        }
        approvalHandler.onActivityResult(this,requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A false return from parseApprovalPushData ends the screen before any layout is inflated.
        boolean isFinishing = !parseApprovalPushData();

        if(isFinishing){
            Logger.e(TAG,"Finishing activity approval_push_data is null");
            finish();
            return; //incorrect push data
        }

        setContentView(R.layout.request_undo_screen);

        if(getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            Logger.d(TAG, "bundle extras: " + bundle.toString());

            this.isPaymentRequest = bundle.getBoolean("INTENT_KEY_IS_PAYMENT_REQUEST",false);
            this.approvalMethod = bundle.getString("trans_user_approval_method","");
            // Sets the inherited isAuthenticating field from the "push_message" extra, false when
            // absent.
            this.isAuthenticating = bundle.getBoolean("push_message",false);
            Logger.d(TAG, "isPay2uSecureInternalComm : " + isAuthenticating);
        }

        statusImage =  ViewUtils.findImageView(this, R.id.statusImage_undo);
        statusText = ViewUtils.findTextView(this, R.id.request_status_undo);
        infoText = ViewUtils.findTextView(this, R.id.request_info_undo);
        transactionIdText = ViewUtils.findTextView(this, R.id.tv_transactionId);
        transactionTimeText = ViewUtils.findTextView(this, R.id.tv_transaction_time);
        timerLayout = ViewUtils.findRelativeLayout(this,R.id.rl_timer);

        // The listener fields are instance initializers, so they are already assigned here even
        // though they are declared below onCreate.
        ViewUtils.setOnClickListener(ViewUtils.findLinearLayout(this,R.id.ll_undo_container),undoClickListener);
        ViewUtils.setOnClickListener(ViewUtils.findLinearLayout(this,R.id.ll_approve_container),approveClickListener);


        if(approvalPushData != null) {
            ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(statusImage, PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f));
            scaleDown.setDuration(1000);

            scaleDown.setRepeatCount(16);
            scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
            scaleDown.start();

            String merchantName = approvalPushData.getMerchantName();
            String title = "";
            if(isPaymentRequest){
                String amount = approvalPushData.getAmount();
                String currencyCode = approvalPushData.getCountryCurrencyCode();
                currencyCode = TextUtils.isEmpty(currencyCode) ? "AED" : currencyCode;
                title = String.format(getResources().getString(com.daab.secureid.R.string.tv_title_approval_request2), amount, currencyCode , merchantName);
            }
            // Payments reuse the formatted title with " is success" appended; other requests
            // format the success string with the merchant name.
            String message = isPaymentRequest ? title + " is success" : String.format(getResources().getString(com.daab.secureid.R.string.tv_title_auth_request_success),merchantName);
            statusText.setText(getResources().getString(isPaymentRequest ? com.daab.secureid.R.string.text_payment_approval_success : com.daab.secureid.R.string.text_auth_success));
            infoText.setText(message);
            transactionIdText.setText(String.format(getString(R.string.text_transaction_id), approvalPushData.getRequestNo()));
            // Shows the current time at display, not a time carried by the push.
            transactionTimeText.setText(DateTimeUtils.getCurrentTimeForPush());
            // The timer reports to countdownListener; its view is placed inside the rl_timer
            // layout.
            countdownTimer = new CountdownTimerView(this, countdownListener);
            timerLayout.addView(countdownTimer.getTimerView());
        }

    }

    /**
     * Expiry follows the same path as tapping approve: the timer is cancelled, then the request is
     * approved with the stored method.
     */
    private CountdownTimerView.CountdownListener countdownListener = new CountdownTimerView.CountdownListener() {
        @Override
        public void onCountDownFinished() {
            countdownTimer.cancel();
            approveWithMedium(approvalMethod);
        }
    };

    private View.OnClickListener undoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancels the countdown first so it does not run on after the rejection.
            countdownTimer.cancel();
            handleUserRejected(true);
        }
    };

    private View.OnClickListener approveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            countdownTimer.cancel();
            approveWithMedium(approvalMethod);
        }
    };

    @Override public void onDestroy() {
        super.onDestroy();
        // The null check is needed because the timer exists only when push data was present in
        // onCreate.
        if(countdownTimer != null){
            countdownTimer.cancel();
        }
    }

}
