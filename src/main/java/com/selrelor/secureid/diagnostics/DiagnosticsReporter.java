/*
 * Collects device and app status into a "systeminfo" object and pairs it with caller-supplied log
 * fields under "loginfo". The result goes to LogUploader. A singleton created on first use holds
 * the Application set by init. With it, buildAppInfo also adds the package name and network state;
 * before init those two keys are absent. sendLogs chooses from the SendMode whether anything is
 * sent at all, and the upload result is only logged.
 */
package com.selrelor.secureid.diagnostics;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.DateTimeUtils;
import com.selrelor.andorid.util.NetworkUtils;
import com.selrelor.app.BaseAppController;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.maclock.MacLockManager;
import com.selrelor.sync.util.JsonUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticsReporter {

    private static final String TAG = "a";

    @SuppressLint("StaticFieldLeak")
    private static DiagnosticsReporter instance;

    private Application application;

    private JSONObject cachedAppInfo = null;

    public enum SendMode {

        DEBUG_BUILD, DEBUG_MODE, RELEASE_BUILD, NORMAL_MODE
    }

    public static DiagnosticsReporter getInstance() {

        if (instance == null) {
            instance = new DiagnosticsReporter();
        }

        return instance;
    }

    public void init(BaseAppController appController, Application application) {

        this.application = application;

        cachedAppInfo = buildAppInfo(appController);
    }

    /**
     * Names the OS from the public field of Build.VERSION_CODES at index SDK_INT + 1. For example,
     * SDK_INT 30 reads fields[31], giving "Android <field name> <release>". If the array is
     * shorter than that, the catch path gives "Android 30 <release>" instead.
     */
    private static String getOsVersion() {

        String version = "";

        String os = "Android";
        Field[] fields = Build.VERSION_CODES.class.getFields();
        String codeName = Build.VERSION.RELEASE;

        try {
            os += " " + fields[Build.VERSION.SDK_INT + 1].getName();
            version += os + " " + codeName;
        } catch (ArrayIndexOutOfBoundsException aiofbex) {

            aiofbex.printStackTrace();

            version += os + " " + Build.VERSION.SDK_INT + " " + codeName;
        }

        return version;
    }

    public void sendLogs(HashMap<String, Object> logs, SendMode sendMode) {
        // DEBUG_BUILD never sends. RELEASE_BUILD and NORMAL_MODE always send.
        switch (sendMode) {
            case DEBUG_BUILD:
                return;
            case DEBUG_MODE:
                // Without the debug mode running this returns. Otherwise, with no break, it falls
                // through into the sending case below.
                if (!AppController.getInstance().isDebugModeRunning()) {
                    return;
                }
            case RELEASE_BUILD:
            case NORMAL_MODE:
                buildAndSend(logs);
                break;
        }
    }

    private void buildAndSend(HashMap<String, Object> logs) {
        JSONObject dataToSend = new JSONObject();
        try {
            // System info is rebuilt on every send, so the timestamp and the network and Bluetooth
            // states are current.
            dataToSend.put("systeminfo", buildAppInfo(AppController.getInstance()));
            // If toJsonLogs returns null, org.json's put removes the key, so "loginfo" is absent.
            // A JSONException skips the rest, but the object is still posted with whatever keys
            // were added.
            dataToSend.put("loginfo", toJsonLogs(logs));
            Logger.d(TAG, "data to be sent: " + dataToSend.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        postLogs(dataToSend);
    }

    private void postLogs(JSONObject loginfo) {
        LogUploader elkLogger = new LogUploader();
        elkLogger.upload(loginfo, new LogUploader.ResultCallback() {

            @Override
            public void onResultCallback(boolean result) {
                // The result is only logged; nothing retries here beyond the request's own retry
                // policy.
                Logger.d(TAG, "onApprovalRequestResponseCallback, isSuccess: " + result);
                if (result) {
                    Logger.d(TAG, "logs sent");
                }
            }
        });
    }

    private JSONObject buildAppInfo(BaseAppController appController) {

        JSONObject systemInfo = new JSONObject();
        try {

            // Package name and network state need the Application from init and are left out
            // without it.
            if (application != null) {
                systemInfo.put("app_package_name", application.getPackageName());
                systemInfo.put("networkState", NetworkUtils.isConnected(application));
            }

            systemInfo.put("app_name", "SecureID");

            systemInfo.put("identifier", appController.getDeviceUniqueIdentifier());
            systemInfo.put("app_version", CommonUtils.getAppVersion(AppController.getInstance()));

            BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on devices without Bluetooth, giving an empty name
            // here and false for the state below.
            systemInfo.put("device_name", mAdapter == null ? "" : mAdapter.getName());
            systemInfo.put("device-type", "Android");
            systemInfo.put("os", getOsVersion());
            systemInfo.put("device_model", Build.MODEL);
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            systemInfo.put("bluetoothState", mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
            systemInfo.put("client_local_time_stamp", DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
            systemInfo.put("is_PIN_SECURITY_ENABLED", MacLockManager.getInstance().askSecureIdPinToUnlockMac());
            systemInfo.put("ble_advertising_state", MacLockManager.getInstance().getMacLockMainServiceApi().isAdvertisingBlePackets());
        } catch (JSONException jex) {
            jex.printStackTrace();
        }

        return systemInfo;
    }

    /**
     * Copies the map, turns it into JSON text with JsonUtils and parses that back into a
     * JSONObject; a parse failure returns null.
     */
    private static JSONObject toJsonLogs(HashMap<String, Object> logs) {

        final HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.putAll(logs);

        String logString = JsonUtils.hashMapToJSONString(jsonMap);
        JSONObject logJsonObject = null;
        try {
            logJsonObject = new JSONObject(logString);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return logJsonObject;
    }
}
