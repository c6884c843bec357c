/*
 * Sends an invite-code request for a user's device and reports the outcome through
 * InviteCodeCallback. User, device, location and remarks are packed into a JSON object, encrypted
 * with TextCipher and posted under "request_data" by a Volley POST with a fixed retry policy. The
 * reply's "status" decides the success flag, and its "message" is passed along. Transport errors
 * report false with an empty message. Which request queue is used depends on whether the merchant
 * is a SaaS account.
 */
package com.selrelor.secureid.secureid.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrelor.secureid.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import com.selrelor.logging.Logger;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.secureid.MerchantPrefs;

public class InviteCodePresenter {

    private static final String TAG ="p";

    public interface InviteCodeCallback {
        void onResultCallBack(boolean isRequestSuccess, String message);
    }

    /**
     * merchantId is used only to choose the request queue; it is not part of the posted body.
     */
    public void requestInviteCode(final String merchantId, String url, String userId, String deviceId,
                                  String deviceLatitude, String deviceLongitude, String remarks,
                                  final InviteCodeCallback callback){

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The message is forwarded on both success and failure; only the flag differs.
                if(isSuccessResponse(response)){
                    callback.onResultCallBack(true, extractMessage(response));
                }else {
                    callback.onResultCallBack(false, extractMessage(response));
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback fires before any logging, with an empty message. The status code is
                // logged only when the server actually returned a response, which Volley timeouts
                // and connection failures do not.
                callback.onResultCallBack(false,"");

                if (error != null && error.networkResponse != null) {
                    error.printStackTrace();
                    Logger.d(TAG, "status code: " + error.networkResponse.statusCode);
                }
            }
        };

        JSONObject plainData =  new JSONObject();
        JSONObject postData = new JSONObject();
        try {
            plainData.put("id_user", userId);
            plainData.put("id_device", deviceId);
            plainData.put("device_lat", deviceLatitude);
            plainData.put("device_long", deviceLongitude);
            plainData.put("user_remarks", remarks);

            Logger.d(TAG, "data to be sent in invite code presenter: " + plainData.toString());

            String encryptedString = TextCipher.encryptText(plainData.toString());
            postData.put("request_data", encryptedString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InviteCodePostRequest jsObjRequest = new InviteCodePostRequest(postData, url,
                responseListener, errorListener);

        if (MerchantPrefs.isSaasAccount(merchantId)) {
            AppController.getInstance().addToRequestQueue(jsObjRequest, "RequestInviteCodePostRequest");
        } else {
            // Non-SaaS merchants get a certificate name derived from the request URL and go
            // through the multi-domain queue.
            String certName = AppController.getInstance().getCertNameFromBaseUrl(url);
            AppController.getInstance().addToRequestQueueForMultiDomain(jsObjRequest, TAG,
                    certName, "");
        }
    }

    static class InviteCodePostRequest extends JsonObjectRequest {

        InviteCodePostRequest(JSONObject data, String url, Response.Listener<JSONObject> responseListener,
                              Response.ErrorListener errorListener) {
            super(Method.POST, url, data, responseListener, errorListener);
            Logger.d("RequestInviteCodePostRequest", "RequestInviteCodePostRequest url " + url);
            // This policy gives a 15000 ms first timeout and one retry. With backoff multiplier 2,
            // the retry waits 15000 + 15000 × 2 = 45000 ms.
            setRetryPolicy(new DefaultRetryPolicy(15000, 1, 2f));
        }
    }

    /**
     * A missing "status" key throws inside the try and yields false. Both "success" and "Success"
     * give true.
     */
    private static boolean isSuccessResponse(JSONObject response) {

        boolean isRequestSuccess = false;

        Logger.d(TAG, "isRequestSuccessful - response: " + response.toString());
        try {
            String status = response.getString("status");
            if (status.equalsIgnoreCase("SUCCESS")) {
                isRequestSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRequestSuccess;
    }

    /**
     * Returns "" when the reply has no "message" key, so the callback never receives null from
     * this path.
     */
    private static String extractMessage(JSONObject response){
        String message ="";
        try {
            message = response.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
