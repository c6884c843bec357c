/*
 * Builds and refreshes one ongoing notification for a single Mac, showing its lock state,
 * Bluetooth state and Firebase state as read from DeviceManager. showNotification creates the
 * channel, builds the notification, turns the caller's intent into its tap action, swaps in a
 * small custom RemoteViews layout, fills it through setNotificationActionControls and setMacName,
 * wires broadcast intents to the lock/unlock and close areas, then posts it under a fixed id and
 * hands it to DeviceManager for foreground state. hideNotification cancels that id and stops
 * foreground state. The public get* helpers turn DeviceManager states into text, colour and
 * drawable resources and query DeviceManager on every call, so the class itself holds no state
 * beyond constants.
 */
package com.selrelor.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.NotificationChannels;
import com.selrelor.app.AppExtraKeys;
import com.selrelor.app.DeviceManager;
import com.selrelor.app.MacInfo;

import java.util.HashMap;

public class MacLockNotification {

    private static final String TAG = "mlt:" + MacLockNotification.class.getSimpleName();
    /**
     * Single id shared by notify, setForeground and the cancel in hideNotification (which passes
     * the same value 1), so each showNotification call replaces the one existing notification
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;


    /**
     * Builds, posts and returns the notification for macInfo; the passed intent is modified in
     * place (action, category, flag, package and extras) and becomes the tap action. The lock
     * state is read once for the body text and again for the button extras, both at build time.
     */
    public static Notification showNotification(Context context, DeviceManager deviceManager, int notificationIcon, Intent intent, MacInfo macInfo) {
        Logger.d(TAG,"showNotification: ");

        // Gates only the click handler of the lock/unlock area; the close area is wired whatever
        // this holds.
        boolean isAddCloseIntent = false;

        // The channel id here must match the one given to the builder on the next line, or the
        // notification has no channel to post to on newer Android versions.
        NotificationChannels.createNotificationChannel("Mac Lock","","maclock_channel",context,false);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "maclock_channel")
                .setSmallIcon(notificationIcon)
                .setContentTitle("Mac lock");

        // The verb offered is the opposite of the current or pending state: LOCKED or LOCKING
        // offers unlock, UNLOCKED or UNLOCKING offers lock, and any other state, null included,
        // falls through to the combined wording.
        String lockUnlockStatus;
        AppExtraKeys.DeviceLockState deviceLockState = deviceManager.getDeviceLockState(macInfo.getMacIdentifier());
        if (deviceLockState == AppExtraKeys.DeviceLockState.LOCKED || deviceLockState == AppExtraKeys.DeviceLockState.LOCKING) {
            lockUnlockStatus = "unlock";
        }
        else if (deviceLockState == AppExtraKeys.DeviceLockState.UNLOCKED || deviceLockState == AppExtraKeys.DeviceLockState.UNLOCKING) {
            lockUnlockStatus = "lock";
        } else {
            lockUnlockStatus = "lock/unlock";
        }

        // The arguments are used in order, and %1s only sets a minimum width of one. Example: a
        // LOCKED Mac named Office gives "Tap to unlock Office."
        String contentText = String.format("Tap to %1s %2s.", lockUnlockStatus, macInfo.getMacName());
        // Low priority, public visibility and ongoing; the tap action and the custom small view
        // are set afterwards directly on the built object's public fields rather than through the
        // builder.
        Notification notificationHRM = notificationBuilder
                .setContentText(contentText)
                .setSubText("Mac Lock")
                .setWhen(System.currentTimeMillis())
                .setCategory("service")
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setOngoing(true)
                .setColor(ContextCompat.getColor(context,
                        R.color.colorPrimary)).build();

        // Makes the caller's intent a launcher-style activity intent limited to this package;
        // SINGLE_TOP reuses the activity when it is already on top instead of stacking another
        // copy.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        // The click action travels as a Serializable HashMap under
        // KEY_NOTIFICATION_DATA_TO_PROCESS; enum values are Serializable, so the map can be put
        // into the Bundle.
        final HashMap<String, Object> dataHashMap = new HashMap<>();
        dataHashMap.put(NotificationConstants.KEY_ACTION_FOR_DATA_PROCESSING, NotificationConstants.NotificationAction.ACTION_OPEN_CURRENT_PLAYING_BOOK_NOTIFICATION_CLICK);
        bundle.putSerializable(NotificationConstants.KEY_NOTIFICATION_DATA_TO_PROCESS, dataHashMap);
        intent.putExtras(bundle);

        // FLAG_UPDATE_CURRENT makes a repeat call refresh the extras of the existing matching
        // PendingIntent. The two broadcast PendingIntents below share request code 0 but have
        // different actions and are broadcasts, so each stays distinct from the others.
        PendingIntent removePendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                NotificationConstants.PENDING_INTENT_REQUEST_CODE_PLAYER_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationHRM.contentIntent = removePendingIntent;

        // Replaces the builder's collapsed view with the custom small layout; the bigContentView
        // updates further down run only if build() left a big view in place, because each helper
        // skips a null view.
        RemoteViews smallNotificationRemoteView = new RemoteViews(context.getPackageName(), R.layout.custom_small_notification);
        notificationHRM.contentView = smallNotificationRemoteView;

        // Must come after contentView is assigned, because these helpers write into whichever
        // views the notification holds when they are called.
        setNotificationActionControls(deviceManager, notificationHRM, context, macInfo);
        setMacName(macInfo.getMacName(), notificationHRM, context);

        // Both broadcasts are limited to this package further down, so only this app's receivers
        // get the button taps.
        Intent btnLockUnlockIntent = new Intent("com.daab.secureid.notify_lock_unlock");
        Intent btnCloseIntent = new Intent("com.daab.secureid.notify_close");

        // SHOULD_LOCK is the inverse of the current state: LOCKED or LOCKING sends false, any
        // other state that is not UNKNOWN sends true. A null state also passes the UNKNOWN check
        // and so sends true.
        AppExtraKeys.DeviceLockState currentLockState = deviceManager.getDeviceLockState(macInfo.getMacIdentifier());
        btnLockUnlockIntent.putExtra(AppExtraKeys.ExtraKey.MAC_INFO.toString(), macInfo);
        if (currentLockState != AppExtraKeys.DeviceLockState.UNKNOWN) {
            isAddCloseIntent = true;
            //for unlock
            if (currentLockState == AppExtraKeys.DeviceLockState.LOCKED || currentLockState == AppExtraKeys.DeviceLockState.LOCKING) {
                btnLockUnlockIntent.putExtra(AppExtraKeys.ExtraKey.SHOULD_LOCK.toString(), false);
            }
            //for lock
            else {
                btnLockUnlockIntent.putExtra(AppExtraKeys.ExtraKey.SHOULD_LOCK.toString(), true);
            }

        }
        btnLockUnlockIntent.setPackage(context.getPackageName());
        btnCloseIntent.setPackage(context.getPackageName());

        // With an UNKNOWN state the lock/unlock area gets no click PendingIntent, because it would
        // be unclear which way to toggle.
        if (isAddCloseIntent) {
            final PendingIntent btnLockUnlockPendingIntent =
                    PendingIntent.getBroadcast(context,
                            NotificationConstants.PENDING_INTENT_REQUEST_CODE_PLAYER_NOTIFICATION,
                            btnLockUnlockIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            smallNotificationRemoteView.setOnClickPendingIntent(R.id.rlLockUnlock,
                    btnLockUnlockPendingIntent);
        }

        // The close area is always wired, so the user can always send the close broadcast, even
        // when the lock state is unknown.
        final PendingIntent btnClosePendingIntent =
                PendingIntent.getBroadcast(context,
                        NotificationConstants.PENDING_INTENT_REQUEST_CODE_PLAYER_NOTIFICATION,
                        btnCloseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        smallNotificationRemoteView.setOnClickPendingIntent(R.id.rlClose, btnClosePendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Notification id stays constant as the same notification is also used for the foreground state
        notificationManager.notify(NOTIFICATION_ID, notificationHRM);

        // The same id and object go to DeviceManager, which the existing comment ties to the
        // foreground state; hideNotification undoes this with stopForeground.
        deviceManager.setForeground(context,NOTIFICATION_ID,notificationHRM);

        return notificationHRM;
    }


    /**
     * Keys, request codes and actions shared by notification code; of these, this class uses only
     * the two data-processing keys, the player request code and one NotificationAction value.
     */
    public interface NotificationConstants {
        String INTENT_EXTRA_INSUFFICIENT_CREDITS_NOTIFICATION_ID = "INTENT_EXTRA_INSUFFICIENT_CREDITS_NOTIFICATION_ID";
        String INTENT_EXTRAS_INSUFFICIENT_CREDITS_NOTIFICATION = "INTENT_EXTRAS_INSUFFICIENT_CREDITS_NOTIFICATION";

        String KEY_PUSH_NOTIFICATION_TITLE = "push notification title";
        String KEY_IS_APP_RESUMING = "is_application_resumed";
        String KEY_NOTIFICATION_DATA_TO_PROCESS = "data_to_process_with";
        /**
         * This key and KEY_ACTION_DATA_DEEP_LINK_URL both hold "url", and the three book_id keys
         * share one value, so within a single Bundle each group addresses the same entry.
         */
        String KEY_ACTION_OPEN_URL_NOTIFICATION_CLICK_EXTRA_URL = "url";
        String KEY_ACTION_FOR_DATA_PROCESSING = "action_for_data_processing";
        String KEY_ACTION_DATA_DEEP_LINK_URL = "url";
        String KEY_ACTION_OPEN_MY_BOOKS_NOTIFICATION_CLICK_EXTRA_BOOK_ID = "book_id";
        String KEY_ACTION_LOAD_AND_OPEN_PLAYER_NOTIFICATION_CLICK_EXTRA_BOOK_ID = "book_id";
        String KEY_ACTION_OPEN_PRODUCT_PAGE_NOTIFICATION_CLICK_EXTRA_BOOK_ID = "book_id";

        /**
         * Interface fields are implicitly public static final; these boxed Integers are
         * auto-unboxed where an int request code is expected.
         */
        Integer PENDING_INTENT_REQUEST_CODE_PLAYER_NOTIFICATION = 0;
        Integer PENDING_INTENT_REQUEST_CODE_DOWNLOADING_NOTIFICATION = 1;
        Integer PENDING_INTENT_REQUEST_CODE_PUSH_NOTIFICATION = 2;

        /**
         * An enum nested in an interface is implicitly public and static.
         */
        enum NotificationAction {
            INTENT_ACTION_INSUFFICIENT_CREDITS_NOTIFICATION,
            ACTION_OPEN_MY_BOOKS_NOTIFICATION_CLICK,
            ACTION_OPEN_CURRENT_PLAYING_BOOK_NOTIFICATION_CLICK,
            ACTION_APP_UPDATE_NOTIFICATION_CLICK,
            ACTION_OPEN_URL_NOTIFICATION_CLICK,
            ACTION_OPEN_APP_NOTIFICATION_CLICK,
            ACTION_OPEN_APPLICATION_PROFILE_ON_PLAY_STORE,
            ACTION_OPEN_WISHLIST_NOTIFICATION_CLICK,
            ACTION_OPEN_SETTINGS_NOTIFICATION_CLICK,
            ACTION_OPEN_PRODUCT_PAGE_NOTIFICATION_CLICK,
            ACTION_HANDLE_DEEP_LINK,
            ACTION_LOAD_BOOK_AND_OPEN_PLAYER_NOTIFICATION_CLICK
        }
    }

    /**
     * Cancels the same id showNotification posted under, then always calls stopForeground, passing
     * context on even when it is null.
     */
    public static void hideNotification(Context context, DeviceManager deviceManager){
        Logger.d(TAG,"NotificationDebugging- hideNotification");

        if (context != null) {
            Logger.d(TAG,"NotificationDebugging- hideNotification-got Context");

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(1);
        } else {
            Logger.d(TAG,"NotificationDebugging- hideNotification-Context Not found");
        }
        deviceManager.stopForeground(context, true);
    }

    /**
     * Writes the name and description colour into tvMacName in whichever of the two views exists.
     * It only changes the RemoteViews, so the change shows once the notification is posted again,
     * as showNotification does right after calling it.
     */
    public static void setMacName(String macName, Notification notificationHRM, Context context) {
        if (notificationHRM.bigContentView != null) {
            notificationHRM.bigContentView.setTextViewText(R.id.tvMacName, macName);
            notificationHRM.bigContentView.setTextColor(R.id.tvMacName, context.getResources().getColor(R.color.md_notification_description));
        }

        if (notificationHRM.contentView != null) {
            notificationHRM.contentView.setTextViewText(R.id.tvMacName, macName);
            notificationHRM.contentView.setTextColor(R.id.tvMacName, context.getResources().getColor(R.color.md_notification_description));
        }
    }

    /**
     * Starts from the unlocked icon; only LOCKED and UNLOCKING switch to the locked one, so
     * LOCKING, UNLOCKED, UNKNOWN and a null state keep the unlocked icon. The icon follows the
     * state a change started from, not the one it is heading to.
     */
    public static int getLockStatusIconResID(DeviceManager deviceManager, String macIdentifier){
        int resId = R.drawable.mac_unlock_small_black;
        AppExtraKeys.DeviceLockState deviceLockState = deviceManager.getDeviceLockState(macIdentifier);
        if (deviceLockState != null) {
            switch (deviceLockState) {
                case LOCKED:
                case UNLOCKING:
                    resId = R.drawable.mac_lock_small_black;
                    break;
                default:
                    break;
            }
        }
        return resId;
    }

    /**
     * Returns the lock state's text only while the connection text equals CONNECTED; otherwise it
     * returns the connection text itself. A null lock state while connected gives UNKNOWN's text.
     */
    public static String getLockStatusText(DeviceManager deviceManager, String macIdentifier) {
        String macStatus = AppExtraKeys.DeviceLockState.UNKNOWN.toString();
        AppExtraKeys.DeviceLockState deviceLockState = deviceManager.getDeviceLockState(macIdentifier);
        Logger.d(TAG, "getLockStatusText: lockStateText: "+macStatus);

        String connectionState = deviceManager.getConnectionStatusText(macIdentifier);
        Logger.d(TAG, "getLockStatusText: connectionState: "+connectionState);
        if(TextUtils.equals(connectionState,AppExtraKeys.ConnectionState.CONNECTED.toString()))
        {
            return deviceLockState != null ? deviceLockState.toString() : macStatus;
        }
        return connectionState;
    }

    /**
     * Decided by the connection text alone: CONNECTING gives yellow, text equal to the UNLOCKING
     * or LOCKING state text gives orange, NOT_CONNECTED or DISCONNECTED gives red, and everything
     * else, CONNECTED included, gives blue.
     */
    public static int getLockStatusTextColor(DeviceManager deviceManager, String macIdentifier,Context context){
        String connectionState = deviceManager.getConnectionStatusText(macIdentifier);
        if(TextUtils.equals(connectionState,AppExtraKeys.ConnectionState.CONNECTING.toString())){
            return context.getResources().getColor(R.color.yellow);
        }else if(TextUtils.equals(connectionState,AppExtraKeys.DeviceLockState.UNLOCKING.toString())||
                TextUtils.equals(connectionState,AppExtraKeys.DeviceLockState.LOCKING.toString())){
            return context.getResources().getColor(R.color.orange_unlocking);
        }else if(TextUtils.equals(connectionState,AppExtraKeys.ConnectionState.NOT_CONNECTED.toString())
                ||TextUtils.equals(connectionState,AppExtraKeys.ConnectionState.DISCONNECTED.toString())){
            return context.getResources().getColor(R.color.red_disconnected);
        }else{
            return context.getResources().getColor(R.color.blue_locked);
        }
    }

    /**
     * Writes status text, colour and icon into one view; a null view is skipped, so
     * setNotificationActionControls can call this for both the collapsed and big views without
     * checks.
     */
    private static void updateLockStatus(DeviceManager deviceManager, RemoteViews notificationError, String macIdentifier, Context context) {
        if (notificationError != null) {
            notificationError.setTextViewText(R.id.tvMacStatus, getLockStatusText(deviceManager, macIdentifier));
            notificationError.setTextColor(R.id.tvMacStatus, getLockStatusTextColor(deviceManager, macIdentifier, context));
            notificationError.setImageViewResource(R.id.ivLockUnlock, getLockStatusIconResID(deviceManager, macIdentifier));
        }
    }

    /**
     * With no Bluetooth provider the disabled icon is returned. Otherwise CONNECTING gives yellow
     * and CONNECTED gives blue; DISCONNECTED or NOT_CONNECTED give red when this Mac is the
     * provider's current one or exactly one Mac is connected, and grey otherwise. Advertising
     * picks the advertising variant in each case. Example: three connected Macs, provider on
     * another Mac, not advertising gives grey, not advertising.
     */
    public static int getBLEConnectionStatusIconResID(DeviceManager deviceManager, String macIdentifier, Context context){
        int bleResId = R.drawable.bluetooth_grey_advertising;
        boolean isBleProviderAvailable = deviceManager.isProviderAvailable("bluetooth");
        Logger.d(TAG, "isBleProviderAvailable: "+isBleProviderAvailable);
        if (!isBleProviderAvailable) {
            bleResId = R.drawable.bluetooth_off_disabled;
        }
        else{
            String macIdWithBleProvider = deviceManager.getCurrentConnectedMacIdForProvider("bluetooth");
            Logger.d(TAG, "getCurrentConnectedMacIdForProvider: "+macIdWithBleProvider);

            // getDeviceState must not return null here, since both the log line and the switch
            // dereference it.
            AppExtraKeys.ConnectionState bleConnectionState = deviceManager.getDeviceState(macIdentifier, "bluetooth");
            Logger.d(TAG, "bluetooth connection state: "+bleConnectionState.toString());

            boolean isAdvertising = deviceManager.isAdvertisingBlePackets();
            Logger.d(TAG, "is BLE advertising: "+isAdvertising);

            int numOfConnectedDevice = deviceManager.getNoOfConnectedMacId(context);
            // States not listed keep the grey advertising default set at the top.
            switch (bleConnectionState) {
                case CONNECTING:
                    bleResId = R.drawable.bluetooth_yellow_advertising;
                    break;
                case CONNECTED:
                    if (isAdvertising) {
                        bleResId = R.drawable.bluetooth_blue_advertising;
                    } else {
                        bleResId = R.drawable.bluetooth_blue_not_advertising;
                    }
                    break;
                case DISCONNECTED:
                case NOT_CONNECTED:
                    if (isAdvertising) {
                        if (TextUtils.equals(macIdWithBleProvider, macIdentifier) || numOfConnectedDevice == 1) {
                            bleResId = R.drawable.bluetooth_red_advertising;
                        } else {
                            bleResId = R.drawable.bluetooth_grey_advertising;
                        }
                    } else {
                        if (TextUtils.equals(macIdWithBleProvider, macIdentifier) || numOfConnectedDevice == 1) {
                            bleResId = R.drawable.bluetooth_red_not_advertising;
                        } else {
                            bleResId = R.drawable.bluetooth_grey_not_advertising;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return bleResId;
    }

    private static void updateBluetoothStatus(DeviceManager deviceManager, RemoteViews notificationError, String macIdentifier, Context context) {
        if (notificationError != null) {
            Logger.d(TAG,"updateMacBluetoothStatus notification manager");
            notificationError.setImageViewResource(R.id.ivBluetooth, getBLEConnectionStatusIconResID(deviceManager, macIdentifier, context));
        }
    }

    /**
     * CONNECTING gives yellow and CONNECTED gives the normal wifi icon. Every other state,
     * UNLINKED included, gives the red icon. A missing Firebase provider keeps the disabled icon,
     * which is also the starting value.
     */
    public static int getFirebaseConnectionStatusIconResID(DeviceManager deviceManager, String macIdentifier){
        int fireBaseResId = R.drawable.wifi_disabled;
        boolean isFireBaseProviderAvailable = deviceManager.isProviderAvailable("firebase");
        Logger.d(TAG, "isFireBaseProviderAvailable: "+isFireBaseProviderAvailable);
        if (!isFireBaseProviderAvailable) {
            fireBaseResId = R.drawable.wifi_disabled;
        }
        else{
            // As with Bluetooth, a null state from getDeviceState would throw in the log line and
            // in the switch.
            AppExtraKeys.ConnectionState firebaseConnectionState = deviceManager.getDeviceState(macIdentifier, "firebase");
            Logger.d(TAG, "firebase connection state: "+firebaseConnectionState.toString());
            switch (firebaseConnectionState) {
                case CONNECTING:
                    fireBaseResId = R.drawable.wifi_on_yellow;
                    break;
                case CONNECTED:
                    fireBaseResId = R.drawable.wifi_on;
                    break;
                case DISCONNECTED:
                case NOT_CONNECTED:
                case UNLINKED:
                default:
                    fireBaseResId = R.drawable.wifi_red_without_slash;
                    break;
            }
        }
        return fireBaseResId;
    }

    /**
     * The ivWifi icon is driven by the Firebase provider's state.
     */
    private static void updateWifiStatus(DeviceManager deviceManager, RemoteViews notificationError, String macIdentifier){
        if (notificationError != null) {
            notificationError.setImageViewResource(R.id.ivWifi, getFirebaseConnectionStatusIconResID(deviceManager, macIdentifier));
        }
    }

    /**
     * Refreshes lock, Bluetooth and Firebase status in both views, relying on each helper to skip
     * a null view. Like setMacName it only edits the RemoteViews and flags, so a caller reusing
     * the returned notification has to post it again to show changes.
     */
    public static void setNotificationActionControls(DeviceManager deviceManager, Notification notificationHRM, Context context, MacInfo macInfo) {
        updateLockStatus(deviceManager,notificationHRM.contentView,macInfo.getMacIdentifier(),context);
        updateLockStatus(deviceManager,notificationHRM.bigContentView,macInfo.getMacIdentifier(),context);
        updateBluetoothStatus(deviceManager,notificationHRM.contentView,macInfo.getMacIdentifier(),context);
        updateBluetoothStatus(deviceManager,notificationHRM.bigContentView,macInfo.getMacIdentifier(),context);
        updateWifiStatus(deviceManager,notificationHRM.contentView,macInfo.getMacIdentifier());
        updateWifiStatus(deviceManager,notificationHRM.bigContentView,macInfo.getMacIdentifier());
        Boolean removable = false;
        Logger.d(TAG,"NotificationDebugging- removable-"+removable);
        // FLAG_NO_CLEAR keeps the notification from being removed when the user clears all
        // notifications.
        notificationHRM.flags = Notification.FLAG_NO_CLEAR;
    }
}
