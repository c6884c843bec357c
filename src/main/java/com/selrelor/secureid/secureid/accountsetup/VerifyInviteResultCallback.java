/*
 * Receives the server's invite code verification result, hides the controller's loader and posts
 * the inverse of the result to finishedLiveData, so a failure posts true and a success posts
 * false. The message and extra info are only logged, and the returned account details are not used
 * here.
 */
package com.selrelor.secureid.secureid.accountsetup;

import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.secureid.secureid.api.InviteCodeApi;

import java.util.HashMap;

final class VerifyInviteResultCallback implements InviteCodeApi.VerifyInviteListener {
    final AccountSetupController controller;
    VerifyInviteResultCallback(AccountSetupController controller) {
        this.controller = controller;
    }

    @Override
    public final void onVerifyInviteResult(boolean isSuccess, String message,
                                           HashMap<String, String> extraInfo, DeviceSetupInfo accountSetupDetails){
        Logger.d(AccountSetupController.logTag,
                "verifyInviteCodeWithServer - onVerifyInviteResult: isSuccess: " + isSuccess +
                        " ,message: " + message + " ,merchantDetails: " +
                        ((extraInfo==null)?null:extraInfo.toString()));
        controller.view.showOrHideLoadingIndicator(false);
        controller.finishedLiveData.postValue(!isSuccess);
    }
}
