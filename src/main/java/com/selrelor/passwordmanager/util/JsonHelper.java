package com.selrelor.passwordmanager.util;

import org.json.JSONObject;

/**
 * Lenient JSON reads: a missing or null field gives "" / false instead of an exception.
 */
public class JsonHelper {

    public static String getString(JSONObject object, String key) {
        if (object == null || !object.has(key) || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "").trim();
    }

    public static boolean getBoolean(JSONObject object, String key) {
        return object != null && object.optBoolean(key, false);
    }
}
