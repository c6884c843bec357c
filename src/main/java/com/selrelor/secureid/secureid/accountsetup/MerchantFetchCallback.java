/*
 * Turns a primary approval result into a DetailsFetchedListener call and shows the server message
 * when a failed request carries one.
 */
package com.selrelor.secureid.secureid.accountsetup;

import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.secureid.secureid.api.PrimaryApprovalRequester;
import com.selrelor.secureid.util.ToastUtils;

import java.util.HashMap;

final class MerchantFetchCallback implements PrimaryApprovalRequester.PrimaryApprovalCallback {

    final AccountSetupManager manager;
    final AccountSetupManager.DetailsFetchedListener listener;

    MerchantFetchCallback(AccountSetupManager accountSetupManager, AccountSetupManager.DetailsFetchedListener listener) {
        this.manager = accountSetupManager;
        this.listener = listener;
    }

    @Override
    public void onResultCallback(boolean isSuccess, String responceMessage, HashMap<String, String> merchantDetails) {

        Logger.d(AccountSetupManager.TAG, "isSuccess: " + isSuccess + " ,responceMessage:" + responceMessage + " ,merchantDetails: " + merchantDetails);
        // The listener always gets a new, empty DeviceSetupInfo and isInvite false.
        // merchantDetails is only logged, so the listener cannot read the returned merchant
        // values.
        listener.onMerchantDetailsFetchedWithToken(isSuccess, new DeviceSetupInfo(), false);

        if (!isSuccess && !TextUtils.isEmpty(responceMessage)) {
            ToastUtils.shortToast(responceMessage);
        }
    }
}
