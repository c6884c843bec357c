/*
 * BottomSheetBehavior that ignores touch, nested scroll and fling events while locked, so the user
 * cannot drag the sheet. When unlocked, every event goes to BottomSheetBehavior unchanged. Only
 * these gesture callbacks check the flag.
 */
package com.selrelor.secureid.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /**
     * Starts unlocked; setLocked can flip it at any time, and each callback reads it as the event
     * arrives.
     */
    private boolean locked = false;

    public LockableBottomSheetBehavior() {
    }

    /**
     * Used when the behavior is inflated from a layout attribute.
     */
    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // When locked, the super call is skipped and false is returned, so the sheet does not take
        // the event.
        return !locked && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return !locked && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        // Refusing the start while locked keeps the sheet out of that nested scroll.
        return !locked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
        // While locked, consumed is left untouched, so the scrolling child keeps the whole dx and
        // dy.
        if (!locked) super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        if (!locked) super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        return !locked && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }
}
