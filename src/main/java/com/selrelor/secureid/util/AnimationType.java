/*
 * Builds a view animation for each constant. Slides move by a quarter or the whole of the screen
 * size, scales change one axis about the view's top-left corner, fades change alpha, and
 * NO_ANIMATION changes nothing. Screen metrics are read from the Activity on a constant's first
 * use and kept on that constant. The listener is also a field of the constant, so one set through
 * the three-argument overload stays attached to every later animation built from that constant
 * until it is replaced.
 */
package com.selrelor.secureid.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public enum AnimationType {
    SLIDE_IN_LEFT,
    SLIDE_IN_RIGHT,
    SLIDE_OUT_LEFT,
    SLIDE_OUT_RIGHT,
    SLIDE_OUT_TOP,
    SLIDE_OUT_BOTTOM,
    SLIDE_IN_BOTTOM,
    SLIDE_IN_TOP,
    SCALE_OUT_VERTICALLY,
    SCALE_OUT_HORIZONTALLY,
    SCALE_IN_VERTICALLY,
    SCALE_IN_HORIZONTALLY,
    FADE_IN,
    FADE_OUT,
    NO_ANIMATION;

    /**
     * Used in place of a duration of 0, in milliseconds.
     */
    public static final long defaultDuration = 600;
    private DisplayMetrics displayMetrics;
    Animation.AnimationListener animationListener = null;

    public final Animation getAnimation(final Context context, long duration) {
        Animation animation;
        // The first call on each constant needs an Activity, since the context is cast to one;
        // later calls reuse the metrics measured then.
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        // Load the animation type.
        switch (this) {
            case SLIDE_IN_LEFT:
                // Starts a quarter of the screen width to the right and ends in place; on a 1080
                // px wide screen it starts at 270 px.
                animation = new TranslateAnimation(displayMetrics.widthPixels / 4, 0, 0, 0);
                break;
            case SLIDE_IN_RIGHT:
                animation = new TranslateAnimation(-displayMetrics.widthPixels / 4, 0, 0, 0);
                break;
            case SLIDE_OUT_LEFT:
                // Ends a full screen width to the left of where it starts.
                animation = new TranslateAnimation(0, -displayMetrics.widthPixels, 0, 0);
                break;
            case SLIDE_OUT_RIGHT:
                animation = new TranslateAnimation(0, displayMetrics.widthPixels, 0, 0);
                break;
            case SLIDE_OUT_TOP:
                animation = new TranslateAnimation(0, 0, 0, -displayMetrics.heightPixels);
                break;
            case SLIDE_OUT_BOTTOM:
                animation = new TranslateAnimation(0, 0, 0, displayMetrics.heightPixels);
                break;
            case SLIDE_IN_BOTTOM:
                animation = new TranslateAnimation(0, 0, displayMetrics.heightPixels, 0);
                break;
            case SLIDE_IN_TOP:
                animation = new TranslateAnimation(0, 0, -displayMetrics.heightPixels, 0);
                break;
            case SCALE_OUT_HORIZONTALLY:
                // Only x scales, from 0 to 1, about the top-left pivot that the four-argument
                // constructor uses.
                animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
                break;
            case SCALE_OUT_VERTICALLY:
                animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
                break;
            case SCALE_IN_HORIZONTALLY:
                animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
                break;
            case SCALE_IN_VERTICALLY:
                // Y scales from 1 down to 0 while x stays at 1.
                animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
                break;
            case FADE_IN:
                animation = new AlphaAnimation(0.0f, 1.0f);
                break;
            case FADE_OUT:
                animation = new AlphaAnimation(1f, 0f);
                break;
            default:
                // An Animation subclass with no transformation, so the view stays as it is for the
                // duration.
                animation = new Animation() {
                };
                break;
        }
        // A duration of 0 becomes 600 ms; any other value is used as given.
        animation.setDuration((duration == 0 ? defaultDuration : duration));
        // May be null, which leaves the animation without a listener.
        animation.setAnimationListener(animationListener);
        return animation;
    }

    public final Animation getAnimation(final Context context, long duration, Animation.AnimationListener listener) {
        // Stored on the enum constant and not only on this animation, so later two-argument calls
        // get it too.
        animationListener = listener;
        return getAnimation(context, duration);
    }

}
