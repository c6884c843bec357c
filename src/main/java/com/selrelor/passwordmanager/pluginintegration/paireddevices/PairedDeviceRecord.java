/*
 * Holds one paired browser's details as six strings and converts them to and from the flat JSON
 * object that PairedDevicesJson stores. A new pairing goes through the field constructor, which
 * stamps the paired time itself. Saved entries come back through the JSON constructor, which reads
 * the same six keys that PairedDevicesJson.toJsonObject writes. The getters serve the
 * PairedDeviceInfo contract used by the list screen and the store.
 */
package com.selrelor.passwordmanager.pluginintegration.paireddevices;

import com.selrelor.andorid.util.DateTimeUtils;
import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDeviceInfo;
import com.selrelor.passwordmanager.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class PairedDeviceRecord implements PairedDeviceInfo {
    private String pairedDeviceId;
    private String browserFcmToken;
    private String browserVersion;
    private String operatingSystem;
    private String browserName;
    /**
     * Set from DateTimeUtils.getCurrentTimeForPush() at creation, or read back from the
     * "paired_time" key, so a reloaded entry keeps the time it was first paired.
     */
    private String devicePairedTime;


    public PairedDeviceRecord(String pairedDeviceId,
                              String browserFcmToken,
                              String browserVersion,
                              String operatingSystem,
                              String browserType) {
        this.pairedDeviceId = pairedDeviceId;
        this.browserFcmToken = browserFcmToken;
        this.browserVersion = browserVersion;
        this.operatingSystem = operatingSystem;
        // The browserType argument fills browserName, which is saved under "browser_name".
        this.browserName = browserType;
        this.devicePairedTime = DateTimeUtils.getCurrentTimeForPush();
    }

    /**
     * Parses one device entry, so the keys must match those in PairedDevicesJson.toJsonObject. If
     * the string is not valid JSON, the exception is only printed. Every field then stays null,
     * but the object is still created and returned to the caller.
     */
    public PairedDeviceRecord(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            this.pairedDeviceId = JsonHelper.getString(jsonObject, "pairedDeviceId");
            this.browserFcmToken = JsonHelper.getString(jsonObject, "browser_fcm_token");
            this.browserVersion = JsonHelper.getString(jsonObject, "browser_version");
            this.operatingSystem = JsonHelper.getString(jsonObject, "operating_system");
            this.browserName = JsonHelper.getString(jsonObject, "browser_name");
            this.devicePairedTime = JsonHelper.getString(jsonObject, "paired_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getPairedDeviceId() {
        return this.pairedDeviceId;
    }

    @Override
    public final String getBrowserFcmToken() {
        return this.browserFcmToken;
    }

    @Override
    public final String getBrowserVersion() {
        return this.browserVersion;
    }

    @Override
    public final String getOperatingSystem() {
        return this.operatingSystem;
    }

    @Override
    public final String getBrowserName() {
        return this.browserName;
    }

    @Override
    public final String getDevicePairedTime() {
        return this.devicePairedTime;
    }

    @Override
    public final String toString() {
        // The FCM token and the paired time are left out, so only the id and browser details
        // appear wherever this string is printed.
        String out = "pairedDeviceId : " + pairedDeviceId + ", " +
                "browser_version : " + browserVersion + ", " +
                "operating_system : " + operatingSystem + ", " +
                "browser_name : " + browserName;
        return out;
    }
}
