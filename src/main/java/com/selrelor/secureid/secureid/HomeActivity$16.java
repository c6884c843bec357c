/*
 * Tracks the Mac list bottom sheet for HomeActivity. Hiding the sheet removes the overlay, calls
 * access$3500 with false and tears the list down with deInitMacList; the collapsed and expanded
 * states make the overlay hide the list on tap and refresh it.
 */
package com.selrelor.secureid.secureid;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrelor.passwordmanager.util.ViewUtils;

final class HomeActivity$16
        extends BottomSheetBehavior.BottomSheetCallback {
    final HomeActivity homeActivity;

    HomeActivity$16(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onSlide(View bottomSheet, float slideOffset) {
    }

    @Override
    public final void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            this.homeActivity.showOrHideMacListOverLay(false);
            HomeActivity.access$3500(this.homeActivity, false);
            this.homeActivity.deInitMacList();
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_EXPANDED) {
            // A fresh listener is attached on each collapsed or expanded transition; dragging and
            // settling states fall through both branches untouched.
            ViewUtils.setOnClickListener(this.homeActivity.darkOverlay, new HomeActivity$16$1(this));
            this.homeActivity.updateMacList();
        }
    }
}
