/*
 * Dismiss callback for a HomeActivity alert: unless the response was negative, it calls
 * access$3500 with true and then access$5300; a negative response does nothing here.
 */
package com.selrelor.secureid.secureid;

import com.selrelor.andorid.util.AlertDialogs;

final class HomeActivity$10
        implements AlertDialogs.AlertDismissCallback {
    final HomeActivity homeActivity;

    HomeActivity$10(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void alertDismissListener(boolean isNegativelResponse) {
        if (!isNegativelResponse) {
            HomeActivity.access$3500(this.homeActivity, true);
            HomeActivity.access$5300(this.homeActivity);
        }
    }
}
