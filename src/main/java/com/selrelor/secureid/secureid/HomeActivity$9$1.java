/*
 * Runs when the trial-expired alert is dismissed, whatever the button: it opens account setup in
 * LAUNCH_ON_TOP mode from AppController's current activity rather than the home activity, then
 * finishes HomeActivity. Its arguments are unused.
 */
package com.selrelor.secureid.secureid;

import android.content.Context;

import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.secureid.app.AppController;

final class HomeActivity$9$1
        implements AlertDialogs.OnAlertDismissListener {
    final HomeActivity$9 parent;

    HomeActivity$9$1(HomeActivity$9 homeActivity9) {
        this.parent = homeActivity9;
    }

    @Override
    public final void onAlertDismissed(String button, String message, Context context) {
        AccountSetupLauncher.getInstance().launchAccountSetupScreen(AppController.getInstance().getCurrentActivity(), null, AccountSetupLauncher.AccountSetupMode.LAUNCH_ON_TOP);
        this.parent.homeActivity.finish();
    }
}
