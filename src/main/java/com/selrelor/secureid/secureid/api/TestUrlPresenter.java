/*
 * Looks up the test URL of one merchant through the shared BaseApiRequest flow. The merchant id is
 * sent as a one-element "id_orgs" array, and the reply's content.organizations[0].test_url is
 * returned along with the stored merchant id. Both error hooks report false with empty strings.
 */
package com.selrelor.secureid.secureid.api;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.selrelor.logging.Logger;

public class TestUrlPresenter extends BaseApiRequest {

    private static final String TAG = "k";
    /**
     * Kept between the request and onApiResponse so the reply can be reported with its merchant. A
     * second call on the same instance overwrites it, along with the callback.
     */
    private String merchantId;
    private TestUrlCallback callback;


    public interface TestUrlCallback {
        void onResultCallback(boolean isRequestSuccess, String merchantId, String testUrl);
    }

    @Override
    protected void onApiResponse(JSONObject responce) {

        Logger.d(TAG, "decryptedResponse in getResponse: " + responce);

        String testUrl = "";
        try {
            // Only the first organization is read. If "content", "organizations", the first entry
            // or "test_url" is missing, the URL stays "".
            testUrl = responce.getJSONObject("content").getJSONArray("organizations")
                    .getJSONObject(0).getString("test_url");

            Logger.d(TAG, "url in getTesturl: " + testUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The success flag comes from the reply status, not from whether a URL was found, so true
        // may arrive with an empty URL.
        callback.onResultCallback(isRequestSuccessful(responce), merchantId, testUrl);
    }

    @Override
    protected void onCustomErrorListener(VolleyError error) {
        // Errors report an empty merchant id rather than the stored one.
        callback.onResultCallback(false, "", "");
    }

    @Override
    protected void onRefreshEncryptionKeyError(String message) {
        callback.onResultCallback(false, "", "");
    }

    public void getTestUrlResponse(String url,String merchantId, TestUrlCallback callback) {

        Logger.d(TAG, "merchantID in GetTestUrlRequest presenter:" + merchantId);

        this.callback = callback;
        this.merchantId = merchantId;

        JSONObject postData = new JSONObject();
        JSONArray jsonMerchantArray = null;

        try {
            jsonMerchantArray = new JSONArray();
            jsonMerchantArray.put(merchantId);
            Logger.d(TAG, "jsonArray data" + jsonMerchantArray);
        } catch (Exception e) {
            e.printStackTrace();
            jsonMerchantArray = null;
            Logger.d(TAG, "catch block is executing");
        }

        try {
            postData.put("id_orgs", jsonMerchantArray);
            Logger.d(TAG, "jsonMerchantArray" + postData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(postData, url,merchantId);
    }


}
