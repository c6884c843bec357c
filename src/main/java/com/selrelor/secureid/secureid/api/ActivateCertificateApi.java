/*
 * Asks the server to activate a certificate for a user and returns the activation token, the
 * activation id and the content object as a string map. makeRequest stores the callback and posts
 * id_user and verification_type through the base class. onApiResponse then extracts the fields
 * from the decrypted reply. When a ClientCredentials is supplied, the second overload stores it as
 * keyStore before delegating. That sends the call on a client-authenticated queue in the base
 * class and also turns encryption off. Both failure paths report false, empty strings and a null
 * map.
 */
package com.selrelor.secureid.secureid.api;

import com.android.volley.VolleyError;

import com.selrelor.security.ClientCredentials;
import com.selrelor.sync.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateCertificateApi extends BaseApiRequest {

    private ActivationCallback callback;

    @Override
    protected final void onCustomErrorListener(VolleyError error) {
        callback.onResultCallBack(false, "", "", null);
    }

    @Override
    protected final void onRefreshEncryptionKeyError(String serverKey) {
        callback.onResultCallBack(false, "", "", null);
    }

    @Override
    protected final void onApiResponse(JSONObject decryptedResponse) {
        // Each extractor catches its own JSON error, so a failed or partial response still yields
        // empty strings rather than an exception.
        String activationToken = getActivationToken(decryptedResponse);
        String activationId = getIdActivation(decryptedResponse);
        callback.onResultCallBack(isRequestSuccessful(decryptedResponse), activationToken, activationId, getContentMap(decryptedResponse));
    }

    private static String getActivationToken(JSONObject decryptedResponse) {
        String tokenString = "";
        try {
            JSONObject contentJsonObject = decryptedResponse.getJSONObject("content");
            tokenString = contentJsonObject.getString("activation_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tokenString;
    }

    private static String getIdActivation(JSONObject decryptedResponse) {
        String idActivationString = "";
        try {
            JSONObject contentJsonObject = decryptedResponse.getJSONObject("content");
            idActivationString = contentJsonObject.getString("id_activation");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return idActivationString;
    }

    /**
     * The map starts empty, so a missing content object returns an empty map rather than null.
     * Otherwise the serialised content is handed to JsonUtils.
     */
    private static HashMap<String, String> getContentMap(JSONObject decryptedResponse) {
        HashMap<String, String> contentHashMap = new HashMap<>();
        try {
            JSONObject contentJsonObject = decryptedResponse.getJSONObject("content");
            String contentJson = contentJsonObject.toString();
            contentHashMap = JsonUtils.JSONStringToHashMapWithValueAsString(contentJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentHashMap;
    }

    public void makeRequest(String mobileNo, String url, String merchantID, String verificationType, ActivationCallback callback) {
        this.callback = callback;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id_user", mobileNo);
            jsonObject.put("verification_type", verificationType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(jsonObject, url + "members/activate/certificate", merchantID);
    }

    @Override
    protected final boolean usesEncryption() {
        // With a client keystore set, the payload is not encrypted and sendRequest skips the
        // server-key expiry check. Without one, the base rule applies.
        return keyStore == null && super.usesEncryption();
    }

    public void makeRequest(String mobileNo, String url, ClientCredentials keyStore, String verificationType, ActivationCallback callback) {
        // An empty merchant id is passed. If no AccountInfo is found for it, the request is still
        // sent, because encryption and signing are both off here, but it carries no id or
        // signature headers.
        this.keyStore = keyStore;
        makeRequest(mobileNo, url, "", verificationType, callback);
    }

    public interface ActivationCallback {
        void onResultCallBack(boolean success, String activationToken, String idActivation, HashMap<String, String> contentMap);
    }
}
