/*
 * Animation listener that keeps one merchant logo view cycling through HomeActivity's
 * merchantLogoDrawables. When an animation ends it passes the drawable at index to access$5500
 * with 1000, or, once index has run past the list, restarts at drawable 0 with 2000. The view and
 * slot pass through unchanged, tying each chain to one position.
 */
package com.selrelor.secureid.secureid;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.ImageView;

final class HomeActivity$19
        implements Animation.AnimationListener {
    final int index;
    final HomeActivity homeActivity;
    final ImageView imageView;
    final int slot;

    HomeActivity$19(HomeActivity homeActivity, int index, ImageView imageView, int slot) {
        this.homeActivity = homeActivity;
        this.index = index;
        this.imageView = imageView;
        this.slot = slot;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Example: with three logos, indices 0, 1 and 2 pass this check; at index 3 control falls
        // to the restart below.
        if (this.index < this.homeActivity.merchantLogoDrawables.size()) {
            HomeActivity.access$5500(this.homeActivity, this.imageView, this.slot,
                    (Drawable) this.homeActivity.merchantLogoDrawables.get(this.index),
                    1000, this.index);
            return;
        }
        try {
            // Past the last logo: restart the cycle from the first one
            HomeActivity.access$5500(this.homeActivity, this.imageView, this.slot,
                    (Drawable) this.homeActivity.merchantLogoDrawables.get(0),
                    2000, 0);
        } catch (Exception e) {
            // An empty list makes get(0) throw; the error is only printed, and no further
            // animation is started from here.
            e.printStackTrace();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
