/*
 * Feeds the result of the asynchronous registration post back into RegistrationManager's state
 * machine. Any result other than the two success codes moves the machine to ERROR_NW. On success
 * it stores the reply in the manager, saves the fcm value it sent as the last token, and moves the
 * machine to STORE_CONTENT.
 */
package com.selrelor.sync.registration;

import android.text.TextUtils;

import com.selrelor.crypto.SecurePreferences;
import com.selrelor.sync.callback.ContentRefreshListener;

final class RegistrationRefreshCallback implements ContentRefreshListener {
    final RegistrationManager registrationManager;

    RegistrationRefreshCallback(RegistrationManager manager) {
        registrationManager = manager;
    }

    @Override
    public void onRefreshContentCompleted(ResultCode result, String message, Object object) {
        if (result != ResultCode.RESULT_SUCCESS && result != ResultCode.RESULT_SUCCESS_NO_CHANGE) {
            registrationManager.transition(RegistrationManager.RegistrationState.ERROR_NW);
            return;
        }
        // This must be set before STORE_CONTENT, because storeContent casts and reads it.
        registrationManager.response = object;

        if (!TextUtils.isEmpty(String.valueOf(registrationManager.registrationParams.get("fcm"))))
            SecurePreferences.getInstance(registrationManager.context).putString(RegistrationManager.LAST_SENT_GCM_TOKEN, String.valueOf(registrationManager.registrationParams.get("fcm")));
        registrationManager.transition(RegistrationManager.RegistrationState.STORE_CONTENT);
    }
}
