package com.selrelor.secureid.secureid.accountsetup;

/**
 * A verified OTP moves the pager back through the adapter. A rejected one shakes the OTP boxes and
 * vibrates when hardware exists. The end of the shake then clears the entry.
 */
final class AccountSetupPagerAdapter$OtpHolder$3$1 implements AccountSetupController.OtpVerificationListener {
    final AccountSetupPagerAdapter$OtpHolder$3 this$1;

    AccountSetupPagerAdapter$OtpHolder$3$1(AccountSetupPagerAdapter$OtpHolder$3 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void getResponceOfOtpVerification(boolean isVerified) {
        if(isVerified) {
            this.this$1.this$0.adapter.navigateBack();
        } else {
            AccountSetupPagerAdapter.OtpHolder this$0 = this.this$1.this$0;
            this$0.otpContainer.startAnimation(this$0.shakeAnimation);
            // Vibration starts at once, runs 1000 ms on and 1000 ms off, and repeats from index 1
            // until the animation-end listener cancels it.
            long[] pattern = new long[]{0L, 1000L, 1000L};
            if(this$0.vibrator.hasVibrator()) {
                this$0.vibrator.vibrate(pattern, 1);
            }

            this$0.shakeAnimation.setAnimationListener(new AccountSetupPagerAdapter$OtpHolder$4(this$0));
        }

    }
}
