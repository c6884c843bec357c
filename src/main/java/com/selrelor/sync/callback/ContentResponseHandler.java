/*
 * Finishes a plain content fetch. On either success code it copies each object in the response's
 * data array into a map and completes with that list, while failure goes to ERROR. Nothing is
 * cached here, so both success codes end the same way.
 */
package com.selrelor.sync.callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.selrelor.logging.Logger;
import com.selrelor.sync.util.JsonUtils;

final class ContentResponseHandler extends SyncClient.ResponseHandler  {
    final SyncClient syncClient;

    ContentResponseHandler(SyncClient syncClient) {
        syncClient.super();
        this.syncClient = syncClient;
    }

    @Override
    final void handleResult (ContentRefreshListener.ResultCode result) {
        switch (result) {
            case RESULT_FAILURE:
                syncClient.errorMessage = "server returned error - " + result;
                syncClient.transition (SyncClient.SyncState.ERROR);
                break;

            case RESULT_SUCCESS:
            case RESULT_SUCCESS_NO_CHANGE: {
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                // dataArray is non-null here because onResponse sets it, or an empty array, for
                // every success code. An entry that is not an object is logged and skipped, so
                // [{"a":1}, 5] yields a one-element list.
                for (int i=0; i< syncClient.dataArray.length(); ++i) {
                    try {
                        JSONObject object = syncClient.dataArray.getJSONObject(i);
                        Map<String, Object> rowMap = JsonUtils.jsonToMap(object);
                        data.add(rowMap);
                    } catch (JSONException ex) {
                        Logger.printStackTrace(ex);
                    }
                }
                syncClient.data = data;
                syncClient.transition(SyncClient.SyncState.COMPLETED);
                break;
            }
        }
    }
}
