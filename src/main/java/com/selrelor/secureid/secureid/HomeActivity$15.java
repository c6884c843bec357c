/*
 * Routes taps on the home screen's speed-dial items to their destinations, keyed by the item's
 * resource id. Some items start another screen directly (eSign, transaction history, secure
 * notes), while others call back into HomeActivity for profile, QR scanning, settings and Mac app
 * sharing. Ids not listed in the switch are ignored.
 */
package com.selrelor.secureid.secureid;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.notes.SecureNotesList;
import com.selrelor.secureid.esign.ESignWebActivity;
import com.selrelor.secureid.transactions.ui.TransactionHistoryActivity;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

final class HomeActivity$15
        implements SpeedDialView.OnActionSelectedListener {
    final HomeActivity homeActivity;

    HomeActivity$15(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final boolean onActionSelected(SpeedDialActionItem actionItem) {
        int actionItemId = actionItem.getId();
        Logger.d(HomeActivity.logTag, "onActionSelected actionItem getId : " + actionItem.getId());
        switch (actionItemId) {
            case R.id.esign:
                ESignWebActivity.startActivity(this.homeActivity);
                break;
            case R.id.my_profile:
                this.homeActivity.userProfileButtonClicked();
                break;
            case R.id.notes:
                // The notes list starts only when launchPinScreenSecureNotes returns true; on
                // false nothing further happens here, and both paths leave the switch.
                if (PasswordManagerCore.getInstance().getAuthenticationManager().launchPinScreenSecureNotes(this.homeActivity)) {
                    SecureNotesList.startActivity(this.homeActivity, null);
                    break;
                }
                break;
            case R.id.scan_qr:
                this.homeActivity.onScanQRClicked();
                break;
            case R.id.settings:
                this.homeActivity.settingsButtonClicked();
                break;
            case R.id.share_mac_App:
                HomeActivity.access$5400(this.homeActivity);
                break;
            case R.id.txn_history:
                TransactionHistoryActivity.startActivity(this.homeActivity);
                break;
        }
        // Every id, handled or not, ends here with the same false result.
        return false;
    }
}
