/*
 * Coordinates the mac lock feature from the app side. At startup it moves one last-connected
 * device, kept in separate preferences, into MacInfoRepository.MacInfoStorage. It then either
 * starts the background service or, if the service is already running, queries the stored Macs and
 * reconnects the first one. Most work is delegated to the DeviceManager returned by
 * getMacLockMainServiceApi. The stored Mac list decides whether mac lock is in use, and the first
 * stored MacInfo drives reconnection and notifications. The class also keeps a service start
 * counter, a lazily generated advertising id, and the PIN and custom-location settings in
 * preferences.
 */
package com.selrelor.secureid.maclock;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daab.secureid.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selrelor.logging.Logger;
import com.selrelor.app.AppExtraKeys;
import com.selrelor.app.DeviceManager;
import com.selrelor.app.MacInfo;
import com.selrelor.notification.MacLockNotification;
import com.selrelor.notification.NotificationHelper;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.view.AppPreferences;

import androidx.preference.PreferenceManager;

import java.util.Locale;
import java.util.Random;

public class MacLockManager {

    private static final String logTag = "mlt:" + MacLockManager.class.getSimpleName();

    private static MacLockManager instance;

    /**
     * Created lazily on first call. The private constructor reads AppController.getInstance()
     * once, and every later method that takes no Context uses that stored application.
     */
    public static MacLockManager getInstance() {
        if (instance == null) {
            instance = new MacLockManager();
        }
        return instance;
    }

    /**
     * The application context captured at construction. Preferences and notifications are reached
     * through it whenever no Context is passed in.
     */
    Application application;

    private MacLockManager() {
        application = AppController.getInstance();
    }

    /**
     * If no Mac is stored after the migration step, or the first stored MacInfo is null, Firebase
     * auth is deleted through FirebaseAuthManager and the service is not touched.
     */
    public void checkAndInitMacLockService() {
        if (!TextUtils.isEmpty(AppPreferences.getSharedPreference("PREF_KEY_LAST_CONNECTED_DEVICE_NAME"
                , application))) {

            // The migration runs only when a legacy device name is stored. The identifier and
            // random value are copied as they are, even if empty.
            MacInfoRepository.MacInfoStorage.saveMacInfo(application,
                    AppPreferences.getSharedPreference("PREF_KEY_LAST_CONNECTED_DEVICE_NAME", application)
                    , AppPreferences.getSharedPreference("PREF_KEY_LAST_CONNECTED_DEVICE_IDENTIFIER"
                            , application)
                    , AppPreferences.getSharedPreference("PREF_KEY_LAST_CONNECTED_DEVICE_RANDOM_VALUE"
                            , application)
                    , ""
                    , true);

            // Clearing the legacy keys after saving makes the migration a one-time step; otherwise
            // every startup would save the same device again. The advertising-id-sent flag is also
            // cleared, so getAdvertisementUUIDSent returns false afterwards.
            AppPreferences.putSharedPreference("PREF_KEY_LAST_CONNECTED_DEVICE_NAME", "", application);
            AppPreferences.putSharedPreference("PREF_KEY_LAST_CONNECTED_DEVICE_IDENTIFIER", "", application);
            AppPreferences.putSharedPreference("PREF_KEY_LAST_CONNECTED_DEVICE_RANDOM_VALUE", "", application);
            AppPreferences.putSharedPreference("PREF_KEY_ADVERTISING_UUID_SENT", "", application);
        }

        // This check runs after the migration, so a device that was just migrated already counts
        // as in use.
        if (isUsingMacLock()) {
            MacInfo currentMacInfo = MacInfoRepository.MacInfoStorage.getFirstMacInfo(application);

            if (currentMacInfo == null) {
                FirebaseAuthManager.getInstance().deleteAuth();
                return;
            }

            // When the service is already up, every stored Mac receives a query, but only the
            // first stored Mac is checked for reconnection.
            if (getMacLockMainServiceApi().isMacLockServiceRunning(application)) {
                Logger.d("mlt:" + logTag, "onSplashScreenReady service running");
                sendQueryCommandToAllMacs();
                // Both calls pass an empty lastConnectedMacId. A null state from the service comes
                // back as NOT_CONNECTED, so a device the service does not know also triggers
                // initConnection.
                if (getMacLockMainServiceApi().getDeviceState(currentMacInfo.getMacIdentifier(), "") == AppExtraKeys.ConnectionState.DISCONNECTED
                        || getMacLockMainServiceApi().getDeviceState(currentMacInfo.getMacIdentifier(), "") == AppExtraKeys.ConnectionState.NOT_CONNECTED) {
                    Logger.d("mlt:" + logTag, "onSplashScreenReady service running device not connected");
                    getMacLockMainServiceApi().initConnection(application, currentMacInfo);
                }
            } else {
                Logger.d("mlt:" + logTag, "onSplashScreenReady service not running, connecting device");
                // Passing true asks the service to connect as it starts. Each cold start counted
                // here feeds shouldAskUserToWhiteListAppForBatteryToUseMacLock.
                getMacLockMainServiceApi().startService(application, true);

                incrementServiceRecreationCount(application);
            }
        } else {
            FirebaseAuthManager.getInstance().deleteAuth();
        }
    }

    /**
     * Sends the query to each stored Mac with shouldCheckLoginState set to false, so the command
     * carries no approval request.
     */
    private void sendQueryCommandToAllMacs() {
        for (MacInfo macInfo : MacInfoRepository.MacInfoStorage.getMacInfoObjectList(application)) {
            getMacLockMainServiceApi().sendCommand(application, "command_query", false, macInfo);
        }
    }


    /**
     * Always returns the MacLockServiceController singleton; every service call in this class goes
     * through it.
     */
    public DeviceManager getMacLockMainServiceApi() {

        return MacLockServiceController.getInstance();
    }

    public void resetServiceRecreationCount(Context context) {
        Logger.d(logTag, "resetServiceRecreationCount");
        saveServiceRecreationCount(context, 0);
    }

    /**
     * The count is stored as a decimal string; for example, 2 is saved as "2".
     */
    private static void saveServiceRecreationCount(Context context, int count) {
        Logger.d(logTag, "saveServiceRecreationCount count: " + count);
        AppPreferences.putSharedPreference("maclock_service_recreation_count", String.valueOf(count),
                context);
    }

    /**
     * Returns 0 when the preference is empty or not an integer. For example, "abc" raises
     * NumberFormatException, which is caught, so the method returns 0.
     */
    private static int getServiceRecreationCount(Context context) {
        int count = 0;
        String countString = AppPreferences.getSharedPreference("maclock_service_recreation_count"
                , context);

        try {
            if (!TextUtils.isEmpty(countString)) {
                count = Integer.valueOf(countString);
            }
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }

        Logger.d(logTag, "getMacLockServiceRecreationCount count: " + count);

        return count;
    }

    private static void incrementServiceRecreationCount(Context context) {
        Logger.d(logTag, "incrementServiceRecreationCount");
        // Reads the stored value, adds one and writes it back; starting from an empty preference,
        // the stored result is "1".
        saveServiceRecreationCount(context, getServiceRecreationCount(context) + 1);
    }

    public boolean shouldAskUserToWhiteListAppForBatteryToUseMacLock(Context context) {
        // True only while a Mac is stored and the service has been cold-started at least twice
        // since the last reset. Counts 0 and 1 give false; 2 or more gives true.
        return isUsingMacLock() && getServiceRecreationCount(context) >= 2;
    }

    public boolean isUsingMacLock() {
        return MacInfoRepository.MacInfoStorage.isMacInfoExisting(application);
    }


    /**
     * Returns the built notification only on the show path; every hide path returns null. With
     * forceShow and no stored Mac, a placeholder MacInfo with id "1" and name "your mac" is shown,
     * so the notification can appear before any Mac is stored.
     */
    public Notification showOrHideMacLockNotification(boolean show, Context context, boolean forceShow) {
        Logger.d(logTag, "showOrHideMacLockNotification: " + show);
        if (show) {
            Logger.d(logTag, "isUsingMacLock: " + isUsingMacLock());
            if (isUsingMacLock() || forceShow) {
                MacInfo macInfo = MacInfoRepository.MacInfoStorage.getFirstMacInfo(context);
                Intent notificationIntent = new Intent(application, HomeActivity.class);
                return MacLockNotification.showNotification(context, getMacLockMainServiceApi(), R.drawable
                                .ic_mac_notification
                        , notificationIntent, (macInfo == null && forceShow) ? new MacInfo("1", "your mac") : macInfo);
            } else {
                MacLockNotification.hideNotification(context, getMacLockMainServiceApi());
            }
        } else {
            MacLockNotification.hideNotification(context, getMacLockMainServiceApi());
        }
        return null;
    }


    // Whether we will use secure id to get approval for unlocking mac
    public boolean askSecureIdPinToUnlockMac() {
        // Reads the setting under pref_apps_security_key from the default shared preferences and
        // falls back to false when it was never set.
        return Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(application).getBoolean(
                application.getString(R.string.pref_apps_security_key), false));

    }

    /**
     * Maps a mac lock command to its action name; unknown commands are returned unchanged.
     */
    static String mapCommandToAction(String command) {
        // Starting from the command itself lets unmatched commands pass through. For example,
        // "command_query" returns "command_query", while "command_locked" returns "LOCK". A null
        // command throws NullPointerException at the switch.
        String action = command;
        switch (command) {
            case "command_connected":
            case "command_connect":
                action = "PAIR";
                break;
            case "command_lock":
            case "command_locked":
                action = "LOCK";
                break;
            case "command_unlocked":
            case "command_unlock":
                action = "UNLOCK";
                break;
            case "command_unlink":
            case "command_unlinked":
                action = "UNPAIR";

                break;
            case "proximity_unlock":
                action = "PROXIMITY_UNLOCK";
        }

        return action;
    }


    /**
     * Builds the path <advertising id>/clientUpdate from the database root, and returns null
     * instead when the advertising id is empty.
     */
    public DatabaseReference getFireBaseGetUpdateDataBaseReference() {
        String advertiseUuid = getUUIDForAdvertising(application);
        if (TextUtils.isEmpty(advertiseUuid)) return null;

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference()
                .child(advertiseUuid)
                .child("clientUpdate");
        return myRef;
    }

    /**
     * The id is generated once and stored, so later calls return the same value. nextInt(9999)
     * yields 0 to 9998, padded to four digits after a "0000" prefix. For example, 42 becomes
     * "00000042-0000-1000-8000-00805F9B34FB". Locale.US keeps the digits ASCII.
     */
    public String getUUIDForAdvertising(Context context) {
        if (TextUtils.isEmpty(AppPreferences.getSharedPreference("PREF_KEY_ADVERTISING_UUID", context))) {
            Random random = new Random();
            int separatorValue = random.nextInt(9999);
            String separator = "0000" + String.format(Locale.US, "%04d", separatorValue);
            String uuid = separator + "-" + "0000-1000-8000-00805F9B34FB";
            AppPreferences.putSharedPreference("PREF_KEY_ADVERTISING_UUID", uuid, context);
        }
        return AppPreferences.getSharedPreference("PREF_KEY_ADVERTISING_UUID", context).toUpperCase();
    }

    public boolean getAdvertisementUUIDSent(Context ctx) {
        String advertisementGeneratedKey = AppPreferences.getSharedPreference("PREF_KEY_ADVERTISING_UUID_SENT", ctx);

        // A missing or empty value means false. Otherwise Boolean.parseBoolean is true only for
        // "true" in any letter case.
        if (TextUtils.isEmpty(advertisementGeneratedKey)) {
            return false;
        }

        return Boolean.parseBoolean(advertisementGeneratedKey);
    }

    /**
     * Only the unlock command can need a PIN, and only while the security setting is on; lock and
     * all other commands never do.
     */
    static boolean requiresPinForCommand(String command) {
        return TextUtils.equals(command, "command_unlock") && MacLockManager.getInstance()
                .askSecureIdPinToUnlockMac();
    }

    /**
     * Passes the user's decision on to the service controller, which sends the command only when
     * it is approved.
     */
    public void handlePinApprovalResponseForMacLockAction(boolean isApproved, String command, MacInfo macInfo) {
        Logger.d(logTag, "handlePinApprovalResponseForMacLockAction" +
                " isApproved: " + isApproved +
                " action: " + command);
        getMacLockMainServiceApi().handlePINApprovedForCommand(isApproved, command, application, macInfo);
    }

    /**
     * Stored under shouldUseMockLocation, which shouldUseCustomLocation reads back with false as
     * its default.
     */
    public void saveShoulduseCustomLocationValue(boolean shouldUseCustomLocationValue) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences
                (application);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("shouldUseMockLocation", shouldUseCustomLocationValue);
        editor.apply();
    }

    public boolean shouldUseCustomLocation() {
        return PreferenceManager.getDefaultSharedPreferences
                (application).getBoolean("shouldUseMockLocation", false);
    }

    /**
     * Latitude and longitude are written as two separate edits. Both getters return null until a
     * value has been saved.
     */
    public void saveCustomLatitudeLongitudeValue(Context context, String latitude, String longitude) {
        PreferenceManager.getDefaultSharedPreferences
                (context).edit().putString("mock_latitude", latitude).apply();
        PreferenceManager.getDefaultSharedPreferences
                (context).edit().putString("mock_longitude", longitude).apply();
    }

    public String getCustomLatitude() {
        return PreferenceManager.getDefaultSharedPreferences
                (application).getString("mock_latitude", null);
    }

    public String getCustomLongitude() {
        return PreferenceManager.getDefaultSharedPreferences
                (application).getString("mock_longitude", null);
    }

    /**
     * Shows an alert naming the first stored Mac, or does nothing when no Mac is stored. Hiding
     * does not depend on any stored Mac.
     */
    final void showOrHideInvalidDistanceNotification(boolean show) {
        if (show) {
            MacInfo macInfo = MacInfoRepository.MacInfoStorage.getFirstMacInfo(application);
            if (macInfo == null) {
                return;
            }

            Intent intent = new Intent(application, HomeActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code is shared with MacLockNotification's constant. FLAG_UPDATE_CURRENT
            // replaces the extras of an existing PendingIntent with the same code, and Android 12
            // and later requires a mutability flag such as FLAG_IMMUTABLE.
            PendingIntent pendingIntent = PendingIntent.getActivity(application,
                    MacLockNotification.NotificationConstants.PENDING_INTENT_REQUEST_CODE_PLAYER_NOTIFICATION.intValue()
                    , intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Notification id 5005 is the same one passed to hideNotification below, so hiding
            // removes exactly this alert. The alert uses its own channel.
            NotificationHelper.showNotification(application, NotificationHelper.NotificationStyle.SIMPLE_NOTIFICATION
                    , R.drawable.ic_sid_grey_notif_logo, true, true,
                    application.getResources().getString(R.string.maclock_invalid_distance_alert_title),
                    application.getResources().getString(R.string.maclock_invalid_distance_alert_message, macInfo.getMacName()),
                    application.getResources().getString(R.string.notification_status_bar_message), null,
                    pendingIntent, 0, false,
                    5005,
                    "channel_id_maclock_invalid_distance",
                    "Mac Invalid Distance",
                    false);
        } else {
            NotificationHelper.hideNotification(5005
                    , application);
        }

    }

}
