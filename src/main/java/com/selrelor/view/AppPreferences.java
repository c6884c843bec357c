package com.selrelor.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain (unencrypted) string settings of the app, kept in their own preferences file.
 */
public class AppPreferences {

    private static final String PREFS_NAME = "app_preferences";

    /**
     * @return the stored value, or "" if none is stored
     */
    public static String getSharedPreference(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void putSharedPreference(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
