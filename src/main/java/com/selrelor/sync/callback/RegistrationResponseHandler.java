/*
 * Handles the reply to postContent. When a data array is present it logs success, turns each
 * object row into a map and reports the list with the parsed result; otherwise it logs failure and
 * ends in ERROR.
 */
package com.selrelor.sync.callback;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.selrelor.logging.Logger;
import com.selrelor.sync.util.JsonUtils;

final class RegistrationResponseHandler extends SyncClient.ResponseHandler {
    final SyncClient syncClient;

    RegistrationResponseHandler(SyncClient syncClient) {
        syncClient.super();
        this.syncClient = syncClient;
    }

    @Override
    final void handleResult(ContentRefreshListener.ResultCode result) {
        // Whether a data array is present, not the result code, picks the branch. onResponse
        // supplies an empty array for both success codes, so success always takes this path.
        if (null != syncClient.dataArray) {
            Logger.d(SyncClient.LOG_TAG, "MDM Registration - succesful");
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < syncClient.dataArray.length(); ++i) {
                try {
                    JSONObject object = syncClient.dataArray.getJSONObject(i);
                    Map<String, Object> rowMap = JsonUtils.jsonToMap(object);
                    data.add(rowMap);
                } catch (JSONException ex) {
                    Logger.printStackTrace(ex);
                }
            }
            syncClient.reportResult(result, data);
        } else {
            Logger.d(SyncClient.LOG_TAG, "MDM Registration - failed");
            syncClient.result = ContentRefreshListener.ResultCode.RESULT_FAILURE;
            // A server message from onResponse is kept; the fixed text applies only when none
            // arrived.
            if (TextUtils.isEmpty(syncClient.errorMessage))
                syncClient.errorMessage = "No data received";
            syncClient.transition(SyncClient.SyncState.ERROR);
        }
    }
}
