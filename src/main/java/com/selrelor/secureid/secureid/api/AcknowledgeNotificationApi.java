/*
 * Sends an acknowledgement for a notified entity to the server and reports the outcome through a
 * ResponseCallback. pushAckApiCall stores the callback, builds the JSON payload and hands it to
 * the inherited sendRequest, which may refresh the server key before sending. The base class then
 * calls one of the three overrides, and each one forwards to the stored callback. pushAckApiCall
 * must therefore set the callback before any response or error can arrive.
 */
package com.selrelor.secureid.secureid.api;

import com.android.volley.VolleyError;

import com.selrelor.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AcknowledgeNotificationApi extends BaseApiRequest {

    private ResponseCallback callback;
    private final static String TAG = "a";

    public AcknowledgeNotificationApi() {
    }

    @Override
    protected final void onCustomErrorListener(VolleyError error) {
        // Network errors pass the status text built from the VolleyError, with both flags false
        // and the error's localized message as the response message.
        callback.onResponseResult(getResponseStatus(error), false, false, error.getLocalizedMessage());
    }

    @Override
    protected final void onRefreshEncryptionKeyError(String errorDescription) {
        // The key-refresh error description goes in the status slot, and the message slot names
        // the step that failed.
        callback.onResponseResult(errorDescription, false, false, "onRefreshEncryptionKeyError");
    }

    @Override
    protected final void onApiResponse(JSONObject decryptedResponse) {
        Logger.d(TAG, "decryptedResponse: " + decryptedResponse);
        callback.onResponseResult(getResponseStatus(decryptedResponse), isRequestSuccessful(decryptedResponse), isPerformAction(decryptedResponse), getResponseMessage(decryptedResponse));
    }

    /**
     * Returns true only when the status is SUCCESS and content holds a true is_perform_action. A
     * missing content key, or a missing or unreadable flag, gives false.
     */
    private static boolean isPerformAction(JSONObject decryptedResponse) {
        if (isRequestSuccessful(decryptedResponse)) {
            if (decryptedResponse.has("content")) {
                try {
                    return decryptedResponse.getJSONObject("content").getBoolean("is_perform_action");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void pushAckApiCall(String idEntity, String entityType, String url, String perspective, String devId, String merchantID, ResponseCallback callback) {
        Logger.d(TAG, "idEntity: " + idEntity + " entityType: " + entityType + " url: " + url + " deviceId: " + devId + " merchantID: " + merchantID);
        this.callback = callback;
        JSONObject mJsonRequest = new JSONObject();
        try {
            mJsonRequest.put("entity_type", entityType);
            mJsonRequest.put("id_entity", idEntity);
            mJsonRequest.put("devId", devId);


        } catch (Exception e) {
            e.printStackTrace();
        }

        sendRequest(mJsonRequest, url + "requests/acknowledgeNotification", merchantID);
    }

    public interface ResponseCallback {
        void onResponseResult(String errorDesc, boolean isSuccess, boolean isPerformAction, String responseMessage);
    }

}
