/*
 * Decides what to do with an incoming push payload given as a key-value map, and reports whether
 * it was taken on. handle first drops pushes when push is disabled (dismiss requests excepted) or
 * a brute-force lock is flagged. It then offers the payload to the password-manager push handler,
 * builds an ApprovalPushData, and skips requests already handled on another device. Payment,
 * authentication and dismiss types are posted to the main looper, possibly delayed, and run
 * through SIDRequestHandlingUtil or AppController.
 */
package com.selrelor.secureid.app.pushnotifications;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.notification.NotificationHelper;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.lockout.BruteForceManager;
import com.selrelor.secureid.push.PendingRequestManager;
import com.selrelor.secureid.util.ToastUtils;

import java.util.HashMap;

public class PushNotificationDispatcher {


    private static final String TAG = "a";


    /**
     * Returns true only when the password-manager handler claimed the push or a known type was
     * scheduled. It returns false for blocked, empty, unknown or already-dismissed pushes. The
     * result is decided before the posted work runs, so it says nothing about how that work ends.
     */
    public static boolean handle(Context context, HashMap<String, Object> pushMessageMap, boolean sentSilently, boolean isFromPush, String tag) {
        Logger.d(TAG, "handle() called with: context = [" + context + "], pushMessageMap = [" + pushMessageMap + "]");
        Logger.d(TAG,"request_test isFromPush : " + (isFromPush));

        String typeOfPush = (String) pushMessageMap.get("type_of_notification");
        Logger.d(TAG, "TYPE_OF_NOTIFICATION " + typeOfPush);
        boolean isDismissRequestNeedsHandling = TextUtils.equals(typeOfPush, "DISMISS_REQUEST");
        // A DISMISS_REQUEST still passes when shouldDisablePush is set, and the disable flag only
        // applies when isFromPush is true. A brute-force lock blocks every call regardless of its
        // source.
        if((AppConstants.shouldDisablePush && isFromPush && !isDismissRequestNeedsHandling) || BruteForceManager.getInstance().getIsBruteForceIdentified()){
            Logger.d(TAG,"request_test not handling push");
            return false;
        }
        boolean wasPushHandled = false;
        // Main-looper handler, so the posted launch and dismiss work runs on the UI thread
        // whatever thread handle is called on.
        Handler handler = new Handler(Looper.getMainLooper());
        if (!TextUtils.isEmpty(typeOfPush)) {

            // A true result from the password-manager handler ends processing here, before any
            // SecureID request data is built.
            boolean handled = AppController.getInstance().getPasswordManagerAPI().getPasswordManagerAppController()
                    .getPushMessageHandler().handlePush(pushMessageMap, context);
            if(handled){
                return true;
            }

            ApprovalPushData approvalData = PendingRequestManager.makeSecureIdPushData(pushMessageMap, sentSilently, tag, isFromPush);
            // The delay is 2500 ms only when isFromPush is true and the merchant id equals "46",
            // and 0 otherwise. A push with merchant id "12", or any call not from push, is
            // therefore posted without delay.
            int delay = isFromPush && approvalData.getMerchantId() != null && approvalData.getMerchantId().equals("46") ? 2500 : 0;

            // The request number decides whether another device already answered this request. In
            // that case handle returns false without scheduling anything.
            if(AppController.getInstance().shouldDismissRequest(approvalData.getRequestNo())) {
                showPushNotificationToastMessages(typeOfPush, "Not showing push type " + typeOfPush + " as it is already handled in another device");
                return wasPushHandled;
            }

            // Switching on a String throws on null, but typeOfPush is known to be non-empty here.
            switch (typeOfPush) {
                case "PAYMENT_REQUEST":
                    Logger.d(TAG, "approval push notification received");
                    showPushNotificationToastMessages(typeOfPush, "Payment approval push received");
                    wasPushHandled = true;
                    handler.postDelayed(() -> launchApprovalRequest(context, approvalData), delay);
                    break;

                case "AUTH_REQUEST":
                case "LOGIN":
                    Logger.d(TAG, "authentication push notification received");
                    showPushNotificationToastMessages(typeOfPush, "Authentication request push received");
                    wasPushHandled = true;
                    handler.postDelayed(() -> launchAuthRequest(context, approvalData), delay);
                    break;

                case "DISMISS_REQUEST":
                    handler.postDelayed(() -> dismissPushRequest(approvalData, context), delay);
                    wasPushHandled = true;
                    break;

                // Unknown types leave wasPushHandled false, so the caller sees the push as not
                // handled.
                default:
                    Logger.d(TAG, "unknown push notification received");
                    showPushNotificationToastMessages(typeOfPush, "unknown push notification received");

            }
        }else{
            Logger.d(TAG, "Type of notification is empty");
            showPushNotificationToastMessages("", "Empty push notification received");
        }

        return wasPushHandled;
    }

    private static void launchAuthRequest(Context context, ApprovalPushData approvalData) {
        // The boolean selects the payment path: false here, true in launchApprovalRequest. Both
        // pass an empty Bundle.
        SIDRequestHandlingUtil.handleAuthAndApprovalPushNotification(context, approvalData, false, new Bundle());
    }

    private static void launchApprovalRequest(Context context, ApprovalPushData approvalData) {
        SIDRequestHandlingUtil.handleAuthAndApprovalPushNotification(context, approvalData, true, new Bundle());
    }


    private static void dismissPushRequest(ApprovalPushData approvalData, Context context){
        // The notification id is the hashCode of the request number. It must equal the id used
        // when the notification was posted, or nothing is hidden.
        NotificationHelper.hideNotification(approvalData.getRequestNo().hashCode(), context);
        AppController.getInstance().handleDismissPushRequest(approvalData, false);
    }

    public static void showPushNotificationToastMessages(String typeOfPush, String msg) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Outside debug mode this returns before posting, so no toast is shown.
        if(!AppController.getInstance().isDebugModeRunning()){
            return;
        }
        Logger.d(TAG,"showing debug toast - "+ msg);
        // Posted to the main looper because the message may be produced off the UI thread, from
        // handle or from the activity.
        handler.post(() -> showDebugToast(msg));
    }

    private static void showDebugToast(String msg){
        ToastUtils.shortToast(msg);
    }

}
