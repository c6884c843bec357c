/*
 * Builds a JSON payload whose fields depend on apiType, encrypts it with TextCipher, and posts it
 * under the single key "request_data" through the app's shared Volley queue. The reply comes back
 * asynchronously to handleResponse, which reads "status" and "message" and decrypts the "content"
 * field into a string map for ResultCallback. Transport failures go to handleError instead. Every
 * failure path also logs an "api_failure" analytics event naming the setup URL. The apiType given
 * to the request is carried through to parsing, so the same value decides both what is sent and
 * which response fields are expected.
 */
package com.selrelor.secureid.secureid.api;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrelor.andorid.util.AnalyticsHelper;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.logging.Logger;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AppController;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the encrypted account-setup request and turns its response into a ResultCallback call.
 */
public class AccountSetupApi {
    private static final String TAG = "w";

    /**
     * Only the fields for apiType go into the encrypted content. Type 3 sends mobile number and
     * email, types 1 and 4 send device name and IMEI as a guest trial, and type 2 sends the email
     * as a signup. Any other value sends an encrypted empty object. The result reaches the
     * callback later, on the Volley listeners.
     */
    public void getSetUpResponse(@NonNull String mobileNum, @Nullable String userEmaiId, String reserved,
                                 @NonNull String deviceName, @NonNull String deviceImei, int apiType,
                                 @NonNull final ResultCallback callback) {
        Logger.d(TAG, "getSetUpResponse apiType :" + apiType);
        // create request
        Response.Listener<JSONObject> l = response -> handleResponse(callback, apiType, response);
        Response.ErrorListener e = error -> handleError(callback, error);
        JSONObject jsonObjectContent = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            if (apiType == 3) {
                jsonObjectContent.put("mobileno", mobileNum);
                jsonObjectContent.put("email", userEmaiId);

            } else if (apiType == 1 || apiType == 4) {
                jsonObjectContent.put("deviceName", deviceName);
                jsonObjectContent.put("deviceImei", deviceImei);
                jsonObjectContent.put("user_type", "GUEST_USER_TRIAL");
            }else if (apiType == 2){
                jsonObjectContent.put("user_type", "USER_SIGNUP");
                jsonObjectContent.put("email", userEmaiId);
            }
            // Only the encrypted string of the inner object travels; the server sees no plain
            // field names.
            jsonObject.put("request_data", TextCipher.encryptText(jsonObjectContent.toString()));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        AccountSetupRequest request = new AccountSetupRequest(
                jsonObject, l, e);
        // The request is tagged with AccountSetupRequest.TAG in the shared queue.
        AppController.getInstance().addToRequestQueue(request, AccountSetupRequest.TAG);
    }


    /**
     * Both branches parse the content, so a reply with a failed status can still hand setup data
     * to the caller. Only the failure branch logs the analytics event, with the server's message
     * as its description.
     */
    private void handleResponse(@NonNull final ResultCallback callback, int apiType,
                                @NonNull final JSONObject result) {
        String message = getMessage(result);
        if (isSuccess(result)) {
            callback.onResultCallback(true, message, parseSetUpData(result, apiType));
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("api_type", "secureRegister");
            bundle.putString("api_result", "failed");
            bundle.putString("api_url", AccountSetupRequest.url);
            bundle.putString("api_res_description",
                    message);
            AnalyticsHelper.sendGAEvent("api_failure", bundle);
            callback.onResultCallback(false, message, parseSetUpData(result, apiType));
        }
    }

    /**
     * The callback is told first, with an empty message and null data, before the analytics step
     * runs. The event description carries the HTTP status only when the server answered, as in
     * "statusCode: 500 " followed by Volley's message.
     */
    private static void handleError(@NonNull final ResultCallback callback, @NonNull final VolleyError e) {
        e.printStackTrace();
        callback.onResultCallback(false, "", null);
        Bundle bundle = new Bundle();
        bundle.putString("api_type", "secureRegister");
        bundle.putString("api_result", "failed");
        bundle.putString("api_url", AccountSetupRequest.url);
        if (e.networkResponse != null) {
            bundle.putString("api_res_description",
                    "statusCode: " + e.networkResponse.statusCode + " " + e.getMessage());
        } else {
            bundle.putString("api_res_description", e.getMessage());
        }
        AnalyticsHelper.sendGAEvent("api_failure", bundle);
        if (e.networkResponse != null) {
            e.printStackTrace();
            Logger.d(TAG, "status code: " + e.networkResponse.statusCode);
        }
    }

    /**
     * A missing status is caught and counts as failure. The match ignores case, so "success" and
     * "Success" both pass.
     */
    private static boolean isSuccess(@NonNull final JSONObject result) {
        try {
            final String status = result.getString("status");
            if (status.equalsIgnoreCase("SUCCESS")) {
                return true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Returns an empty string when the reply has no message key.
     */
    private static String getMessage(@NonNull final JSONObject result) {
        String message = "";
        try {
            message = result.getString("message");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return message;
    }

    /**
     * There are three outcomes. If decryption gives text and every expected key exists, a full map
     * is returned. If decryption gives empty text, the result is null. Otherwise the map holds
     * only the keys read before the first exception; for example it holds just user_id when
     * id_activation is missing.
     */
    @Nullable
    private static HashMap<String, String> parseSetUpData(@NonNull final JSONObject result, int apiType) {
        HashMap<String, String> act_code = new HashMap<>();
        try {
            String cryptoData = result.getString("content");
            String decryptData = TextCipher.decryptText(cryptoData);
            // Parse only when decryption gave some data
            if (!TextUtils.isEmpty(decryptData)) {
                JSONObject data = new JSONObject(decryptData);
                act_code.put("user_id", data.getString("user_id"));
                act_code.put("id_activation", data.getString("id_activation"));
                // Types 1 and 4 expect activation_token; every other apiType expects mobileno and
                // email instead.
                if (apiType == 1 || apiType == 4) {
                    act_code.put("activation_token", data.getString("activation_token"));
                } else {
                    act_code.put("mobileno", data.getString("mobileno"));
                    act_code.put("email", data.getString("email"));
                }
                return act_code;
            } else {
                Logger.d(TAG, "response data is null");
                return null;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return act_code;
    }

    public interface ResultCallback {
        void onResultCallback(boolean success, String message, @Nullable HashMap<String, String> setUpData
        );
    }

    /**
     * Volley method 1 is POST, sent to a fixed URL; the same url field also names the endpoint in
     * the analytics events.
     */
    static final class AccountSetupRequest extends JsonObjectRequest {
        private static final String TAG = "UserSetUpPostRequest";
        private static final String url = AppConstants.ApiUrls.URL_USER_SET_UP;


        AccountSetupRequest(JSONObject requestData,
                            @NonNull Response.Listener<JSONObject> listener,
                            @NonNull Response.ErrorListener errorListener) {
            super(1, url, requestData, listener, errorListener);
            Logger.d(TAG, TAG + " url " + url);
            // Each attempt waits 15 s. With Volley's default of one retry and a multiplier of 2.0,
            // the retry's timeout grows to 15000 + 15000 × 2 = 45000 ms.
            final int timeout = 15000;
            setRetryPolicy(new DefaultRetryPolicy(timeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 2.0F));
        }

    }
}
