/*
 * Shared flow for signing a user in with a provider token. Subclasses supply the request body and
 * URL, and this class posts them, checks the status and turns the encrypted reply into merchant
 * setup details. loginUser calls getRequestJSONFromToken and getUrl, queues a POST, and on success
 * passes a DeviceSetupInfo from getMerchantDetailsObject. On failure or a transport error the
 * callback gets false and null. getMerchantDetails exposes the same decrypted content as a flat
 * string map. The subclass's body is sent as returned, with no encryption added here.
 */
package com.selrelor.secureid.secureid.api;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrelor.logging.Logger;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.sync.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocialLoginBase {

    static final String TAG = "u";

    /**
     * Both abstract hooks run synchronously, once per login, before the request is queued.
     */
    public void loginUser(String token, LoginCallback loginCallback) {

        final JSONObject jsonObject = getRequestJSONFromToken(token);
        String url = getUrl();

        final LoginCallback callback = loginCallback;

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject responce) {
                // Even with true, the info may be null when the decrypted content is empty, or
                // only partly filled when a required key is missing.
                if (isRequestSuccessful(responce))
                    callback.onResultCallback(true, getMerchantDetailsObject(responce));
                else
                    callback.onResultCallback(false, null);

            }
        };

        ErrorListener errorListener = new ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                callback.onResultCallback(false, null);
                if (error != null && error.networkResponse != null) {
                    error.printStackTrace();
                    Logger.d(TAG, "status code: " + error.networkResponse.statusCode);
                }
            }
        };

        Request<JSONObject> request = new SocialLoginPostRequest(jsonObject, url, listener, errorListener);
        AppController.getInstance().addToRequestQueue(request, SocialLoginPostRequest.class.getSimpleName());
    }

    public abstract JSONObject getRequestJSONFromToken(String token);

    public abstract String getUrl();

    /**
     * Delegates to BaseApiRequest's static status check; subclasses may override it.
     */
    public boolean isRequestSuccessful(JSONObject responseData) {

        return BaseApiRequest.isRequestSuccessful(responseData);
    }


    /**
     * Returns null when the decrypted text is empty. It returns an empty map when "content" is
     * missing or the text is not JSON, because the initial map survives the catch. Otherwise it
     * returns the top-level keys with string values.
     */
    public HashMap<String, String> getMerchantDetails(JSONObject responseData) {
        HashMap<String, String> resultArray = new HashMap<>();
        try {
            Logger.d(TAG, "getResponsedata - " + responseData.toString());
            String decryptedString = TextCipher.decryptText(responseData.getString("content"));
            // the decrypted content holds the activation token, so only its size is logged
            Logger.d(TAG, "decryptedString - length: " + (decryptedString != null ? decryptedString.length() : 0));

            if (TextUtils.isEmpty(decryptedString)) {
                Logger.d(TAG, "response data is null");
                return null;
            }
            JSONObject responseJson = new JSONObject(decryptedString);
            resultArray = JsonUtils.JSONStringToHashMapWithValueAsString(responseJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    /**
     * Three outcomes: null for empty decrypted text, a blank DeviceSetupInfo when "content" is
     * missing or not JSON, otherwise the parsed details.
     */
    public DeviceSetupInfo getMerchantDetailsObject(JSONObject responseData) {
        DeviceSetupInfo deviceSetupInfo = new DeviceSetupInfo();
        try {
            String decryptedString = TextCipher.decryptText(responseData.getString("content"));
            // the decrypted content holds the activation token, so only its size is logged
            Logger.d(TAG, "decryptedString - length: " + (decryptedString != null ? decryptedString.length() : 0));

            if (TextUtils.isEmpty(decryptedString)) {
                Logger.d(TAG, "response data is null");
                return null;
            }
            JSONObject responseJson = new JSONObject(decryptedString);
            deviceSetupInfo = parseMerchantDetails(responseJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceSetupInfo;
    }

    /**
     * Required keys are read in order, and the first missing one ends parsing while earlier fields
     * are kept. The optional keys below are examined only when every required key is present.
     */
    private static DeviceSetupInfo parseMerchantDetails(JSONObject responseData) {

        DeviceSetupInfo deviceSetupInfo = new DeviceSetupInfo();
        try {

            deviceSetupInfo.mMerchantDetailsInfo.setmMerchantBaseUrl(responseData.getString("SERVER_BASE_URL"));
            deviceSetupInfo.mMerchantDetailsInfo.setmMerchantName(responseData.getString("merchant_name"));
            deviceSetupInfo.mMerchantDetailsInfo.setmMerchantLogoUrl(responseData.getString("merchant_image"));
            deviceSetupInfo.mMerchantDetailsInfo.setMerchantTag(responseData.getString("merchant_tag"));
            deviceSetupInfo.mMerchantDetailsInfo.setmMerchantPortHttp(responseData.getString("SERVER_PORT_HTTP"));
            deviceSetupInfo.mMerchantDetailsInfo.setmAppendUrl(responseData.getString("APPEND_URL"));

            deviceSetupInfo.mMerchantDetailsInfo.setmMerchantId(responseData.getString("merchant_id"));
            deviceSetupInfo.mMerchantDetailsInfo.setmSSLPort(responseData.getString("SSL_PORT"));
            deviceSetupInfo.mMerchantDetailsInfo.setmMerchantTestUrl(responseData.getString("test_url"));

            if (responseData.has("is_device_imei_required")) {
                deviceSetupInfo.setIsIMEIRequired(responseData.getString("is_device_imei_required"));
            }

            if (responseData.has("activation_token")) {
                deviceSetupInfo.mMerchantDetailsInfo.setActivationToken(responseData.getString("activation_token"));
            }
            if (responseData.has("id_activation")) {
                deviceSetupInfo.mMerchantDetailsInfo.setIdActivation(responseData.getString("id_activation"));
            }
            if (responseData.has("id_user")) {
                deviceSetupInfo.mMerchantDetailsInfo.setmUserId(responseData.getString("id_user"));
            }

            if (responseData.has("is_device_location_required")) {
                deviceSetupInfo.setIsDeviceLocationRequired(responseData.getString("is_device_location_required"));
            }
            // Both "usr_type" and "user_type" are accepted. When both exist, "user_type" wins
            // because it is applied last.
            if (responseData.has("usr_type")) {
                deviceSetupInfo.mMerchantDetailsInfo.setUserType(responseData.getString("usr_type"));
            }
            if (responseData.has("user_type")) {
                deviceSetupInfo.mMerchantDetailsInfo.setUserType(responseData.getString("user_type"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceSetupInfo;
    }

    public static final class SocialLoginPostRequest extends JsonObjectRequest {

        SocialLoginPostRequest(JSONObject jsonObject, String url,
                               Response.Listener<JSONObject> paramListener, ErrorListener paramErrorListener) {
            super(Method.POST, url, jsonObject, paramListener, paramErrorListener);
            Logger.d(SocialLoginPostRequest.class.getSimpleName(), "GoogleRegisterPostRequest url " + url);

            Logger.d(SocialLoginPostRequest.class.getSimpleName(), "encrypted data: " + ((jsonObject != null) ? jsonObject.toString() : "null"));

            // 15000 ms first timeout and one retry. The retry's timeout grows to 15000 + 15000×2 =
            // 45000 ms.
            RetryPolicy policy = new DefaultRetryPolicy(15000, 1, 2.0f);
            setRetryPolicy(policy);
        }
    }

    public interface LoginCallback {
        /**
         * info is null whenever result is false.
         */
        public abstract void onResultCallback(boolean result, DeviceSetupInfo info);
    }


}
