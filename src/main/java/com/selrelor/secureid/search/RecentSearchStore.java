/*
 * Keeps, for each data type, a JSON array of selected item IDs as one string in the default
 * SharedPreferences, under a key made of a fixed prefix plus the type's getId(). loadRecents
 * parses the stored string, getSavedRecents turns it into a newest-first list without duplicates,
 * and saveRecents replaces the whole stored array. GlobalSearchViewModel appends an ID to the
 * loaded array and saves it back.
 */
package com.selrelor.secureid.search;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.callbacks.Identifiable;
import com.selrelor.secureid.app.AppController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** Responsible for loading and recording Recents for the passed in Item type */
public class RecentSearchStore {

    private static final String TAG = "f";

    private static RecentSearchStore instance;
    private RecentSearchStore() { }

    static RecentSearchStore getInstance() {
        if (instance == null) {
            instance = new RecentSearchStore();
        }
        return instance;
    }

    // Retrieve <Array of recent searches> saved(or updated) in app prfs
    static List<String> getSavedRecents(Identifiable dataType) {
        final List<String> recents = new ArrayList<>();

        // Load all recent searched from latest -> earliest
        try {
            JSONArray searches = loadRecents(dataType);
            // Walks from the end because new IDs are appended, so the list comes out newest first;
            // e.g. a stored [a, b, a] yields [a, b].
            for (int i = searches.length() - 1; i >= 0; i--) {
                String s = searches.getString(i);
                if (!recents.contains(s)) {
                    // Skip duplicate recents
                    recents.add(s);
                }
            }
        } catch (JSONException ex) {
            // On a parse failure the list holds whatever was gathered before it, possibly nothing.
            ex.printStackTrace();
        }

        Logger.d(TAG, "getSavedRecents dt: " + dataType + " : " + recents.toString());

        return recents;
    }

    // Save the <Array of recent searched> to app prefs
    static void saveRecents(Identifiable dataType, JSONArray savedSearches) {
        Logger.d(TAG, "saveArray dt: " + dataType + " : " + savedSearches.toString());
        PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
                .edit()
                .putString("pref_key_recent_searches_" + dataType.getId(),
                        savedSearches.toString())
                .apply();
    }

    static JSONArray loadRecents(Identifiable dataType) throws JSONException {
        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        final String str = preferences.getString(
                "pref_key_recent_searches_" + dataType.getId(), "");

        // No stored value gives an empty array, while a stored string that is not a JSON array
        // makes the next line throw JSONException.
        if (TextUtils.isEmpty(str)) {
            return new JSONArray();
        }

        return new JSONArray(str);
    }
}
