/*
 * Click listener that hides the Mac list via showOrHideMacList(false), the same call the overlay
 * listener makes.
 */
package com.selrelor.secureid.secureid;

import android.view.View;

final class HomeActivity$17
        implements View.OnClickListener {
    final HomeActivity homeActivity;

    HomeActivity$17(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onClick(View view) {
        this.homeActivity.showOrHideMacList(false);
    }
}
