/*
 * Receives the result of the remark dialog and, when the dialog confirms, starts an invite code
 * request on the controller with the entered remark. Empty coordinates and false make
 * requestInviteCode fetch the device location first.
 */
package com.selrelor.secureid.secureid.accountsetup;

import com.selrelor.logging.Logger;
import com.selrelor.secureid.secureid.RemarkDialog;

final class RemarkAddedCallback implements RemarkDialog.RemarkCallback {
    final AccountSetupController controller;
    RemarkAddedCallback(AccountSetupController controller) {
        this.controller = controller;
    }

    @Override
    public final void onRemarkAdded(boolean result, String remark) {
        Logger.d(AccountSetupController.logTag, "result: " + result + " ,remark: " + remark);
                // A false result only logs, and no request is made.
                if (result) {
                    controller.requestInviteCode(remark, "", "",  false);
                }
    }
}
