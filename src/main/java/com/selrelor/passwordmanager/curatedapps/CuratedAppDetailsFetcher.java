/*
 * Sends a list of app names and login URLs to the authenticator-apps endpoint and returns the
 * curated apps it gets back. The request object is encrypted with TextCipher and POSTed through
 * the shared request queue. On reply, the status is checked and the "content" field is decrypted
 * and parsed. Its "authenticator_app" array becomes AppRequest objects, which reach the callback
 * together with any "pagination-metadata" object. getRequestUrl is read while the request is
 * built, so a subclass can change the endpoint by overriding it.
 */
package com.selrelor.passwordmanager.curatedapps;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsParser;
import com.selrelor.passwordmanager.model.AppRequest;
import com.selrelor.sync.util.TextCipher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuratedAppDetailsFetcher {

    private static final String TAG = "a";

    public interface CuratedAppsCallback {

        void onCuratedAppsFetched(List<AppRequest> curatedApp, JSONObject paginationData);

        void onFetchFailed(Exception error);
    }

    /**
     * Wraps the single entity in a one-element list and delegates to the list overload.
     */
    public void fetchCuratedAppDetails(AppDetailsEntity appDetailsEntity, CuratedAppsCallback curatedAppsCallback) {
        List<AppDetailsEntity> appDetailsEntityList = new ArrayList<>();
        appDetailsEntityList.add(appDetailsEntity);
        fetchCuratedAppDetails(appDetailsEntityList, curatedAppsCallback);
    }

    public void fetchCuratedAppDetails(List<? extends AppDetails> appDetailsList, final CuratedAppsCallback curatedAppsCallback) {
        JSONObject requestObject = new JSONObject();
        JSONArray mAppsJSONArray = new JSONArray();
        JSONObject postJsonObject = new JSONObject();
        try {
            for (AppDetails appDetailsEntity : appDetailsList) {
                // Null entries are skipped, but an entry whose name and URL are both empty still
                // adds an empty object to the array.
                if (appDetailsEntity == null) {
                    continue;
                }
                JSONObject appsArray = new JSONObject();
                if (!TextUtils.isEmpty(appDetailsEntity.getAppName())) {
                    appsArray.put("appName", appDetailsEntity.getAppName());
                }
                if (!TextUtils.isEmpty(appDetailsEntity.getAppUrl())) {
                    appsArray.put("loginUrl", appDetailsEntity.getAppUrl());
                }
                mAppsJSONArray.put(appsArray);
            }

            // With no usable entries the "apps" key is left out, so the encrypted payload is "{}";
            // CuratedAppsPager always sends requests this way.
            if (mAppsJSONArray.length() > 0) {
                requestObject.put("apps", mAppsJSONArray);
            }

            final JSONObject requestData = requestObject;
            // The whole request object is encrypted as one string under "request_data", so the
            // POST body carries no plain field values.
            String encryptedRequestData = TextCipher.encryptText(requestData.toString());
            postJsonObject.put("request_data", encryptedRequestData);

            Response.Listener<JSONObject> onPostSuccess = response -> handleResponse(curatedAppsCallback, response);

            Response.ErrorListener onPostError = error -> handleError(curatedAppsCallback, error);

            String requestUrl = getRequestUrl();
            CuratedAppDetailsRequest jsonObjectRequest = new CuratedAppDetailsRequest(postJsonObject, requestUrl, onPostSuccess, onPostError);

            // Sending is asynchronous; the listeners above run later, once Volley delivers the
            // reply or the error.
            PasswordManagerCore.getInstance().getConfig().getAppControllerApi().addToRequestQueue(jsonObjectRequest, "CuratedAppDetailsPostRequest");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-success status reports an IOException. A content that cannot be read yields an empty
     * list with null pagination. A content with no "authenticator_app" array yields an empty list
     * with whatever pagination was found.
     */
    private void handleResponse(final CuratedAppsCallback curatedAppsCallback, JSONObject response) {
        if (!isSuccessResponse(response)) {
            curatedAppsCallback.onFetchFailed(new IOException("Unexpected response from server"));
            return;
        }

        JSONObject jsonObject = decryptContent(response);

        if (jsonObject != null) {
            JSONArray responseAppsJsArray = extractAppsArray(jsonObject);
            JSONObject paginationObject = extractPaginationMetadata(jsonObject);

            if (responseAppsJsArray != null) {
                Logger.d(TAG, "responseAppsJsArray size: " + responseAppsJsArray.length() + " " + responseAppsJsArray);
                List<AppRequest> curatedAppsList = AppDetailsParser.parseAppDetailsJsonArrayToCuratedApps(responseAppsJsArray);

                curatedAppsCallback.onCuratedAppsFetched(curatedAppsList, paginationObject);
                return;
            }
            curatedAppsCallback.onCuratedAppsFetched(new ArrayList<>(), paginationObject);
            return;
        }
        curatedAppsCallback.onCuratedAppsFetched(new ArrayList<>(), null);
    }

    /**
     * Logs the HTTP status only when the server answered, then forwards the error, which may also
     * be a timeout with no network response.
     */
    private static void handleError(final CuratedAppsCallback curatedAppsCallback, VolleyError error) {
        if (error != null && error.networkResponse != null) {
            error.printStackTrace();

            int code = error.networkResponse.statusCode;
            Logger.d(TAG, "status code: " + code);
        }
        curatedAppsCallback.onFetchFailed(error);
    }

    /**
     * The match is case-insensitive; a missing "status" field or a null response throws inside the
     * try and counts as failure.
     */
    private static boolean isSuccessResponse(JSONObject response) {
        String status = "";
        try {
            status = response.getString("status");
            if (status.equalsIgnoreCase("SUCCESS")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when "content" is missing or the decrypted text is not a JSON object.
     */
    private static JSONObject decryptContent(JSONObject response) {
        JSONObject jsonObject = null;
        try {
            String content = response.getString("content");
            content = TextCipher.decryptText(content);
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static JSONArray extractAppsArray(JSONObject jsonObject) {
        JSONArray responseAppsJsArray = null;
        try {
            responseAppsJsArray = jsonObject.getJSONArray("authenticator_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseAppsJsArray;
    }

    private static JSONObject extractPaginationMetadata(JSONObject jsonObject) {
        try {
            return jsonObject.getJSONObject("pagination-metadata");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The base address comes from the "secureid.server" system property, with a built-in host as
     * fallback, and the authenticator path is appended.
     */
    protected String getRequestUrl() {
        return System.getProperty("secureid.server", "https://backend.example") + "/app-server-1.1/apps/authenticator";
    }

    static final class CuratedAppDetailsRequest extends JsonObjectRequest {

        CuratedAppDetailsRequest(JSONObject postJsonObject, String requestUrl, Response.Listener<JSONObject> onPostSuccess, Response.ErrorListener onPostError) {
            super(Method.POST, requestUrl, postJsonObject, onPostSuccess, onPostError);
            Logger.d("CuratedAppDetailsPostRequest", "CuratedAppDetailsPostRequest url " + requestUrl);

            // Timeout of 300000 ms with one retry and backoff multiplier 2, so the retry allows
            // 300000 + 300000 × 2 = 900000 ms.
            setRetryPolicy(new DefaultRetryPolicy(300000, 1, 2f));
        }
    }
}
