/*
 * Dismiss callback that branches on the user's answer: a non-negative response opens account setup
 * in ADD_ACCOUNT mode from the home activity, while a negative one calls access$5300 instead.
 */
package com.selrelor.secureid.secureid;

import com.selrelor.andorid.util.AlertDialogs;

final class HomeActivity$11
        implements AlertDialogs.AlertDismissCallback {
    final HomeActivity homeActivity;

    HomeActivity$11(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void alertDismissListener(boolean isNegativelResponse) {
        if (!isNegativelResponse) {
            AccountSetupLauncher.getInstance().launchAccountSetupScreen(this.homeActivity, null, AccountSetupLauncher.AccountSetupMode.ADD_ACCOUNT);
        } else {
            HomeActivity.access$5300(this.homeActivity);
        }
    }
}
