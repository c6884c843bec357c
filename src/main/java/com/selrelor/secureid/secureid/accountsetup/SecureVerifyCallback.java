/*
 * Handles the answer to an OTP verification request. It hides the controller's loader, sends an
 * analytics event and then continues setup the same way the controller does for social logins. On
 * success it opens add-account authentication when a PIN already exists outside the forgot-PIN
 * flow, or otherwise the PIN screen with request code 3. It then reports the outcome to the
 * OtpVerificationListener. On failure it shows the server message as a toast, or a generic one
 * when the message is empty.
 */
package com.selrelor.secureid.secureid.accountsetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.daab.secureid.R;
import com.selrelor.andorid.util.AnalyticsHelper;
import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.secureid.app.EnterPinActivity;
import com.selrelor.secureid.secureid.api.OtpAuthRequester;
import com.selrelor.secureid.util.ToastUtils;

final class SecureVerifyCallback implements OtpAuthRequester.OtpAuthCallback  {
    final String otp; final Activity activity;
    final AccountSetupController controller;
    final AccountSetupController.OtpVerificationListener  listener;
    SecureVerifyCallback(AccountSetupController controller, String enteredOtp,  Activity context, AccountSetupController.OtpVerificationListener listener) {
        this.otp = enteredOtp;
        this.activity = context;
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void onResultCallback(boolean isSuccess, String message,
                                 DeviceSetupInfo accountSetupDetails) {
        // The loader is hidden before branching, so it is cleared on success and on failure.
        controller.view.showOrHideLoadingIndicator(false);
        Bundle bundle = new Bundle();
        bundle.putString("api_type", "secureVerify");
        bundle.putString("api_result", isSuccess ? "success" : "failed");
        bundle.putString("api_res_description", message);
        AnalyticsHelper.sendGAEvent("account_setup", bundle);
        if (isSuccess) {
            Logger.d(AccountSetupController.logTag,  " accountSetupDetails : " + accountSetupDetails.toString());
            // Reads the controller's forgot-PIN state at the moment the result arrives, not when
            // this callback was built.
            if (!TextUtils.isEmpty(AppController.getInstance().getSetPin()) && !controller.isForgotPinFlow) {

                // The entered OTP is stored in the details only on the add-account path; the PIN
                // screen receives the details without it.
                accountSetupDetails.setOTP(otp);
                AccountSetupController.launchAddAccountAuth(accountSetupDetails , false ,activity);
            } else {
                Bundle extras = new Bundle();
                extras.putParcelable(AccountSetupController.INTENT_KEY_ACCOUNT_SETUP_DETAILS,
                        accountSetupDetails);
                Intent intent = new Intent();
                intent.putExtras(extras);
                intent.putExtra("isForForgotPin" , controller.isForgotPinFlow);
                intent.setClass(activity, EnterPinActivity.class);
                intent.setAction("INTENT_ACTION_FROM_USER_SETUP");
                activity.startActivityForResult(intent, 3);
            }
            // Reported only after the next screen has been started.
            listener. getResponceOfOtpVerification(true);
        }else {
            Logger.d(AccountSetupController.logTag , "OTP AUTH API FAILED " + message);
            listener.getResponceOfOtpVerification(false);
            // An empty or null message falls back to the generic error string.
            if (!TextUtils.isEmpty(message)) {

                ToastUtils.shortToast(message);
            }else {
                ToastUtils.shortToast(activity.getResources().getString(R.string.toast_something_wrong));
            }
        }

    }

}
