/*
 * Takes the OTP verification result for the page holding the entered OTP. A verified OTP navigates
 * the pager adapter back. A rejected one shakes the OTP container, vibrates if the device has a
 * vibrator, and hands the end of the shake to OtpShakeEndListener.
 */
package com.selrelor.secureid.secureid.accountsetup;

final class OtpVerifiedListener implements AccountSetupController.OtpVerificationListener {
    final OtpEnteredListener otpEnteredListener;

    OtpVerifiedListener(OtpEnteredListener otpEnteredListener) {
        this.otpEnteredListener = otpEnteredListener;
    }

    @Override
    public final void getResponceOfOtpVerification(boolean isVerified) {
        if(isVerified) {
            this.otpEnteredListener.holder.adapter.navigateBack();
        } else {
            AccountSetupPagerAdapter.OtpHolder holder = this.otpEnteredListener.holder;
            holder.otpContainer.startAnimation(holder.shakeAnimation);
            // With repeat index 1 the vibrator waits 0 ms, vibrates 1000 ms and pauses 1000 ms,
            // then loops from index 1 until it is cancelled.
            long[] pattern = new long[]{0L, 1000L, 1000L};
            if(holder.vibrator.hasVibrator()) {
                holder.vibrator.vibrate(pattern, 1);
            }

            holder.shakeAnimation.setAnimationListener(new OtpShakeEndListener(holder));
        }

    }
}
