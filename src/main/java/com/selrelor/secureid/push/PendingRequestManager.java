/*
 * Fetches pending approval requests from merchant servers and reshapes each request into the same
 * map layout as an incoming push payload, so makeSecureIdPushData can build ApprovalPushData from
 * either source. checkPendingRequests(callback) starts a walk over the stored merchant list
 * through internalCallback. Each merchant is queried in turn until one returns requests or the
 * list ends, and only then is the caller's callback invoked, once. The ongoing flag lives on the
 * single shared instance and rejects a second walk until the first finishes. The single-merchant
 * overload queries one merchant directly and never touches that flag.
 */
package com.selrelor.secureid.push;

import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.pushnotifications.ApprovalPushData;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.secureid.api.PendingRequestPresenter;
import com.selrelor.secureid.transactions.model.TxnRequestInfo;
import com.selrelor.secureid.util.ToastUtils;
import com.selrelor.sync.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingRequestManager {
    private static final String TAG = PendingRequestManager.class.getSimpleName();
    /**
     * A single shared instance: all callers share one ongoing flag and one caller callback.
     */
    private static final PendingRequestManager INSTANCE = new PendingRequestManager();
    /**
     * True from the start of a walk until internalCallback reaches a merchant with requests or the
     * end of the list.
     */
    private boolean ongoing = false;

    /**
     * The caller's callback for the current walk; each walk that is allowed to start replaces it.
     */
    private PendingRequestsCallback callback;
    /**
     * The merchant order used to find the next merchant in getNextMerchantId.
     */
    private List<String> merchantIds;
    // Walks through the merchants one by one until one of them returns pending requests.
    private final PendingRequestsCallback internalCallback = new PendingRequestsCallback() {
        @Override
        public void onPendingRequestsFetched(String merchantId, List<HashMap<String, Object>> pendingRequests) {
            // A null or empty result moves the walk to the next merchant, passing this same
            // callback so the chain continues.
            if (pendingRequests == null || pendingRequests.isEmpty()) {
                String nextMerchantId = getNextMerchantId(merchantId);
                // The end of the list finishes the walk with the last merchant's id and an empty
                // list.
                if (TextUtils.isEmpty(nextMerchantId)) {
                    ongoing = false;
                    if (callback != null) {
                        Logger.d(TAG, "sending callback from mInternalCallback with empty data");
                        callback.onPendingRequestsFetched(merchantId, new ArrayList<>());
                    } else {
                        Logger.e(TAG, "cannot send callback from mInternalCallback 2");
                    }
                } else {
                    callPendingRequestApi(nextMerchantId, this);
                }
            } else {
                // Requests were found, so the walk stops here and later merchants are not queried;
                // e.g. with merchants a, b, c and requests only at b, c is never called.
                AppController.getInstance().showNotificationToIgnoreBatteryOptimization(false, AppController.getInstance());
                ongoing = false;
                if (callback != null) {
                    Logger.d(TAG, "sending callback from mInternalCallback with data");
                    callback.onPendingRequestsFetched(merchantId, pendingRequests);
                } else {
                    Logger.e(TAG, "cannot send callback from mInternalCallback 1");
                }
            }
        }
    };

    private PendingRequestManager() {

    }

    public static PendingRequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Expects pushData to hold type_of_notification and data, where data is a JSON string whose
     * request_data field holds the request. If parsing fails, the exception is printed and
     * request_data stays "".
     */
    public static ApprovalPushData makeSecureIdPushData(HashMap<String, Object> pushData, boolean isEncrypted, String pushMedium, boolean isFromPush) {

        String type = (String) pushData.get("type_of_notification");

        String data = (String) pushData.get("data");

        String requestDataString = "";

        try {
            JSONObject jsonObject = new JSONObject(data);
            requestDataString = jsonObject.getString("request_data");

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isEncrypted) {
            // Only the extracted request_data string is decrypted, not the outer payload.
            requestDataString = TextCipher.decryptText(requestDataString);
        }
        Logger.d(TAG, "Push data " + requestDataString);
        HashMap<String, Object> mapPushData = JsonUtils.JSONStringToHashMap(requestDataString);
        Logger.d(TAG, "hash map of push data: " + mapPushData);
        ApprovalPushData approvalPushData = new ApprovalPushData.Builder(mapPushData)
                .setType(type)
                .setPushMedium(pushMedium)
                .setIsFromPush(isFromPush)
                .build();
        if (!TextUtils.isEmpty(approvalPushData.getRequestNo())) {

            // A request number that is not numeric leaves the request info unset. A missing
            // merchant name is stored as "".
            try {
                TxnRequestInfo txnRequestObj = new TxnRequestInfo(Long.parseLong(approvalPushData.getRequestNo()),
                        System.currentTimeMillis(),
                        TextUtils.isEmpty(approvalPushData.getMerchantName()) ? "" : approvalPushData.getMerchantName(), false);
                Logger.d(TAG, "makeSecureIdPushData setting txn request info");
                approvalPushData.setTxnRequestInfo(txnRequestObj);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "makeSecureIdPushData request number is not numeric");
            }
        }
        return approvalPushData;
    }

    /**
     * Queries one merchant and hands the result straight to callback; it neither checks nor sets
     * ongoing, so it can run during a walk.
     */
    public void checkPendingRequests(String merchantId, PendingRequestsCallback callback) {
        callPendingRequestApi(merchantId, callback);
    }

    /**
     * Returns the first merchant for an empty id, otherwise the following entry. "" means there is
     * no next merchant. The list is loaded lazily and reloaded at the start of each walk or while
     * it is null or empty.
     */
    private String getNextMerchantId(String currentMerchantId) {
        if (merchantIds == null || merchantIds.isEmpty() || TextUtils.isEmpty(currentMerchantId)) {
            merchantIds = MerchantPrefs.getMerchantIdList();
        }
        if (TextUtils.isEmpty(currentMerchantId)) {
            return MerchantPrefs.getFirstMerchantId();
        } else {
            // An id missing from the list gives index -1 and therefore "". For list a, b, c,
            // current b returns c, and current c returns "".
            int merchantIndex = merchantIds.indexOf(currentMerchantId);
            if (merchantIndex >= 0 && merchantIndex + 1 < merchantIds.size()) {
                return merchantIds.get(merchantIndex + 1);
            } else {
                return "";
            }
        }
    }

    /**
     * A second call while a walk is running is dropped, and its callback is never invoked.
     */
    public void checkPendingRequests(PendingRequestsCallback callback) {
        if (ongoing) {
            Logger.e(TAG, "checkPendingRequests action ongoing already");
            return;
        }
        this.callback = callback;
        ongoing = true;
        // getNextMerchantId("") reloads the merchant list and yields the first merchant.
        callPendingRequestApi(getNextMerchantId(""), internalCallback);
    }

    private void callPendingRequestApi(String merchantId, PendingRequestsCallback pendingRequestsCallback) {
        Logger.d(TAG, "callPendingRequestApi merchantId: " + merchantId);
        // The lookup sends the merchant's stored user id as the only entry of the name list.
        String userOrIdentityname = MerchantPrefs.getMerchantDetailsObject(merchantId).getmUserId();
        Logger.d(TAG, "userId for pending request: " + userOrIdentityname);
        List<String> userOrIdentityNames = new ArrayList<>();
        userOrIdentityNames.add(userOrIdentityname);
        String finalUrlFOrOrg = MerchantPrefs.getFinalUrlFOrOrg(merchantId);
        // The path requests/pending is appended directly to the organisation's base URL, with no
        // separator added.
        String url = finalUrlFOrOrg + "requests/pending";
        new PendingRequestPresenter().getPendingRequestResponse(userOrIdentityNames,
                merchantId, url, (isSuccess, message, pendingRequests) -> handlePendingRequestsResponse(pendingRequestsCallback, merchantId, isSuccess, message, pendingRequests));
    }

    private void handlePendingRequestsResponse(PendingRequestsCallback pendingRequestsCallback, String merchantId, boolean isSuccess, String message, List pendingRequests) {
        Logger.d(TAG, "pendingRequests from Api: " + (pendingRequests == null ? "0" : pendingRequests.size()));
        ToastUtils.showDebugToast("pendingRequests size: " + (pendingRequests != null ? pendingRequests.size() : "0"));
        // The raw list is reshaped by convertToPushDataList first, so a null list reaches the
        // callback as an empty one, which the walk treats as no requests.
        pendingRequestsCallback.onPendingRequestsFetched(merchantId, convertToPushDataList(pendingRequests));
    }

    private List<HashMap<String, Object>> convertToPushDataList(List<HashMap<String, Object>> pendingRequests) {
        List<HashMap<String, Object>> pushDataList = new ArrayList<>();
        if (pendingRequests == null) {
            return pushDataList;
        } else {
            // A request that lacks entity_type or otherwise fails JSON conversion is left out, so
            // the returned list can be shorter than the input.
            for (HashMap<String, Object> request : pendingRequests) {

                try {
                    pushDataList.add(convertToPushDataMap(request));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return pushDataList;
        }
    }

    /**
     * Round-trips the map through a JSON string so the JSONObject overload can build the push
     * layout.
     */
    public HashMap<String, Object> convertToPushDataMap(HashMap<String, Object> pushData) throws JSONException {
        JSONObject jsonObject = new JSONObject(JsonUtils.hashMapToJSONString(pushData));
        return convertToPushDataMap(jsonObject);
    }

    /**
     * Builds the push layout read by makeSecureIdPushData: type_of_notification comes from
     * entity_type, and data is a JSON string whose request_data is the whole original request.
     * Throws JSONException when entity_type is missing.
     */
    public HashMap<String, Object> convertToPushDataMap(JSONObject json) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String type = json.getString("entity_type");
        JSONObject requestDataJson = new JSONObject();
        requestDataJson.put("request_data", json);
        jsonObject.put("type_of_notification", type);
        jsonObject.put("data", requestDataJson.toString());
        return JsonUtils.toMap(jsonObject);
    }

    /**
     * Lets callers see whether a walk is still running.
     */
    public boolean isOngoing() {
        return ongoing;
    }

    public interface PendingRequestsCallback {
        void onPendingRequestsFetched(String merchantId, List<HashMap<String, Object>> pendingRequests);
    }
}
