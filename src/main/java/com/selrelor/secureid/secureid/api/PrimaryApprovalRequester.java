/*
 * Asks the server to have the user's primary device approve this one, identified by email or
 * mobile number, and returns the result with decrypted content as a string map. makeApproval
 * encrypts {"user_identifier": value} and posts it to a fixed URL through the app request queue.
 * The listener takes success from a status inside the decrypted "response" field, not from a
 * top-level status. The message and content map are reported on both success and failure.
 * Transport errors yield false, an empty message and a null map.
 */
package com.selrelor.secureid.secureid.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.logging.Logger;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AppController;
import com.selrelor.sync.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimaryApprovalRequester {

    private static final String TAG = "r";

    public void makeApproval(String primaryDeviceEmailOrMobileNo, PrimaryApprovalCallback primaryApprovalCallback) {

        final PrimaryApprovalCallback callback = primaryApprovalCallback;

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject responce) {
                // Both branches read the top-level "message" and decrypt "content". Only the
                // boolean depends on the decrypted status.
                if (isRequestSuccessful(responce))
                    callback.onResultCallback(true, getResponseMessage(responce), getContentMap(responce));
                else
                    callback.onResultCallback(false, getResponseMessage(responce), getContentMap(responce));
            }
        };

        ErrorListener errorListener = new ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                callback.onResultCallback(false, "", null);
                if (error != null && error.networkResponse != null) {
                    error.printStackTrace();
                    Logger.d(TAG, "status code: " + error.networkResponse.statusCode);
                }
            }
        };

        final JSONObject jsonContentObject = new JSONObject();
        final JSONObject mainJsonObject = new JSONObject();
        try {
            jsonContentObject.put("user_identifier", primaryDeviceEmailOrMobileNo);
            mainJsonObject.put("request_data", TextCipher.encryptText(jsonContentObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<JSONObject> request = new PrimaryDeviceApprovalPostRequest(mainJsonObject, listener, errorListener);
        AppController.getInstance().addToRequestQueue(request, PrimaryDeviceApprovalPostRequest.class.getSimpleName());
    }

    /**
     * A missing "response", non-JSON decrypted text or a missing status each lead to false through
     * the catch.
     */
    private static boolean isRequestSuccessful(JSONObject responseData) {
        Logger.d(TAG, "isRequestSuccessful - response: " + ((responseData != null) ? responseData.toString() : "null"));

        try {
            String responceString = getDecryptedResponse(responseData);
            JSONObject jsonObject = new JSONObject(responceString);
            String status = jsonObject.getString("status");

            if (status.equalsIgnoreCase("SUCCESS")) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If "response" is missing, the value stays empty and is still passed to decryptText.
     */
    private static String getDecryptedResponse(JSONObject responseData) {

        String encryptedString = "";
        try {
            encryptedString = responseData.getString("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String decryptedResponceString = TextCipher.decryptText(encryptedString);
        Logger.d(TAG, "getResponce - responce: " + decryptedResponceString);
        return decryptedResponceString;
    }

    /**
     * Decrypts "content" and converts it with JsonUtils into a map whose values are strings. A
     * missing field leaves the input empty before decryption.
     */
    private static HashMap<String, String> getContentMap(JSONObject responseData) {

        String encryptedString = "";
        try {
            encryptedString = responseData.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String decryptedRecoveryInfo = TextCipher.decryptText(encryptedString);

        Logger.d(TAG, "getContent - content: " + decryptedRecoveryInfo);
        return JsonUtils.JSONStringToHashMapWithValueAsString(decryptedRecoveryInfo);
    }

    /**
     * Returns "" when "message" is missing.
     */
    private static String getResponseMessage(JSONObject mainJsonObject) {

        String responseMessage = "";
        try {
            responseMessage = mainJsonObject.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseMessage;
    }

    static final class PrimaryDeviceApprovalPostRequest extends JsonObjectRequest {
        /**
         * Fixed endpoint. Unlike the other requests here, no URL is passed in.
         */
        private static final String url = AppConstants.ApiUrls.URL_PRIMARY_DEVICE_APPROVAL;

        PrimaryDeviceApprovalPostRequest(JSONObject jsonObject,
                                         Response.Listener<JSONObject> paramListener, ErrorListener paramErrorListener) {
            super(Method.POST, url, jsonObject, paramListener, paramErrorListener);

            Logger.d(PrimaryDeviceApprovalPostRequest.class.getSimpleName(), PrimaryDeviceApprovalPostRequest.class.getSimpleName() + " url " + url);

            // DefaultRetryPolicy(65000, 0, 2.0f) makes a single attempt with a 65000 ms timeout.
            // With zero retries the multiplier never applies.
            RetryPolicy policy = new DefaultRetryPolicy(65000, 0, 2.0f);
            setRetryPolicy(policy);
        }
    }

    public interface PrimaryApprovalCallback {
        /**
         * contentMap is null only on a transport error. On a server reply it is built from
         * "content" whatever the result.
         */
        public abstract void onResultCallback(boolean result, String msg, HashMap<String, String> contentMap);
    }
}
