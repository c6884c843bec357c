/*
 * Shared request pipeline for the API classes. It wraps a JSON payload in a request_data envelope
 * encrypted with the merchant's shared secret key, adds identity and optional signature headers,
 * sends it with Volley and decrypts the reply before handing it to the subclass. sendRequest is
 * the entry point: it stores the payload, refreshes an expired server public key first, and
 * otherwise goes through executeRequest to makeRequestInternal. The error listener retries SSL
 * peer failures and refreshes keys after key errors, and a successful refresh replays the stored
 * payload. The payload, key and retry counter are instance fields, so overlapping calls on one
 * instance overwrite each other.
 */
package com.selrelor.secureid.secureid.api;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrelor.andorid.util.AnalyticsHelper;
import com.selrelor.logging.Logger;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.security.ClientCredentials;
import com.selrelor.volley.ssl.SslRequestQueues;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApiRequest {

    private final static String TAG = "b";
    /**
     * When non-null, requests go through a dedicated queue built from these client credentials
     * instead of the controller's shared queue.
     */
    protected ClientCredentials keyStore = null;
    /**
     * Set on each send and read later by the success listener, so the reply is decrypted with the
     * same key that encrypted the request.
     */
    private String sharedSecretKey = "";
    /**
     * Counts key-refresh retries triggered by server key errors on this instance. handleError
     * refreshes the key only while this count is zero.
     */
    private int retryCount = 0;
    /**
     * Last payload passed to sendRequest; onServerPublicKeyReceived replays it after a successful
     * key refresh.
     */
    private JSONObject pendingRequest = null;

    /**
     * The status comparison ignores case, so "success" also counts. A missing status gives the
     * empty string and therefore false.
     */
    public static boolean isRequestSuccessful(JSONObject responseObject) {
        try {
            return "SUCCESS".equalsIgnoreCase(getResponseStatus(responseObject));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * When an HTTP response exists, builds "statusCode errorClass body", for example "401 class
     * com.android.volley.AuthFailureError {...}". Without a response it falls back to "errorClass
     * message".
     */
    public static String getResponseStatus(VolleyError error) {
        StringBuilder errorStringBuilder = new StringBuilder();
        try {
            if (error.networkResponse != null) {
                errorStringBuilder.append(error.networkResponse.statusCode);
                errorStringBuilder.append(" ");
                errorStringBuilder.append(error.getClass());
                errorStringBuilder.append(" ");

                String s = "";
                if (error.networkResponse.data != null) {
                    s = new String(error.networkResponse.data) + "";
                    errorStringBuilder.append(s);
                }
            }
        } catch (Exception e) {
            // If anything was appended before the failure, that partial text is returned
            // unchanged.
            if (!TextUtils.isEmpty(errorStringBuilder))
                return errorStringBuilder.toString();

            errorStringBuilder.append(error.getClass());
            errorStringBuilder.append(" ");
            errorStringBuilder.append(error.getMessage());
        }
        if (!TextUtils.isEmpty(errorStringBuilder))
            return errorStringBuilder.toString();

        errorStringBuilder.append(error.getClass()).append(" ").append(error.getMessage());
        return errorStringBuilder.toString();
    }

    /**
     * A missing status or a null body yields the empty string rather than throwing.
     */
    public static String getResponseStatus(JSONObject responseBody) {
        try {
            return responseBody.getString("status");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    protected final void sendRequest(JSONObject payload, String url, String merchantId) {
        // Stored before any network work, so the asynchronous key refresh can replay it later.
        pendingRequest = payload;
        Logger.d(TAG, "makeRequestInternal");
        new JSONObject();
        // an expired server key is refreshed first, the request is sent afterwards
        if (usesEncryption() && AppController.getInstance().isServerPublicKeyExpired(merchantId)) {
            refreshServerPublicKey(merchantId, url);
            return;
        }
        executeRequest(payload, url, merchantId);
    }

    /**
     * Each execution creates a fresh CommonErrorListener, so its SSL retry count starts at zero.
     * retryRequest resends the same payload with that same listener so the count carries over.
     */
    private void executeRequest(JSONObject payload, String url, String merchantId) {
        final String ERROR_INVALID_CLIENT_KEY = "ERROR_INVALID_CLIENT_KEY";
        final String ERROR_SERVER_KEY_EXPIRED = "ERROR_SERVER_KEY_EXPIRED";
        final String ERROR_ENCRYPTION = "ERROR_ENCRYPTION";
        makeRequestInternal(payload, url, merchantId, new CommonErrorListener(merchantId, url) {

            @Override
            final void retryRequest() {
                makeRequestInternal(payload, url, merchantId, this);
            }

            @Override
            final void handleError(VolleyError error) {
                String dataString = "";
                // The body is read only when a network response exists. Without one, dataString
                // stays empty and the error takes the analytics branch below.
                if (null != error && null != error.networkResponse) {
                    error.printStackTrace();
                    if (null != error.networkResponse.data) {
                        String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        dataString = body;
                        Logger.d(TAG, "error body : " + body);
                    }
                }
                // Only encrypted calls parse the error body as JSON. If the body has no "message"
                // key, or fails to parse, the error goes to onCustomErrorListener.
                if (usesEncryption() && !TextUtils.isEmpty(dataString)) {

                    try {
                        JSONObject responseObject = new JSONObject(dataString);
                        if (responseObject.has("message")) {
                            final String message = responseObject.getString("message");
                            // Only these three messages count as key problems. Any other message
                            // is sent to analytics and reported as a plain error.
                            if (TextUtils.equals(message, ERROR_INVALID_CLIENT_KEY) ||
                                    TextUtils.equals(message, ERROR_SERVER_KEY_EXPIRED) || TextUtils.equals(message, ERROR_ENCRYPTION)) {
                                Logger.e(TAG, "encryption error from server retry count: " + BaseApiRequest.this.retryCount);

                                // key errors are retried once after refreshing the server key
                                if (BaseApiRequest.this.retryCount > 0) {
                                    // A key error after a refresh was already tried records an
                                    // api_failure analytics event and reports the error, instead
                                    // of refreshing again.
                                    Bundle apiFailureBundle = new Bundle();
                                    apiFailureBundle.putString("api_type", "ClientAuth");
                                    apiFailureBundle.putString("api_result", "failed");
                                    apiFailureBundle.putString("", merchantId);
                                    apiFailureBundle.putString("api_url", url);
                                    if (error != null) {
                                        if (error.networkResponse != null) {
                                            apiFailureBundle.putString("api_res_description", "statusCode: " + error.networkResponse.statusCode + " " + error.getMessage());
                                        } else {
                                            apiFailureBundle.putString("api_res_description", error.getMessage());
                                        }
                                    }
                                    apiFailureBundle.putString("merchant_id", merchantId);
                                    apiFailureBundle.putString("user_id", MerchantPrefs.getUserIdForOrg(merchantId));
                                    AnalyticsHelper.sendGAEvent("api_failure", apiFailureBundle);
                                    onCustomErrorListener(error);

                                } else {
                                    // Incremented before the refresh, so if the replayed request
                                    // hits a key error again it takes the reporting branch.
                                    BaseApiRequest.this.retryCount++;
                                    refreshServerPublicKey(merchantId, url);

                                }

                            } else {
                                Bundle apiFailureBundle = new Bundle();
                                apiFailureBundle.putString("api_type", "ClientAuth");
                                apiFailureBundle.putString("api_result", "failed");
                                apiFailureBundle.putString("", merchantId);
                                apiFailureBundle.putString("api_url", url);
                                if (error != null) {
                                    if (error.networkResponse != null) {
                                        apiFailureBundle.putString("api_res_description", "statusCode: " + error.networkResponse.statusCode + " " + error.getMessage());
                                    } else {
                                        apiFailureBundle.putString("api_res_description", error.getMessage());
                                    }
                                }
                                apiFailureBundle.putString("merchant_id", merchantId);
                                apiFailureBundle.putString("user_id", MerchantPrefs.getUserIdForOrg(merchantId));
                                AnalyticsHelper.sendGAEvent("api_failure", apiFailureBundle);
                                onCustomErrorListener(error);

                            }
                        } else {
                            onCustomErrorListener(error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onCustomErrorListener(error);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    return;
                } else {
                    // Unencrypted calls, and encrypted errors without a body, are reported after
                    // an analytics event.
                    Bundle apiFailureBundle = new Bundle();
                    apiFailureBundle.putString("api_type", "ClientAuth");
                    apiFailureBundle.putString("api_result", "failed");
                    apiFailureBundle.putString("", merchantId);
                    apiFailureBundle.putString("api_url", url);
                    if (error != null) {
                        if (error.networkResponse != null) {
                            apiFailureBundle.putString("api_res_description", "statusCode: " + error.networkResponse.statusCode + " " + error.getMessage());
                        } else {
                            apiFailureBundle.putString("api_res_description", error.getMessage());
                        }
                    }
                    apiFailureBundle.putString("merchant_id", merchantId);
                    apiFailureBundle.putString("user_id", MerchantPrefs.getUserIdForOrg(merchantId));
                    AnalyticsHelper.sendGAEvent("api_failure", apiFailureBundle);
                    onCustomErrorListener(error);

                }

            }


        });
    }

    /**
     * Assembles and queues one HTTP attempt. executeRequest calls it, and the SSL retry calls it
     * again, without changing pendingRequest.
     */
    public void makeRequestInternal(JSONObject payload, String url, String merchantId, CommonErrorListener errorListener) {
        Logger.d(TAG, "makeRequestInternal");
        AppController controller = AppController.getInstance();
        AccountInfo accountInfo = controller.getMerchantDetailsInfoObject(merchantId);
        // Encryption and signing both need the merchant's account data. Without it the attempt
        // fails at once through errorListener, which handles it like a network error.
        if (accountInfo == null && (usesEncryption() || shouldSignDigitally())) {
            errorListener.onErrorResponse(new VolleyError("Merchant Not setup in the device"));
            return;
        }
        // Reads response_data for encrypted calls and response otherwise, then decrypts it with
        // sharedSecretKey. On a JSON failure the undecoded response object is passed on.
        Response.Listener<JSONObject> successLister = new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {

                try {
                    String responseString = response.getString(usesEncryption() ? "response_data" : "response");
                    responseString = TextCipher.decryptText(responseString, sharedSecretKey);
                    response = new JSONObject(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onApiResponse(response);
            }
        };
        // Assigned before the request is queued, and the listener reads the field only when the
        // reply arrives, so both use this key.
        sharedSecretKey = usesEncryption() ? MerchantPrefs.getSharedSecretKeyForMerchant(merchantId) : "";
        JSONObject finalPayload = new JSONObject();
        // The payload is always wrapped under request_data, whether or not encryption is on.
        String encryptedString = TextCipher.encryptText(payload.toString(), sharedSecretKey);
        try {
            finalPayload.put("request_data", encryptedString);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<>();
        if (accountInfo != null) {
            // Joins user id and merchant device id with a hyphen; for example, user "42" and
            // device "7" give "42-7".
            headers.put("id", accountInfo.getmUserId() + "-" + accountInfo.getmMerchantDeviceId());
            headers.put("mobilePublicKey", accountInfo.getMobilePublicKey());
            if (shouldSignDigitally()) {
                // The signature covers the envelope's JSON text and is sent Base64-encoded without
                // line breaks.
                String dataToSign = finalPayload.toString();
                byte[] digitalSignature = controller.signDataWithPrivateKeyOfMerchant(merchantId, dataToSign);
                headers.put("digital.signature", Base64.encodeToString(digitalSignature, Base64.NO_WRAP));
            }
        }

        // errorListener receives both network failures and the missing-merchant case, so both pass
        // through its SSL check before handleError.
        ClientAuthRequest clientAuthRequest = new ClientAuthRequest(finalPayload, url, headers, successLister, errorListener);
        if (keyStore != null) {

            // A new queue is built for each request with client credentials and stopped once that
            // request finishes.
            RequestQueue clientAuthQueue = SslRequestQueues.newRequestQueueForClientAndServerAuth(controller, keyStore, 8080);
            clientAuthQueue.addRequestFinishedListener(finished -> clientAuthQueue.stop());
            clientAuthQueue.add(clientAuthRequest).setTag(TAG);

        } else {
            // Without client credentials, the controller's multi-domain queue is used, and the
            // subclass chooses whether host name verification is disabled.
            controller.addToRequestQueueForMultiDomain(clientAuthRequest, TAG, "", merchantId, disableHostNameVerification());
        }

    }

    /**
     * Asynchronous: the result arrives later in onServerPublicKeyReceived.
     */
    private void refreshServerPublicKey(String merchantId, String url) {
        AppController.getInstance().callGetServerPublicKey(merchantId, (errorDescription, success, clientDeviceKey, sharedSecretKey) -> onServerPublicKeyReceived(merchantId, url, errorDescription, success, clientDeviceKey, sharedSecretKey));

    }

    private void onServerPublicKeyReceived(String merchantId, String url, String errorDescription, boolean success, String clientDeviceKey, String sharedSecretKey) {
        // The returned keys are written to preferences before success is checked, so they are
        // stored even when the refresh failed.
        MerchantPrefs.updateMerchantValueForKey(merchantId, "mobilePublicKey", clientDeviceKey);
        MerchantPrefs.updateMerchantValueForKey(merchantId, "shared_Secret_key", sharedSecretKey);
        if (success) {
            // Replays the stored payload through executeRequest, which builds a new error listener
            // for it.
            executeRequest(pendingRequest, url, merchantId);
        } else {
            onRefreshEncryptionKeyError(errorDescription);
        }
    }

    /**
     * A missing message key or a null object yields the empty string.
     */
    public String getResponseMessage(JSONObject responseObject) {
        try {
            return responseObject.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Defaults to true. Overriding it to false sends the payload without encryption and skips the
     * key-expiry check and key-error handling.
     */
    protected boolean usesEncryption() {
        return true;
    }

    protected abstract void onApiResponse(JSONObject decryptedResponse);

    protected abstract void onCustomErrorListener(VolleyError error);

    protected abstract void onRefreshEncryptionKeyError(String errorDescription);

    /**
     * When true, makeRequestInternal adds a digital.signature header and requires the merchant's
     * account data.
     */
    public boolean shouldSignDigitally() {
        return false;
    }

    protected boolean disableHostNameVerification() {
        return false;
    }

    /**
     * POST request that carries the JSON envelope with a fixed header map.
     */
    static final class ClientAuthRequest extends JsonObjectRequest {
        private HashMap<String, String> headers;


        ClientAuthRequest(JSONObject payload, String url, HashMap<String, String> headers, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
            super(Method.POST, url, payload, successListener, errorListener);
            Logger.d("ClientAuthRequest", "Client auth api url " + url);
            // Volley retry policy: 15-second initial timeout, one retry, and the timeout doubled
            // on retry.
            setRetryPolicy(new DefaultRetryPolicy(15000, 1, 2.0F));
            this.headers = headers;
        }

        @Override
        public final Map<String, String> getHeaders() throws AuthFailureError {

            // Copies the stored headers into a new map; a null map yields no headers.
            Map<String, String> headers = new HashMap<>();
            if (this.headers != null) {
                headers.putAll(this.headers);
            }
            return headers;

        }


    }
}
