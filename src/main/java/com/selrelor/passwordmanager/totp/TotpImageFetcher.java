/*
 * Looks up a logo URL for an authenticator issuer from a remote server using Volley. The issuer
 * name is wrapped in JSON, encrypted with TextCipher and posted as request_data. The reply must
 * carry status SUCCESS and an encrypted content field that decrypts to JSON with an
 * authenticator_app array; the logo_url of that array's first entry goes to the ImageCallback.
 * Whichever Volley listener fires calls the callback once, with false on a network error or a
 * non-success status.
 */
package com.selrelor.passwordmanager.totp;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.sync.util.TextCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotpImageFetcher {

    private static final String TAG = "b";

    public interface ImageCallback {
        void onResultCallback(boolean isSuccessFull, String totpImageUrl);
    }

    public void fetchTotpImage(String appName, ImageCallback imageCallback){
        // A SUCCESS status with empty or undecryptable content still reports true with a null URL,
        // so OtpAccountSaver uses the URL rather than the flag.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {
                Logger.d(TAG, "responce : " + response.toString());
                boolean isSuccessFull = isSuccessResponse(response);

                if (isSuccessFull){
                    JSONObject content = decryptResponseData(response);

                    if (content != null){
                        Logger.d(TAG, "content is not null");
                        String totpImageUrl = extractLogoUrl(content);
                        imageCallback.onResultCallback(true, totpImageUrl);
                    } else {
                        imageCallback.onResultCallback(true, null);
                    }
                } else {
                    imageCallback.onResultCallback(false, null);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                // The callback fires before the null checks, so an error without a network
                // response, such as a timeout, still reports failure; the status code is only
                // logged.
                imageCallback.onResultCallback(false, null);
                if (volleyError == null || volleyError.networkResponse == null) {
                    return;
                }
                volleyError.printStackTrace();
                int statusCode = volleyError.networkResponse.statusCode;
                Logger.d(TAG, "status code: " + statusCode);

            }
        };
        TotpImageRequest jsonObjReq;
        JSONObject postParams = new JSONObject();
        JSONObject requestData = new JSONObject();
        try {
            // The body {"totpIssuerName": name} is encrypted as one string, so the posted JSON
            // holds only TextCipher output under request_data.
            requestData.put("totpIssuerName", appName);
            Logger.d(TAG, "request_body: " +requestData.toString());
            postParams.put("request_data", TextCipher.encryptText(requestData.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObjReq = new TotpImageRequest(postParams, successListener, errorListener);
        PasswordManagerCore.getInstance().getConfig().getAppControllerApi().addToRequestQueue(jsonObjReq, "TOTPImagePostRequest");
    }

    static final class TotpImageRequest extends JsonObjectRequest {

        TotpImageRequest(JSONObject requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // The base address comes from a system property with a built-in default, and the fixed
            // path is appended to it.
            super(Method.POST, System.getProperty("secureid.server", "https://images.example") + "/server-1.1/apps/authenticator", requestBody, listener, errorListener);
            Logger.d("TOTPImagePostRequest", "TOTPImagePostRequest url https://images.example/server-1.1/apps/authenticator");
            // Uses a 15000 ms timeout, one retry and a backoff of 2.0, so the retry's timeout
            // grows to 15000 + 15000 * 2 = 45000 ms.
            setRetryPolicy(new DefaultRetryPolicy(15000, 1, 2.0f));
        }
    }

    /**
     * A missing status field lands in the catch and counts as failure, and the comparison ignores
     * case.
     */
    private static boolean isSuccessResponse(JSONObject jsonObject){
        try {
            return jsonObject.getString("status").equalsIgnoreCase("SUCCESS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns null for a missing content field, an empty decrypt result, or text that is not a
     * JSON object; the success listener turns null into a null URL.
     */
    private static JSONObject decryptResponseData(JSONObject responseJson){
        JSONObject content;
        try {
            Logger.d(TAG, "getResponsedata - " + responseJson.toString());
            String decryptedString = TextCipher.decryptText(responseJson.getString("content"));
            Logger.d(TAG, "decryptedString - " + decryptedString);

            if (TextUtils.isEmpty(decryptedString)){
                Logger.d(TAG, "response data is null");
                return null;
            }

            content = new JSONObject(decryptedString);
            Logger.d(TAG, "content: " + content.toString());
            return content;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the first array element is read. A missing or empty array, or a missing logo_url,
     * yields "", which OtpAccountSaver treats as no image.
     */
    private static String extractLogoUrl(JSONObject content){
        String logo_url = "";
        try {
            JSONArray authenticator_app = content.getJSONArray("authenticator_app");
            JSONObject firstApp = (JSONObject) authenticator_app.get(0);
            logo_url = firstApp.getString("logo_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return logo_url;
    }
}
