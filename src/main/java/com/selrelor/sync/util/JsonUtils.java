/*
 * Converts between JSON text, files, assets and Java maps and lists, using Jackson's ObjectMapper
 * to parse strings and files and org.json to walk JSONObject trees. The asset and Jackson-based
 * methods catch their exceptions, log them and return a fallback: null, an empty collection or an
 * empty string. jsonToMap, toMap and toList pass JSONException on instead. toMap and toList call
 * each other, so nested objects become HashMaps and nested arrays become Lists.
 */
package com.selrelor.sync.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selrelor.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    public static String loadJSONFromAsset(String strFileName, Context context) {
        Logger.entryLog();
        String json = null;
        try {
            InputStream is = context.getAssets().open(strFileName);

            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8; an IOException is logged and the method returns null.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            Logger.printStackTrace(ex);
            return null;
        }
        return json;

    }

    public static String[] getListOfFilesInAssetsFolder(String folderName, Context context) {
        Logger.entryLog();
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            // On IOException files stays null, so callers get null rather than an empty array.
            files = assetManager.list(folderName);
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
        return files;
    }

    public static HashMap<String, Object> JSONStringToHashMap(String strJSONString) {
        // Starts as an empty map, so a parse failure returns {} instead of null.
        HashMap<String, Object> hashMapData = new HashMap<>();
        ObjectMapper mapper = new ObjectMapper();
        try {
            hashMapData = mapper.readValue(strJSONString, new TypeReference<HashMap<String, Object>>() {
            });
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return hashMapData;

    }

    public static HashMap<String, String> JSONStringToHashMapWithValueAsString(String strJSONString) {
        HashMap<String, String> hashMapData = new HashMap<>();
        ObjectMapper mapper = new ObjectMapper();
        try {
            hashMapData = mapper.readValue(strJSONString, new TypeReference<HashMap<String, String>>() {
            });
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return hashMapData;

    }

    public static String hashMapToJSONString(Map<String, Object> hashmap) {
        // An empty string is returned when serialization fails.
        String strJSONString = "";
        ObjectMapper mapper = new ObjectMapper();
        try {
            strJSONString = mapper.writeValueAsString(hashmap);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return strJSONString;

    }

    public static HashMap<String, Object> JSONFileToHashMap(String strJSONFileName) {
        HashMap<String, Object> hashMapData = new HashMap<>();
        ObjectMapper mapper = new ObjectMapper();
        try {
            // The argument is a filesystem path opened through File, not an asset name.
            File jsonFile = new File(strJSONFileName);
            hashMapData = mapper.readValue(jsonFile, new TypeReference<HashMap<String, Object>>() {
            });
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return hashMapData;

    }

    public static ArrayList<Object> JSONFileToArraylist(String strJSONFileName) {
        ArrayList<Object> hashMapData = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        try {
            // The argument itself is parsed as JSON text, not opened as a file, so passing "[1,2]"
            // yields a list of 1 and 2; a failure returns an empty list.
            hashMapData = mapper.readValue(strJSONFileName, new TypeReference<ArrayList<Object>>() {
            });
        } catch (Exception e) {
            Logger.printStackTrace(e);
            Logger.printStackTrace(e);
        }
        return hashMapData;

    }

    public static HashMap<String, Object> jsonToMap(JSONObject json) throws JSONException {
        HashMap<String, Object> retMap = new HashMap<String, Object>();

        // The JSONObject.NULL sentinel yields an empty map.
        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    public static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            // Keys holding JSON null are skipped. Nested values are converted before the emptiness
            // test, so an empty nested array or object is kept, because its toString is [] or {},
            // while an empty string is dropped. Example: {"a":"","b":null,"c":[]} gives {c=[]}.
            if (!object.isNull(key)) {

                if (value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                // null and empty values are left out of the map
                if (value != JSONObject.NULL && !value.toString().contentEquals("")) map.put(key, value);
            }
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        // Unlike toMap, elements are kept whatever their value, so JSONObject.NULL and empty
        // strings stay in the list at their positions.
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

}
