/*
 * Verifies an invite code by posting the encrypted mobile number and code to a path under a
 * caller-supplied base URL, through the multi-domain request queue with the caller's SSL port. On
 * a SUCCESS status the encrypted "content" is decrypted and read twice. One read builds a string
 * map of merchant and server settings. The other writes the same values into the merchant details
 * of the caller's DeviceSetupInfo. Both results go to VerifyInviteListener together. Any other
 * status, or a transport error, reports false with null for both.
 */
package com.selrelor.secureid.secureid.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrelor.logging.Logger;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.DeviceSetupInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodeApi {
    private static final String TAG = "x";

    /**
     * On success, merchantData and mdeviceSetupInfo are filled from the same decrypted content. On
     * a failed status or an error both are null.
     */
    public interface VerifyInviteListener {
        void onVerifyInviteResult(boolean success, String message,
                                  @Nullable HashMap<String, String> merchantData, @Nullable DeviceSetupInfo mdeviceSetupInfo);
    }

    public void verifyInviteCode(DeviceSetupInfo deviceSetupInfo, String inviteCode, String mobileNum,
                                 String token,@NonNull String baseUrl,String sslPort,
                                 @NonNull final VerifyInviteListener listener) {
        // create request
        Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // parseMerchantData and updateMerchantDetails each decrypt the content on their
                // own, so a successful reply is decrypted twice.
                if (isSuccess(result)) {
                    listener.onVerifyInviteResult(true, getMessage(result)
                            , parseMerchantData(result), updateMerchantDetails(result,deviceSetupInfo));
                } else {
                    // A failed status still passes on the server's message, but no data.
                    listener.onVerifyInviteResult(false, getMessage(result)
                            ,null, null);
                }
            }
        };

        Response.ErrorListener e = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors always report false with an empty message. The status code is logged only
                // when the server actually sent a response.
                listener.onVerifyInviteResult(false, "", null, null);
                if (error != null && error.networkResponse != null) {
                    error.printStackTrace();
                    Logger.d(TAG, "status code: " + error.networkResponse.statusCode);
                }
            }
        };
        JSONObject jsonObjectContent = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the mobile number and code are sent, encrypted together under "request_data".
            jsonObjectContent.put("mobileno", mobileNum);
            jsonObjectContent.put("code", inviteCode);
            jsonObject.put("request_data", TextCipher.encryptText(jsonObjectContent.toString()));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String url = baseUrl + "members/invitationCode/verify";
        VerifyInviteCodeRequest request = new VerifyInviteCodeRequest(
                jsonObject, url, l, e);
        // The host varies with baseUrl, so the request goes through the multi-domain queue method
        // along with the caller's sslPort.
        AppController.getInstance().addToRequestQueueForMultiDomain(request, TAG,sslPort,"");
    }

    /**
     * Same rule as the setup API: a missing status means failure, and the comparison ignores case.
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
     * The four merchant keys are required. A missing one throws, the exception is caught, and the
     * map keeps only what was put before it. Server settings are copied only when present, and
     * user_id is stored under the key "id_user". The boolean applicability flag is stored as the
     * string "true" or "false".
     */
    private static HashMap<String, String> parseMerchantData(@NonNull final JSONObject result) {
        HashMap<String, String> act_code = new HashMap<>();
        try {
            JSONObject data = null;
            String cryptoData = result.getString("content");
            String decryptData = TextCipher.decryptText(cryptoData);
            data = new JSONObject(decryptData);
            Logger.d(TAG, "RESPONSE keys: " + data.names());
            act_code.put("merchant_name", data.getString("merchant_name"));
            act_code.put("merchant_image", data.getString("merchant_image"));
            act_code.put("merchant_id", data.getString("merchant_id"));
            act_code.put("is_act_code_applicable",
                    String.valueOf(data.getBoolean("is_act_code_applicable")));
            if (data.has("user_id"))
                act_code.put("id_user", data.getString("user_id"));
            if (data.has("id_activation"))
                act_code.put("id_activation", data.getString("id_activation"));
            if (data.has("activation_token"))
                act_code.put("activation_token", data.getString("activation_token"));
            if (data.has("SERVER_BASE_URL"))
                act_code.put("SERVER_BASE_URL", data.getString("SERVER_BASE_URL"));
            if (data.has("SSL_PORT"))
                act_code.put("SSL_PORT", data.getString("SSL_PORT"));
            if (data.has("APPEND_URL"))
                act_code.put("APPEND_URL", data.getString("APPEND_URL"));

            if (data.has("SERVER_PORT_HTTP"))
                act_code.put("SERVER_PORT_HTTP", data.getString("SERVER_PORT_HTTP"));
            Logger.d(TAG, "merchant data in presenter: " + act_code.keySet());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Logger.d(TAG, "merchant data from AH account responce: " + act_code.keySet().toString());

        return act_code;
    }

    /**
     * Writes into the caller's own DeviceSetupInfo and returns that same instance. If an exception
     * occurs, the fields set before it stay set. Optional keys that are absent from the reply
     * leave the matching earlier values untouched.
     */
    private static DeviceSetupInfo updateMerchantDetails(@NonNull final JSONObject result, DeviceSetupInfo deviceSetupInfo) {
        try {
            JSONObject data = null;
            String cryptoData = result.getString("content");
            String decryptData = TextCipher.decryptText(cryptoData);
            data = new JSONObject(decryptData);
            Logger.d(TAG, "RESPONSE keys: " + data.names());
            deviceSetupInfo.mMerchantDetailsInfo.setmMerchantName(data.getString("merchant_name"));
            deviceSetupInfo.mMerchantDetailsInfo.setmMerchantLogoUrl(data.getString("merchant_image"));
            deviceSetupInfo.mMerchantDetailsInfo.setmMerchantId(data.getString("merchant_id"));
            deviceSetupInfo.mMerchantDetailsInfo.setmMerchantLogoUrl(data.getString("merchant_image"));
            if (data.has("id_activation"))
                deviceSetupInfo.mMerchantDetailsInfo.setIdActivation(data.getString("id_activation"));
            if (data.has("activation_token"))
                deviceSetupInfo.mMerchantDetailsInfo.setActivationToken(data.getString("activation_token"));
            if (data.has("SERVER_BASE_URL"))
                deviceSetupInfo.mMerchantDetailsInfo.setmMerchantBaseUrl(data.getString("SERVER_BASE_URL"));
            if (data.has("SSL_PORT"))
                deviceSetupInfo.mMerchantDetailsInfo.setmSSLPort(data.getString("SSL_PORT"));
            if (data.has("APPEND_URL"))
                deviceSetupInfo.mMerchantDetailsInfo.setmAppendUrl(data.getString("APPEND_URL"));
            if (data.has("SERVER_PORT_HTTP"))
                deviceSetupInfo.mMerchantDetailsInfo.setmMerchantPortHttp(data.getString("SERVER_PORT_HTTP"));
            if (data.has("user_id"))
                deviceSetupInfo.mMerchantDetailsInfo.setmUserId(data.getString("user_id"));

            Logger.d(TAG, "accountSetupDetails data in presenter: " + deviceSetupInfo.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Logger.d(TAG, "accountSetupDetails data in presenter: " + deviceSetupInfo.toString());

        return deviceSetupInfo;
    }

    static final class VerifyInviteCodeRequest extends JsonObjectRequest {
        private static final String TAG = "VerifyInviteCodeApiRequest";


        VerifyInviteCodeRequest(JSONObject requestData, String url,
                                @NonNull Response.Listener<JSONObject> listener,
                                @NonNull Response.ErrorListener errorListener) {
            // Method 1 is Volley's POST. The URL is built for each call, unlike the setup
            // request's fixed one.
            super(1, url, requestData, listener, errorListener);
            Logger.d(TAG, "Verify invite code api" + " url " + url);
            // Same retry policy as account setup: 15 s per attempt, Volley's default retry count,
            // and a backoff multiplier of 2.0.
            final int timeout = 15000;
            setRetryPolicy(new DefaultRetryPolicy(timeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 2.0F));
        }

    }
}
