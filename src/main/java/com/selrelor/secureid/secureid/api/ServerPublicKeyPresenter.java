/*
 * Requests the server's public key and its expiry time for a user's device, with retry and an
 * analytics event on failure. The body holds the "user-device" id and an empty request number,
 * encrypted with TextCipher, and the same id is also sent as an "id" header. For a reply, whether
 * successful or not, the response "content" is decrypted to pull out the key and expiry. A
 * transport error sends an analytics event and reports null for both. Every attempt, including
 * retries, is a new request built by makeRequest.
 */
package com.selrelor.secureid.secureid.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrelor.secureid.app.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.AnalyticsHelper;
import com.selrelor.sync.util.TextCipher;

public class ServerPublicKeyPresenter {

    private static final String TAG = "j";

    public interface ServerPublicKeyCallback {
        void onResultCallback(String errorType, boolean isRequestSuccess, String merchantId,
                              String message, String serverPublicKey, String serverPublicKeyExpiryTime);
    }


    /**
     * This method is used to get server public key and expiry time from server.
     */
    public void getServerPublicKey(final String merchantId, final String userId, String deviceId,
                                   String url, final ServerPublicKeyCallback callback) {

        Logger.d(TAG, "userId: " + userId + " deviceId: " + deviceId + " url: " + url);

        JSONObject plainData =  new JSONObject();
        JSONObject postData = new JSONObject();

        // The header map is captured by the listener and reused by every retry; getHeaders copies
        // it per request.
        final HashMap<String, String> headers = new HashMap<>();
        // For user u1 on device d9, the id becomes "u1-d9".
        headers.put("id", userId + "-" + deviceId);


        try {
            plainData.put("id", userId + "-" + deviceId);
            plainData.put("request_no", "");

            postData.put("request_data",  TextCipher.encryptText(plainData.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent to analytics as the "api_type" of the failure event.
        final String errorType = "get_server_public_key";

        final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Both branches pass the reply's status and try to extract the key and expiry;
                // only the success flag differs. The key or expiry is null whenever its value
                // cannot be decrypted or parsed, or is empty.
                if (BaseApiRequest.isRequestSuccessful(response)) {

                    callback.onResultCallback(BaseApiRequest.getResponseStatus(response), true,
                            merchantId, extractMessage(response), extractServerPublicKey(response),
                            extractExpiryTime(response));


                } else {
                    Logger.d(TAG, "Responce is false");
                    callback.onResultCallback(BaseApiRequest.getResponseStatus(response), false,
                            merchantId, extractMessage(response), extractServerPublicKey(response),
                            extractExpiryTime(response));
                }
            }
        };

        // retryRequest resends the same body, headers and response listener with this same error
        // listener attached, so errors from the resent request also arrive here.
        CommonErrorListener commonErrorListener = new CommonErrorListener(merchantId, url) {
            @Override
            void retryRequest() {
                makeRequest(postData, url, merchantId, headers, responseListener, this);
            }

            @Override
            void handleError(VolleyError error) {
                Bundle bundle = new Bundle();
                bundle.putString("api_type", errorType);
                bundle.putString("api_result", "failed");
                bundle.putString("api_url", url);
                // With a server response, the description carries the HTTP status code followed by
                // the error message; for example, a 500 reply starts with "statusCode: 500 ".
                // Without one, as with a timeout, it holds only the error message.
                if (error.networkResponse != null) {
                    bundle.putString("api_res_description",
                            "statusCode: " + error.networkResponse.statusCode
                                    + " " + error.getMessage());
                } else {
                    bundle.putString("api_res_description", error.getMessage());
                }
                bundle.putString("merchant_id", merchantId);
                bundle.putString("user_id", userId);
                AnalyticsHelper.sendGAEvent("api_failure", bundle);

                if (error.networkResponse != null) {
                    error.printStackTrace();
                    Logger.d(TAG, "status code: " + error.networkResponse.statusCode);
                }

                // Failure reports the status derived from the error, an empty message, and null
                // key and expiry, so callers must not assume the key is non-null.
                callback.onResultCallback(BaseApiRequest.getResponseStatus(error), false, merchantId,
                        "", null, null);
            }

        };

        makeRequest(postData, url, merchantId, headers, responseListener, commonErrorListener);
    }

    /**
     * Builds a new request object on each call, so the first attempt and each retry are separate
     * Volley requests sharing the same body and headers. The empty third argument and merchantId
     * are handed to the multi-domain queue.
     */
    private static void makeRequest(JSONObject data, String url, String merchantId,
                                    HashMap<String, String> headers,
                                    Response.Listener<JSONObject> responseListener,
                                    CommonErrorListener errorListener) {

        Logger.d(TAG, "makeRequest");
        ServerPublicKeyPostRequest request = new ServerPublicKeyPostRequest(data,
                url, headers, responseListener, errorListener);
        AppController.getInstance().addToRequestQueueForMultiDomain(request,
                "ServerPublicKeyPostRequest", "", merchantId);
    }

    /**
     * This method is used to extract encrypted server public key from response and decrypting it.
     * @return decrypted server public key
     */
    private static String extractServerPublicKey(JSONObject jsonResponse) {

        String decryptedString, serverPublicKey;
        try {
            JSONObject obj = jsonResponse;
            // Decrypts "content" and parses the plaintext as JSON. A missing field, failed
            // decryption or bad JSON all end in the catch and return null.
            decryptedString = TextCipher.decryptText(obj.getString("content"));
            obj = new JSONObject(decryptedString);
            serverPublicKey = obj.getString("server_public_key");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // An empty key string is also mapped to null, so callers only need a null check.
        if (TextUtils.isEmpty(serverPublicKey)) {
            return null;
        }
        return serverPublicKey;
    }

    /**
     * This method is used to extract server public key expiry time from response
     */
    private static String extractExpiryTime(JSONObject jsonResponse) {

        String decryptedString, expiryTime;
        try {
            JSONObject obj = jsonResponse;
            // Decrypts "content" again, independently of extractServerPublicKey, with the same
            // null result for any failure or an empty value.
            decryptedString = TextCipher.decryptText(obj.getString("content"));
            obj = new JSONObject(decryptedString);
            expiryTime = obj.getString("expiry_time");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (TextUtils.isEmpty(expiryTime)) {
            return null;
        }
        return expiryTime;
    }

    /**
     * This method is used to extract message to user.
     */
    private static String extractMessage(JSONObject jsonResponse) {
        try {
            return jsonResponse.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    static final class ServerPublicKeyPostRequest extends JsonObjectRequest {

        private Map<String, String> headerMap;

        ServerPublicKeyPostRequest(JSONObject data, String url, HashMap<String, String> headers,
                                   Response.Listener<JSONObject> responseListener,
                                   Response.ErrorListener errorListener) {
            super(Method.POST, url, data, responseListener, errorListener);
            Logger.d("ServerPublicKeyPostRequest", "ServerPublicKeyPostRequest url: " + url);
            // 15000 ms first timeout and one retry at 15000 + 15000 × 2 = 45000 ms.
            setRetryPolicy(new DefaultRetryPolicy(15000, 1, 2f));
            headerMap = headers;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {

            Map<String, String> headers = new HashMap<>();
            headers.putAll(headerMap);
            return headers;
        }
    }
}
