/*
 * Checks the device's connection with the server for a user. It reports success, the pending
 * request count, the server message and the raw status. connectApiResponse stores the callback and
 * posts devId, id_user and imei through the base class's encrypted pipeline. The base class then
 * calls onApiResponse or one of the error hooks, and each of them answers through that callback.
 */
package com.selrelor.secureid.secureid.api;

import com.android.volley.VolleyError;

import com.selrelor.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckConnectionApi extends BaseApiRequest {

    private ConnectionCallback callback;
    private final static String TAG = "d";

    @Override
    protected final void onCustomErrorListener(VolleyError error) {
        // -1 marks the pending count as unknown on both failure paths.
        callback.onResultCallback(false, -1, "", "");
    }

    @Override
    protected final void onRefreshEncryptionKeyError(String serverKey) {
        callback.onResultCallback(false, -1, "", "");
    }

    @Override
    protected final void onApiResponse(JSONObject decryptedResponse) {
        // Both reads share one try block. A missing content object or count leaves the count at -1
        // and the status empty, even when a status is present.
        int userPendingRequestCount = -1;
        String responseStatus = "";
        try {
            JSONObject contentJsonObject = decryptedResponse.getJSONObject("content");
            userPendingRequestCount = contentJsonObject.getInt("user_pending_request_count");

            responseStatus = decryptedResponse.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onResultCallback(isRequestSuccessful(decryptedResponse), userPendingRequestCount, getResponseMessage(decryptedResponse), responseStatus);
    }

    /**
     * url is used as the full endpoint; no path is appended.
     */
    public void connectApiResponse(ConnectionCallback callback, String url, String deviceId, String mobileNo, String emailID, String merchantID, String imei) {
        Logger.d(TAG, "callCheckConnectionApi started");
        this.callback = callback;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("devId", deviceId);
            jsonObject.put("id_user", mobileNo);
            jsonObject.put("imei", imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(jsonObject, url, merchantID);

    }

    public interface ConnectionCallback {
        void onResultCallback(boolean success, int userPendingRequestCount, String desc, String responseStatus);
    }
}
