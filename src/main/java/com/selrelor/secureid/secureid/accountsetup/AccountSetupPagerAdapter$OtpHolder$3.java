package com.selrelor.secureid.secureid.accountsetup;

import android.app.Activity;

import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.app.DeviceSetupInfo;

import in.aabhasjindal.otptextview.OTPListener;

/**
 * Starts OTP verification once every digit has been entered.
 */
final class AccountSetupPagerAdapter$OtpHolder$3 implements OTPListener {
    final AccountSetupPagerAdapter.OtpHolder this$0;

    AccountSetupPagerAdapter$OtpHolder$3(AccountSetupPagerAdapter.OtpHolder this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onInteractionListener() {
    }

    /**
     * The adapter's context is cast to Activity, so the adapter must be built with an Activity.
     * The keyboard is hidden and the loader shown before the network call.
     */
    @Override
    public final void onOTPComplete(String otp) {
        CommonUtils.hideKeyboard((Activity)this.this$0.adapter.context);
        AccountSetupController presenter = this.this$0.adapter.presenter;
        // This is whatever showOtpAuthenticationScreen last stored on the adapter.
        DeviceSetupInfo deviceSetupInfo = this.this$0.adapter.deviceSetupInfo;
        Activity activity = (Activity)this.this$0.adapter.context;
        AccountSetupPagerAdapter$OtpHolder$3$1 listener = new AccountSetupPagerAdapter$OtpHolder$3$1(this);
        presenter.view.showOrHideLoadingIndicator(true);
        AccountSetupManager.getInstance().callOtpAuthenticateApi(deviceSetupInfo, otp, activity, new SecureVerifyCallback(presenter, otp, activity, listener));
    }
}
