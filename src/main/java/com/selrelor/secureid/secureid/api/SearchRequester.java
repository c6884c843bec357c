/*
 * Searches a merchant's users by mobile number or email through BaseApiRequest and reports success
 * plus the response's "content" object to a SearchCallback. requestSearchApiResponse stores the
 * callback that the three overridden hooks use, so it must run first. Transport errors and
 * key-refresh failures both report false with null content.
 */
package com.selrelor.secureid.secureid.api;

import com.android.volley.VolleyError;
import com.selrelor.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequester extends BaseApiRequest {

    private static final String TAG = "s";
    private SearchCallback listener;

    @Override
    protected final void onCustomErrorListener(VolleyError error) {
        listener.onResultCallback(false, null);
    }

    @Override
    protected final void onRefreshEncryptionKeyError(String msg) {
        listener.onResultCallback(false, null);
    }

    @Override
    protected final void onApiResponse(JSONObject response) {
        Logger.d(TAG, "decryptedResponse: " + response);
        // The content is extracted with ApprovalResponseRequester.getContent and is null when
        // absent. The boolean comes from BaseApiRequest's status check.
        listener.onResultCallback(isRequestSuccessful(response), ApprovalResponseRequester.getContent(response));
    }

    public void requestSearchApiResponse(SearchCallback callback, String url, String userId, String searchKey, String token, String muk) {
        Logger.d(TAG, "requestSearchApiResponse url - " + url + " userid  - " + userId + " merchant id - " + muk + " mobileNoOrMaiId: " + searchKey);
        listener = callback;
        // Body holds token, id_user and user_search_identifier. muk is passed as the third
        // argument to sendRequest, the position ApprovalResponseRequester fills with the merchant
        // id.
        JSONObject contentJson = new JSONObject();
        try {
            contentJson.put("token", token);
            contentJson.put("id_user", userId);
            contentJson.put("user_search_identifier", searchKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.sendRequest(contentJson, url, muk);
    }

    public interface SearchCallback {
        public abstract void onResultCallback(boolean res, JSONObject conteJsonMap);
    }
}
