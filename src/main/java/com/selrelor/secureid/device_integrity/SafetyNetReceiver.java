/*
 * Responds to a broadcast by asking AppController to run the integrity check with null for its
 * last two arguments. A second, inner receiver can be registered for the
 * "android.intent.call.safetnet.api" action, the same action removeAlarmToCallSafetyNetAPI
 * cancels. It only logs and shows a toast with the intent's integer "methodName" extra, which is 0
 * when absent.
 */
package com.selrelor.secureid.device_integrity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.util.ToastUtils;

public class SafetyNetReceiver extends BroadcastReceiver {

    /**
     * Lives only as long as this SafetyNetReceiver object and receives nothing until
     * registerToCallSafetyNetAPI is called.
     */
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String calledFrom = intent.getAction();
                int methodName = intent.getIntExtra("methodName", 0);
                Logger.d("SafetyNetReceiver", "called_after_specified_time : " + calledFrom + ", method name: " + methodName);
                ToastUtils.shortToast("alarm ticked " + methodName);
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("SafetyNetReceiver", "onReceive - SafetyNetReceiver");
        AppController.getInstance().callSafetyNetAPI(context, null, null);
    }

    /**
     * Registration goes through AppController, and nothing in this class unregisters the receiver.
     */
    public void registerToCallSafetyNetAPI() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.call.safetnet.api");
        AppController.getInstance().registerReceiver(alarmReceiver, intentFilter);
    }
}
