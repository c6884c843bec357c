package com.selrelor.passwordmanager.pluginintegration.handlers;

import com.selrelor.passwordmanager.pluginintegration.paireddevices.PairedDeviceRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PairingHandler
 */
public class PairingHandler {
    private static final String TAG = "pswd_mgr:  " + PairingHandler.class.getSimpleName();

    public PairingHandler() {
    }

    /**
     * @param plainTextContent this device's FCM token
     * @param ClientInfoID     this device's name
     * @param pairedDeviceRecord the device details where the push is to be sent
     * @param pushCallback The PushCallback will be called with the result of fcm push delivery
     */
    public void pairDevice(String plainTextContent, String ClientInfoID, PairedDeviceRecord pairedDeviceRecord, FcmPushSender.PushCallback pushCallback) {
        FcmPushSender fcmPushSender = new FcmPushSender();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type_of_notification", "FCM_TOKEN");
            jsonObject.put("Message", "fcmtoken");
            jsonObject.put("fcmToken", plainTextContent);
            jsonObject.put("deviceName", ClientInfoID);
            jsonObject.put("type", "android");
            fcmPushSender.push(jsonObject, pairedDeviceRecord.getBrowserFcmToken(), pushCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
