/*
 * Merges a pending backup-history entry into the stored history JSON, and holds the history last
 * read by a restore. It is a lazily created singleton shared with the file handler and the
 * manager: the manager sets newHistoryEntry before a history backup, getPlainDataForBackup appends
 * it, and onPlainDataFetchedFromBackup refills fetchedBackupHistory for the manager to hand out.
 */
package com.selrelor.secureid.backup.history;

import android.content.Context;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.backup.PlainDataBackupHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupHistoryDataHandler implements PlainDataBackupHandler {

    private static final String TAG = "a";
    /**
     * Replaced wholesale on each restore; the manager checks whether it is empty to decide whether
     * any history exists.
     */
    final List<BackupHistoryEntry> fetchedBackupHistory = new ArrayList<>();
    /**
     * Set by the manager before a history backup and cleared by it on completion or error; while
     * null, the stored contents pass through unchanged.
     */
    BackupHistoryEntry newHistoryEntry;
    private static BackupHistoryDataHandler instance;

    private BackupHistoryDataHandler() {
    }

    public static BackupHistoryDataHandler getInstance() {
        if (instance == null) {
            instance = new BackupHistoryDataHandler();
        }
        return instance;
    }

    @Override
    public void getPlainDataForBackup(Context context, String initData, DataFetchCallback callback) {
        Logger.d(TAG, "getPlainDataForBackup initData - " + initData);
        try {
            Logger.d(TAG, "getUpdatedBackupHistoryContents currentContent: " + initData);
            String updatedHistory = initData;
            if (newHistoryEntry != null) {
                JSONArray backupHistoryArray = null;
                // Non-empty contents must hold a "backupHistory" array, otherwise getJSONArray
                // throws and the catch reports null data. Example: {"backupHistory":[A]} plus
                // entry B gives {"backupHistory":[A,B]}; empty contents give
                // {"backupHistory":[B]}.
                if (!TextUtils.isEmpty(updatedHistory)) {
                    JSONObject backupHistory = new JSONObject(updatedHistory);
                    backupHistoryArray = backupHistory.getJSONArray("backupHistory");
                }
                JSONObject backupHistory = new JSONObject();
                if (backupHistoryArray == null) {
                    backupHistoryArray = new JSONArray();
                }
                backupHistoryArray.put(BackupHistoryJson.toJsonObject(newHistoryEntry));
                backupHistory.put("backupHistory", backupHistoryArray);
                updatedHistory = backupHistory.toString();
            }
            callback.onDataFetched(updatedHistory, null);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onDataFetched(null, e);
        }
    }

    @Override
    public boolean onPlainDataFetchedFromBackup(Context context, String fetchedData) {
        // Empty or unparsable data yields an empty list, so a failed restore leaves no earlier
        // history behind.
        fetchedBackupHistory.clear();
        fetchedBackupHistory.addAll(BackupHistoryJson.fromJson(fetchedData));
        return true;
    }
}
