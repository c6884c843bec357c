/*
 * Uploads a diagnostics JSON object as a Volley POST to the configured log URL. upload encrypts
 * the payload's text with TextCipher, wraps it under "request_data", and queues an ElkLogRequest
 * on the app's request queue. The caller's callback gets true only when the response's "status"
 * equals SUCCESS ignoring case. It gets false for any other response and for every Volley error.
 * Errors that carry an HTTP response are also reported as an analytics event.
 */
package com.selrelor.secureid.diagnostics;

import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.AnalyticsHelper;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

class LogUploader {

    private final static String TAG = "b";

    public interface ResultCallback {
        void onResultCallback(boolean isSuccess);
    }

    static final class ElkLogRequest extends JsonObjectRequest {

        private static final String url = AppConstants.ApiUrls.URL_ELK_LOGGER;

        ElkLogRequest(JSONObject response, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, response, listener, errorListener);
            Logger.d("ElkPostRequest", "ElkPostRequest " + "url " + url);
            // The first attempt times out after 15 s. Volley adds timeout × 2 on each retry, so
            // with its default single retry the second attempt waits 45 s.
            setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 2.0F));
        }
    }

    final void upload(JSONObject data, final ResultCallback callback) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccessResponse(response)) {
                    callback.onResultCallback(true);
                } else {
                    callback.onResultCallback(false);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback is told false first. Analytics and logging follow only when a
                // network response exists, so timeouts and lost connections just yield false.
                callback.onResultCallback(false);
                if (error != null && error.networkResponse != null) {
                    Bundle params = new Bundle();
                    params.putString("api_type", "elk_log");
                    params.putString("api_result", "failed");
                    params.putString("api_url", ElkLogRequest.url);
                    // Combines the HTTP status code with Volley's error message.
                    params.putString("api_res_description", "statusCode: " + error.networkResponse.statusCode + " " + error.getMessage());
                    AnalyticsHelper.sendGAEvent("api_failure", params);
                    error.printStackTrace();
                    Logger.d(TAG, "status code: " + error.networkResponse.statusCode);
                }
            }
        };

        JSONObject jObject = new JSONObject();
        // The payload is sent encrypted
        final String data1 = data.toString();
        // Only the encrypted text travels; if the put below fails, an empty object is posted.
        final String encryptData = TextCipher.encryptText(data1);
        try {
            jObject.put("request_data", encryptData);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        ElkLogRequest logRequest = new ElkLogRequest(jObject, responseListener, errorListener);
        AppController.getInstance().addToRequestQueue(logRequest, "ElkPostRequest");
    }

    private static boolean isSuccessResponse(JSONObject result) {

        boolean success = false;

        try {
            // A missing "status" throws and is caught, so the result stays false.
            String status = result.getString("status");

            success = status.equalsIgnoreCase("SUCCESS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }
}
