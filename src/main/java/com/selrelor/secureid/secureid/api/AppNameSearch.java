/*
 * Looks up authenticator apps by typed name. It answers from a process-wide in-memory cache when
 * it can, and otherwise posts an encrypted search to the server through the app's Volley request
 * queue. fetchList first records the query as the most recent one, then tries an exact lowercase
 * key, then a cached key that the query starts with, filtering that key's apps by name prefix. On
 * a miss, the response listener checks the status, decrypts the content and parses each entry into
 * an AppDetailsEntity. It caches non-empty results under the lowercased query and reports them
 * only if the query is still the latest. The cache and the recent query are static, so every
 * instance shares them.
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
import com.selrelor.passwordmanager.PasswordCredentialsHelper;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppNameSearch {

    private static final String TAG = "v";

    /**
     * Maps a lowercased query to the apps the server returned for it. Only non-empty lists are
     * stored, and this class never removes an entry.
     */
    private static final HashMap<String, List<AppDetailsEntity>> cache;
    /**
     * Last query passed to fetchList. The success listener compares against it, so a slow reply
     * for "go" is dropped once "goo" has been typed.
     */
    private static String recentQuery;

    static {
        cache = new HashMap<>();
    }

    /**
     * The callback receives the query, the app list and the raw JSON array. The array is null when
     * results come from the cache or on error. An empty or null query skips the cache and always
     * goes to the network.
     */
    public void fetchList(final String queryString, final PasswordCredentialsHelper.FetchSuggestedAppsCallback callback) {
        recentQuery = queryString;
        List<AppDetailsEntity> data = null;
        if (!TextUtils.isEmpty(queryString)) {
            // Keys are stored lowercased, so "Gmail" and "gmail" share one entry.
            if (cache.containsKey(queryString.toLowerCase())) {
                data = cache.get(queryString.toLowerCase());
            } else {
                // reuse the results of a cached query that is a prefix of this one
                Iterator<String> keyIterator = cache.keySet().iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    // Example: if the cached key "go" holds Google and GoPro, the query "goo"
                    // matches it and yields only Google. HashMap iteration order is unspecified,
                    // so when several cached keys are prefixes, the one used is whichever comes
                    // first.
                    if (queryString.toLowerCase().startsWith(key.toLowerCase())) {
                        List<AppDetailsEntity> items = cache.get(key);
                        data = new ArrayList<>();
                        if (items != null) {
                            for (AppDetailsEntity appDetailsEntity : items) {
                                if (appDetailsEntity.getAppName().toLowerCase().startsWith(queryString.toLowerCase())) {
                                    data.add(appDetailsEntity);
                                }
                            }
                        }
                        // Only the first matching prefix key is used. If filtering leaves nothing,
                        // data is an empty list and the code below falls through to a request.
                        break;
                    }
                }
            }
        }

        // An empty list counts as a miss, so a prefix hit whose names all fail the filter still
        // triggers an API call.
        if (data != null && !data.isEmpty()) {
            Logger.d(TAG, "fetchList contents found in cache");
            callback.onFetched(queryString, data, null);
        } else {
            Logger.d(TAG, "fetchList contents not found in cache, making api call");
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject responce) {
                    Logger.d(TAG, "recentQueryString: " + recentQuery + " ,queryString: " + queryString);
                    JSONArray appsArray = null;
                    List<AppDetailsEntity> items = null;
                    // When the status is not SUCCESS, items and appsArray stay null, and a
                    // still-current callback receives nulls.
                    if (isSuccessful(responce)) {
                        appsArray = getAppsArray(responce);
                        items = parseAppEntries(appsArray);
                        if (items != null && !items.isEmpty()) {
                            // Empty results are not cached, so a query with no matches is sent to
                            // the server every time.
                            cache.put(queryString.toLowerCase(), items);
                        }
                    }
                    // only deliver results for the most recent query
                    if (TextUtils.equals(queryString, recentQuery)) {
                        callback.onFetched(queryString, items, appsArray);
                    }

                }
            };

            ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e(TAG, "onErrorResponse searchString: " + queryString);
                    // Unlike the success path, the error callback runs even when a newer query has
                    // been issued since.
                    callback.onFetched(queryString, null, null);
                    if (error != null && error.networkResponse != null) {
                        error.printStackTrace();
                        Logger.d(TAG, "status code: " + error.networkResponse.statusCode);
                    }
                }
            };

            // Request body shape: {"request_data": encrypted {"apps":[{"searchString": query}]}}.
            // If building it throws, the body is sent without request_data.
            JSONObject jsonContentObject = new JSONObject();
            JSONObject mainJsonObject = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                JSONObject item = new JSONObject();
                item.put("searchString", queryString);
                array.put(item);
                jsonContentObject.put("apps", array);

                mainJsonObject.put("request_data", TextCipher.encryptText(jsonContentObject.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The server base is read from the system property "secureid.server", with a fallback
            // when it is unset. The request is tagged in the queue with the class's simple name.
            Request<JSONObject> request = new AppNamePostRequest(mainJsonObject, System.getProperty("secureid.server", "https://api.example") + "/sid-server-1.1/apps/authenticator", listener, errorListener);
            AppController.getInstance().addToRequestQueue(request, AppNamePostRequest.class.getSimpleName());

        }
    }

    /**
     * Decrypts the "content" string, parses it and takes its "authenticator_app" array. A missing
     * content field, non-JSON decrypted text or a missing array each yield null.
     */
    private static JSONArray getAppsArray(JSONObject responseData) {
        JSONArray resultArray;
        try {
            String encryptedData = responseData.getString("content");
            String decryptedContent = TextCipher.decryptText(encryptedData);
            Logger.d(TAG, "decryptedContent :" + decryptedContent);
            resultArray = new JSONObject(decryptedContent).getJSONArray("authenticator_app");
        } catch (JSONException e) {
            e.printStackTrace();
            resultArray = null;

        }
        return resultArray;
    }

    /**
     * True only when "status" equals "SUCCESS" ignoring case. A missing status or any exception
     * gives false.
     */
    private static boolean isSuccessful(JSONObject responseData) {

        try {
            Logger.d(TAG, "response : " + responseData.toString());
            String responceStatus = responseData.getString("status");

            if (responceStatus.equalsIgnoreCase("SUCCESS")) {
                return true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An entry lacking name, logo_url or login_url is skipped on its own while the rest are kept.
     * A null array gives an empty list, never null.
     */
    private static List<AppDetailsEntity> parseAppEntries(JSONArray resultArray) {
        List<AppDetailsEntity> itemList = new ArrayList<>();

        if (resultArray != null) {
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject arrRowObj;
                try {
                    arrRowObj = resultArray.getJSONObject(i);
                    String appName = arrRowObj.getString("name");
                    String appLogoUrl = arrRowObj.getString("logo_url");
                    String appUrlForAuth = arrRowObj.getString("login_url");
                    itemList.add(new AppDetailsEntity(appName, appUrlForAuth, appLogoUrl));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return itemList;
    }

    static final class AppNamePostRequest extends JsonObjectRequest {

        AppNamePostRequest(JSONObject jsonObject, String url,
                           Response.Listener<JSONObject> paramListener, Response.ErrorListener paramErrorListener) {
            super(Method.POST, url, jsonObject, paramListener, paramErrorListener);
            Logger.d(AppNamePostRequest.class.getSimpleName(), "AppNamePostRequest url " + url);
            // DefaultRetryPolicy(15000, 1, 2.0f) allows one retry. The first attempt waits 15000
            // ms, and the retry's timeout grows to 15000 + 15000×2 = 45000 ms.
            RetryPolicy policy = new DefaultRetryPolicy(15000, 1, 2.0f);
            setRetryPolicy(policy);
        }
    }
}
