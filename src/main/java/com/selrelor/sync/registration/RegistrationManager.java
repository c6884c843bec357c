/*
 * Registers the device with a sync server through a small state machine. register builds the
 * device parameter map, and transition then steps through states until one has to wait or report.
 * RegistrationRefreshCallback takes the server reply, stores it in response and drives the machine
 * to STORE_CONTENT. There the first reply row is merged into the shared static MDM record and
 * saved to SecurePreferences, and REGISTERED then reports to the listener. The error states report
 * failure to the same listener. update_fcm is a separate path: it posts a new FCM token only when
 * a cached MDM record exists, and saves the token after a successful reply.
 */
package com.selrelor.sync.registration;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.DeviceUtils;
import com.selrelor.crypto.SecurePreferences;
import com.selrelor.sync.callback.ContentRefreshListener;
import com.selrelor.sync.callback.SyncClient;
import com.selrelor.sync.cache.CacheManager;
import com.selrelor.sync.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * controller class to manage Device registration
 */

public class RegistrationManager {
    /**
     * Preference key for the last FCM token the server accepted; both the registration callback
     * and update_fcm write it.
     */
    public static final String LAST_SENT_GCM_TOKEN = "LAST_SENT_GCM_TOKEN";
    static final String TAG = "a";

    /**
     * Current machine state; wait states hold it until the async callback calls transition again.
     */
    RegistrationState state = RegistrationState.NOT_REGISTERED;
    /**
     * Built by register and posted in the REGISTER step; RegistrationRefreshCallback also reads
     * its fcm entry.
     */
    Map<String, Object> registrationParams = null;

    /**
     * Raw server reply set by RegistrationRefreshCallback; storeContent casts it to a list of
     * maps, and REGISTERED passes it to the listener.
     */
    Object response = null;
    String appKey = null;
    Context context = null;
    RegistrationListener listener = null;

    /**
     * Static, so the merged MDM record is shared by all instances; NOT_REGISTERED seeds it from
     * the cache and storeContent extends it.
     */
    static HashMap<String, Object> mdmRecord = null;
    /**
     * Decides whether a cached device id skips straight to REGISTERED, and where storeContent
     * keeps the new device id.
     */
    private boolean newOrg = true;

    CacheManager cache = new CacheManager();

    private RequestQueue requestQueue;


    public RegistrationManager(Context applContext, RegistrationListener registrationListener) {
        context = applContext;
        listener = registrationListener;
    }

    /**
     * The loop repeats only while a state works out a follow-up state. NOT_REGISTERED breaks out
     * of the switch with a new newState and goes round again, while every other case sets its
     * state and returns. Example: register calls transition(NOT_REGISTERED); with no cached record
     * the loop goes on to REGISTER, posts the request, parks in W4_REGISTRATION and returns.
     */
    final void transition(RegistrationState newState) {

        do {
            Logger.i(TAG, "Handler - old State " + state.toString() + " - " + newState.toString());
            state = newState;
            switch (state) {
                case NOT_REGISTERED:

                    // The cached record is copied into the static mdmRecord so that storeContent
                    // merges the new reply over it instead of replacing it.
                    Map record = cache.getRecord(context, "gisync_mdm");
                    if (record != null) {
                        mdmRecord = new HashMap(record);
                        if (record.containsKey("devid")) {
                            if (newOrg)
                                newState = RegistrationState.REGISTER;
                            else {
                                // Restores the cached login token into SyncClient before the
                                // device is declared registered without a server call.
                                if (record.containsKey("gisync_login_token")) {
                                    SyncClient.setToken(context, (String) record.get("gisync_login_token"));
                                }
                                newState = RegistrationState.REGISTERED;
                            }
                        } else {
                            newState = RegistrationState.REGISTER;
                        }
                    } else
                        newState = RegistrationState.REGISTER;
                    break;
                case REGISTER:
                    // The callback holds this manager and moves it on to STORE_CONTENT or ERROR_NW
                    // when the post completes.
                    SyncClient sc = new SyncClient(context, new RegistrationRefreshCallback(this));
                    sc.postContent(appKey, "fcm", registrationParams, requestQueue);
                    // W4_REGISTRATION does nothing, so only the callback moves the machine on from
                    // here.
                    state = RegistrationState.W4_REGISTRATION;
                    return;
                case W4_REGISTRATION:
                    return;
                case STORE_CONTENT:
                    // storeContent saves the reply synchronously and calls the next transition
                    // itself.
                    storeContent();
                    state = RegistrationState.W4_STORE_CONTENT;
                    return;
                case W4_STORE_CONTENT:
                    return;
                // Success is reported with an empty message and the raw server response.
                case REGISTERED:
                    if (listener != null)
                        listener.onRegistered(true, "", response);
                    return;
                case ERROR_NW:
                    if (listener != null)
                        listener.onRegistered(false, "Network Error", null);
                    return;
                case ERROR_BLOCKED:
                    if (listener != null)
                        listener.onRegistered(false, "Device Blocked", null);
                    return;
            }
        } while (true);
    }

    /**
     * Only the first reply row is used. Each of its keys overwrites the same key in mdmRecord, and
     * cached keys missing from the reply are kept. Example: cached {devid:5, gisync_login_token:t}
     * merged with the reply {devid:9} gives {devid:9, gisync_login_token:t}.
     */
    private void storeContent() {
        // The reply must be a list of maps; an empty list is treated as a network error.
        ArrayList<Map<String, Object>> responses = (ArrayList<Map<String, Object>>) response;
        if (responses.size() > 0) {
            //parse out registration parameters
            Map<String, Object> mdmRegistration = responses.get(0);
            // The row is copied, so the merge loop iterates over a snapshot and not over the
            // response object.
            HashMap<String, Object> localdmdmRegistration = new HashMap<String, Object>(mdmRegistration);

            if (mdmRecord == null) {
                mdmRecord = new HashMap<String, Object>();
            }

            //merge the registration response into the MDM record
            Iterator<String> iter = localdmdmRegistration.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                mdmRecord.put(key, localdmdmRegistration.get(key));
            }
            // Joining with an empty string turns a missing devid into the text "null" instead of
            // throwing.
            String deviceId = "" + mdmRegistration.get("devid");

            //for a new org the device id is kept in preferences instead
            if (!newOrg) {
                SyncClient.setDevId(context, deviceId);
            } else {
                SecurePreferences.getInstance(context).putString("KEY_SHARED_PREF_MDM_NEW_ORG_DEVID", deviceId);
            }
        } else {
            transition(RegistrationState.ERROR_NW);
            return;
        }

        // The callback is called directly after the synchronous write, so REGISTERED follows
        // within the same call stack.
        CacheManager.CacheCallback callback = new CacheManager.CacheCallback() {
            @Override
            public void onCacheRequestCompleted(String id, String key, Object result) {
                transition(RegistrationState.REGISTERED);
            }
        };
        if (mdmRecord != null) {
            // A copy of the static record is serialised to JSON under the key gisync_mdm.
            HashMap<String, Object> localmdmRecord = new HashMap<>(mdmRecord);
            SecurePreferences.getInstance(context).putString("gisync_mdm", JsonUtils.hashMapToJSONString(localmdmRecord));
            callback.onCacheRequestCompleted("row_id", "gisync_mdm", null);
        }
    }

    /**
     * Collects device details into a parameter map and starts the machine at NOT_REGISTERED; the
     * map is stored only after the fcm check passes.
     */
    public void register(String imei, String appKey, String phone, String email, RequestQueue queue) {
        this.requestQueue = queue;
        this.appKey = appKey;

        String androidVersion = DeviceUtils.getOsVersion();
        String deviceName = Build.MODEL;
        String appVersion = DeviceUtils.getAppVersionName(context);

        Map<String, Object> regParameters = new HashMap<>();

        // The model name and the IMEI are each sent under two keys, one camel-case and one
        // snake-case.
        String model_name = "deviceName";
        regParameters.put(model_name, deviceName);
        regParameters.put("dev_name", deviceName);

        model_name = "deviceImei";
        regParameters.put(model_name, imei);
        regParameters.put("dev_imei", imei);

        regParameters.put("dev_type", "ANDROID");
        regParameters.put("device_identifier_type", DeviceUtils.getIdentifierType(imei));
        regParameters.put("platform_version", androidVersion);
        regParameters.put("app_version", appVersion);
        regParameters.put("mobileno", phone);
        regParameters.put("email", email);

        String gcmToken = "" + regParameters.get("fcm");

        if (!TextUtils.isEmpty(gcmToken)) {
            regParameters.put("fcm", gcmToken);
        } else {
            Logger.d(TAG, "fcm is null");
            // An empty token ends registration in ERROR_BLOCKED, which reaches the listener as
            // "Device Blocked".
            transition(RegistrationState.ERROR_BLOCKED);
            return;
        }
        registrationParams = regParameters;
        // registrationParams must be set before this call, because the REGISTER step posts it.
        transition(RegistrationState.NOT_REGISTERED);
    }

    public void update_fcm(String id, String appKey, RequestQueue queue, final String fcmToken) {
        String lasttokensent = SecurePreferences.getInstance(context).getString(LAST_SENT_GCM_TOKEN, "");
        if (!TextUtils.isEmpty(lasttokensent) && lasttokensent.equalsIgnoreCase(fcmToken)) {
            Logger.d(TAG, "Refreshed token: update_fcm: not updating, token already registered with server.");
        }

        // Without a cached MDM record nothing is posted and the listener is not called.
        Map record = cache.getRecord(context, "gisync_mdm");
        if (record == null) {
            Logger.d(TAG, "FCM Registration: FCM token Generated, stored locally. Waiting for MDM registration.");
            return ;
        }

        SyncClient syncClient = new SyncClient(context, new ContentRefreshListener() {
            @Override
            public void onRefreshContentCompleted(ResultCode result, String message, Object responseObject) {
                Logger.i(TAG, "Refreshed token: GCM token udpate complete with result - ");
                // RESULT_SUCCESS_NO_CHANGE also counts as success, as in the registration
                // callback; the token is saved before the listener is told.
                if (result == ResultCode.RESULT_SUCCESS || result == ResultCode.RESULT_SUCCESS_NO_CHANGE) {
                    SecurePreferences.getInstance(context).putString(LAST_SENT_GCM_TOKEN, fcmToken);
                    if (listener != null)
                        listener.onRegistered(true, message, responseObject);
                } else {
                    if (listener != null)
                        listener.onRegistered(false, message, responseObject);
                }
            }
        });

        // Only the token and the id are sent, not the full registration map.
        Map<String, Object> regParameters = new HashMap<>();
        regParameters.put("fcm", fcmToken);
        regParameters.put("id", id);

        syncClient.postContent(appKey, "gcm_token", regParameters, queue);
    }

    /**
     * Receives every outcome of both register and update_fcm; failures come with success false and
     * a short message.
     */
    public interface RegistrationListener {
        public void onRegistered(boolean success, String message, Object response);
    }

    /**
     * The W4_ states are wait states that return without acting until an async callback calls
     * transition again.
     */
    enum RegistrationState {
        NOT_REGISTERED,
        REGISTER,
        W4_REGISTRATION,
        STORE_CONTENT,
        W4_STORE_CONTENT,
        REGISTERED,
        ERROR_NW,
        ERROR_BLOCKED
    }
}
