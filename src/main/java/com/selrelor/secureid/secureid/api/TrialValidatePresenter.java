/*
 * Checks a user's trial period through the shared BaseApiRequest flow and reports the remaining
 * days and the status text. Only the user id is posted. The reply's "content" string is parsed as
 * JSON twice, once for "pending_trail_period" and once for "trail_period_status". Missing values
 * fall back to -1 days and an empty status, which are also the values both error hooks send.
 */
package com.selrelor.secureid.secureid.api;

import android.text.TextUtils;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import com.selrelor.logging.Logger;

public class TrialValidatePresenter extends BaseApiRequest {

    private static final String TAG = "o" ;
    private TrialValidateCallback callback;
    private String merchantId;


    public interface TrialValidateCallback {
        void onResultCallback(boolean isRequestSuccess, int pendingDays, String serverStatus);
    }

    public void trialValidateResponce(String merchantId, String url, String userId,
                                               TrialValidateCallback callback) {

        Logger.d(TAG, "Trial validate Api started");
        this.callback = callback;
        this.merchantId = merchantId;

        JSONObject postData =  new JSONObject();

        try {
            postData.put("id_user", userId);
            Logger.d(TAG, "req data to be sent to trial validate presenter: " + postData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(postData, url, merchantId);
    }

    /**
     * Returns -1 unless "content" is a non-empty JSON string holding "pending_trail_period"; for
     * example, content {"pending_trail_period":5} yields 5.
     */
    private static int parseTrialPendingDays(JSONObject response){

        Logger.d(TAG, "responce: " + response.toString());

        String decryptedString = "";
        int pendingTrialDays = -1;
        try {
            decryptedString = response.getString("content");
            Logger.d(TAG,
                    "decrpted string in check connection responce: " + ((TextUtils.isEmpty(
                            decryptedString)) ? null : decryptedString));

            if (!TextUtils.isEmpty(decryptedString)) {
                JSONObject obj = new JSONObject(decryptedString);
                if (obj.has("pending_trail_period")) {
                    // getInt also accepts a numeric string such as "5". A non-numeric value
                    // throws, and the result stays -1.
                    pendingTrialDays = obj.getInt("pending_trail_period");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.d(TAG, "trial period pending days: " + pendingTrialDays);
        return pendingTrialDays;
    }

    /**
     * Works like parseTrialPendingDays but falls back to ""; for example,
     * {"trail_period_status":"active"} yields "active".
     */
    private static String parseTrialStatus(JSONObject response) {

        Logger.d(TAG, "responce: " + response.toString());

        String decryptedString = "";
        String trialStatus = "";
        try {
            decryptedString = response.getString("content");

            Logger.d(TAG, "decrpted string in trial validate responce: " + ((TextUtils.isEmpty(
                    decryptedString)) ? null : decryptedString));

            if (!TextUtils.isEmpty(decryptedString)) {
                JSONObject obj = new JSONObject(decryptedString);
                if (obj.has("trail_period_status")) {
                    trialStatus = obj.getString("trail_period_status");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.d(TAG, "trial period status: " + trialStatus);
        return trialStatus;
    }

    @Override
    protected void onCustomErrorListener(VolleyError error) {
        // -1 means no day count, the same value the parser returns when the field is absent.
        callback.onResultCallback(false, -1, "");
    }

    @Override
    protected void onRefreshEncryptionKeyError(String message) {
        callback.onResultCallback(false, -1, "");
    }

    @Override
    protected void onApiResponse(JSONObject response) {
        // The success flag and the two parsed values are computed independently, so a failed
        // status can still carry parsed days.
        callback.onResultCallback(isRequestSuccessful(response), parseTrialPendingDays(response),
                parseTrialStatus(response));
    }
}
