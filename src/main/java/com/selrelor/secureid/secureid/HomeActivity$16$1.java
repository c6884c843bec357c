/*
 * Overlay click listener created by HomeActivity$16; a tap calls showOrHideMacList(false) on the
 * parent's activity.
 */
package com.selrelor.secureid.secureid;

import android.view.View;

final class HomeActivity$16$1
        implements View.OnClickListener {
    final HomeActivity$16 parent;

    HomeActivity$16$1(HomeActivity$16 parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        this.parent.homeActivity.showOrHideMacList(false);
    }
}
