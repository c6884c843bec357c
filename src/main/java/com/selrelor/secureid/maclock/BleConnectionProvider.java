/*
 * Drives one Bluetooth LE link at a time for a ConnectionEventListener. connect scans for the UART
 * service, onDeviceFound matches the advertised name, and initBluetoothConnection hands the
 * address and an advertising JSON to BluetoothConnectionHelper. The helper calls back through the
 * DeviceConnectionListener methods, and onAdvertisingUUIDSent promotes pendingMacInfo to
 * connectedMacInfo and replays a command that arrived while the link was down. sendCommand turns
 * lock, unlock, unlink and query into wire strings, arms a 15 second timeout and retries failed
 * queries; incoming notifications are mapped back to command names and cancel the matching
 * timeout. initializeProvider creates the helper and registers this object, so helper callbacks
 * arrive only after it has run.
 */
package com.selrelor.secureid.maclock;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.app.AppExtraKeys;
import com.selrelor.app.MacInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.diagnostics.DiagnosticsReporter;
import com.selrelor.secureid.maclock.maclist.MacInfoStorage;
import com.selrelor.secureid.maclock.ble.BluetoothConnectionHelper;
import com.selrelor.secureid.maclock.ble.UartService;
import com.selrelor.secureid.util.LocationFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BleConnectionProvider implements BluetoothConnectionHelper.DeviceConnectionListener {
    static final String LOG_TAG = "mlt:" + BleConnectionProvider.class.getSimpleName();

    private Application application;
    /**
     * Set by connect and cleared when onAdvertisingUUIDSent promotes it; onDeviceFound does
     * nothing while it is null and matches scan results against its name.
     */
    MacInfo pendingMacInfo; // macInfo that caused the connection
    /**
     * Set only in onAdvertisingUUIDSent and cleared only in onDeviceDisconnected during a device
     * switch; while it is null, connect and sendCommand start a fresh scan.
     */
    private MacInfo connectedMacInfo;
    private CommandHandler commandTimeoutHandler;
    private ConnectionEventListener connectionEventListener;
    /**
     * Address of the last scan match; initBluetoothConnection returns early while it is empty.
     * Each match overwrites it and nothing clears it.
     */
    private String macAddress = "";
    /**
     * Holds either a plain command name such as command_lock or, once sent over a live link, its
     * wire form such as 0_<random value>; isQueryInProgress, the scan timeout and the resend path
     * all read it.
     */
    String currentCommand = "";
    /**
     * Set when a connection was requested before the helper's service was ready;
     * onBluetoothServiceReady clears it and repeats initBluetoothConnection.
     */
    private boolean connectPendingOnServiceReady = false;
    /**
     * While true, sendCommand accepts only the command already in currentCommand;
     * onAdvertisingUUIDSent replays that command and the scan timeout drops it.
     */
    private boolean sendPendingCommandAfterReconnect = false;
    Handler scanTimeoutHandler; // handler for canceling scan after timeout
    Runnable scanTimeoutTask; // task to cancel scan after timeout
    private String clientName;
    private String clientUuid;
    private ScanCallback scanCallback = new ScanCallback() {
        // Every filtered result goes to onDeviceFound, which ignores it unless the name matches
        // pendingMacInfo.
        @Override
        public final void onScanResult(int callbackType, ScanResult scanResult) {
            Logger.d(LOG_TAG, "onScanResult callbackType: " + callbackType + "result: " + scanResult.toString());
            Logger.d(LOG_TAG, "onScanResult callback");
            onDeviceFound(scanResult.getDevice());
        }

        // Batched results are only logged and never matched against the pending device.
        @Override
        public final void onBatchScanResults(List<ScanResult> results) {
            Logger.d(LOG_TAG, "onBatchScanResults results: " + results.toString());
        }

        // pendingMacInfo may already be null here, so the diagnostic falls back to an empty name
        // and identifier.
        @Override
        public final void onScanFailed(int i) {
            Logger.e(LOG_TAG, "onScanFailed errorCode: " + String.valueOf(i));

            String deviceName = pendingMacInfo != null ? pendingMacInfo.getMacName() : "";
            String deviceId = (pendingMacInfo != null) ? pendingMacInfo.getMacIdentifier() : "";
            HashMap<String, Object> customAttributes = new HashMap<>();
            customAttributes.put("paired_device_name", deviceName);
            customAttributes.put("event", "SCAN_FAILED");
            customAttributes.put("ERROR",getScanFailedReason(i));
            customAttributes.put("medium", "BLUETOOTH");
            AppController.getInstance().sendLogsForElk(deviceId,customAttributes, DiagnosticsReporter.SendMode.DEBUG_MODE);
        }
    };
    /**
     * Callback for the pre-21 startLeScan path; it feeds the same onDeviceFound as the newer
     * scanner.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public final void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bArr) {
            Logger.d(LOG_TAG, "onLeScan callback");
            onDeviceFound(bluetoothDevice);
        }
    };
    /**
     * Counts resends of a failed query, from 0 to 3. It is reset on success, on the final failure,
     * on a new connection, and whenever a non-query command arms its timeout.
     */
    private int queryRetryCount = 0;

    /**
     * Only stores its arguments; the Bluetooth helper is set up later by initializeProvider, and
     * clientName is later replaced by the local Bluetooth name.
     */
    BleConnectionProvider(Application application, String clientName, String clientUUID) {
        Logger.d(LOG_TAG, "BLEConnectionProvider clientName: " + clientName + " clientUUID: " + clientUUID);
        this.application = application;
        this.clientName = clientName;
        this.clientUuid = clientUUID;
    }

    /**
     * Folds a reply name and its request name to the request name, e.g. command_unlocked and
     * command_unlock both give command_unlock, so cancelTimeOutHandler can compare it with the
     * command a timeout was armed for. Names outside the five pairs pass through unchanged. Null
     * or empty input gives null, which cancelTimeOutHandler treats as cancelling whatever timeout
     * is pending.
     */
    public static String getParentCommandForReceivedCommand(String receivedCommand) {
        if (!TextUtils.isEmpty(receivedCommand)) {
            switch (receivedCommand) {
                case "command_locked":
                case "command_lock":
                    receivedCommand = "command_lock";
                    break;
                case "command_unlock":
                case "command_unlocked":
                    receivedCommand = "command_unlock";
                    break;
                case "command_unlinked":
                case "command_unlink":
                    receivedCommand = "command_unlink";
                    break;
                case "command_connected":
                case "command_connect":
                    receivedCommand = "command_connect";
                    break;
                case "command_disconnect":
                case "command_disconnected":
                    receivedCommand = "command_disconnect";
                    break;
            }
            return receivedCommand;
        }
        return null;
    }

    /**
     * Translates device notification texts into reply command names, e.g. Locked becomes
     * command_locked and UnLockRequest becomes proximity_unlock. Other texts are returned as
     * given. Null or empty input gives an empty string, which onCommandReceived then turns into a
     * null parent command.
     */
    public static String getCommandFromNotifiedString(String notifiedString) {
        if (!TextUtils.isEmpty(notifiedString)) {
            switch (notifiedString) {
                case "UnLocked":
                    notifiedString = "command_unlocked";
                    break;
                case "Locked":
                    notifiedString = "command_locked";
                    break;
                case "Unlinked":
                    notifiedString = "command_unlinked";
                    break;
                case "UnLockRequest":
                    notifiedString = "proximity_unlock";
                    break;
            }
            return notifiedString;
        }
        return "";
    }

    /**
     * Order matters: the helper singleton has to exist before the listener is registered and
     * before advertising is started or stopped according to the current Bluetooth state.
     */
    public void initializeProvider() {
        Logger.d(LOG_TAG, "initializeProvider");
        BluetoothConnectionHelper.init(application.getApplicationContext());
        BluetoothConnectionHelper.getInstance().registerDeviceConnectionListener(this);
        startOrStopAdvertising();
    }

    /**
     * Counts as valid only when the helper exists and reports a non-empty device name; the link
     * state is not checked here, see isConnectedToDevice.
     */
    private static boolean isConnectionValid() {
        if(BluetoothConnectionHelper.getInstance() == null) {
            Logger.e(LOG_TAG,"validateCurrentConnection - BluetoothConnectionHelper null");
            return false;
        }
        return !TextUtils.isEmpty(BluetoothConnectionHelper.getInstance().getDeviceName());
    }

    /**
     * Runs after a scan match or after the service becomes ready. It returns early when
     * pendingMacInfo or the address is missing. Otherwise it configures the helper for that
     * device, publishes the advertising JSON, and either connects now or defers the connect to
     * onBluetoothServiceReady.
     */
    private void initBluetoothConnection() {
        Logger.d(LOG_TAG, "initBTConnection");
        BluetoothConnectionHelper.init(application);
        if (pendingMacInfo == null || TextUtils.isEmpty(macAddress)) {
            return;
        }

        // Without location permission, the helper's device is initialised with empty values
        // instead of the pending device's name, identifier and address.
        if (!LocationFetcher.grantedPermissionForLocation(application)) {
            BluetoothConnectionHelper.getInstance().initDevice("", "", "");
        } else {
            BluetoothConnectionHelper.getInstance().initDevice(pendingMacInfo.getMacName(), pendingMacInfo.getMacIdentifier(), macAddress);
        }
        Logger.d(LOG_TAG, "setAdvertisingUUIDInfoString");
        // The clientName given to the constructor is replaced by the local Bluetooth name before
        // it goes into the advertising JSON.
        clientName = BluetoothConnectionHelper.getLocalBluetoothName();
        JSONObject advertisingUuid = new JSONObject();
        try {
            advertisingUuid.put("client_service_uuid", clientUuid);
            advertisingUuid.put("RandomValue", pendingMacInfo.getMacRandomValue());
            advertisingUuid.put("ClientName", clientName);
            advertisingUuid.put("devicetype", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            BluetoothConnectionHelper.getInstance().setAdvertisingUUIDInfoString(advertisingUuid.toString());
        }
        BluetoothConnectionHelper.getInstance().setAdvertisementUUIDSent(pendingMacInfo.getIsUUIDSent());
        // If the service is not up yet, the flag makes onBluetoothServiceReady call this method
        // again, reusing the same pendingMacInfo and macAddress.
        if(BluetoothConnectionHelper.getInstance().isBtServiceReady()) {
            Logger.d(LOG_TAG, "ble going to connect : " + macAddress);
            BluetoothConnectionHelper.getInstance().connectToDevice(false);
        } else {
            Logger.e(LOG_TAG,"service not ready");
            connectPendingOnServiceReady = true;
        }
    }

    /**
     * There are three outcomes. With no live link, it stores macInfo as pending and starts a 15
     * second filtered scan. With a live link to another device, it stores macInfo as pending and
     * disconnects, and onDeviceDisconnected then calls back here. With a live link to the same
     * device, it only logs. A null macInfo or missing location permission returns before
     * currentCommand is touched.
     */
    public void connect(MacInfo macInfo) {
        if (macInfo == null || !LocationFetcher.grantedPermissionForLocation(application)) {
            Logger.e(LOG_TAG, "connect MacInfo null");
            return;
        }
        // This overwrites any command sendCommand has just stored, which is why sendCommand
        // restores it after calling here.
        currentCommand = "command_connect";
        Logger.d(LOG_TAG, "connect " + macInfo.toString());
        // isConnectedToDevice also catches a stale connectedMacInfo whose link has dropped,
        // sending it down the scan branch.
        if (connectedMacInfo == null || !isConnectedToDevice()) {
            Logger.d(LOG_TAG, "no current active connection");
            pendingMacInfo = macInfo;
            Logger.d(LOG_TAG, "scanLeDevice true");
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                // The timeout task is built once and reused; only its Handler is replaced on each
                // call.
                if (scanTimeoutTask == null) { // to avoid multiple instances
                    scanTimeoutTask = new Runnable() {
                        @Override
                        public void run() {
                            Logger.i(LOG_TAG, "Stop scan ble");
                            stopDeviceScan();
                            scanTimeoutHandler.removeCallbacks(scanTimeoutTask);
                            // Dropping the resend flag means a command queued during the failed
                            // connect is not replayed later.
                            sendPendingCommandAfterReconnect = false;
                            String macID = null;
                            if (pendingMacInfo != null) {
                                macID = pendingMacInfo.getMacIdentifier();
                            }
                            // Reports the failure with code -444 under the plain command name;
                            // e.g. a currentCommand of 1_<random value> is reported as
                            // command_unlock, and command_connect stays command_connect.
                            onCommandSent(getActualCommandFromFormatedCommand(currentCommand), false, -444, macID);
                        }
                    };
                }

                // remove old callback and scan handler reset
                if (scanTimeoutHandler != null) {
                    // Discarding the old handler's callbacks keeps at most one scan timeout
                    // pending when connect is called repeatedly.
                    scanTimeoutHandler.removeCallbacksAndMessages(null);
                    scanTimeoutHandler = null;
                }

                // cancel scan after delay
                scanTimeoutHandler = new Handler();
                scanTimeoutHandler.postDelayed(scanTimeoutTask, 15000L);


                Logger.i(LOG_TAG, "Stop scan ble");
                // API 21 and later scan with a filter on the first UART service UUID, while older
                // versions pass the whole UUID list to startLeScan. If the LE scanner is null, no
                // scan starts but the timeout still fires.
                if (Build.VERSION.SDK_INT >= 21) {
                    ScanSettings scanSettings = (new ScanSettings.Builder()).setScanMode(2).build();
                    List<ScanFilter> scanFilters = new ArrayList<>();
                    scanFilters.add((new ScanFilter.Builder()).setServiceUuid(new ParcelUuid(UartService.SERVICE_UUID_LIST[0])).build());
                    if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                        bluetoothAdapter.getBluetoothLeScanner().startScan(scanFilters, scanSettings, scanCallback);
                    }
                } else {
                    bluetoothAdapter.startLeScan(UartService.SERVICE_UUID_LIST, leScanCallback);
                }
                if (BluetoothConnectionHelper.getInstance() != null) {
                    // The helper is marked CONNECTING as soon as scanning begins, which keeps
                    // isConnectedToDevice false until the state moves past it.
                    BluetoothConnectionHelper.getInstance().setConnectedDeviceStatus(AppExtraKeys.ConnectionState.CONNECTING);
                }
            }

            // The PAIR diagnostic is sent even when there is no adapter and no scan was started.
            HashMap<String, Object> customAttributes = new HashMap<>();
            customAttributes.put("paired_device_name", macInfo.getMacName());
            customAttributes.put("event", "SEND");
            customAttributes.put("command","PAIR");
            customAttributes.put("medium", "BLUETOOTH");
            AppController.getInstance().sendLogsForElk(macInfo.getMacIdentifier(),customAttributes, DiagnosticsReporter.SendMode.DEBUG_MODE);
            return;
        } else if (!TextUtils.equals(macInfo.getMacIdentifier(), connectedMacInfo.getMacIdentifier())) {
            Logger.d(LOG_TAG, "disconnecting existing connection: " + connectedMacInfo.getMacIdentifier());
            pendingMacInfo = macInfo;
            disconnect(connectedMacInfo);
            return;
        }
        Logger.e(LOG_TAG, "not connecting: " + macInfo.toString());
    }

    /**
     * Acts only when macInfo names the currently connected device; a request for any other
     * identifier, or with nothing connected, is ignored. connectedMacInfo is not cleared here.
     */
    public void disconnect(MacInfo macInfo) {
        if (macInfo == null || connectedMacInfo == null || !TextUtils.equals(macInfo.getMacIdentifier(), connectedMacInfo.getMacIdentifier())) {
            return;
        }

        Logger.d(LOG_TAG, "disconnect for macId: " + macInfo.getMacIdentifier());
        if (isConnectionValid()) {
            BluetoothConnectionHelper.getInstance().disconnectFromDevice();
        }
    }

    /**
     * A link is live only when the helper's state index is strictly above CONNECTING's, so
     * CONNECTING itself counts as not connected.
     */
    private static boolean isConnectedToDevice() {
        return isConnectionValid() && BluetoothConnectionHelper.getInstance().getConnectedDeviceStatus().getDeviceConnectionStateIndex() > AppExtraKeys.ConnectionState.CONNECTING.getDeviceConnectionStateIndex();
    }

    /**
     * True for a query in both its plain form and its wire form 3_<random value>; rxResponse uses
     * it to decide whether to retry.
     */
    private boolean isQueryInProgress() {
        return !TextUtils.isEmpty(currentCommand) &&
                (currentCommand.startsWith("3_") || TextUtils.equals(currentCommand, "command_query"));
    }

    /**
     * Returns true only when the command was handed to a live link for the same device. Null
     * macInfo, an empty command, command_clear_data, and any command other than the queued one
     * while a resend is pending all return false at once. With nothing connected it starts a
     * connect; with a stale link to the same device it reconnects and queues the command for
     * onAdvertisingUUIDSent; with another device connected it does nothing.
     */
    public boolean sendCommand(String command, MacInfo macInfo) {
        Logger.d(LOG_TAG, "sendCommand command: " + command);
        Logger.d(LOG_TAG, "command :" + command + " will be not be sent if shouldSendPendingCommandAfterReConnection is true and it's value is: " + sendPendingCommandAfterReconnect);
        if (macInfo == null || TextUtils.isEmpty(command) || TextUtils.equals(command, "command_clear_data") ||
                (sendPendingCommandAfterReconnect && !TextUtils.equals(command, currentCommand))) {
            return false;
        }

        currentCommand = command;

        // This path does not set the resend flag, and once connect passes its permission check it
        // leaves currentCommand as command_connect, which the scan timeout would then report.
        if (connectedMacInfo == null) {
            Logger.d(LOG_TAG, "send command ble not yet connected, trying to connect: " + macInfo.getMacIdentifier());
            connect(macInfo);
            return false;
        }

        if (TextUtils.equals(macInfo.getMacIdentifier(), connectedMacInfo.getMacIdentifier())) {
            if (isConnectedToDevice()) {
                // The SEND diagnostic is logged with MacLockManager's action name before the wire
                // form replaces currentCommand.
                HashMap<String, Object> customAttributes = new HashMap<>();
                customAttributes.put("paired_device_name", macInfo.getMacName());
                customAttributes.put("event", "SEND");
                MacLockManager.getInstance();
                customAttributes.put("command", MacLockManager.mapCommandToAction(command));
                customAttributes.put("medium", "BLUETOOTH");
                AppController.getInstance().sendLogsForElk(macInfo.getMacIdentifier(), customAttributes, DiagnosticsReporter.SendMode.DEBUG_MODE);
                Logger.d(LOG_TAG, "send command connection existing, sending command: " + macInfo.getMacIdentifier());
                // The wire form is the command's digit, an underscore and the device's random
                // value; e.g. a random value of abc turns command_unlock into 1_abc. Any other
                // command, such as command_connect, is sent exactly as given.
                switch (command) {
                    case "command_lock":
                        currentCommand = String.format("0_%s", connectedMacInfo.getMacRandomValue()); // will be lock
                        break;
                    case "command_unlock":
                        currentCommand = String.format("1_%s", connectedMacInfo.getMacRandomValue()); // will be unlock.
                        break;
                    case "command_unlink":
                        currentCommand = String.format("2_%s", connectedMacInfo.getMacRandomValue()); // will be unlink
                        break;
                    case "command_query":
                        currentCommand = String.format("3_%s", connectedMacInfo.getMacRandomValue()); // will be query
                        break;
                }

                // For a query the timeout is armed only once queryRetryCount has reached 3.
                // Lock, unlock, unlink and unrecognised commands always arm it and reset the count
                // to 0. This is checked after currentCommand has taken its wire form, so
                // a query reads as in progress here.
                if (!isQueryInProgress() || queryRetryCount >= 3) {
                    if (!isQueryInProgress()) {
                        queryRetryCount = 0;
                    }
                    setUpTimeoutHandlerForCommand(command, macInfo);
                }


                // Final copies let the anonymous listener retry with the original plain command
                // and device.
                final MacInfo mac = macInfo;
                final String commandStatic = command;
                BluetoothConnectionHelper.getInstance().sendCommandToDevice(currentCommand, new BluetoothConnectionHelper.CommandResponseListener() {
                    // Result 0 is success. A failed query is resent through sendCommand up to
                    // three times, so a query gets at most four attempts and its timeout is armed
                    // only for the fourth. Any other failure, or the fourth failed query, goes to
                    // the listener. The retry test reads currentCommand when the response arrives,
                    // so a command sent in between stops further retries. Responses after
                    // connectedMacInfo became null are dropped.
                    @Override
                    public final void rxResponse(int result, final String macId) {
                        Logger.d(LOG_TAG, "result code - " + result + " command - " + macId);
                        boolean isResponseSuccess = (result == 0);
                        if (connectedMacInfo != null) {
                            if (isResponseSuccess) {
                                queryRetryCount = 0;
                                onCommandSent(commandStatic, true, result, connectedMacInfo.getMacIdentifier());
                            } else {
                                if (isQueryInProgress() && queryRetryCount < 3) {
                                    Logger.d(LOG_TAG, "sendCommand , mQueryCommandRetryCount++");
                                    queryRetryCount++;
                                    sendCommand(commandStatic, mac);
                                } else {
                                    onCommandSent(commandStatic, false, result, connectedMacInfo.getMacIdentifier());
                                    queryRetryCount = 0;
                                }
                            }
                        }
                    }
                });
                return true;
            }
            // The device is the same but its link is not live, so it reconnects and keeps the
            // command for replay.
            Logger.d(LOG_TAG, "send command no active connection, trying to connect: " + macInfo.getMacIdentifier());
            // Comparing handlers shows whether connect actually started a scan. If connect
            // returned early or found no adapter, the handler is the same object and nothing is
            // queued.
            Handler previousScanTimeoutHandler = scanTimeoutHandler;
            connect(macInfo); // will connect and send pending command
            // connect set currentCommand to command_connect; restoring the plain command makes it
            // both the replayed command and the name the scan timeout reports.
            currentCommand = command;
            // The resend is kept only when connect armed a new scan timeout, which clears it again.
            sendPendingCommandAfterReconnect = scanTimeoutHandler != previousScanTimeoutHandler;
            Logger.d(LOG_TAG, "command: " + currentCommand + " shouldSendPendingCommandAfterReConnection: " + sendPendingCommandAfterReconnect);
            return false;
        }

        Logger.d(LOG_TAG, "send command connected to different Mac not sending command");
        return false;
    }

    /**
     * Cancels the pending timeout when command is null or empty, equals the command the timeout
     * was armed for, or is a lock or unlock reply while a plain query is current. The handler
     * object stays in the field after cancelling.
     */
    public void cancelTimeOutHandler(String command) {
        Logger.d(LOG_TAG, "cancelTimeOutHandler command - " + command);
        if (commandTimeoutHandler != null &&
                (TextUtils.isEmpty(command) ||
                        TextUtils.equals(command, commandTimeoutHandler.getCommand()) || isQueryActiveFor(command))) {
            Logger.d(LOG_TAG, "cancelling TimeOutHandler for command: " + (isQueryActiveFor(command) ? "command_query" : command));
            commandTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Compares with the plain command_query only. After a query goes out over a live link,
     * currentCommand holds 3_<random value> and this returns false.
     */
    private boolean isQueryActiveFor(String command) {
        return TextUtils.equals(currentCommand, "command_query") &&
                (TextUtils.equals(command, "command_lock") ||
                        TextUtils.equals(command, "command_unlock"));
    }

    /**
     * Arms a 15 second timeout that reports code -111 and a TIME_OUT diagnostic unless a reply
     * cancels it first. A null macInfo arms nothing.
     */
    public void setUpTimeoutHandlerForCommand(final String command, final MacInfo macInfo) {
        Logger.d(LOG_TAG, "setUpTimeoutHandlerForCommand command - " + command);
        if (macInfo == null) {
            return;
        }

        // Only a timeout for the same command is cancelled here. One armed for a different command
        // keeps running but is silenced by the check inside run.
        cancelTimeOutHandler(command);

        commandTimeoutHandler = new CommandHandler(command);
        commandTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The field may already hold a newer handler. E.g. after arming command_lock and
                // then command_unlock, the lock timer still fires but finds command_unlock and
                // reports nothing.
                if (commandTimeoutHandler != null && TextUtils.equals(command, commandTimeoutHandler.getCommand())) {
                    Logger.d(LOG_TAG, "on command timeout command - " + command + " macID: " + macInfo.getMacIdentifier());
                    onCommandSent(command, false, -111, macInfo.getMacIdentifier());
                    HashMap<String, Object> customAttributes = new HashMap<>();
                    customAttributes.put("paired_device_name", macInfo.getMacName());
                    customAttributes.put("event", "TIME_OUT");
                    MacLockManager.getInstance();
                    customAttributes.put("command",MacLockManager.mapCommandToAction(command));
                    customAttributes.put("medium", "BLUETOOTH");
                    AppController.getInstance().sendLogsForElk(macInfo.getMacIdentifier(),customAttributes, DiagnosticsReporter.SendMode.DEBUG_MODE);
                }
            }
        }, 15000L);
    }

    public String getConnectionProviderName() {
        return "bluetooth";
    }

    /**
     * Falls back to the device still being connected to, and then to an empty string when neither
     * is set.
     */
    public String getCurrentConnectedMacId() {
        return (connectedMacInfo == null) ?
                ((pendingMacInfo == null) ? "" : pendingMacInfo.getMacIdentifier())
                :
                connectedMacInfo.getMacIdentifier();
    }

    // not supported
    public boolean canSupportMultipleMacConnection() {
        return false;
    }

    /**
     * The queryCommand argument is ignored; every query goes out as command_query and then in its
     * wire form.
     */
    public void queryCommand(MacInfo macInfo, String queryCommand) {
        sendCommand("command_query", macInfo);
    }

    /**
     * Single exit for send results, scan timeouts (-444) and command timeouts (-111); nothing is
     * reported without a listener.
     */
    public void onCommandSent(String command, boolean isSent, int errorCode, String macID) {
        Logger.d(LOG_TAG, "onCommandSent command: " + command + " isSent: " + isSent + " errorCode: " + errorCode);
        if (connectionEventListener != null) {
            connectionEventListener.onCommandSent(getConnectionProviderName(), command, isSent, errorCode, macID);
        }
    }

    /**
     * The matching timeout is cancelled before anything else; e.g. command_locked cancels a
     * timeout armed for command_lock. Terminated disconnects without reaching the listener, while
     * command_unlinked is forwarded first and then disconnects.
     */
    public void onCommandReceived(String command, String response, String error) {
        Logger.d(LOG_TAG, "onCommandReceived comand: " + command);
        cancelTimeOutHandler(getParentCommandForReceivedCommand(command));

        if (TextUtils.equals(command, "Terminated")) {
            BluetoothConnectionHelper.getInstance().disconnectFromDevice();
            return;
        }

        if (connectionEventListener != null) {
            connectionEventListener.onCommandReceived(getConnectionProviderName(), command, response, error);
        }

        if (TextUtils.equals(command, "command_unlinked"))
            BluetoothConnectionHelper.getInstance().disconnectFromDevice();
    }

    /**
     * Skipped entirely when the helper has no device name, so an unlink never triggers a
     * reconnect.
     */
    public void unlink(MacInfo macInfo) {
        Logger.d(LOG_TAG, "unlink");
        if (isConnectionValid()) {
            sendCommand("command_unlink", macInfo);
        }
    }

    /**
     * Reports the provider as a whole, tagged with the connected or pending identifier.
     */
    public void onConnectionProviderStateChanged(AppExtraKeys.ConnectionState appContractState) {
        Logger.d(LOG_TAG, "onConnectionProviderStateChanged state: " + appContractState);

        if (connectionEventListener != null) {
            connectionEventListener.onConnectionProviderStateChanged(getConnectionProviderName(), appContractState, getCurrentConnectedMacId());
        }
    }

    // called when connection state changed for any macid.
    public void onConnectionStateChanged(AppExtraKeys.ConnectionState appContractState, String macID) {
        Logger.d(LOG_TAG, "onConnectionStateChanged");
        if (connectionEventListener != null) {
            connectionEventListener.onConnectionStateChanged(getConnectionProviderName(), appContractState, macID);
        }
    }

    /**
     * The helper's state is returned only while Bluetooth is on, the helper has a device, and
     * macId equals the connected or pending identifier. Any other case reads as NOT_CONNECTED.
     */
    public AppExtraKeys.ConnectionState getConnectionState(String macId) {
        Logger.d(LOG_TAG, "getConnectionState");
        if (isProviderAvailable("") && isConnectionValid() && TextUtils.equals(getCurrentConnectedMacId(), macId)) {
            Logger.d(LOG_TAG, "get connectionState: for macId: " + macId + " is: " + BluetoothConnectionHelper.getInstance().getConnectedDeviceStatus());
            Logger.d(LOG_TAG, "get connectionState: for macId: - isAdvertising: " + isAdvertisingBlePackets());
            return BluetoothConnectionHelper.getInstance().getConnectedDeviceStatus();
        }
        return AppExtraKeys.ConnectionState.NOT_CONNECTED;
    }

    public void deInitProvider() {
        Logger.d(LOG_TAG, "deInitProvider");
        BluetoothConnectionHelper.destroy();
    }

    public void setConnectionEventListener(ConnectionEventListener connectionEventListener) {
        Logger.d(LOG_TAG, "setConnectionEventListener");
        this.connectionEventListener = connectionEventListener;
    }

    /**
     * macId is not used; availability depends only on whether Bluetooth is on.
     */
    public boolean isProviderAvailable(String macId) {
        boolean isBleTurnedOn = BluetoothConnectionHelper.isBluetoothTurnedOn();
        Logger.d(LOG_TAG, "isProviderAvailable isBleTurnedOn- " + isBleTurnedOn);
        return isBleTurnedOn;
    }

    // Device Connection Listeners
    @Override
    public void onBluetoothServiceReady(boolean isReady) {
        // Finishes a connect that initBluetoothConnection deferred. The flag is cleared first, so
        // a later ready event does not connect a second time.
        Logger.d(LOG_TAG, "onBluetoothServiceReady");
        if (isReady && connectPendingOnServiceReady) {
            connectPendingOnServiceReady = false;
            initBluetoothConnection();
        }

    }

    @Override
    public void onDeviceConnected(Context context, String macID, Intent intent) {
        Logger.d(LOG_TAG, "onDeviceConnected ");
        onConnectionStateChanged(AppExtraKeys.ConnectionState.CONNECTED, macID);
    }

    @Override
    public void onDeviceConnecting(Context context, String macID, Intent intent) {
        Logger.d(LOG_TAG, "onDeviceConnecting ");
        onConnectionStateChanged(AppExtraKeys.ConnectionState.CONNECTING, macID);
    }

    /**
     * Completes a device switch started in connect: when a different device is pending,
     * connectedMacInfo is cleared so that connect takes its scan branch. A disconnect with no
     * pending device, or with the same device pending, only reports DISCONNECTED.
     */
    @Override
    public void onDeviceDisconnected(Context context, String macID, Intent intent) {
        Logger.d(LOG_TAG, "onDeviceDisconnected ");
        onConnectionStateChanged(AppExtraKeys.ConnectionState.DISCONNECTED, macID);
        if (pendingMacInfo != null) {
            if (connectedMacInfo != null && !TextUtils.equals(connectedMacInfo.getMacIdentifier(), pendingMacInfo.getMacIdentifier())) {
                connectedMacInfo = null;
                connect(pendingMacInfo);
            }
        }
    }

    @Override
    public void progressUpdate(boolean isDiscovering, String progressMessage, String taskName) {
        Logger.d(LOG_TAG, "progressUpdate ");
    }

    @Override
    public void onServicesDiscovered(String macID) {
        Logger.d(LOG_TAG, "onServicesDiscovered ");
    }

    /**
     * Marks the link as usable. pendingMacInfo becomes connectedMacInfo only when its identifier
     * matches macID; otherwise, if no device was connected before, the replay below returns false
     * at once. The resend flag is cleared before the replay so it cannot fire twice.
     */
    @Override
    public void onAdvertisingUUIDSent(String macID) {
        Logger.d(LOG_TAG, "onAdvertisingUUIDSent ");
        if (pendingMacInfo != null && TextUtils.equals(pendingMacInfo.getMacIdentifier(), macID)) {
            connectedMacInfo = pendingMacInfo;
            pendingMacInfo = null;
        }

        queryRetryCount = 0;
        onConnectionStateChanged(AppExtraKeys.ConnectionState.CONNECTED, macID);
        Logger.d(LOG_TAG, "shouldSendPendingCommandAfterReConnection " + sendPendingCommandAfterReconnect + "for command: " + currentCommand);
        if (sendPendingCommandAfterReconnect) {
            sendPendingCommandAfterReconnect = false;
            Logger.d(LOG_TAG, "sendCommand , sendPendingCommandAfterReconnection");
            sendCommand(currentCommand, connectedMacInfo);
        }
    }

    @Override
    public void onAdvertizingStarted(boolean isStarted) {
        Logger.d(LOG_TAG, "onAdvertizingStarted isSuccess: " + isStarted);
    }

    /**
     * Device notifications take the same path as command replies once their text is mapped; e.g.
     * UnLocked arrives as command_unlocked.
     */
    @Override
    public void onNotified(String action, String response) {
        Logger.d(LOG_TAG, "onNotified - " + action);
        onCommandReceived(getCommandFromNotifiedString(action), response, null);
    }

    /**
     * Reads the helper's advertising flag directly and returns false when the helper has not been
     * created.
     */
    public boolean isAdvertisingBlePackets() {
        return (BluetoothConnectionHelper.getInstance() != null && BluetoothConnectionHelper.getInstance().isAdvertizing);
    }

    /**
     * Advertising follows the Bluetooth power state; nothing happens before the helper exists.
     */
    private void startOrStopAdvertising() {
        if (BluetoothConnectionHelper.getInstance() != null) {
            if (isProviderAvailable("")) {
                BluetoothConnectionHelper.getInstance().startAdvertisingBlePackets();
            } else {
                BluetoothConnectionHelper.getInstance().stopAdvertisingBlePackets();
            }
        }
    }

    /**
     * When Bluetooth comes on, it reconnects to the connected device, else the pending one, else
     * the first stored device; connect ignores a null result. The provider is then reported as
     * CONNECTED or NOT_CONNECTED to mirror the power state.
     */
    @Override
    public void onBluetoothStateChanged(boolean isTurnedOn) {
        Logger.d(LOG_TAG, "onBluetoothStateChanged isTurnedOn: " + isTurnedOn);
        if (isTurnedOn) {
            MacInfo firstMacInfo;
            if (TextUtils.isEmpty(getCurrentConnectedMacId())) {
                firstMacInfo = MacInfoStorage.getFirstMacInfo(application);
            } else {
                firstMacInfo = connectedMacInfo;
                if (firstMacInfo == null) {
                    firstMacInfo = pendingMacInfo;
                    if (firstMacInfo == null) {
                        firstMacInfo = MacInfoStorage.getFirstMacInfo(application);
                    }
                }
            }
            connect(firstMacInfo);
        }
        startOrStopAdvertising();
        onConnectionProviderStateChanged((isTurnedOn) ? AppExtraKeys.ConnectionState.CONNECTED : AppExtraKeys.ConnectionState.NOT_CONNECTED);
    }

    /**
     * Stops whichever scan connect started, using the same SDK split, and cancels classic
     * discovery. On API 21 and later with no LE scanner, it returns before cancelling discovery.
     */
    final void stopDeviceScan() {
        Logger.d(LOG_TAG, "stopDeviceScan");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            if (bluetoothAdapter.getBluetoothLeScanner() == null) {
                return;
            }
            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        bluetoothAdapter.cancelDiscovery();

    }

    /**
     * Matches by advertised name against pendingMacInfo, not by address. A mismatch leaves the
     * scan and its timeout running. A match records the address, cancels the timeout, stops
     * scanning and hands over to initBluetoothConnection.
     */
    private void onDeviceFound(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null || pendingMacInfo == null) {
            return;
        }

        if (TextUtils.equals(bluetoothDevice.getName(), pendingMacInfo.getMacName())) {
            Logger.d(LOG_TAG, "device found name: " + pendingMacInfo.getMacName());
            macAddress = bluetoothDevice.getAddress();
            if (scanTimeoutHandler != null) {
                scanTimeoutHandler.removeCallbacks(scanTimeoutTask);
            }
        } else {
            Logger.e(LOG_TAG, "device mismatch required device: " + pendingMacInfo.getMacName() + " found: " + bluetoothDevice.getName());
            return;
        }
        stopDeviceScan();
        Logger.d(LOG_TAG, "connectInternal");
        if (!TextUtils.isEmpty(macAddress)) {
            initBluetoothConnection();
        } else {
            Logger.e(LOG_TAG, "no mac address to connect");
        }
    }

    /**
     * Maps a wire or plain command back to the plain name, testing prefixes in the order 0_, 1_,
     * 3_, 2_; e.g. 3_abc gives command_query. command_connect maps to itself. Null, empty or any
     * other input gives an empty string, since the initial command_unlink is always overwritten.
     */
    static String getActualCommandFromFormatedCommand(String formatedCommand) {
        String command = "command_unlink";
        if (!TextUtils.isEmpty(formatedCommand) && (formatedCommand.startsWith("0_")||TextUtils.equals(formatedCommand,"command_lock"))) {
            command = "command_lock";
        } else if (!TextUtils.isEmpty(formatedCommand) && (formatedCommand.startsWith("1_")||TextUtils.equals(formatedCommand,"command_unlock"))) {
            command = "command_unlock";
        } else if (!TextUtils.isEmpty(formatedCommand) && (formatedCommand.startsWith("3_")||TextUtils.equals(formatedCommand,"command_query"))) {
            command = "command_query";
        } else if (!TextUtils.isEmpty(formatedCommand) && (formatedCommand.startsWith("2_")||TextUtils.equals(formatedCommand,"command_unlink"))) {
            command = "command_unlink";
        } else if (!TextUtils.isEmpty(formatedCommand) && TextUtils.equals(formatedCommand, "command_connect")) {
            command = "command_connect";
        } else {
            command = "";
        }
        Logger.d(LOG_TAG, "getActualCommandFromFormatedCommand for command: " + formatedCommand + " is: " + command);
        return command;
    }

    /**
     * Turns a scan failure code into a name for the SCAN_FAILED diagnostic. Codes 4 and 5 share
     * one name, and any code outside 1 to 6 gives an empty string.
     */
    static String getScanFailedReason(int errorCode) {
        String message = "";
        switch (errorCode) {
            case 1:
                message = "SCAN_FAILED_ALREADY_STARTED";
                break;
            case 2:
                message = "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
                break;
            case 3:
                message = "SCAN_FAILED_INTERNAL_ERROR";
                break;
            case 4:
            case 5:
                message = "SCAN_FAILED_FEATURE_UNSUPPORTED";
                break;
            case 6:
                message = "SCAN_FAILED_SCANNING_TOO_FREQUENTLY";
                break;
        }
        return message;
    }

}
