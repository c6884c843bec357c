/*
 * Converts between BackupHistoryEntry objects and the JSON in the history file: an object whose
 * "backupHistory" array holds one object per backup. toJsonObject is used when appending a new
 * entry, and fromJson when reading history back after a restore. fromJsonObject tolerates missing
 * keys and two timestamp formats.
 */
package com.selrelor.secureid.backup.history;

import android.text.TextUtils;

import com.selrelor.andorid.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BackupHistoryJson {
    /**
     * Map to equivalent JSONObject
     */
    static JSONObject toJsonObject(BackupHistoryEntry backupHistoryEntry) {
        JSONObject retrievedVersionData = new JSONObject();
        try {
            // The timestamp is stored as a string: 1234 becomes "1234", and an unset entry is
            // written as "-1".
            retrievedVersionData.put(JsonConstants.JSON_BACKUP_TIME_STAMP, backupHistoryEntry.getBackupTimeStamp() + "");
            // Null IDs are omitted rather than written as JSON null, and a put failure still
            // returns the partly filled object.
            if (backupHistoryEntry.getPswdsBackupFileId() != null) {
                retrievedVersionData.put(JsonConstants.JSON_PASSWORD_MANAGER_FILE_ID, backupHistoryEntry.getPswdsBackupFileId());
            }
            if (backupHistoryEntry.getTotpBackupFileId() != null) {
                retrievedVersionData.put(JsonConstants.JSON_TOTP_FILE_ID, backupHistoryEntry.getTotpBackupFileId());
            }
            if (backupHistoryEntry.getNotesFileId() != null) {
                retrievedVersionData.put(JsonConstants.JSON_SECURE_NOTES_FILE_ID, backupHistoryEntry.getNotesFileId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retrievedVersionData;
    }

    /**
     * Parses the stored history, newest entry first, keeping at most the last 100 entries.
     */
    static List<BackupHistoryEntry> fromJson(String backupHistory) {
        List<BackupHistoryEntry> list = new ArrayList<>();
        if (!TextUtils.isEmpty(backupHistory)) {
            try {
                JSONObject backupHistoryJsonObject = new JSONObject(backupHistory);
                JSONArray backupHistoryArray = backupHistoryJsonObject.getJSONArray("backupHistory");
                // Keeps only the newest 100. With 130 stored, i is 30, so indexes 129 down to 30
                // are read, giving 100 entries newest first. With 5 stored, i is 0 and all five
                // are read in reverse.
                int i = backupHistoryArray.length() > 100 ? backupHistoryArray.length() - 100 : 0;
                for (int length = backupHistoryArray.length() - 1; length >= i; --length) {
                    list.add(fromJsonObject(backupHistoryArray.getJSONObject(length)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Map to native object
     */
    private static BackupHistoryEntry fromJsonObject(JSONObject jsonObject) {
        BackupHistoryEntry backupHistoryEntry = new BackupHistoryEntry();
        try {
            if (jsonObject.has(JsonConstants.JSON_BACKUP_TIME_STAMP)) {
                String backupTimestamp = jsonObject.getString(JsonConstants.JSON_BACKUP_TIME_STAMP);
                // Stays -1 when neither the numeric parse nor the date parse succeeds.
                long time = -1;
                // The timestamp is either epoch millis or a formatted date
                try {
                    // Numeric text such as "1234" is taken as epoch millis; any other text falls
                    // back to the "yyyy-MM-dd HH:mm:ss" parse.
                    time = Long.parseLong(backupTimestamp);
                } catch (Exception e) {
                    try {
                        time = DateTimeUtils.getTimeInMillisFromString(backupTimestamp, "yyyy-MM-dd HH:mm:ss");
                    } catch (Exception ex) {
                    }
                } finally {
                    if (time == -1) {
                        try {
                            time = DateTimeUtils.getTimeInMillisFromString(backupTimestamp, "yyyy-MM-dd HH:mm:ss");
                        } catch (Exception ex) {
                        }
                    }
                }
                backupHistoryEntry.setTimeStamp(time);
            }
        } catch (JSONException e) {
        }
        // Absent keys keep the constructor's "", so every parsed entry has non-null IDs.
        if (jsonObject.has(JsonConstants.JSON_TOTP_FILE_ID)) {
            try {
                backupHistoryEntry.setTotpFileId(jsonObject.getString(JsonConstants.JSON_TOTP_FILE_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has(JsonConstants.JSON_PASSWORD_MANAGER_FILE_ID)) {
            try {
                backupHistoryEntry.setPswdsFileId(jsonObject.getString(JsonConstants.JSON_PASSWORD_MANAGER_FILE_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has(JsonConstants.JSON_SECURE_NOTES_FILE_ID)) {
            try {
                backupHistoryEntry.setNotesFileId(jsonObject.getString(JsonConstants.JSON_SECURE_NOTES_FILE_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return backupHistoryEntry;
    }

    /**
     * Key names used inside each history object; renaming them stops fromJsonObject from finding
     * the values in history that is already stored.
     */
    private static class JsonConstants {
        static final String JSON_BACKUP_TIME_STAMP = "backupTimeStamp";
        static final String JSON_SECURE_NOTES_FILE_ID = "secureNotesFileID";
        static final String JSON_PASSWORD_MANAGER_FILE_ID = "passwordManagerFileID";
        static final String JSON_TOTP_FILE_ID = "totpFileID";
    }
}
