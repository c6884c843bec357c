/*
 * Runs the background side of locking and unlocking a paired Mac: it keeps one static
 * ConnectionManager linked to the stored Macs and turns incoming intents into commands for it.
 * Intents arrive through onStartCommand or through a dynamically registered receiver, and both
 * paths meet in handleIntent, which dispatches on the action. Commands pass through
 * sendCommandWithApproval, which may hand off to a PIN screen, and then through
 * sendCommandToProvider. Results come back through ConnectionEventListener callbacks, which
 * refresh the notification, keep pendingCommand up to date, clean up unlinked Macs and
 * re-broadcast each event to this app only. While a new Mac is being paired, a temporary listener
 * replaces the main one until that Mac connects.
 */
package com.selrelor.secureid.maclock;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.daab.secureid.R;
import com.selrelor.app.AppUtils;
import com.selrelor.app.MacInfo;
import com.selrelor.app.AppExtraKeys.ConnectionState;
import com.selrelor.app.AppExtraKeys.DeviceLockState;
import com.selrelor.app.AppExtraKeys.ExtraKey;
import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.ApprovalFlowManager;
import com.selrelor.secureid.maclock.ble.BluetoothConnectionHelper;
import com.selrelor.secureid.settings.SettingsPrefs;
import com.selrelor.secureid.util.ToastUtils;

import java.io.IOException;

public class MacLockMainService extends Service {
    private static final String logTag = "mlt:" + MacLockMainService.class.getSimpleName();
    long creationTimeMillis = 0;
    /**
     * Static so the public static query methods at the end of the class can reach it without a
     * service instance. onCreate, handleMakeConnection and handleInitNewConnection each reassign
     * it from ConnectionManager.getInstance.
     */
    private static ConnectionManager connectionManager = null;
    /**
     * Static so the players outlive a single lock event. They are prepared in onCreate and rebuilt
     * lazily in playSoundAndVibrateOnLockStateChangedToLockedOrUnlocked if they are null.
     */
    private static MediaPlayer lockedSoundPlayer;
    private static MediaPlayer unlockedSoundPlayer;
    /**
     * Holds the last command handed to the provider. It is cleared when a send fails, when a
     * matching locked or unlocked reply arrives, or on any lock state change.
     */
    private String pendingCommand = "";
    /**
     * This class only reads it. startForegroundFromIntent does nothing while it is null.
     */
    public static Notification CURRENT_NOTIFICATION = null;
    private static boolean queryAllowed = true;

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.i(logTag, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(logTag, "onBind");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d(logTag, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        creationTimeMillis = System.currentTimeMillis();
        Logger.d(logTag, "onCreate time: " + creationTimeMillis);
        // These actions match the ones dispatched in handleIntent, so a broadcast and a
        // startService intent with the same action are handled the same way.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.daab.secureid.CMD_SET_FOREGROUND_SERVICE");
        filter.addAction("com.daab.secureid.CMD_STOP_FOREGROUND_SERVICE");
        filter.addAction("com.daab.secureid.CMD_SEND_COMMAND");
        filter.addAction("com.daab.secureid.CMD_SEND_LOCK_OR_UNLOCK");
        filter.addAction("com.daab.secureid.CMD_INIT_NEW_CONNECTION");
        filter.addAction("com.daab.secureid.CMD_INIT_CONNECTION");
        filter.addAction("com.daab.secureid.CMD_UNLINK_DEVICE");
        filter.addAction("com.daab.secureid.notify_lock_unlock");
        filter.addAction("com.daab.secureid.notify_close");
        filter.addAction("com.daab.secureid.notify_unlink");
        filter.addAction("com.daab.secureid.CMD_STOP_SERVICE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this
            // receiver.
            registerReceiver(intentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older versions have no not-exported flag: only apps signed like this one may send.
            registerReceiver(intentReceiver, filter, getPackageName() + ".permission.MAC_LOCK_COMMAND", null);
        }
        // The forced update builds the notification even if one is already shown. Foreground is
        // entered with id 1 only when a notification object is returned.
        Notification notification = showOrHideNotification(true, true);
        if (notification != null) {
            Logger.d(logTag, "onCreate setForeGround");
            MacLockServiceController.getInstance().setForeground(this, 1, notification);
        }
        super.onCreate();
        initLockedSoundPlayer();
        initUnlockedSoundPlayer();
        // Paired with broadcastServiceState(false) in onDestroy, so listeners in the app can track
        // whether the service is running.
        broadcastServiceState(true);
        // The manager is built from the advertising UUID from MacLockManager and the local
        // Bluetooth name. The listener attached on the next line gets every connection event until
        // handleInitNewConnection swaps it.
        connectionManager = ConnectionManager.getInstance(MacLockManager.getInstance().getUUIDForAdvertising(this), 2, getApplication(), BluetoothConnectionHelper.getLocalBluetoothName());
        connectionManager.setConnectionEventListener(connectionListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(logTag, "onStartCommand");
        handleIntent(intent);
        // With START_STICKY, a service killed by the system is restarted and can get a null
        // intent, which handleIntent treats as a request to reconnect.
        return START_STICKY;
    }

    private void shutdownService() {
        // Resets the recreation count before stopSelf, so a deliberate stop goes through
        // MacLockManager first.
        Logger.d(logTag, "stopInternal");
        MacLockManager.getInstance().resetServiceRecreationCount(this);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Logger.d(logTag, "onDestroy");
        showOrHideNotification(false, false);
        broadcastServiceState(false);
        unregisterReceiver(intentReceiver);
        ConnectionManager.destroyInstance();
        Logger.d(logTag, "onDestroy aliveTimeInMillis: " + (System.currentTimeMillis() - creationTimeMillis));
        super.onDestroy();
    }

    /**
     * Builds the player from an android.resource URI made of the package name and the raw resource
     * id, on the notification stream. prepare() runs synchronously here, so a later start() can
     * play at once. On IOException only the stack trace is printed, and the field still holds the
     * new player.
     */
    private void initLockedSoundPlayer() {
        lockedSoundPlayer = new MediaPlayer();
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.door_lock);
        try {
            lockedSoundPlayer.setDataSource(this, uri);
            lockedSoundPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            lockedSoundPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as initLockedSoundPlayer, for the unlock sound.
     */
    private void initUnlockedSoundPlayer() {
        unlockedSoundPlayer = new MediaPlayer();
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.door_unlock);
        try {
            unlockedSoundPlayer.setDataSource(this, uri);
            unlockedSoundPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            unlockedSoundPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single entry point for both start commands and broadcasts from intentReceiver, so both
     * sources pass the same package check and dispatch.
     */
    private void handleIntent(Intent intent) {

        // A null intent comes from a sticky restart. The service reconnects to the first stored
        // Mac only if Mac lock is in use and initConnectionDone is still false.
        if (intent == null) {
            Logger.e(logTag, "handleIntent null intent");
            if (!initConnectionDone && MacLockManager.getInstance().isUsingMacLock()) {
                handleMakeConnection();
            }
            return;
        }

        // Intents without setPackage set to this app's package are dropped. TextUtils.equals
        // counts a null package as a mismatch, so implicit intents are ignored as well.
        if (!TextUtils.equals(intent.getPackage(), getPackageName())) {
            Logger.e(logTag, "Intent could be from untrusted source.. ignoring...");
            Logger.e(logTag, "getPackage - " + intent.getPackage());
            Logger.e(logTag, "getPackageName - " + getPackageName());
            return;
        }

        final String action = intent.getAction();
        Logger.d(logTag, "startForegroundService - Action= " + action);

        // Unknown non-empty actions match no branch and are ignored. Only an empty or null action
        // falls through to the SHOULD_INIT_CONNECTION check.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("com.daab.secureid.CMD_SET_FOREGROUND_SERVICE")) {
                startForegroundFromIntent(intent);
            } else if (action.equals("com.daab.secureid.CMD_STOP_FOREGROUND_SERVICE")) {
                stopForegroundFromIntent(intent);
            } else if (action.equals("com.daab.secureid.CMD_SEND_LOCK_OR_UNLOCK")) {
                // Both this command and the notification's notify_lock_unlock action go to
                // handleLockUnlockIntent, so they behave the same way.
                handleLockUnlockIntent(intent);
            } else if (action.equals("com.daab.secureid.CMD_INIT_NEW_CONNECTION")) {
                handleInitNewConnection(intent);
            } else if (action.equals("com.daab.secureid.CMD_INIT_CONNECTION")) {
                handleMakeConnection();
            } else if (action.equals("com.daab.secureid.CMD_SEND_COMMAND")) {
                handleSendCommandIntent(intent);
            } else if (action.equals("com.daab.secureid.CMD_UNLINK_DEVICE")) {
                handleUnlinkIntent(intent);
            } else if (action.equals("com.daab.secureid.notify_lock_unlock")) {
                handleLockUnlockIntent(intent);
            } else if (action.equals("com.daab.secureid.notify_close")) {
                handleCloseNotification();
            } else if (action.equals("com.daab.secureid.notify_unlink")) {
                handleUnlinkIntent(intent);
            } else if (action.equals("com.daab.secureid.CMD_STOP_SERVICE")) {
                shutdownService();
            }
        } else if (intent.hasExtra(ExtraKey.SHOULD_INIT_CONNECTION.toString())) {
            boolean shouldInit = intent.getBooleanExtra(ExtraKey.SHOULD_INIT_CONNECTION.toString(), false);
            if (shouldInit && !initConnectionDone) {
                handleMakeConnection();
            }
        }
    }

    /**
     * A missing NOTIFICATION_ID extra reads as 0 from the Bundle.
     */
    private void startForegroundFromIntent(Intent intent) {
        if (intent.getExtras() != null) {
            int notificationId = intent.getExtras().getInt(ExtraKey.NOTIFICATION_ID.toString());

            if (CURRENT_NOTIFICATION != null) {
                Logger.d(logTag, "startForegroundService - calling startForeground");
                startForeground(notificationId, CURRENT_NOTIFICATION);
            }
        }
    }

    /**
     * stopForeground(true) also removes the notification. A missing SHOULD_HIDE_NOTIFICATION extra
     * reads as false, which keeps the notification shown.
     */
    private void stopForegroundFromIntent(Intent intent) {
        if (intent.getExtras() != null) {
            Boolean shouldHide = intent.getExtras().getBoolean(ExtraKey.SHOULD_HIDE_NOTIFICATION.toString());
            Logger.d(logTag, "startForegroundService - calling stopForeground");
            stopForeground(shouldHide);
        }
    }

    /**
     * A missing SHOULD_LOCK extra reads as false and sends command_unlock. Approval checking is
     * always on for this path.
     */
    private void handleLockUnlockIntent(Intent intent) {
        if (intent.getExtras() != null) {
            final boolean shouldLock = intent.getExtras().getBoolean(ExtraKey.SHOULD_LOCK.toString());
            final String command = shouldLock ? "command_lock" : "command_unlock";
            final MacInfo macInfo = intent.getParcelableExtra(ExtraKey.MAC_INFO.toString());
            sendCommandWithApproval(command, true, macInfo);
        }
    }

    /**
     * When the app is in the foreground, only the notification is hidden. Otherwise closing the
     * notification stops the whole service.
     */
    private void handleCloseNotification() {
        if (AppController.getInstance().isIsAppInForeground()) {
            showOrHideNotification(false, false);
        } else {
            shutdownService();
        }
    }

    /**
     * Connects only to the first stored Mac; with none stored it returns before touching the
     * manager. The manager and main listener are fetched again so that a listener left by
     * handleInitNewConnection is replaced. Availability is broadcast either way, and connect runs
     * only when the provider is available.
     */
    private void handleMakeConnection() {
        final MacInfo macInfo = MacInfoRepository.MacInfoStorage.getFirstMacInfo(this);
        if (macInfo == null) {
            return;
        }
        Logger.d(logTag, "handleCmdMakeConnection macInfo name: " + macInfo.getMacName());
        connectionManager = ConnectionManager.getInstance(MacLockManager.getInstance().getUUIDForAdvertising(this), 2, getApplication(), BluetoothConnectionHelper.getLocalBluetoothName());
        connectionManager.setConnectionEventListener(connectionListener);
        if (connectionManager.isProviderAvailable("")) {
            broadcastProviderAvailability(true, macInfo.getMacIdentifier());

            connectionManager.connect(macInfo);
        } else {
            broadcastProviderAvailability(false, macInfo.getMacIdentifier());
        }
    }

    /**
     * Delegates to MacLockManager and returns the notification it builds, or null, which onCreate
     * uses to decide on foreground mode.
     */
    private Notification showOrHideNotification(boolean shouldShow, boolean forceUpdate) {
        return MacLockManager.getInstance().showOrHideMacLockNotification(shouldShow, this, forceUpdate);
    }

    ///<summary>
    //Listen for connection events on the service.
    //</summary>
    private ConnectionEventListener connectionListener = new ConnectionEventListener() {
        // Ignores events for Macs that are not stored. Otherwise it refreshes the notification and
        // re-broadcasts the state as CMD_DEVICE_CONNECTION_STATE_CHANGED to this app only.
        @Override
        public void onConnectionStateChanged(String connectionProvider, ConnectionState connectionState, String macIdentifier) {
            Logger.d(logTag, "onConnectionStateChanged provider: " + connectionProvider + " state: " + connectionState);
            final MacInfo macInfo = MacInfoRepository.MacInfoStorage.getMacInfoObject(macIdentifier, MacLockMainService.this);
            if (macInfo == null) {
                //The connection info is not for a stored Mac, ignore it
                return;
            }

            showOrHideNotification(true, false);
            final Intent intent = new Intent();
            intent.setAction("com.daab.secureid.CMD_DEVICE_CONNECTION_STATE_CHANGED");
            intent.putExtra(ExtraKey.PROVIDER.toString(), connectionProvider);
            intent.putExtra(ExtraKey.CONNECTION_STATE.toString(), connectionState);
            intent.putExtra(ExtraKey.MAC_IDENTIFIER.toString(), macIdentifier);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        // Unlike the other callbacks, this one does no stored-Mac check. It refreshes the
        // notification and then broadcasts the manager's current availability, not the state
        // passed in.
        @Override
        public void onConnectionProviderStateChanged(String connectionProvider, ConnectionState connectionState, String macIdentifier) {
            Logger.d(logTag, "onConnectionProviderStateChanged provider: " + connectionProvider + " state: " + connectionState);
            showOrHideNotification(true, false);
            if (!isConnectionManagerReady()) {
                return;
            }
            final boolean isProviderAvailable = connectionManager.isProviderAvailable("");
            broadcastProviderAvailability(isProviderAvailable, macIdentifier);
        }

        // Handles the outcome of a command sent to a stored Mac. A success may clean up after an
        // unlink or disconnect; a failure clears pendingCommand and may warn the user. Both
        // outcomes end with a CMD_ON_COMMAND_SENT broadcast unless a disallowed query returns
        // early.
        @Override
        public void onCommandSent(String connectionProvider, String cmd, boolean isCommandSent, int errorCode, String macIdentifier) {
            Logger.d(logTag, "onCommandSent provider: " + connectionProvider + " command: " + cmd + " isSent: " + isCommandSent + " errorCode: " + errorCode + " for macId: " + macIdentifier);
            final MacInfo macInfo = MacInfoRepository.MacInfoStorage.getMacInfoObject(macIdentifier, MacLockMainService.this);
            if (macInfo == null) {
                return;
            }
            showOrHideNotification(true, false);
            if (isCommandSent) {
                // A successful send shows the Mac is reachable, so the invalid-distance
                // notification is hidden.
                MacLockManager.getInstance().showOrHideInvalidDistanceNotification(false);
                switch (cmd) {
                    // After an unlink or disconnect goes out, data is cleared, the stored Mac is
                    // deleted and the next stored Mac is connected. The deletion comes before the
                    // existence check so the removed Mac is not counted. Example: with A and B
                    // stored, sending the unlink for A deletes A and connects B. With only A
                    // stored, nothing is left, so the auth is deleted and the service stops.
                    case "command_unlink":
                    case "command_disconnect":
                        //Once the command is sent for disconnect or unlink, clean up local data
                        if (isConnectionManagerReady()) {
                            connectionManager.sendCommand("command_clear_data", macInfo);
                            MacInfoRepository.MacInfoStorage.deleteMacInfo(macInfo.getMacIdentifier(), AppController.getInstance().getApplicationContext());
                            connectionManager.setMacList(macInfo.getMacIdentifier(), true);
                            if (MacInfoRepository.MacInfoStorage.isMacInfoExisting(MacLockMainService.this)) {
                                connectionManager.connect(MacInfoRepository.MacInfoStorage.getFirstMacInfo(MacLockMainService.this));
                            } else {
                                FirebaseAuthManager.getInstance().deleteAuth();
                                shutdownService();
                            }
                        }
                        break;
                }
                showOrHideNotification(true, false);
            }

            // Failure path. Error code -222 only refreshes the notification, while other codes may
            // warn through notifyIfNotConnected. Both then request command_clear_data.
            if (!isCommandSent) {
                pendingCommand = "";
                if (errorCode == -222) {
                    showOrHideNotification(true, false);
                } else {
                    if (TextUtils.equals(cmd, "command_query")) {
                        // When queries are not allowed, a failed query leaves the callback here,
                        // skipping the warning, the clear-data request and the broadcast.
                        if (!queryAllowed) {
                            return;
                        }
                    }
                    Logger.d(logTag, "handleMacNotConnectedToProvider onCommandSent");
                    notifyIfNotConnected(macInfo, connectionProvider);
                }
                sendCommandToProvider("command_clear_data", macInfo);
            }

            // Broadcast on success and on failure, so receivers read IS_COMMAND_SENT and
            // ERROR_CODE instead of getting separate actions.
            final Intent intent = new Intent();
            intent.setAction("com.daab.secureid.CMD_ON_COMMAND_SENT");
            intent.putExtra(ExtraKey.IS_COMMAND_SENT.toString(), isCommandSent);
            intent.putExtra(ExtraKey.COMMAND.toString(), cmd);
            intent.putExtra(ExtraKey.PROVIDER.toString(), connectionProvider);
            intent.putExtra(ExtraKey.ERROR_CODE.toString(), errorCode);
            intent.putExtra(ExtraKey.MAC_INFO.toString(), macInfo);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        // Reacts to a message from a stored Mac. It first syncs a changed Mac name, then runs the
        // command-specific handling, then shows or hides the notification and re-broadcasts the
        // command as CMD_ON_COMMAND_RECEIVED.
        @Override
        public void onCommandReceived(String connectionProvider, String cmd, String macIdentifier, String macName) {
            Logger.d(logTag, "onCommandReceived provider: " + connectionProvider + " command: " + cmd + " for mac id: " + macIdentifier + " macName: " + macName);
            final MacInfo macInfo = MacInfoRepository.MacInfoStorage.getMacInfoObject(macIdentifier, MacLockMainService.this);
            if (macInfo == null) {
                //The connection info is not for a stored Mac, ignore it
                return;
            }
            // A non-empty name that differs from the stored one is saved, copied into the
            // in-memory MacInfo and pushed to the manager. The copy happens even when isSuccess is
            // false.
            if (!TextUtils.isEmpty(macName)) {
                if (!TextUtils.equals(macName, macInfo.getMacName())) {
                    boolean isSuccess = MacInfoRepository.MacInfoStorage.updateMacName(MacLockMainService.this, macIdentifier, macName);
                    Logger.d(logTag, "update mac name isSuccess: " + isSuccess + " old name: " + macInfo.getMacName() + " new name: " + macName);
                    macInfo.setMacName(macName);
                    connectionManager.updateMacName(macInfo);
                }
            }

            boolean shouldShowNotification = false;
            //Mac pc is available
            MacLockManager.getInstance().showOrHideInvalidDistanceNotification(false);
            switch (cmd) {

                // The unlock goes through approval, so a proximity unlock may open the PIN screen
                // instead of sending at once.
                case "proximity_unlock":
                    sendCommandWithApproval("command_unlock", true, macInfo);
                    shouldShowNotification = true;
                    break;

                // The invalid-distance notification hidden a few lines above is shown again only
                // when the Mac lock screen is not in the foreground.
                case "command_not_in_valid_distance":
                    Logger.d(logTag, "handleCommandReceivedFromProvider not in valid distance received");
                    if (!AppController.getInstance().isMacLockInForeground()) {
                        MacLockManager.getInstance().showOrHideInvalidDistanceNotification(true);
                    }
                    shouldShowNotification = true;
                    break;

                case "command_connected":
                case "command_disconnected":
                case "command_unlinked":
                    // isConnected is only logged. The branch below picks its behaviour by
                    // comparing cmd directly.
                    final boolean isConnected = TextUtils.equals(cmd, "command_connected");
                    Logger.d(logTag, "onDataChange isConnected: " + isConnected);
                    // An unlink started from the Mac gets the same cleanup as a sent unlink in
                    // onCommandSent, plus a toast.
                    if (TextUtils.equals(cmd, "command_unlinked")) {
                        ToastUtils.shortToast(getApplication().getResources().getString(R.string.toast_unpair));
                        if (isConnectionManagerReady()) {
                            connectionManager.sendCommand("command_clear_data", macInfo);
                            MacInfoRepository.MacInfoStorage.deleteMacInfo(macInfo.getMacIdentifier(), AppController.getInstance().getApplicationContext());
                            connectionManager.setMacList(macInfo.getMacIdentifier(), true);
                            if (MacInfoRepository.MacInfoStorage.isMacInfoExisting(MacLockMainService.this)) {
                                connectionManager.connect(MacInfoRepository.MacInfoStorage.getFirstMacInfo(MacLockMainService.this));
                            } else {
                                FirebaseAuthManager.getInstance().deleteAuth();
                                shutdownService();
                            }
                        }
                    } else {
                        shouldShowNotification = true;
                    }
                    break;

                case "command_unlocked":
                case "command_locked":
                    // Clears pendingCommand only when this reply matches the command that was
                    // sent, as mapped by BleConnectionProvider.
                    if (TextUtils.equals(pendingCommand, BleConnectionProvider.getParentCommandForReceivedCommand(cmd))) {
                        pendingCommand = "";
                    }
                    shouldShowNotification = true;
                    break;

                case "command_connected_to_provider":
                case "command_disconnected_from_provider":
                case "command_terminated":
                    // Only the connected-to-provider case skips the connection check. Disconnected
                    // and terminated both go through notifyIfNotConnected.
                    final boolean isConnectedToProvider = TextUtils.equals(cmd, "command_connected_to_provider");
                    Logger.d(logTag, "onDataChange isConnected: " + isConnectedToProvider + " FirebaseConnection");
                    if (!isConnectedToProvider) {
                        Logger.d(logTag, "handleMacNotConnectedToProvider on Command received");
                        notifyIfNotConnected(macInfo, connectionProvider);
                    }
                    shouldShowNotification = true;
                    break;
                case "command_unknown":
                    Logger.e(logTag, "handleCommandReceivedFromProvider unknown command received");
                    shouldShowNotification = true;
                    break;
                default:
                    shouldShowNotification = true;
                    break;
            }

            showOrHideNotification(shouldShowNotification, false);

            final Intent intent = new Intent();
            intent.setAction("com.daab.secureid.CMD_ON_COMMAND_RECEIVED");
            intent.putExtra(ExtraKey.COMMAND.toString(), cmd);
            intent.putExtra(ExtraKey.PROVIDER.toString(), connectionProvider);
            intent.putExtra(ExtraKey.MAC_INFO.toString(), macInfo);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        // No stored-Mac check here. Every lock change is broadcast, clears pendingCommand and
        // plays feedback only when the Mac reported the change itself.
        @Override
        public void onLockStateChanged(DeviceLockState lockState, String macIdentifier, boolean isLockStateFromMac) {
            Logger.d(logTag, "onLockStateChanged: " + lockState + " macId: " + macIdentifier + ", isLockStateFromMac: " + isLockStateFromMac);
            showOrHideNotification(true, false);
            final Intent intent = new Intent();
            intent.setAction("com.daab.secureid.CMD_DEVICE_LOCK_STATE_CHANGED");
            intent.putExtra(ExtraKey.LOCK_STATE.toString(), lockState);
            intent.putExtra(ExtraKey.MAC_IDENTIFIER.toString(), macIdentifier);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            pendingCommand = "";
            if (isLockStateFromMac) {
                playSoundAndVibrateOnLockStateChangedToLockedOrUnlocked(lockState);
            }
        }
    };

    /**
     * Read by handleIntent before reconnecting. While it is false, a null intent or
     * SHOULD_INIT_CONNECTION can trigger handleMakeConnection.
     */
    private boolean initConnectionDone = false;

    /**
     * Static so the static accessors and handleUnlinkIntent can share the null check. It logs each
     * time the manager is missing.
     */
    private static boolean isConnectionManagerReady() {
        if (connectionManager == null) {
            Logger.e(logTag, "validateConnectionManager ConnectionManager is null");
        }
        return (connectionManager != null);
    }

    /**
     * Pairs a new Mac described by the intent extras. The MacInfo is built with isUUIDSent false
     * but is not stored yet. A temporary listener ignores events for any other Mac, and it saves
     * the new Mac and restores connectionListener once a CONNECTED state or command_connected
     * arrives. Until then, events for already stored Macs are not handled by connectionListener.
     */
    private void handleInitNewConnection(Intent intent) {
        if (intent.getExtras() != null) {
            final Bundle extras = intent.getExtras();
            final String macIdentifier = extras.getString(ExtraKey.MAC_IDENTIFIER.toString());
            final String macName = extras.getString(ExtraKey.MAC_NAME.toString());
            final String macRandomValue = extras.getString(ExtraKey.MAC_RANDOM_VALUE.toString());
            final String macAppVersionNo = extras.getString(ExtraKey.MAC_APP_VERSION_NO.toString());
            final boolean isMacSupportingBle = extras.getBoolean(ExtraKey.IS_MAC_SUPPORTING_BLE.toString());

            final MacInfo macInfo = new MacInfo(macIdentifier, macName, macRandomValue, macAppVersionNo, isMacSupportingBle);
            macInfo.setIsUUIDSent(false);
            // The listener is set only after the availability check. Each branch below installs
            // its own listener.
            connectionManager = ConnectionManager.getInstance(MacLockManager.getInstance().getUUIDForAdvertising(this), 2, getApplication(), BluetoothConnectionHelper.getLocalBluetoothName());
            if (connectionManager.isProviderAvailable("")) {
                connectionManager.setConnectionEventListener(new ConnectionEventListener() {

                    ///<summary>
                    //Listen for connection events of the new Mac.
                    //</summary>

                    @Override
                    public void onConnectionStateChanged(String provider, ConnectionState connectionState, String macId) {
                        if (!TextUtils.equals(macId, macIdentifier)) {
                            //The connection info is not for the new Mac, ignore it
                            return;
                        }

                        // Either this state or a command_connected message in onCommandReceived
                        // saves the Mac. Whichever comes first swaps the listener back, so this
                        // temporary listener is no longer the registered one.
                        if (connectionState == ConnectionState.CONNECTED) {
                            //When Mac pc connected save the configuration
                            if (TextUtils.equals(macId, macIdentifier)) {
                                MacInfoRepository.MacInfoStorage.saveMacInfo(MacLockMainService.this, macName, macIdentifier, macRandomValue, macAppVersionNo, isMacSupportingBle);
                                showOrHideNotification(true, false);

                                //Switch back to the original listener
                                connectionManager.setConnectionEventListener(connectionListener);
                                // The unlink paths make the same call with true right after
                                // deleting a Mac.
                                connectionManager.setMacList(macId, false);
                            }
                        }

                        // Re-broadcast for every state of the new Mac, including before it
                        // connects, so the pairing UI can follow progress.
                        final Intent intent = new Intent();
                        intent.setAction("com.daab.secureid.CMD_DEVICE_CONNECTION_STATE_CHANGED");
                        intent.putExtra(ExtraKey.PROVIDER.toString(), provider);
                        intent.putExtra(ExtraKey.CONNECTION_STATE.toString(), connectionState);
                        intent.putExtra(ExtraKey.MAC_IDENTIFIER.toString(), macId);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onConnectionProviderStateChanged(String provider, ConnectionState connectionState, String macId) {
                        if (!TextUtils.equals(macId, macIdentifier)) {
                            //The connection info is not for the new Mac, ignore it
                            return;
                        }
                    }

                    // Ignores other Macs and only re-broadcasts the result. It does not clear
                    // pendingCommand or do any cleanup as the main listener does.
                    @Override
                    public void onCommandSent(String provider, String cmd, boolean isSent, int errorCode, String macId) {
                        if (!TextUtils.equals(macId, macIdentifier)) {
                            //The connection info is not for the new Mac, ignore it
                            return;
                        }
                        //Only send a callback, nothing to do in here
                        final Intent intent = new Intent();
                        intent.setAction("com.daab.secureid.CMD_ON_COMMAND_SENT");
                        intent.putExtra(ExtraKey.IS_COMMAND_SENT.toString(), isSent);
                        intent.putExtra(ExtraKey.COMMAND.toString(), cmd);
                        intent.putExtra(ExtraKey.PROVIDER.toString(), provider);
                        intent.putExtra(ExtraKey.ERROR_CODE.toString(), errorCode);
                        intent.putExtra(ExtraKey.MAC_INFO.toString(), macInfo);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onCommandReceived(String provider, String cmd, String macId, String macName1) {
                        if (!TextUtils.equals(macId, macIdentifier)) {
                            //The connection info is not for the new Mac, ignore it
                            return;
                        }

                        if (TextUtils.equals(cmd, "command_connected")) {
                            //When Mac pc connected save the configuration
                            if (TextUtils.equals(macIdentifier, macIdentifier)) {
                                MacInfoRepository.MacInfoStorage.saveMacInfo(MacLockMainService.this, macName, macIdentifier, macRandomValue, macAppVersionNo, isMacSupportingBle);
                                showOrHideNotification(true, false);

                                //Switch back to the original listener
                                connectionManager.setConnectionEventListener(connectionListener);
                                connectionManager.setMacList(macIdentifier, false);
                            }
                        }

                        final Intent intent = new Intent();
                        intent.setAction("com.daab.secureid.CMD_ON_COMMAND_RECEIVED");
                        intent.putExtra(ExtraKey.COMMAND.toString(), cmd);
                        intent.putExtra(ExtraKey.PROVIDER.toString(), provider);
                        intent.putExtra(ExtraKey.MAC_INFO.toString(), macInfo);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }

                    // Unlike the other callbacks here, this one does not filter by the new Mac's
                    // id, and it plays no sound.
                    @Override
                    public void onLockStateChanged(DeviceLockState lockState, String macId, boolean isLockStateFromMac) {
                        //Only send a callback, nothing to do in here
                        final Intent intent = new Intent();
                        intent.setAction("com.daab.secureid.CMD_DEVICE_LOCK_STATE_CHANGED");
                        intent.putExtra(ExtraKey.LOCK_STATE.toString(), DeviceLockState.UNLOCKED);
                        intent.putExtra(ExtraKey.MAC_IDENTIFIER.toString(), macId);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                });
                // Availability is announced before connect, so receivers learn the provider is up
                // before any connection state event for this Mac.
                broadcastProviderAvailability(true, macInfo.getMacIdentifier());

                connectionManager.connect(macInfo);
            } else {
                // With no provider, the main listener is put back and no connect is attempted. The
                // MacInfo built from the extras is simply dropped.
                connectionManager.setConnectionEventListener(connectionListener);
                broadcastProviderAvailability(false, macInfo.getMacIdentifier());
            }
        }
    }

    private void broadcastProviderAvailability(boolean isProviderAvailable, String macIdentifier) {
        final Intent intent = new Intent();
        intent.setAction("com.daab.secureid.CMD_PROVIDER_AVAILABILITY_CHANGED");
        intent.putExtra(ExtraKey.IS_PROVIDER_AVAILABLE.toString(), isProviderAvailable);
        intent.putExtra(ExtraKey.MAC_IDENTIFIER.toString(), macIdentifier);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Drops the request when there is no MacInfo. CHECK_FOR_USER_APPROVAL defaults to true, so
     * approval is skipped only when the sender sets it to false.
     */
    private void handleSendCommandIntent(Intent intent) {
        if (intent.getExtras() != null) {
            final String command = intent.getExtras().getString(ExtraKey.COMMAND.toString());
            final MacInfo macInfo = intent.getParcelableExtra(ExtraKey.MAC_INFO.toString());
            if (macInfo == null) {
                Logger.e(logTag, "handleCmdSendCommand macinfo: null");
                return;
            }
            Logger.d(logTag, "handleCmdSendCommand macinfo: " + macInfo.toString());
            final boolean checkForUserApproval = intent.getBooleanExtra(ExtraKey.CHECK_FOR_USER_APPROVAL.toString(), true);
            sendCommandWithApproval(command, checkForUserApproval, macInfo);
        }
    }

    /**
     * Stores the Mac by identifier before any approval check, so this still runs when the PIN
     * screen takes over and the command is not sent here.
     */
    private void sendCommandWithApproval(String command, boolean checkForUserApproval, MacInfo macInfo) {
        MacInfoRepository.MacInfoStorage.saveMacInfo(macInfo.getMacIdentifier(), this);
        if (checkForUserApproval) {
            // checkSessionAndLaunchPinScreenForMacLockAction returns false when it opened the PIN
            // screen, so the command stops here. Commands that need no PIN, or calls with approval
            // off, go straight to the provider.
            if (MacLockManager.getInstance().requiresPinForCommand(command)) {
                if (!ApprovalFlowManager.getInstance().checkSessionAndLaunchPinScreenForMacLockAction(this, command, macInfo)) {
                    // showing user approval screen. no point proceeding
                    return;
                }
            }
        }
        //send command always
        sendCommandToProvider(command, macInfo);
    }

    /**
     * Sends nothing without a manager. When the provider is unavailable, it warns through
     * notifyIfNotConnected with an empty provider type, which picks the generic message.
     */
    private void sendCommandToProvider(String command, MacInfo macInfo) {
        if (!isConnectionManagerReady()) {
            return;
        }
        if (!connectionManager.isProviderAvailable("")) {
            Logger.e(logTag, " handleMacNotConnectedToProvider cannot send command: " + command);
            notifyIfNotConnected(macInfo, "");
            return;
        }
        // Set only when the command actually goes out, so a failed availability check leaves the
        // previous pending value.
        pendingCommand = command;
        if (TextUtils.equals(command, "command_query")) {
            connectionManager.queryCommand(macInfo, "");
        } else {
            connectionManager.sendCommand(command, macInfo);
        }
    }

    /**
     * Warns only when the Mac is not CONNECTED. The provider type picks the toast text:
     * "firebase", "bluetooth" or, for anything else including the empty string, a generic message.
     * The notification is then refreshed.
     */
    private void notifyIfNotConnected(MacInfo macInfo, String connectionProviderType) {
        if (!isConnectionManagerReady()) {
            return;
        }
        if (connectionManager.getDeviceConnectionState(macInfo.getMacIdentifier(), connectionProviderType) != ConnectionState.CONNECTED) {
            if (TextUtils.equals(connectionProviderType, "firebase")) {
                ToastUtils.showDebugToast(R.string.connection_error_message_maclock_1);
            } else if (TextUtils.equals(connectionProviderType, "bluetooth")) {
                ToastUtils.showDebugToast(R.string.connection_error_message_maclock_2);
            } else {
                ToastUtils.showDebugToast(R.string.connection_error_message_maclock_3);
            }
            showOrHideNotification(true, false);
        }
    }

    /**
     * Clears stored data first, then asks the manager to unlink. Deleting the local record and
     * reconnecting happen later in onCommandSent, once command_unlink is reported as sent.
     */
    private static void handleUnlinkIntent(Intent intent) {
        if (!isConnectionManagerReady()) {
            return;
        }
        final MacInfo macInfo = intent.getParcelableExtra(ExtraKey.MAC_INFO.toString());
        //Before unlinking remove the stored mac list info
        connectionManager.sendCommand("command_clear_data", macInfo);
        connectionManager.unlink(macInfo);
    }

    /**
     * Returns UNKNOWN when there is no manager, so callers never get null from this path.
     */
    public static DeviceLockState getLockState(String macIdentifier) {
        if (isConnectionManagerReady()) {
            return connectionManager.getLockState(macIdentifier);
        } else {
            return DeviceLockState.UNKNOWN;
        }
    }

    /**
     * Returns NOT_CONNECTED when there is no manager.
     */
    public static ConnectionState getConnectionState(String connectionProvider, String macIdentifier) {
        if (isConnectionManagerReady()) {
            return connectionManager.getDeviceConnectionState(connectionProvider, macIdentifier);
        } else {
            return ConnectionState.NOT_CONNECTED;
        }
    }

    /**
     * Lets components in the app track whether this service is running. It is sent with true from
     * onCreate and false from onDestroy.
     */
    private void broadcastServiceState(boolean isStarted) {
        final Intent intent = new Intent();
        intent.setAction("com.daab.secureid.CMD_SERVICE_STATE_CHANGED");
        intent.putExtra(ExtraKey.SERVICE_STARTED.toString(), isStarted);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * False whenever the manager is missing.
     */
    public static boolean isAdvertisingBLEPackets() {
        return isConnectionManagerReady() && connectionManager.isAdvertisingBLEPackets();
    }

    /**
     * False whenever the manager is missing, whatever the provider type.
     */
    public static boolean isProviderAvailable(String connectionProviderType) {
        return isConnectionManagerReady() && connectionManager.isProviderAvailable(connectionProviderType);
    }

    public static String getCurrentConnectedMacIdForProvider(String connectionProviderType) {
        if (isConnectionManagerReady()) {
            return connectionManager.getCurrentConnectedMacId(connectionProviderType);
        } else {
            return " ";
        }
    }

    /**
     * Only LOCKED and UNLOCKED give feedback. Sound needs the setting enabled and a notification
     * stream volume above 0. Vibration depends only on its own setting, so it can happen while the
     * sound stays silent.
     */
    private void playSoundAndVibrateOnLockStateChangedToLockedOrUnlocked(DeviceLockState lockState) {
        Logger.d(logTag, "playSoundAndVibrateOnLockStateChangedToLockedOrUnlocked - lockState: " + lockState);

        if (lockState == DeviceLockState.LOCKED || lockState == DeviceLockState.UNLOCKED) {
            if (SettingsPrefs.getInstance().playSoundWhenMacIsLockedOrUnlocked(this)) {
                MediaPlayer mediaPlayer;
                switch (lockState) {
                    case LOCKED:
                        // Rebuilds the player if it was never created, reusing the same setup as
                        // onCreate.
                        if (lockedSoundPlayer == null) {
                            initLockedSoundPlayer();
                        }
                        mediaPlayer = lockedSoundPlayer;
                        break;
                    case UNLOCKED:
                        if (unlockedSoundPlayer == null) {
                            initUnlockedSoundPlayer();
                        }
                        mediaPlayer = unlockedSoundPlayer;
                        break;
                    default:
                        mediaPlayer = new MediaPlayer();
                }

                AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            }

            if (SettingsPrefs.getInstance().shouldVibratePhoneOnLockStateChange(this)) {
                AppUtils.vibrate(this);
            }
        }
    }

    /**
     * Sends every broadcast through handleIntent, so broadcast commands get the same package check
     * and dispatch as started intents.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };
}
