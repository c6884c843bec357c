/*
 * Fetches pending requests for a list of users through the shared BaseApiRequest flow and returns
 * them as a list of maps. The user ids are sent as a JSON array under "id_user". The overridden
 * hooks receive either the response, whose "content" object holds a "pending_requests" array, or
 * one of two error paths that report failure with a null list. The callback is kept in a field and
 * is set by getPendingRequestResponse before sendRequest is called.
 */
package com.selrelor.secureid.secureid.api;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.selrelor.logging.Logger;
import com.selrelor.sync.util.JsonUtils;

public class PendingRequestPresenter extends BaseApiRequest {

    private static final String TAG ="i";
    /**
     * Replaced on every call to getPendingRequestResponse, so if one instance sends overlapping
     * requests, every reply goes to the most recent callback.
     */
    private PendingRequestCallback callback;

    public interface PendingRequestCallback {
        public void onResultCallback(boolean isRequestSuccess, String message,
                                     List<HashMap<String, Object>> pendingRequests);
    }

    @Override
    protected void onCustomErrorListener(VolleyError error) {
        callback.onResultCallback(false, "", null);
    }

    @Override
    protected void onRefreshEncryptionKeyError(String message) {
        callback.onResultCallback(false, "", null);
    }


    @Override
    protected void onApiResponse(JSONObject responce) {

        Logger.d(TAG, "onApiResponse - decryptedResponse: " + responce);

        // Starts as an empty object so that a reply without "content" still parses to an empty
        // list instead of passing null.
        JSONObject contentObj = new JSONObject();
        try {
            contentObj = responce.getJSONObject("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callback.onResultCallback(isRequestSuccessful(responce), getResponseMessage(responce),
                parsePendingRequests(contentObj));
    }


    public void getPendingRequestResponse(List<String> userID, String merchantId,
                                   String url, PendingRequestCallback callback) {

        this.callback = callback;

        Logger.d(TAG, "UserId list for pending requset: " + userID.toString());

        JSONObject postData =  new JSONObject();
        // Builds the array from the list's elements in order; for example, two ids give ["u1",
        // "u2"].
        JSONArray jsonUserIdArray = new JSONArray(userID);
        Logger.d(TAG, "json user id array: " + jsonUserIdArray.toString());

        try {
            postData.put("id_user", jsonUserIdArray);
            Logger.d(TAG, "req data to be sent to pending request presenter:: " + postData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(postData, url, merchantId);
    }

    /**
     * Parse pending request list from the decrypted response data.
     */
    private static List<HashMap<String, Object>> parsePendingRequests(JSONObject responce){

        // Stays null when "pending_requests" is absent. In that case the loop is skipped and an
        // empty list is returned.
        JSONArray pushListArray = null;
        try {
            pushListArray  = responce.getJSONArray("pending_requests");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.d(TAG, "json array in responce: " + ((pushListArray != null)? pushListArray.toString():null));
        List<HashMap<String, Object>> pushDataList = new ArrayList<>();

        if (pushListArray != null) {
            for (int i = 0; i < pushListArray.length(); i++) {

                try {
                    // Each array element is converted with JsonUtils.toMap. An element whose
                    // lookup or conversion throws JSONException is skipped, and the rest are still
                    // added.
                    pushDataList.add(JsonUtils.toMap((JSONObject) pushListArray.get(i)));
                    Logger.d(TAG,"HashMap of push data: " + i + " " + JsonUtils.toMap((JSONObject) pushListArray.get(i)).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Logger.d(TAG, "List of pending request data from responce: " + pushDataList.toString());
        return pushDataList;
    }
}
