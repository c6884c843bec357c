/*
 * Listens for broadcasts and, only when the action is boot completed (matched ignoring case), asks
 * the MacLockManager singleton to check and start its mac lock service.
 */
package com.selrelor.secureid.maclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selrelor.logging.Logger;

public class BootCaptureIntentReceiver extends BroadcastReceiver {

    private static final String TAG = BootCaptureIntentReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "service_test_secureid onReceive ");
        // The empty check runs first so equalsIgnoreCase is never called on a null action.
        if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.d(TAG, "service_test_secureid onReceive action - boot completed");
            MacLockManager.getInstance().checkAndInitMacLockService();
        }
    }
}
