/*
 * Verifies a one-time code entered during device setup and, on success, fills the given
 * DeviceSetupInfo with merchant configuration from the server. getOtpAuthResponse encrypts the
 * code, the user id and, for setup types 1 and 4, the activation token. It then posts them to the
 * OTP URL with the activation id as a query parameter. The Volley listener routes to
 * handleResponse, which either updates the setup info from the decrypted content or returns it
 * unchanged. Transport errors go to handleError with an empty message. The DeviceSetupInfo passed
 * in is the same object mutated and handed back in the callback.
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
import com.selrelor.secureid.app.DeviceSetupInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpAuthRequester {

    private static final String TAG = "q";

    public void getOtpAuthResponse(DeviceSetupInfo deviceSetupInfo, String otpAuth,OtpAuthCallback otpAuthCallback) {

        // Copied into finals so the anonymous listeners below can capture them.
        final OtpAuthCallback callback = otpAuthCallback;
        final DeviceSetupInfo setupInfo = deviceSetupInfo;

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject responce) {
                handleResponse(callback,setupInfo,responce);
            }
        };

        ErrorListener errorListener = new ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                handleError(callback,setupInfo,error);
            }
        };

        // Body shape: {"request_data": encrypted {"secure_code", "user_id", optional
        // "activation_token"}}. On a JSONException the body is sent without request_data.
        final JSONObject jsonContentObject = new JSONObject();
        final JSONObject mainJsonObject = new JSONObject();
        try {
            jsonContentObject.put("secure_code",otpAuth);
            jsonContentObject.put("user_id", setupInfo.mMerchantDetailsInfo.getmUserId());
            // the activation token is only sent for setup types 1 and 4
            if (setupInfo.getApiSetupType() == 1 || setupInfo.getApiSetupType() == 4) {
                jsonContentObject.put("activation_token",setupInfo.mMerchantDetailsInfo.getActivationToken());
            }

            mainJsonObject.put("request_data", TextCipher.encryptText(jsonContentObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Builds the URL as URL_OTP_AUTH followed by "?id_activation=" and the stored activation
        // id.
        String url = String.format("%s?id_activation=%1s", AppConstants.ApiUrls.URL_OTP_AUTH,setupInfo.mMerchantDetailsInfo.getIdActivation());
        Request<JSONObject> request = new OtpAuthPostRequest(mainJsonObject, url, listener, errorListener);

        AppController.getInstance().addToRequestQueue(request, OtpAuthPostRequest.class.getSimpleName());
    }

    /**
     * The server's "message" is passed through on both outcomes. On success, updateAppInfo mutates
     * deviceSetupInfo before the callback runs.
     */
    private void handleResponse(OtpAuthCallback callback, DeviceSetupInfo deviceSetupInfo, JSONObject responce) {

        if(isSuccessful(responce))
        {
            callback.onResultCallback(true,getResponseMessage(responce),updateAppInfo(responce,deviceSetupInfo));
        }
        else {
            callback.onResultCallback(false,getResponseMessage(responce),deviceSetupInfo);
        }

    }


    /**
     * The callback fires first, with false and an empty message. The status code is logged only
     * when a network response exists, so a timeout logs nothing.
     */
    private static void handleError(OtpAuthCallback callback, DeviceSetupInfo deviceSetupInfo, VolleyError error) {

        callback.onResultCallback(false,"",deviceSetupInfo);
        if (error != null && error.networkResponse != null) {
            error.printStackTrace();
            Logger.d(TAG, "status code: " + error.networkResponse.statusCode);
        }
    }

    /**
     * Required keys are read in order. The first missing one throws, and the catch keeps fields
     * already set while skipping the rest, including the optional ones. The info can therefore
     * come back partly updated with result true. Optional keys are applied only when present, as
     * strings.
     */
    private static DeviceSetupInfo updateAppInfo(JSONObject dataObject, DeviceSetupInfo info) {
        try {

            String encryptedData = dataObject.getString("content");
            String decryptedString = TextCipher.decryptText(encryptedData);
            JSONObject decrptedJson = new JSONObject(decryptedString);

            String baseUrl = decrptedJson.getString("SERVER_BASE_URL");
            info.mMerchantDetailsInfo.setmMerchantBaseUrl(baseUrl);
            String merchantName = decrptedJson.getString("merchant_name");
            info.mMerchantDetailsInfo.setmMerchantName(merchantName);
            String merchantImageUrl = decrptedJson.getString("merchant_image");
            info.mMerchantDetailsInfo.setmMerchantLogoUrl(merchantImageUrl);
            String merchantTag = decrptedJson.getString("merchant_tag");
            info.mMerchantDetailsInfo.setMerchantTag(merchantTag);
            String portHttp = decrptedJson.getString("SERVER_PORT_HTTP");
            info.mMerchantDetailsInfo.setmMerchantPortHttp(portHttp);
            String appendUrl = decrptedJson.getString("APPEND_URL");
            info.mMerchantDetailsInfo.setmAppendUrl(appendUrl);

            String merchantId = decrptedJson.getString("merchant_id");
            info.mMerchantDetailsInfo.setmMerchantId(merchantId);
            String sslPort = decrptedJson.getString("SSL_PORT");
            info.mMerchantDetailsInfo.setmSSLPort(sslPort);
            String testUrl = decrptedJson.getString("test_url");
            info.mMerchantDetailsInfo.setmMerchantTestUrl(testUrl);


            if(decrptedJson.has("is_device_imei_required"))
            {
                info.setIsIMEIRequired(decrptedJson.getString("is_device_imei_required"));
            }

            if(decrptedJson.has("activation_token"))
            {
                info.mMerchantDetailsInfo.setActivationToken(decrptedJson.getString("activation_token"));
            }

            if(decrptedJson.has("user_type"))
            {
                info.mMerchantDetailsInfo.setUserType(decrptedJson.getString("user_type"));
            }

            if(decrptedJson.has("is_device_location_required"))
            {
                info.setIsDeviceLocationRequired(decrptedJson.getString("is_device_location_required"));
            }


        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return  info;
    }

    /**
     * True only when "status" equals "SUCCESS" ignoring case. A missing key or any exception gives
     * false.
     */
    private static boolean isSuccessful(JSONObject responseData) {

        try {
            String status = responseData.getString("status");

            if (status.equalsIgnoreCase("SUCCESS")) {
                Logger.d(TAG, "isRequestSuccessful - true");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "isRequestSuccessful - false");
        return false;
    }

    /**
     * Returns "" when "message" is missing.
     */
    private static String getResponseMessage(JSONObject mainJsonObject) {

        String responseMessage = "";
        try {
            Logger.d(TAG,"getResponseMessage : " + mainJsonObject.getString("message"));
            responseMessage = mainJsonObject.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseMessage;
    }

    static final class OtpAuthPostRequest extends JsonObjectRequest {

        OtpAuthPostRequest(JSONObject jsonObject, String url,
                           Response.Listener<JSONObject> paramListener, ErrorListener paramErrorListener) {
            super(Method.POST, url, jsonObject, paramListener, paramErrorListener);
            Logger.d(OtpAuthPostRequest.class.getSimpleName(), "OtpAuthPostRequest url " + url);
            // 15000 ms first timeout and one retry. The retry's timeout grows to 15000 + 15000×2 =
            // 45000 ms.
            RetryPolicy policy = new DefaultRetryPolicy(15000, 1, 2.0f);
            setRetryPolicy(policy);
        }

    }

    public interface OtpAuthCallback {
        /**
         * deviceSetupInfo is the instance passed to getOtpAuthResponse, updated only when result
         * is true.
         */
        public abstract void onResultCallback(boolean result, String msg, DeviceSetupInfo deviceSetupInfo);
    }
}
