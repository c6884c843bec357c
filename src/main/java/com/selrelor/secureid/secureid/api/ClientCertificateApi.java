/*
 * Uploads a certificate signing request as a multipart POST and stores the client certificate and
 * CA chain the server returns. postCSR assembles the form fields and CSR file and builds listeners
 * that log failures to analytics and report through CertificateCallback. It then queues the
 * request on the controller's multi-domain queue. On success, handleClientCertResponse unwraps an
 * optional encrypted layer and saves the certificate into CertificateManager's static fields and
 * to storage. This class does not extend BaseApiRequest, so no envelope encryption, identity
 * headers or key refresh apply.
 */
package com.selrelor.secureid.secureid.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.AnalyticsHelper;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AppController;
import com.selrelor.security.CertificateManager;
import com.selrelor.volley.json.MultipartJsonObjectRequest;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientCertificateApi {

    private final static String TAG = "g";

    /**
     * A missing status key or a null response is caught and gives false. The comparison ignores
     * case.
     */
    private static boolean isSuccessStatus(JSONObject response) {

        try {
            return response.getString("status").equalsIgnoreCase("SUCCESS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * callback may be null; every path checks it before use.
     */
    public void postCSR(String url, File csrFile, final Context context, String mobileNo, String member_id, String secure_code, String invite_otp, final String chainCertName, final String filename, String activationToken, String idActivation, String merchantId, final CertificateCallback callback) {
        HashMap<String, Object> reqData = new HashMap<>();
        reqData.put("certType", "client");
        reqData.put("chainCertFormat", "");
        // Null optional fields are sent as empty strings; activationToken is put as given.
        reqData.put("mobileNumber", mobileNo == null ? "" : mobileNo);
        reqData.put("userId", member_id == null ? "" : member_id);
        reqData.put("inviteCode", invite_otp == null ? "" : invite_otp);
        reqData.put("secureCode", secure_code == null ? "" : secure_code);
        reqData.put("activationToken", activationToken);

        Logger.d(TAG, "postCsr - reqData - idActivation isEmpty - " + TextUtils.isEmpty(idActivation));

        reqData.put("clientCsr", csrFile);
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                // Each failure is logged as an api_failure event with the endpoint path, the
                // status code when present, the merchant and the user, then reported as false with
                // an empty description.
                Bundle apiFailureBundle = new Bundle();
                apiFailureBundle.putString("api_type", "get_client_cert");
                apiFailureBundle.putString("api_result", "failed");
                apiFailureBundle.putString("api_url", "members/clientCertificate");
                if (error.networkResponse != null) {
                    apiFailureBundle.putString("api_res_description", "statusCode: " + error.networkResponse.statusCode + " " + error.getMessage());
                } else {
                    apiFailureBundle.putString("api_res_description", error.getMessage());
                }
                apiFailureBundle.putString("merchant_id", merchantId);
                apiFailureBundle.putString("user_id", member_id);
                AnalyticsHelper.sendGAEvent("api_failure", apiFailureBundle);
                Logger.d(TAG, "postCSR - onErrorResponse - " + error.getLocalizedMessage());
                if (callback != null) {
                    callback.onResultCallback(false, "");
                }

            }
        };

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success needs both a SUCCESS status and a content object.
                // handleClientCertResponse throws on missing certificateData but only logs missing
                // caChainData, so the callback can still report true without a CA chain.
                if (isSuccessStatus(response) && response.has("content")) {
                    try {
                        handleClientCertResponse(response.getJSONObject("content"), context, chainCertName, filename);
                        if (callback != null) {
                            callback.onResultCallback(true, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onResultCallback(false, "");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(false, "");
                    }
                }
            }
        };
        // id_activation is added as a query parameter only when non-empty; for example, "9" gives
        // members/clientCertificate?id_activation=9.
        MultipartJsonObjectRequest multipartJsonObjectRequest = new MultipartJsonObjectRequest(url + "members/clientCertificate" + (TextUtils.isEmpty(idActivation) ? "" : "?id_activation=" + idActivation), errorListener, successListener, reqData);
        String certNameToUse = "";
        // The certificate name from the base URL is used only when an invite code is present;
        // otherwise an empty name is passed.
        if (!TextUtils.isEmpty(invite_otp)) {
            certNameToUse = AppController.getInstance().getCertNameFromBaseUrl(url);
        }
        AppController.getInstance().addToRequestQueueForMultiDomain(multipartJsonObjectRequest, TAG, certNameToUse, merchantId);

    }

    /**
     * Each encryptedData layer causes one recursive call: the decrypted JSON is handled in place
     * of this object, and the method returns. If the decrypted text fails to parse, processing
     * continues with the outer object.
     */
    private void handleClientCertResponse(JSONObject response, Context context, String chainCertName, String filename) {

        if (response != null) {
            if (response.has("encryptedData")) {
                try {
                    String encryptedData = response.getString("encryptedData");
                    String decryptedData = TextCipher.decryptText(encryptedData);
                    JSONObject jsonObject = new JSONObject(decryptedData);
                    handleClientCertResponse(jsonObject, context, chainCertName, filename);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (response.has("certificateData")) {
                try {
                    // Kept in CertificateManager's static field and also written to
                    // client_certificate.pem.
                    byte[] clientCertBytes = response.get("certificateData").toString().getBytes();
                    CertificateManager.clientCertBytes = clientCertBytes;
                    CertificateManager.writeToFile(clientCertBytes, context, "client_certificate.pem", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.e(TAG, "response doesnt contain certificateData");
                // Thrown so that the success listener's catch reports failure to the callback.
                throw new IllegalStateException("response doesnt contain certificateData");
            }

            if (response.has("caChainData")) {
                try {
                    byte[] caChainBytes = response.get("caChainData").toString().getBytes();
                    CertificateManager.caChainBytes = caChainBytes;
                    // Failures while saving the chain are only printed and do not change the
                    // reported result.
                    CertificateManager.getInstance().saveCAChainCertificate(caChainBytes, String.valueOf(filename), "", context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.e(TAG, "response doesnt contain caChainData");
            }
        } else {
            Logger.e(TAG, " handletClientCertResponse - NULL response");
        }
    }

    public interface CertificateCallback {
        void onResultCallback(boolean success, String desc);
    }

}
