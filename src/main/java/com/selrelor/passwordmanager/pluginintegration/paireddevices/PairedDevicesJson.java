/*
 * Builds and reads the single preferences string that stores every paired device. Its layout is
 * {"pairedDevicesData": {id: deviceJsonString, ...}}, keyed by pairedDeviceId. Each value is a
 * device object serialized to a string, not nested as an object. Saving and removing parse the
 * existing string, change one key and serialize it again; listing turns each value back into a
 * PairedDeviceRecord.
 */
package com.selrelor.passwordmanager.pluginintegration.paireddevices;

import android.text.TextUtils;

import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDeviceInfo;
import com.selrelor.sync.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PairedDevicesJson {

    private static final String LOG_TAG = "pswd_mgr:  " + PairedDevicesJson.class.getSimpleName();

    private static JSONObject toJsonObject(PairedDeviceRecord pairedDeviceRecord) {

        // The keys must match those read by the PairedDeviceRecord JSON constructor. Android's
        // JSONObject.put removes a key whose value is null, so a null field is simply absent from
        // the entry.
        JSONObject entryJson = new JSONObject();
        try {
            entryJson.put("pairedDeviceId", pairedDeviceRecord.getPairedDeviceId());
            entryJson.put("browser_fcm_token", pairedDeviceRecord.getBrowserFcmToken());
            entryJson.put("browser_version", pairedDeviceRecord.getBrowserVersion());
            entryJson.put("operating_system", pairedDeviceRecord.getOperatingSystem());
            entryJson.put("browser_name", pairedDeviceRecord.getBrowserName());
            entryJson.put("paired_time", pairedDeviceRecord.getDevicePairedTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entryJson;
    }

    /**
     * Saving a device whose id is already present replaces that entry, because put overwrites the
     * key. For example, saving device "a" into an empty string gives
     * {"pairedDevicesData":{"a":"{\"pairedDeviceId\":\"a\",...}"}}. On a JSON error, including a
     * non-empty string without "pairedDevicesData", the existing string is returned unchanged, so
     * the stored data stays as it was.
     */
    public static String getStrignToSavePairedDevices(String existingString, PairedDeviceRecord pairedDeviceRecord) {

        JSONObject pairedDeviceJson = toJsonObject(pairedDeviceRecord);

        try {
            JSONObject pairedDevicesMainJson;
            JSONObject pairedDevicesJson;

            //If the existing string is empty create new json
            if (TextUtils.isEmpty(existingString)) {
                pairedDevicesMainJson = new JSONObject();
                pairedDevicesJson = new JSONObject();
            } else {
                pairedDevicesMainJson = new JSONObject(existingString);
                pairedDevicesJson = pairedDevicesMainJson.getJSONObject("pairedDevicesData");
            }

            pairedDevicesJson.put(pairedDeviceRecord.getPairedDeviceId(), pairedDeviceJson.toString());
            pairedDevicesMainJson.put("pairedDevicesData", pairedDevicesJson);
            return pairedDevicesMainJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return existingString;
    }

    /**
     * An empty input returns "". If the id is not present, the entries stay as they were.
     * Malformed input is returned as it was given.
     */
    public static String getStringExcludingEntity(String pairedDevicesString, PairedDeviceInfo deviceInfo) {
        if (TextUtils.isEmpty(pairedDevicesString)) {
            return "";
        }

        try {
            JSONObject pairedDevicesMainJson = new JSONObject(pairedDevicesString);
            JSONObject pairedDevicesJson = pairedDevicesMainJson.getJSONObject("pairedDevicesData");

            if (pairedDevicesJson.has(deviceInfo.getPairedDeviceId())) {
                pairedDevicesJson.remove(deviceInfo.getPairedDeviceId());
            }
            pairedDevicesMainJson.put("pairedDevicesData", pairedDevicesJson);
            return pairedDevicesMainJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pairedDevicesString;
    }

    public static List<PairedDeviceInfo> getListOfAllpairedDevices(String json) {
        List<PairedDeviceInfo> pairedDevices = new ArrayList<>();
        // Empty input returns null, not an empty list, so callers see either null or a list.
        if (TextUtils.isEmpty(json))
            return null;

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject pairedDevicesJson = jsonObject.getJSONObject("pairedDevicesData");


            for (Map.Entry<String, Object> entry : JsonUtils.toMap(pairedDevicesJson).entrySet()) {
                // Each value is a device string written by getStrignToSavePairedDevices. A value
                // that fails to parse still adds a record whose fields are null.
                String entityJson = String.valueOf(entry.getValue());
                PairedDeviceRecord entity = new PairedDeviceRecord(entityJson);
                pairedDevices.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pairedDevices;
    }
}
