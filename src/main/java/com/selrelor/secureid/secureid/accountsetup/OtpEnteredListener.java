/*
 * Handles a fully entered OTP: it hides the keyboard, shows the loading indicator through the
 * controller's view, and sends the code with the adapter's current DeviceSetupInfo to
 * AccountSetupManager. The holder's adapter supplies the context, which is cast to Activity, along
 * with the controller and the setup info, so that info must already be set when the code is
 * completed. The outcome comes back through SecureVerifyCallback, which is given an
 * OtpVerifiedListener wrapping this listener.
 */
package com.selrelor.secureid.secureid.accountsetup;

import android.app.Activity;

import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.app.DeviceSetupInfo;

import in.aabhasjindal.otptextview.OTPListener;

final class OtpEnteredListener implements OTPListener {
    final AccountSetupPagerAdapter.OtpHolder holder;

    OtpEnteredListener(AccountSetupPagerAdapter.OtpHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onInteractionListener() {
    }

    @Override
    public final void onOTPComplete(String otp) {
        CommonUtils.hideKeyboard((Activity)this.holder.adapter.context);
        AccountSetupController presenter = this.holder.adapter.presenter;
        DeviceSetupInfo deviceSetupInfo = this.holder.adapter.deviceSetupInfo;
        Activity activity = (Activity)this.holder.adapter.context;
        OtpVerifiedListener listener = new OtpVerifiedListener(this);
        presenter.view.showOrHideLoadingIndicator(true);
        AccountSetupManager.getInstance().callOtpAuthenticateApi(deviceSetupInfo, otp, activity, new SecureVerifyCallback(presenter, otp, activity, listener));
    }
}
