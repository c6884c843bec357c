/*
 * Stores the pagination JSON from the last curated apps fetch in default SharedPreferences and
 * reads single integer fields back from it. Every getter reads and parses the saved string again,
 * so each call reflects the latest save, and returns -1 when the value is unavailable.
 */
package com.selrelor.passwordmanager.model;

import androidx.preference.PreferenceManager;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;

import org.json.JSONException;
import org.json.JSONObject;

public class PaginationMetadata {
    private static final String TAG = "pswd_mgr:  " +
            PaginationMetadata.class.getSimpleName();

    public static void savePaginationMetadata(JSONObject paginationMetadata) {
        Logger.d(TAG, "savePaginationMetadata paginationJson: " +
                paginationMetadata.toString());
        PreferenceManager.getDefaultSharedPreferences(PasswordManagerCore.getInstance().
                getApplication())
                .edit().putString("pref_key_more_apps_pagination_metadata_v1",
                        paginationMetadata.toString()).apply();
    }

    /**
     * Returns null when the saved text cannot be parsed as a JSON object; the exception is only
     * printed.
     */
    private static JSONObject getSavedPaginationMetadata() {
        String jsonObjectString = PreferenceManager
                .getDefaultSharedPreferences(PasswordManagerCore.getInstance().getApplication())
                .getString("pref_key_more_apps_pagination_metadata_v1",
                        "");
        Logger.d(TAG, "getSavedPaginationMetadata " +
                "savedJson: " + jsonObjectString);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonObjectString);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }

        return jsonObject;
    }

    private static int getMetadataInt(String key, JSONObject paginationMetadata) {
        // -1 is the fallback for a null object, an absent key or a value getInt rejects, so
        // callers must treat a negative result as unknown.
        int value = -1;
        if (paginationMetadata != null && paginationMetadata.has(key)) {
            try {
                value = paginationMetadata.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Example: a saved {"next_offset":50} gives getNextOffset() 50 and getNextLimit() -1.
     */
    public static int getNextLimit() {
        return getMetadataInt("next_limit", getSavedPaginationMetadata());
    }

    public static int getNextOffset() {
        return getMetadataInt("next_offset", getSavedPaginationMetadata());
    }

    public static int getCurrentLimit() {
        return getMetadataInt("current_limit", getSavedPaginationMetadata());
    }

    public static int getCurrentOffset() {
        return getMetadataInt("current_offset", getSavedPaginationMetadata());
    }

    public static int getTotalCount() {
        return getMetadataInt("total_count", getSavedPaginationMetadata());
    }

    /**
     * Fixed page size, not read from the saved metadata.
     */
    public static int getDefaultItemsPerPage() {
        return 25;
    }
}
