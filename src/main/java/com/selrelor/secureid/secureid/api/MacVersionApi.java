/*
 * Fetches the version manifest for the companion app and returns its download link through
 * MacVersionCallback. onLatestMacUrlResponce sends an empty JSON POST as a LatestMacRequest on the
 * controller's default queue. The success listener extracts
 * latest_mac_companion_app.download_app_link. A failure or a missing field yields an empty string.
 */
package com.selrelor.secureid.secureid.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class MacVersionApi  {
    private final static String TAG = "h";

    public MacVersionApi() {
    }

    public void onLatestMacUrlResponce(final MacVersionCallback callback) {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onResultCallback(getDownloadLink(response));
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The callback fires before any logging, including for errors without a network
                // response.
                callback.onResultCallback("");
                if (error != null && error.networkResponse != null) {
                    error.printStackTrace();
                    Logger.d(TAG, "status code: " + error.networkResponse.statusCode);

                }
            }
        };
        JSONObject payload = new JSONObject();
        LatestMacRequest loginRequest = new LatestMacRequest(payload, successListener, errorListener);
        AppController.getInstance().addToRequestQueue(loginRequest, "LatestMacPostRequest");
    }

    /**
     * Returns an empty string when either the object or its link is missing.
     */
    private static String getDownloadLink(JSONObject decryptedResponse) {
        String downloadLink = "";
        try {
            JSONObject object = decryptedResponse.getJSONObject("latest_mac_companion_app");
            downloadLink = object.getString("download_app_link");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return downloadLink;
    }

    public interface MacVersionCallback {
        void onResultCallback(String downloadLink);
    }

    static final class LatestMacRequest extends JsonObjectRequest {

        LatestMacRequest(JSONObject payload, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
            // The server base comes from the secureid.server system property, with a built-in
            // default when it is unset, and the manifest path is appended to it.
            super(Method.POST, System.getProperty("secureid.server", "https://updates.example") + "/assets/mac-companion/mac-companion-versions.json", payload, successListener, errorListener);
            Logger.d("LatestMacPostRequest", "LatestMacPostRequest url https://updates.example/assets/mac-companion/mac-companion-versions.json");
            // 15-second initial timeout, one retry, and the timeout doubled on retry.
            setRetryPolicy(new DefaultRetryPolicy(15000, 1, 2.0F));
        }
    }
}
