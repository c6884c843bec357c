/*
 * Tells a paired device it has been revoked by pushing a DEVICE_REVOKED JSON message over FCM to
 * the given target token.
 */
package com.selrelor.passwordmanager.pluginintegration.handlers;

import com.selrelor.passwordmanager.PasswordManagerCore;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRevokedSender {

    private static final String LOG_TAG = "pswd_mgr:  " + DeviceRevokedSender.class.getSimpleName();

    public void send(String deviceName, String targetFcmToken, FcmPushSender.PushCallback callback) {
        String clientFcmToken = PasswordManagerCore.getInstance().getBrowserPluginIntegrationMgr().getClientFcmToken();

        JSONObject json = new JSONObject();

        try {
            json.put("type_of_notification", "DEVICE_REVOKED");
            json.put("Message", "Revoke from client app");
            json.put("REVOKE", true);
            // The body carries this client's own token while the push goes to targetFcmToken; a
            // JSONException skips the push and leaves the callback uncalled.
            json.put("fcmToken", clientFcmToken);
            json.put("deviceName", deviceName);
            json.put("type", "android");
            new FcmPushSender().push(json, targetFcmToken, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
