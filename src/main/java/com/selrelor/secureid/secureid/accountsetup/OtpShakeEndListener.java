/*
 * Runs when the OTP page's shake animation ends: it cancels the holder's vibration if there is a
 * vibrator, clears the entered digits and calls resetOtpState. Start and repeat events are
 * ignored.
 */
package com.selrelor.secureid.secureid.accountsetup;

import android.view.animation.Animation;

final class OtpShakeEndListener implements Animation.AnimationListener {
    final AccountSetupPagerAdapter.OtpHolder holder;

    OtpShakeEndListener(AccountSetupPagerAdapter.OtpHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if(this.holder.vibrator != null) {
            this.holder.vibrator.cancel();
        }

        this.holder.otpView.setOTP("");
        this.holder.resetOtpState();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
