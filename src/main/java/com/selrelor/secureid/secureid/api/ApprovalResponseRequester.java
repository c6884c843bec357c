/*
 * Sends the user's accept decision for an authentication or payment request to the merchant server
 * through BaseApiRequest and relays the outcome to one ApprovalResponseCallback.
 * sendApprovalRequestResponse stores the callback before sending, and the three overridden hooks
 * all report to it. A later send on the same instance replaces the callback for every pending
 * reply. getContent is also used by SearchRequester to pull the "content" object from a response.
 */
package com.selrelor.secureid.secureid.api;

import com.android.volley.VolleyError;
import com.selrelor.logging.Logger;
import com.selrelor.secureid.secureid.ApprovalData;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalResponseRequester extends BaseApiRequest {

    private static final String TAG = "t";

    /**
     * Set by sendApprovalRequestResponse. The hooks dereference it, so they must not fire before
     * that call.
     */
    private ApprovalResponseCallback listener;

    @Override
    protected final void onCustomErrorListener(VolleyError error) {
        listener.onApprovalRequestResponseCallback(getResponseStatus(error), false, null, "");
    }

    @Override
    protected final void onRefreshEncryptionKeyError(String msg) {
        listener.onApprovalRequestResponseCallback(msg, false, null, "");
    }

    @Override
    protected final void onApiResponse(JSONObject response) {
        Logger.d(TAG, "onApiResponse - decryptedResponse: " + response);
        listener.onApprovalRequestResponseCallback(getResponseStatus(response), isRequestSuccessful(response), response, getResponseMessage(response));
    }

    public void sendApprovalRequestResponse(ApprovalData data, ApprovalResponseCallback callback) {

        listener = callback;

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject = data.getJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url;
        // Relative path appended to the organisation URL, for example base +
        // "requests/acceptPayRequest" for a payment.
        if (data.isPaymentRequest()) {
            url = "requests/acceptPayRequest";
        } else {
            url = "requests/acceptAuthRequest";
        }

        super.sendRequest(jsonObject, data.getMerchantDetailsInfo().getFinalUrlForOrg() + url, data.getMerchantDetailsInfo().getmMerchantId());
    }

    /**
     * Returns the "content" object, or null when it is missing or not an object. json must be
     * non-null, since it is logged before the try.
     */
    static JSONObject getContent(JSONObject json) {
        Logger.d(TAG, "responce:" + json.toString());
        try {
            json = json.getJSONObject("content");
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    @Override
    public boolean shouldSignDigitally() {
        return true;
    }

    public interface ApprovalResponseCallback {
        public abstract void onApprovalRequestResponseCallback(String status, boolean result, JSONObject json, String msg);
    }


}
