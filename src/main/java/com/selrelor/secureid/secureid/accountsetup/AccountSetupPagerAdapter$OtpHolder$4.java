package com.selrelor.secureid.secureid.accountsetup;

import android.view.animation.Animation;

/**
 * Runs after a rejected OTP's shake ends. It stops the repeating vibration, clears the entered
 * digits and resets the OTP state, so the user can type again.
 */
final class AccountSetupPagerAdapter$OtpHolder$4 implements Animation.AnimationListener {
    final AccountSetupPagerAdapter.OtpHolder this$0;

    AccountSetupPagerAdapter$OtpHolder$4(AccountSetupPagerAdapter.OtpHolder this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if(this.this$0.vibrator != null) {
            this.this$0.vibrator.cancel();
        }

        this.this$0.otpView.setOTP("");
        this.this$0.resetOtpState();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
