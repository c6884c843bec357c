package com.selrelor.secureid.maclock.maclist;

import android.content.Context;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.app.MacInfo;
import com.selrelor.sync.util.JsonUtils;
import com.selrelor.view.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for storing Mac information
 */

public class MacInfoStorage {

    /**
     * True only when the newest stored Mac has a complete record. If that record lacks a field,
     * this is false even when other Macs are stored.
     */
    private static final String logTag = "a";

    public static boolean isMacInfoExisting(Context context) {
        return getFirstMacInfo(context) != null;
    }

    /**
     * Function to save Mac information
     * @param macIdentifier Mac identifier whose information to be saved
     * @param context activity context
     */

    public static void saveMacInfo(String macIdentifier, Context context) {

        String macListInfoFromPref = getMacInfoFromPref(context);
        // Nothing is written when no list is stored yet. An identifier that is not found rewrites
        // the array unchanged.
        if (TextUtils.isEmpty(macListInfoFromPref)) {
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray(macListInfoFromPref);
            int indexMac = -1;

            for (int i = 0; i < jsonArray.length(); i++) {
                // Every entry must be an object with an identifier. A malformed entry throws here
                // and ends the reorder without saving.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String macIdFromArray = jsonObject.getString("identifier");
                if (TextUtils.equals(macIdentifier, macIdFromArray)) {
                    indexMac = i;
                    break;
                }
            }

            // Moving the entry to the end marks it as most recent. getMacIdentifierList reverses
            // the stored order, so the last entry comes first.
            if (indexMac >= 0) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(indexMac);
                //Removing the Mac JSON object from the jsonArray and
                //Adding Mac JSON object to the end of the jsonArray
                jsonArray.remove(indexMac);
                jsonArray.put(jsonObject);
            }

            AppPreferences.putSharedPreference("PREF_KEY_MAC_LIST_INFO", jsonArray.toString(), context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean updateMacName(Context context, String macIdentifier, String macName) {
        String macListInfoFromPref = getMacInfoFromPref(context);
        if (TextUtils.isEmpty(macListInfoFromPref)) {
            return false;
        }

        try {
            JSONArray jsonArray = new JSONArray(macListInfoFromPref);
            int indexMac = -1;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String macIdFromArray = jsonObject.getString("identifier");
                if (TextUtils.equals(macIdentifier, macIdFromArray)) {
                    indexMac = i;
                    break;
                }
            }

            // The entry keeps its index, so renaming does not change the recency order.
            if (indexMac >= 0) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(indexMac);
                //Updating the name of the Mac JSON object at its position in the jsonArray
                jsonObject.put("Name", macName);
                jsonArray.put(indexMac, jsonObject);

                AppPreferences.putSharedPreference("PREF_KEY_MAC_LIST_INFO", jsonArray.toString(), context);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Also false when the stored list is empty or unparseable, or lacks this identifier.
        return false;
    }

    /**
     * Appends without checking for an existing identifier. A repeated call stores a duplicate, and
     * getMacInfoObject never reaches it because it returns the first match.
     */
    public static void saveMacInfo(Context context, String name, String identifier, String randomValue,
                            String versionNo, boolean isMacSupportingBle) {
        //Create new JSON Object for the new Mac to be added
        JSONObject macJsonObject = new JSONObject();
        try {
            macJsonObject.put("Name", name);
            macJsonObject.put("identifier", identifier);
            macJsonObject.put("RandomValue", randomValue);
            macJsonObject.put("versionNo", versionNo);
            macJsonObject.put("isMacSupportingBle", isMacSupportingBle);
            Logger.d(logTag, "macJsonObject to be added is: " + macJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Get the jsonArray from SharedPreference
        String macListInfoFromPref = getMacInfoFromPref(context);
        Logger.d(logTag, "MAcListInfo from shared preferences: " + macListInfoFromPref);
        JSONArray jsonArray = null;

        if (TextUtils.isEmpty(macListInfoFromPref)) {
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = new JSONArray(macListInfoFromPref);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If the stored string cannot be parsed, jsonArray stays null. The new Mac is then dropped
        // and the stored data is not overwritten.
        if (jsonArray != null) {
            Logger.d(logTag, "JsonArray before adding mac: " + jsonArray.toString());
            // Adding the new Mac JSON object at the end of jsonArray
            jsonArray.put(macJsonObject);
            Logger.d(logTag, "JsonArray after adding mac: " + jsonArray.toString());

            AppPreferences.putSharedPreference("PREF_KEY_MAC_LIST_INFO", jsonArray.toString(), context);
            Logger.d(logTag, "Mac info added to shared preferences");
        }
    }

    public static void deleteMacInfo(String macIdentifier, Context context) {

        String macListInfoFromPref = getMacInfoFromPref(context);
        JSONArray jsonArray;

        // An empty stored string makes the JSONArray constructor throw. The method then ends
        // without writing.
        try {
            jsonArray = new JSONArray(macListInfoFromPref);
            if (jsonArray.length() == 0) {
                return;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject _jsonObject = (JSONObject) jsonArray.get(i);
                String macId = _jsonObject.getString("identifier");
                if (TextUtils.equals(macId, macIdentifier)) {
                    // Only the first match is removed. The loop stops here, so the shifted indexes
                    // are not walked.
                    jsonArray.remove(i);
                    break;
                }
            }
            AppPreferences.putSharedPreference("PREF_KEY_MAC_LIST_INFO", jsonArray.toString(), context);
            Logger.d(logTag, "deleteMacInfo-  for macId: " + macIdentifier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static MacInfo getFirstMacInfo(Context context) {
        ArrayList<MacInfo> macInfoArrayList = getMacInfoObjectList(context);
        MacInfo macInfo = null;
        if (macInfoArrayList.isEmpty()) {
            return null;
        } else {
            // Index 0 is the most recently saved or connected Mac because the identifier list is
            // reversed.
            macInfo = macInfoArrayList.get(0);
        }
        return macInfo;
    }

    public static ArrayList<MacInfo> getMacInfoObjectList(Context context) {

        ArrayList<MacInfo> macInfoArrayList = new ArrayList<MacInfo>();
        List<String> macIdentifiersList = getMacIdentifierList(context);
        if (macIdentifiersList == null || macIdentifiersList.isEmpty()) {
            Logger.d(logTag, "macIdentifiersList is empty");
            return macInfoArrayList;
        }
        // An identifier whose record lacks a field yields a null entry. The result size therefore
        // equals the identifier count, and entries may be null.
        for (int i = 0; i < macIdentifiersList.size(); i++) {
            String macId = macIdentifiersList.get(i);
            MacInfo macInfo = getMacInfoObject(macId, context);
            macInfoArrayList.add(macInfo);
        }

        return macInfoArrayList;
    }

    /**
     * Function that returns List of all MacIdentifiers
     * @param context activity context
     * @return ArrayList of MacIdentifiers in the order: Last saved/Connected Mac on the top to
     * first saved Mac to be added on the bottom
     */

    public static List<String> getMacIdentifierList(Context context) {

        List<String> macIdentifierList = new ArrayList<String>();
        String macListInfoFromPref = getMacInfoFromPref(context);

        if (TextUtils.isEmpty(macListInfoFromPref)) {
            return macIdentifierList;
        }

        try {
            JSONArray jsonArray = new JSONArray(macListInfoFromPref);
            List<Object> list = JsonUtils.toList(jsonArray);

            for (Object macInfo : list) {
                String jsonStr = JsonUtils.hashMapToJSONString((Map<String, Object>) macInfo);
                JSONObject macJsonObject = new JSONObject(jsonStr);
                String macIdentifier = macJsonObject.getString("identifier");

                // Entries with an empty identifier are left out.
                if (TextUtils.isEmpty(macIdentifier)) {
                    continue;
                }

                macIdentifierList.add(macIdentifier);
            }

        } catch (JSONException e) {
            // On a parse error only the identifiers read before it are returned.
            e.printStackTrace();
            return macIdentifierList;
        }

        return reverseIdentifiers(macIdentifierList);
    }

    public static boolean isMacIdAlreadyExisting(Context context, String macId) {
        List<String> macIds = getMacIdentifierList(context);
        if (macIds.contains(macId)) {
            return true;
        }
        return false;
    }

    // This method is used to reverse the list with the order such that
    // Last saved Mac is placed at the top of the ListView
    // and First saved Mac to be added is at the bottom of the ListView
    private static List<String> reverseIdentifiers(List<String> list) {
        // Reverses in place and returns the same list. For 5 items it swaps positions 0 and 4,
        // then 1 and 3, leaving index 2. For 0 or 1 items nothing is swapped.
        int i = 0;
        int j = list.size() - 1;
        int swappingTill = list.size()/2;
        String _mac;

        for (int k = 0; k < swappingTill; k++) {
            _mac = list.get(i);
            list.set(i, list.get(j));
            list.set(j, _mac);
            i += 1;
            j -= 1;
        }

        return list;
    }

    /**
     * Returns null when nothing is stored or the string is not a JSON array.
     */
    private static JSONArray readMacInfoArray(Context context) {

        JSONArray jsonArray = null;
        String macListInfoFromPref = getMacInfoFromPref(context);

        try {
            if (!TextUtils.isEmpty(macListInfoFromPref)) {
                jsonArray = new JSONArray(macListInfoFromPref);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * The whole Mac list is one JSON array string under a single preference key, stored oldest
     * first. Each object holds Name, identifier, RandomValue, versionNo and isMacSupportingBle.
     */
    public static String getMacInfoFromPref(Context context) {
        String macListInfoFromPref = AppPreferences.getSharedPreference("PREF_KEY_MAC_LIST_INFO", context);
        return macListInfoFromPref;
    }

    /**
     * Function to check if macIdentifier is stored in SharedPreferences
     * @param macIdentifier Identifier of the Mac to be checked if it is stored
     * @param context Context of the activity
     * @return true if Mac information is present in Shared Preferences, false otherwise
     */

    public static boolean isMacSaved(Context context, String macIdentifier) {
        List<String> macIdList = getMacIdentifierList(context);
        if(macIdList.contains(macIdentifier)) {
            return true;
        }
        return false;
    }


    /**
     * Function to get Mac information from SharedPreference file.
     * The whole string read from the SharedPreference file is a JSON Array string.
     * Each JSON Object of the JSON Array contains information of a single Mac.
     * @param macIdentifier Identifier for the Mac whose information to be read
     * @param context Application context
     * @return MacInfo object containing information of macIdentifier
     */

    public static MacInfo getMacInfoObject(String macIdentifier, Context context) {

        JSONArray jsonArray = readMacInfoArray(context);

        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        // A malformed or incomplete entry is skipped and the search goes on, so a record missing
        // any of the five keys is never returned. The first matching identifier wins.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject _jsonObject = (JSONObject) jsonArray.get(i);
                String macId = _jsonObject.getString("identifier");
                if (TextUtils.equals(macId, macIdentifier)) {
                    String macName = _jsonObject.getString("Name");
                    String randomValue = _jsonObject.getString("RandomValue");
                    String versionNo = _jsonObject.getString("versionNo");
                    boolean isMacSupportingBle = _jsonObject.getBoolean("isMacSupportingBle");
                    MacInfo macInfo = new MacInfo(macIdentifier, macName, randomValue, versionNo, isMacSupportingBle);
                    return macInfo;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * Function to delete all MacInfo's from the mac SharedPreferences file
     * @param context Activity context
     */

    public static void deleteTotalMacInfoFromPref(Context context) {
        // Every reader checks for an empty string, so this counts as no stored Macs.
        AppPreferences.putSharedPreference("PREF_KEY_MAC_LIST_INFO", "", context);
    }
}
