/*
 * Receives Firebase Cloud Messaging pushes and new registration tokens, and hands both to the
 * application's AppHooks controller. A message is forwarded only if its sender matches the
 * authorized entity from SensitiveKeys and its data map is non-empty. The controller is looked up
 * through the Application, which must implement AppControllerProvider, and each path stops with a
 * log line when that controller is null. Token refreshes reach the controller's onFcmTokenUpdated
 * through sendRegistrationToServer.
 */
package com.selrelor.sync.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selrelor.logging.Logger;
import com.selrelor.app.AppHooks;
import com.selrelor.app.AppControllerProvider;
import com.selrelor.common_constants.SensitiveKeys;

import java.util.HashMap;
import java.util.Map;

public class GISyncGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = GISyncGcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {

        String from = message.getFrom();
        Map data = message.getData();

        Logger.d(TAG, "From: " + from + " - " + data.toString());
        if (message.getNotification() != null) {
            StringBuilder s = new StringBuilder("Message Notification Title: ");
            s.append(message.getNotification().getTitle());
            s = new StringBuilder("Message Notification Body: ");
            s.append(message.getNotification().getBody());
        }

        // The sender comparison ignores case, and an empty or null sender is rejected first, so
        // equalsIgnoreCase never runs on null.
        if (TextUtils.isEmpty(from) || !from.equalsIgnoreCase(SensitiveKeys.getInstance().getFCMPushAuthorizedEntity())) {
            Logger.e(TAG, "Push Notification received from unauthorized entity");
            return;
        }

        HashMap<String, Object> inputMap = new HashMap<>(data);
        if (inputMap.isEmpty()) {
            Logger.e(TAG, "handlePushNotificationMessage - Empty message received in push notification");
            return;
        }

        // The cast throws ClassCastException if the Application does not implement
        // AppControllerProvider.
        AppControllerProvider appControllerProvider = (AppControllerProvider) getApplication();
        AppHooks mAppController = appControllerProvider.getAppController();
        if (mAppController == null) {
            Logger.d(TAG, "handlePushNotificationMessage failed - app controller null");
            return;
        }

        // The controller gets a fresh copy of the data, tagged with the source label PUSH.
        mAppController.handlePushMessage(this, new HashMap<String, Object>(inputMap), true, true, "PUSH");
    }

    public void sendRegistrationToServer(final Context context, final String
            token) {
        AppControllerProvider appControllerProvider = (AppControllerProvider) getApplication();
        AppHooks mAppController = appControllerProvider.getAppController();
        if (mAppController == null) {
            Logger.d(TAG, "sendRegistrationToServer failed - app controller null");
            return;
        }
        mAppController.onFcmTokenUpdated(token);
    }

    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);
        // Runs on every token refresh, so the controller learns each new token; if no controller
        // exists yet, the token is dropped after a log line.
        sendRegistrationToServer(getApplicationContext(), token);
    }
}
