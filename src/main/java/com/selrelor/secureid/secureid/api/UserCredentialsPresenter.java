/*
 * Requests a user's mobile number and email and hands them to UserCredentialsCallback. On a
 * SUCCESS status, the response content is decrypted separately for "mobile_no" and for "email".
 * Any other status, or a transport error, reports false with two empty strings. An empty merchant
 * id routes the request through the default queue; otherwise it goes through the multi-domain
 * queue.
 */
package com.selrelor.secureid.secureid.api;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrelor.secureid.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import com.selrelor.logging.Logger;
import com.selrelor.sync.util.TextCipher;

/**
 * Retrieves the user's mobile number and email. The request body and the response "content" are
 * both encrypted with TextCipher.
 */
public class UserCredentialsPresenter {

    private static final String TAG = "l" ;
    public interface UserCredentialsCallback {
        void onResultCallback(boolean isRequestSuccess, String mobile, String email);
    }


    /**
     * This method is used to retrieve user credentials like mobile and email.
     */
    public void onUserCredentialsResponce(String userId, String url, String merchantId,
                                   final UserCredentialsCallback callback){

        final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Each field call decrypts "content" anew. A field arrives as null when the
                // decrypted text is empty, or as "" when decryption, parsing or the key lookup
                // fails.
                if(isSuccessResponse(response)){
                    callback.onResultCallback(true, getDecryptedField(response, "mobile_no"),
                            getDecryptedField(response, "email"));
                } else{
                    Logger.d(TAG, "responseListener in GetUserCredentialsPresenter");
                    callback.onResultCallback(false,"","");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Logger.d(TAG, "ErrorListener in GetUserCredentialsPresenter");
                Logger.d(TAG, "VolleyError error: " + error.getMessage());

                // Reported before the status-code logging, with empty strings rather than null.
                callback.onResultCallback(false,"","");

                if (error != null && error.networkResponse != null) {
                    error.printStackTrace();
                    Logger.d(TAG, "status code: " + error.networkResponse.statusCode);
                }
            }
        };

        JSONObject plainData = new JSONObject();
        JSONObject postData = new JSONObject();
        try {

            // The user id is the only field in the plaintext; its JSON text is encrypted as a
            // whole.
            plainData.put("id_user", userId);

            Logger.d(TAG, "plain data :" + plainData.toString());

            postData.put("request_data", TextCipher.encryptText(plainData.toString()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserCredentialsPostRequest jsObjRequest = new UserCredentialsPostRequest(postData, url,
                responseListener, errorListener);

        // A null or empty merchant id uses the default queue with this tag; otherwise merchantId
        // is passed to the multi-domain queue along with the tag.
        if(TextUtils.isEmpty(merchantId)){
            AppController.getInstance().addToRequestQueue(jsObjRequest,
                    "UserCredentialsPostRequest");
        } else {
            AppController.getInstance().addToRequestQueueForMultiDomain(jsObjRequest,
                    "UserCredentialsPostRequest", merchantId, "");
        }
    }




    static class UserCredentialsPostRequest extends JsonObjectRequest {

        UserCredentialsPostRequest(JSONObject data, String url, Response.Listener<JSONObject> responseListener,
                                   Response.ErrorListener errorListener) {
            super(Method.POST, url, data, responseListener, errorListener);
            Logger.d("UserCredentialsPostRequest", "UserDetailsForActivationPostRequest url " + url);
            Logger.d("UserCredentialsPostRequest", "UserDetailsForActivationPostRequest data: " + data);
            // 15000 ms first timeout and one retry, whose timeout grows to 15000 + 15000 × 2 =
            // 45000 ms.
            setRetryPolicy(new DefaultRetryPolicy(15000, 1, 2f));
        }
    }

    /**
     * Same rule as InviteCodePresenter uses: true only for a "status" equal to SUCCESS ignoring
     * case, and false if the key is missing.
     */
    private static boolean isSuccessResponse(JSONObject response){

        boolean isRequestSuccess = false;

        Logger.d(TAG, "isRequestSuccessful response: " + response.toString());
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
     * Has three outcomes: the field's text on success, null when the decrypted content is empty,
     * and "" when any step throws, including a missing key. For example, key "mobile_no" on
     * content that decrypts to {"mobile_no":"123"} returns "123".
     */
    private static String getDecryptedField(JSONObject response, String key){
        String mobileNo ="";

        String decryptedString = "";
        try {
            Logger.d(TAG, "getResponsedata - " + response.toString());
            JSONObject obj = response;
            decryptedString = TextCipher.decryptText(obj.getString("content"));
            Logger.d(TAG, "decryptedString - " + decryptedString);

            if (TextUtils.isEmpty(decryptedString)) {
                Logger.d(TAG, "response data is null");
                return null;
            }
            obj = new JSONObject(decryptedString);

            mobileNo = obj.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileNo;
    }
}
