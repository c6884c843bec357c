/*
 * Filters incoming push messages down to those carrying an originated_from key and hands each
 * accepted one to PushHandler on the main thread. handlePush decides synchronously and returns
 * whether it claimed the message. The actual work is posted to the main looper and routed by
 * notification type in dispatchPush. handleFakePush feeds a canned TOTP code request through the
 * same path, and getInstance creates one shared instance on first use.
 */
package com.selrelor.passwordmanager.pluginintegration.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.app.PushMessageHandler;
import com.selrelor.passwordmanager.PushHandler;
import com.selrelor.sync.util.JsonUtils;

import java.util.HashMap;

/**
 * @ClassName: PluginPushHandler
 */
public class PluginPushHandler implements PushMessageHandler {
    private static final String TAG = "pswd_mgr:  " + PluginPushHandler.class.getSimpleName();

    private static PluginPushHandler instance;

    private PluginPushHandler() {

    }

    public static PluginPushHandler getInstance() {
        if (instance == null) {
            instance = new PluginPushHandler();
        }
        return instance;
    }


    /**
     * The canned payload has originated_from set and type TOTP_CODE_REQUEST, so handlePush accepts
     * it and dispatchPush sends it to handleTOTPCodeRequestPush. That handler takes no context,
     * which is why null is passed here.
     */
    public void handleFakePush() {
        String fakePushJsonString = "{\n" +
                "  \"WebsiteURL\": \"https://github.com/login\",\n" +
                "  \"browser_fcm_token\": \"YOUR_BROWSER_FCM_TOKEN\",\n" +
                "  \"WebsiteIcon\": \"https://github.githubassets.com/favicons/favicon.svg\",\n" +
                "  \"WebsiteName\": \"GitHub\",\n" +
                "  \"type_of_notification\": \"TOTP_CODE_REQUEST\",\n" +
                "  \"originated_from\": \"browser_extension\",\n" +
                "  \"TOTP_SESSION_TOKEN\": \"YOUR_TOTP_SESSION_TOKEN\"\n" +
                "}";

        HashMap<String, Object> fakePushData = JsonUtils.JSONStringToHashMap(fakePushJsonString);
        handlePush(fakePushData, null);
    }

    @Override
    public boolean handlePush(HashMap<String, Object> data, Context context) {
        Logger.d(TAG, "push data keys: " + data.keySet());
        // The type must be a String, or this cast throws; a missing or empty type claims nothing.
        String typeOfNotification = (String) data.get("type_of_notification");
        boolean handlePush = false;

        if (TextUtils.isEmpty(typeOfNotification)) {
            return false;
        }

        // Only the presence of keys is checked, not their values: any originated_from value
        // passes, and AUTH_REQUEST is claimed only when a WebsiteURL key exists.
        boolean hasAuthRequestValidKeys = data.containsKey("WebsiteURL");
        // handle push notifications only from browser extensions, ignore all other pushes.
        if (data.containsKey("originated_from")) {
            switch (typeOfNotification) {
                case "FCM_TOKEN_REQUEST":
                case "FCM_TOKEN":
                case "USER_CREDENTIALS_RESPONSE":
                case "USER_CREDENTIALS":
                case "DEVICE_REVOKED":
                case "VERIFY_WEBSITE_CREDENTIALS":
                case "DISMISS_PIN_SCREEN":
                case "TOTP_CODE_REQUEST":
                    handlePush = true;
                    break;

                case "AUTH_REQUEST":
                    handlePush = hasAuthRequestValidKeys;
                    break;

                default:
                    handlePush = false;
                    break;
            }
        }

        if (handlePush) {
            // Posting lets handlePush return its decision at once while PushHandler runs later on
            // the main thread.
            new Handler(Looper.getMainLooper()).post(() -> dispatchPush(data, context));
        }

        // false tells the caller this handler did not claim the message.
        return handlePush;
    }

    private static void dispatchPush(HashMap<String, Object> data, Context context) {
        // The type is read again because this runs later on the main thread; a type with no case
        // here does nothing.
        String typeOfNotification = (String) data.get("type_of_notification");
        if (TextUtils.isEmpty(typeOfNotification)) {
            return;
        }

        switch (typeOfNotification) {
            case "TOTP_CODE_REQUEST":
                PushHandler.getInstance().handleTOTPCodeRequestPush(data);
                break;
            case "VERIFY_WEBSITE_CREDENTIALS":
                PushHandler.getInstance().handleVerifyCredentialsPush(data);
                break;

            case "DISMISS_PIN_SCREEN":
                PushHandler.getInstance().handleDismissPinScreen(data);
                break;

            case "AUTH_REQUEST":
                PushHandler.getInstance().handleAuthRequestPush(data, context);
                break;

            case "DEVICE_REVOKED":
                PushHandler.getInstance().handleDeviceRevokedPush(data);
                break;

            case "USER_CREDENTIALS":
                PushHandler.getInstance().handleAddCredentialsPush(data);
                break;
        }
    }
}
