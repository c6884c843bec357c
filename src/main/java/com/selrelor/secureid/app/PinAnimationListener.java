/*
 * Makes a PIN circle visible once its scale animation ends and, when that circle is the activity's
 * pinCircle1, the sixth slot, calls onPinEntryComplete.
 */
package com.selrelor.secureid.app;

import android.view.View;
import android.view.animation.Animation;

final class PinAnimationListener implements Animation.AnimationListener {
    final EnterPinActivity activity;
    final View view;

    PinAnimationListener(EnterPinActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Visibility changes only at the end, so the circle appears after its scale effect.
        view.setVisibility(View.VISIBLE);
        // the last pin circle has been shown, so the pin is complete
        if (view.equals(activity.pinCircle1)) {
            activity.onPinEntryComplete();
        }
    }

}
