/*
 * Sends a data message through Firebase Cloud Messaging to one device token using Volley, and
 * reports the result through an optional PushCallback. push wraps the caller's JSON as the data
 * payload next to the target token and builds a PushRequest whose headers carry the content type
 * and authorization from string resources. It queues the request on a new request queue that stops
 * itself once the request finishes. The callback gets true only when the response's success field
 * equals 1, and false on any Volley error.
 */
package com.selrelor.passwordmanager.pluginintegration.handlers;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.util.ResourceProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: FcmPushSender
 */
public class FcmPushSender {

    private static final String TAG = "pswd_mgr:  " + FcmPushSender.class.getSimpleName();

    public interface PushCallback {
        void onPushSent(boolean status);
    }

    /**
     * POST request, since Volley method 1 is POST, to the send path on a host read from the
     * secureid.server system property, which has a default. The retry policy sets a 15-second
     * timeout and one retry, with a backoff multiplier of 2.0 that lengthens the retry's timeout.
     */
    final static class PushRequest extends JsonObjectRequest {
        PushRequest(JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(1, System.getProperty("secureid.server", "https://fcm.googleapis.com") + "/fcm/send", body, listener, errorListener);
            setRetryPolicy(new DefaultRetryPolicy(15000, 1, 2.0F));
        }

        /**
         * Passing some request headers
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            // The authorization value is two string resources joined together; all header names
            // and values are looked up again for every request.
            String AUTHORIZATION_KEY = ResourceProvider.getInstance().getString(R.string.key)
                    + ResourceProvider.getInstance().getString(R.string.firebase_server_key);
            headers.put(ResourceProvider.getInstance().getString(R.string.content_type), ResourceProvider.getInstance().getString(R.string.application_json));
            headers.put(ResourceProvider.getInstance().getString(R.string.authorization), AUTHORIZATION_KEY);
            return headers;
        }
    }

    public FcmPushSender() {
    }

    /**
     * @param dataJson     json to be sent in data attribute to push
     * @param receiverToken Receiver token
     */
    public void push(JSONObject dataJson, String receiverToken, PushCallback pushCallback) {
        Response.Listener responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // With a null callback the response is ignored without logging.
                if (pushCallback != null) {
                    Logger.d(TAG, "isRequestSuccessFull: " + isSuccessResponse(response));
                    pushCallback.onPushSent(isSuccessResponse(response));
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A non-null error reports false. Error details are logged only when the error has
                // a network response, which supplies the HTTP status code.
                if (error != null) {
                    if (pushCallback != null) {
                        pushCallback.onPushSent(false);
                    }
                }
                if (error != null && error.networkResponse != null)  {
                    error.printStackTrace();
                    Logger.d(TAG, "errorListener status code: " + error.networkResponse.statusCode);

                }
            }
        };

        // The envelope puts the receiver token under "to" and the caller's JSON under "data". A
        // JSONException here is only printed, so the request is still sent with whatever was put.
        JSONObject json = new JSONObject();
        try {
            json.put("to", receiverToken);
            json.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        PushRequest request = new PushRequest(json,responseListener,errorListener);
        // Each push gets its own queue. The finished listener stops it after success or failure,
        // so its threads do not outlive the single request.
        RequestQueue requestQueue = Volley.newRequestQueue(PasswordManagerCore.getInstance().getApplication());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        requestQueue.add(request);
    }

    private static boolean isSuccessResponse(JSONObject jsonObject) {
        try {
            // String.valueOf accepts both a number 1 and a string "1". A missing key throws
            // JSONException and counts as failure, as does any other value such as 0.
            String success = String.valueOf(jsonObject.get("success"));
            if (TextUtils.equals(success,"1")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
