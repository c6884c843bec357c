/*
 * Resolves a user id from a merchant id and a merchant-side user identifier through the shared
 * BaseApiRequest flow. Both values are posted as plain fields. The reply's content.id_user is
 * returned together with the stored merchant id and the response message, and both error hooks
 * report false with empty strings.
 */
package com.selrelor.secureid.secureid.api;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import com.selrelor.logging.Logger;

public class UserIdPresenter extends BaseApiRequest {

    private static final String TAG ="m";
    /**
     * Holds the merchant id between the request and onApiResponse. A second call on the same
     * instance replaces it, along with the callback.
     */
    private String merchantId;
    private UserIdCallback callback;


    public interface UserIdCallback {
        public void onResultCallback(boolean isRequestSuccess, String merchantId, String message,
                                     String userId);
    }

    public void getUserIdResponse(String merchantId, String vendorIdentifier,
                                  String url, UserIdCallback callback) {

        Logger.d(TAG, "merchantId: " + merchantId + " merchantIdentifier: " + vendorIdentifier
                + " url: " + url);

        this.callback = callback;
        this.merchantId = merchantId;

        JSONObject postData =  new JSONObject();

        try {
            postData.put("id_merchant", merchantId);
            postData.put("user_identifier", vendorIdentifier);
            Logger.d(TAG, "req data to be sent to userId presenter: " + postData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(postData, url, merchantId);
    }

    @Override
    protected void onCustomErrorListener(VolleyError error) {
        callback.onResultCallback(false, "", "", "");
    }

    @Override
    protected void onRefreshEncryptionKeyError(String message) {
        callback.onResultCallback(false, "", "", "");

    }

    @Override
    protected void onApiResponse(JSONObject responce) {

        String userId = "";
        try {
            JSONObject contentObj = responce.getJSONObject("content");
            // If "content" or "id_user" is missing, the user id stays "", while the success flag
            // still comes from the reply status.
            userId = contentObj.getString("id_user");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onResultCallback(isRequestSuccessful(responce), merchantId,
                getResponseMessage(responce), userId);
    }
}
