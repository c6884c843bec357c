/*
 * Answers cache requests: the two add-or-update methods store nothing and call the callback at
 * once on the caller's thread with null data. getRecord reads a JSON string saved under a local
 * UID in SecurePreferences and parses it into a map through JsonUtils.
 */
package com.selrelor.sync.cache;

import android.content.Context;
import android.text.TextUtils;

import com.selrelor.crypto.SecurePreferences;
import com.selrelor.sync.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class CacheManager {

    public final void cacheAddOrUpdateContentAsync(
            final Context context,
            final String tag,
            final String type,
            final String url,
            final JSONArray data,
            final boolean shouldAddDate,
            final CacheCallback cacheCallback) {
        // Passes type in the callback's tag slot and url in its url slot; the data and the other
        // arguments are not used.
        cacheCallback.onCacheRequestCompleted(type, url, null);
    }

    public final void cacheAddOrUpdateContentAsync(
            final Context context,
            final String type,
            final String localUID,
            final String serverUID,
            final List<Map<String, Object>> arrModifiedRecordList,
            final CacheCallback cacheCallback) {
        cacheCallback.onCacheRequestCompleted(localUID, serverUID, null);
    }

    /**
     * Returns null when localUID is empty or nothing is stored under it, because the preference
     * read defaults to an empty string; a stored value that fails to parse yields an empty map
     * instead.
     */
    public final Map<String, Object> getRecord(Context context, String localUID) {
        if (TextUtils.isEmpty(localUID) || TextUtils.isEmpty(SecurePreferences.getInstance(context).getString(localUID, ""))) {
            return null;
        }
        return JsonUtils.JSONStringToHashMap(SecurePreferences.getInstance(context).getString(localUID, ""));
    }

    public interface CacheCallback {
        void onCacheRequestCompleted(String tag, String url, Object data);
    }

}
