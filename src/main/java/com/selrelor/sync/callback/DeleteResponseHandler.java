/*
 * Handles the delete response without looking at the result code. If a data array arrived, each
 * row is turned into a map and reported with whatever result onResponse set; otherwise the call
 * fails.
 */
package com.selrelor.sync.callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.selrelor.logging.Logger;
import com.selrelor.sync.util.JsonUtils;

final class DeleteResponseHandler extends SyncClient.ResponseHandler  {
    final SyncClient syncClient;

    DeleteResponseHandler(SyncClient syncClient) {
        syncClient.super();
        this.syncClient = syncClient;
    }

    @Override
    final void handleResult (ContentRefreshListener.ResultCode result) {
        if (null != syncClient.dataArray) {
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
            // A failure reply without data leaves dataArray null, so this branch replaces any
            // server text with a fixed message. Success without data never lands here, because
            // onResponse substitutes an empty array.
            syncClient.result = ContentRefreshListener.ResultCode.RESULT_FAILURE;
            syncClient.errorMessage = "No data received";
            syncClient.transition(SyncClient.SyncState.ERROR);
        }
    }
}
