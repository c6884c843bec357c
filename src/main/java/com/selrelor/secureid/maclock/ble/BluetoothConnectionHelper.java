/*
 * Keeps one process-wide helper that binds the UART Bluetooth service, listens to its in-process
 * broadcasts and to adapter on/off broadcasts, and turns them into callbacks on registered
 * DeviceConnectionListener objects. Outgoing commands are encrypted and written to the service,
 * and each is tied to a single pending CommandResponseListener. That listener is settled by the
 * next non-notify data broadcast, by a 2700 ms timeout, or by an interrupt when a different
 * command replaces it. After services are discovered, the helper sends the advertising UUID string
 * to the device with retries, then starts BLE advertising on this phone. init must run before
 * getInstance returns non-null, and destroy stops advertising, tears the service down and clears
 * the singleton.
 */
package com.selrelor.secureid.maclock.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selrelor.logging.Logger;
import com.selrelor.app.AppExtraKeys;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.diagnostics.DiagnosticsReporter;
import com.selrelor.secureid.maclock.MacLockManager;
import com.selrelor.secureid.util.NamedRunnable;

import java.io.UnsupportedEncodingException;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

/**
 * Bluetooth helper class to manage connection state and bluetooth operations such as
 * bluetooth gatt service initialize, writing to bluetooth characteristics.
 * A Bluetooth service is used to manage bluetooth connection and
 * connection callbacks.
 * This helper class serves as middle man to listen to these Bluetooth callbacks
 * and manage state to decide what to do next like retrying for connection, sending command
 * response to device etc.
 * <p/>
 * This class also holds current connected device information required for bluetooth connection.
 * <p/>
 * This class should be initialized before its use by calling {@link #init(Context)} method.
 * It should be destroyed
 * when bluetooth connection or service is not required any more by method  {@link #destroy()}
 * Destroying the object will set singleton object to be null.
 * <p/>
 * Once initialized the reference to singleton object can be obtained by calling {@link #getInstance()}
 * @see UartService
 */
public class BluetoothConnectionHelper {


    /**
     * Bluetooth Listener for monitoring Bluetooth connection events like Device connected/disconnected
     * Service connected/ disconnected etc.
     *
     * @see CommandResponseListener
     */
    public interface DeviceConnectionListener {
        /**
         * Called when a bluetooth Peripheral device is connected.
         * It is called when Gatt server connection completes.
         * @param context {@link Context}
         * @param deviceId device id for which connection is established.
         *
         * @param intent {@link Intent}
         */
        void onDeviceConnected(Context context, String deviceId, Intent intent);

        /**
         * Called on every services-discovered broadcast. For the same listener it comes before
         * onAdvertisingUUIDSent when the UUID was already sent.
         */
        void onServicesDiscovered(String deviceId);

        /**
         * Called when a gatt service connection state is changed to disconnected
         *
         * @param context {@link Context}
         * @param deviceId device id of the disconnected device.
         * @param intent  {@link Intent}
         */
        void onDeviceDisconnected(Context context, String deviceId, Intent intent);

        /**
         * Called when a bluetooth service is connection state is changed to be in 'Connecting state'
         *
         * @param context {@link Context}
         * @param deviceId device id of the device being connected.
         * @param intent  {@link Intent}
         */
        void onDeviceConnecting(Context context, String deviceId, Intent intent);

        /**
         * Called when a bluetooth is toggled on/Off
         *
         * @param isTurnedOn boolean indicating if bluetooth is on or off
         */
        void onBluetoothStateChanged(boolean isTurnedOn);

        /**
         * Use to get progress updates while connecting to or disconnecting from a device
         *
         * @param showAsDialog - if yes, show progress as a dialog
         * @param deviceId     - id of the device
         * @param msg          -  information to be shown
         */
        void progressUpdate(boolean showAsDialog, String deviceId, String msg);

        /**
         * Receives the decrypted text of notify-type data that passed the duplicate filter.
         * Command responses never arrive here.
         */
        void onNotified(String data, String deviceId);

        /**
         * True after the bound service initializes successfully. False when the service
         * disconnects or destroyBTServices tears it down.
         */
        void onBluetoothServiceReady(boolean btServiceReady);

        /**
         * Called after the device answers the advertising UUID command with success. It is called
         * again on each later services discovery while the sent flag stays set.
         */
        void onAdvertisingUUIDSent(String deviceId);

        /**
         * Reports the outcome of the advertiser's start callback: true on onStartSuccess, false on
         * onStartFailure.
         */
        void onAdvertizingStarted(boolean isAdvertizing);
    }

    /**
     * Interface to wait for response on Bluetooth command sent to device using UartService
     * Command response will be 0 {@code RESULT_SUCCESS} to let client check if
     * command is successful and command response string will returned if needed.
     * If command is not successful then an error result code is passed.
     * errors are
     * RESULT_ERR_INTERRUPTED, RESULT_ERR_TIMEOUT
     *
     * @see DeviceConnectionListener
     */
    public interface CommandResponseListener {
        /**
         * The timeout runnable in sendCommandToDevice posts with the literal 2700, and
         * handleCommandResponse is called with the literal -1. These literals match this constant
         * and RESULT_ERR_TIMEOUT.
         */
        int COMMAND_RESPONSE_TIMOUT = 2700;
        int RESULT_SUCCESS = 0;
        int RESULT_ERR_TIMEOUT = -1;
        int RESULT_ERR_INTERRUPTED = -2;

        /**
         * Call to let listener know about response sent to device on passed command sent
         *
         * @param resultCode Result code to indicate if command is successful or not
         * @param commResp   Response from device attached with previous command sent
         */
        void rxResponse(int resultCode, final String commResp);
    }

    public static final String TAG = "mlt:" + BluetoothConnectionHelper.class.getSimpleName();


    /**
     * Recomputed on every startAdvertisingBlePackets call from the API level, the
     * BluetoothManager, the adapter and multiple-advertisement support.
     */
    private boolean isBleSupported = true;
    /**
     * Set true only in onStartSuccess. It is cleared on start failure or on stop. The
     * services-discovered branch reads it to decide whether to start advertising.
     */
    public boolean isAdvertizing = false;
    /**
     * Changed only through setAdvertisementUUIDSent. While true, services discovery marks the
     * device CONNECTED and skips resending the UUID.
     */
    private boolean isAdvertisementUuidSent = false;

    // Class Members
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * The advertiser and its callback are created lazily once and reused. stopAdvertising must
     * receive the same callback instance that started advertising.
     */
    private BluetoothLeAdvertiser bluetoothLeAdvertiser;
    private AdvertiseCallback advertiseCallback;

    /**
     * deviceName, deviceId and deviceAddress are filled by initDevice and blanked to empty strings
     * by resetConnectedDeviceInfo. deviceId is passed to every listener callback, and
     * deviceAddress is the connect target.
     */
    private String deviceName = null;
    String deviceId = null;
    private String deviceAddress = null;

    /**
     * Single-slot pending command state: the listener waiting for a reply, the plain text of the
     * last written command, and a retry flag. When that flag is true, a replacing command does not
     * interrupt the old listener; it is cleared once used.
     */
    CommandResponseListener commandResponseListener = null;
    String pendingCommand;
    private boolean isRetryingCommand;
    /**
     * Holds the timeout runnable for the pending command. It is cleared and nulled whenever a
     * response arrives or a new command is written, so a stale timeout cannot settle a newer
     * listener.
     */
    Handler commandTimeoutHandler = null;

    /**
     * A HashSet, so registering the same listener twice has no effect, and callbacks run in no
     * fixed order.
     */
    HashSet<DeviceConnectionListener> deviceConnectionListeners = new HashSet<DeviceConnectionListener>();
    /**
     * Empty means services discovery sends no UUID to the device.
     */
    private String advertisingUuidInfo = "";

    /**
     * Assigned as soon as the binder arrives, even when initialize then fails. Most public
     * operations check only this for null.
     */
    private UartService uartService = null;

    /**
     * Reset to 0 in handleCommandResponse; otherwise it only appears in logs.
     */
    int commandRetryCount = 0;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            Logger.entryLog();
            uartService = ((UartService.UartServiceBinder) rawBinder).getService();
            Logger.d(TAG, "onServiceConnected mService= " + uartService);

            // On failure, returns without announcing readiness, so listeners get no
            // onBluetoothServiceReady(true).
            if (!uartService.initialize()) {
                Logger.e(TAG, "Unable to initialize Bluetooth");
                return;
            }
            notifyBluetoothServiceReady(true);
            Logger.exitLog();
        }

        public void onServiceDisconnected(ComponentName classname) {
            Logger.entryLog();
            Logger.d(TAG, "onServiceDisconnected mService= " + uartService);
            // Listeners are told the service is gone, then the service is stopped and the
            // reference dropped. Later calls then see null and skip their work.
            notifyBluetoothServiceReady(false);
            uartService.stopSelf();
            uartService = null;
            Logger.exitLog();
        }
    };

    /**
     * Updated by the GATT receiver, by a successful UUID response and by Bluetooth turning off. It
     * is read through getConnectedDeviceStatus, which may mask CONNECTING.
     */
    private AppExtraKeys.ConnectionState connectedDeviceStatus = AppExtraKeys.ConnectionState.NOT_CONNECTED;

     /**
      * Prevents overlapping UUID sends: cleared when a send is scheduled, and set again when its
      * response arrives, on disconnect, or by resetConnectedDeviceInfo. The retry count is the
      * number of UUID send attempts since the last disconnect.
      */
     boolean canSendAdvertisingUuid = true;
     int uuidSendRetryCount = 0;

    /**
     * Counts direct reconnect attempts and is reset to 0 only on a connected state.
     */
    private int reconnectRetryCount = 0;
    /**
     * Set by disconnectFromDevice and cleared by connectToDevice. It keeps a user-requested
     * disconnect from triggering automatic reconnects.
     */
    private boolean userDisconnected = false;
    private boolean autoConnect = false;
    private Application applicationContext;
    /**
     * lastNotifiedData and lastNotifyTime feed the duplicate-notification filter in the GATT
     * receiver. initDevice resets both.
     */
    private String lastNotifiedData = "";
    private long lastNotifyTime = System.currentTimeMillis();

    private static BluetoothConnectionHelper instance;

    /**
     * Uses the application context, so the singleton never holds an Activity. A second call while
     * an instance exists is ignored.
     */
    public static void init(Context context) {
        Logger.d(TAG, "init");
        if (instance == null)
            instance = new BluetoothConnectionHelper(context.getApplicationContext());
    }

    /**
     * Advertising is stopped before the service is torn down, and no restart is requested. After
     * this, getInstance returns null until init runs again.
     */
    public static void destroy() {
        Logger.d(TAG, "destroy");
        if (instance != null) {
            instance.stopAdvertisingBlePackets();
            instance.destroyBTServices(false);
            instance = null;
        }
    }

    public static BluetoothConnectionHelper getInstance() {
        return instance;
    }

    /**
     * Registers the adapter toggle receiver, then starts binding the UART service. The context
     * passed in by init is already the application context.
     */
    private BluetoothConnectionHelper(Context context) {
        Logger.d(TAG, "BluetoothConnectionHelper constructor");
        applicationContext = (Application) context.getApplicationContext();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        context.registerReceiver(mBluetoothToggleReceiver, makeBluetoothToggleIntentFilter());
        initBTServices();
    }

    /**
     * Binding is asynchronous: uartService stays null until onServiceConnected runs. The GATT
     * receiver goes through LocalBroadcastManager, so it only sees broadcasts sent inside this
     * process.
     */
    void initBTServices() {
        Logger.d(TAG, "service_init");
        Intent BindIntent = new Intent(applicationContext, UartService.class);
        applicationContext.bindService(BindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(gattStateReceiver, makeGattUpdateIntentFilter());
        Logger.exitLog();
    }

    /**
     * Unregisters both receivers. If the service is bound, it also unbinds and stops it and
     * notifies listeners that it is not ready. When asked, it then binds again.
     */
    private void destroyBTServices(boolean shouldRestartServices) {
        Logger.d(TAG, "destroyBTServices restart: " + shouldRestartServices);
        applicationContext.unregisterReceiver(mBluetoothToggleReceiver);
        try {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(gattStateReceiver);
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        } finally {
            // The finally blocks clear the service reference and send the not-ready notice, even
            // if unregistering or unbinding threw.
            if (uartService != null) {
                try {
                    applicationContext.unbindService(serviceConnection);
                    uartService.stopSelf();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    uartService = null;
                    notifyBluetoothServiceReady(false);
                }
            }
        }
        if (shouldRestartServices) {
            initBTServices();
        }
    }


    /**
     * Each byte is masked to 0..255 and written as two uppercase hex digits, so the result has
     * twice as many characters as there are bytes. For example, {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
    /**
     * Returns an empty string when the platform has no Bluetooth adapter.
     */
    public static String getLocalBluetoothName() {
        BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (m_BluetoothAdapter == null) {
            return "";
        }
        return m_BluetoothAdapter.getName();
    }
    /**
     * False both when there is no adapter and when it is disabled.
     */
    public static boolean isBluetoothTurnedOn() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void setAdvertisementUUIDSent(boolean sent) {
        Logger.d(TAG, "setAdvertisementUUIDSent sent: " + sent);
        this.isAdvertisementUuidSent = sent;
    }

    /**
     * Goes through the static instance rather than this. It does nothing before init or while the
     * service is unbound.
     */
    public void queryLockStatus() {
        if (instance != null && instance.uartService != null) {
            instance.uartService.readCharacteristic(null);
        }
    }

    /**
     * Blanks the device fields to empty strings rather than null, so the getters return ""
     * afterwards. It also re-allows an advertising UUID send.
     */
    public void resetConnectedDeviceInfo() {
        Logger.d(TAG, "resetConnectedDeviceInfo");
        if (instance != null) {
            instance.deviceName = "";
            instance.deviceId = "";
            instance.deviceAddress = "";
             instance.canSendAdvertisingUuid = true;
        }
    }

    public boolean isBtServiceReady() {
        return uartService != null;
    }

    public void setAdvertisingUUIDInfoString(String advertisingUuidInfoString) {
        Logger.d(TAG, "setAdvertisingUUIDInfoString- " + advertisingUuidInfoString);
        this.advertisingUuidInfo = advertisingUuidInfoString;
    }

    /**
     * Resets the duplicate filter, so the first notification from this device is delivered even if
     * it equals the last payload from the previous device.
     */
    public void initDevice(@NonNull String deviceName,
                           @NonNull String deviceId,
                           @NonNull String deviceMacAddress) {
        Logger.d(TAG, "initDevice");
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.deviceAddress = deviceMacAddress;
        lastNotifiedData = "";
        lastNotifyTime = System.currentTimeMillis();
    }

    /**
     * One command is tracked at a time. The text is encrypted and written as UTF-8 bytes, the
     * listener and plain command are remembered, and a 2700 ms timeout is armed. The listener is
     * later called once: with the decrypted reply, with RESULT_ERR_TIMEOUT, or with
     * RESULT_ERR_INTERRUPTED when a different command replaces it.
     */
    public void sendCommandToDevice(@NonNull final String command, CommandResponseListener listener) {
        Logger.d(TAG, "sendCommandToDevice command: " + command + " isRetryingCommand: " + isRetryingCommand + " retryCount: " + commandRetryCount);
        // Encryption happens before the service check, so it runs even when the method then
        // returns early.
        final String encTextToSend = TextCipher.encryptText(command);
        if (commandResponseListener != null && !isRetryingCommand) {
            String msg = "A command is pending... pending command: " + pendingCommand + " new command: " + command;
            Logger.e(TAG, msg);
        }

        try {
            // With no service the method returns silently. The new listener is never called, and
            // any earlier pending listener and timer stay as they were.
            if (uartService == null) {
                Logger.e(TAG, "couldn't run command.Service is null command: " + command);
                return;
            }

            // A different command replaces a pending one. The old listener gets
            // RESULT_ERR_INTERRUPTED from a Handler post 1 ms later, which runs after this method
            // has installed the new listener. If the command text is the same, the old listener is
            // dropped without any callback.
            if (commandResponseListener != null && !TextUtils.equals(command, pendingCommand)) {
                if (!isRetryingCommand) {
                    final CommandResponseListener interruptedListener = commandResponseListener;
                    Runnable target = new NamedRunnable("") {
                        @Override
                        public void run() {
                            Logger.i(TAG, "Post delayed - " + name);
                            interruptedListener.rxResponse(CommandResponseListener.RESULT_ERR_INTERRUPTED, "error interrupted");
                        }
                    };
                    // new Handler() binds to the calling thread's Looper, so this path must run on
                    // a Looper thread.
                    new Handler().postDelayed(target, 1);
                } else {
                    isRetryingCommand = false;
                }
            }

            // New command received send
            if (commandTimeoutHandler != null) {
                // The old timer is cancelled here so its timeout cannot settle the listener
                // installed below.
                Logger.e(TAG, "cancelling old timers before sending command - old command: " + pendingCommand + " new command: " + command);
                commandTimeoutHandler.removeCallbacksAndMessages(null);
                commandTimeoutHandler = null;
            }

            // The listener is installed before the write, so a reply broadcast that arrives
            // quickly still finds it.
            commandResponseListener = listener;
            uartService.writeCharacteristic(encTextToSend.getBytes("UTF-8"));

            // Stores the plain text, not the encrypted text. The next call compares against it and
            // logs use it.
            pendingCommand = command;
            commandTimeoutHandler = new Handler();

            Runnable timeoutRunnable = new NamedRunnable(encTextToSend) {
                @Override
                public void run() {
                    Logger.i(TAG, "command timed out - " + command + " " + this);
                    // Passes -1, which equals RESULT_ERR_TIMEOUT. handleCommandResponse cancels
                    // the handler and hands the listener this code.
                    handleCommandResponse(-1, "response time out");
                }
            };

            Logger.i(TAG, "setting timout timer after sending command - " + command + " " + commandTimeoutHandler);
            commandTimeoutHandler.postDelayed(timeoutRunnable, 2700);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears userDisconnected, so a later drop triggers automatic retries. It connects to the
     * address from initDevice. The autoconnect flag is stored even when the service is missing and
     * nothing happens.
     */
    public void connectToDevice(boolean autoconnect) {
        Logger.entryLog(getDeviceAddress() + "");
        Logger.i(TAG, "Connecting to device: autoConnect: " + autoconnect);
        this.autoConnect = autoconnect;
        if (uartService != null) {
            for (DeviceConnectionListener listener : deviceConnectionListeners) {
                listener.progressUpdate(true, deviceId, "Connecting to device .. " + getDeviceAddress());
            }
            userDisconnected = false;
            uartService.connect(getDeviceAddress(), autoconnect);
        } else {
            Logger.e(TAG, "BT Service not initalized");
        }
    }

    /**
     * userDisconnected is set before disconnecting, so the resulting disconnected broadcast does
     * not start the reconnect logic.
     */
    public void disconnectFromDevice() {
        Logger.entryLog();
        Logger.d(TAG, "disconnectFromDevice");
        if (uartService != null) {
            for (DeviceConnectionListener listener : deviceConnectionListeners) {
                listener.progressUpdate(true, deviceId, "Disconnecting from device .. " + getDeviceAddress());
            }
            userDisconnected = true;
            uartService.disconnect();
        }
        Logger.exitLog();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceID() {
        return deviceId;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void registerDeviceConnectionListener(DeviceConnectionListener listener) {
        if (!deviceConnectionListeners.contains(listener))
            deviceConnectionListeners.add(listener);
        Logger.d(TAG, "registerDeviceConnectionListener  Count -- " + deviceConnectionListeners.size());
    }

    public void deregisterDeviceConnectionListener(DeviceConnectionListener listener) {
        deviceConnectionListeners.remove(listener);
        Logger.d(TAG, "deregisterDeviceConnectionListener  Count -- " + deviceConnectionListeners.size());

    }

    private void notifyBluetoothServiceReady(boolean btServiceReady) {
        for (DeviceConnectionListener listener : deviceConnectionListeners) {
            listener.onBluetoothServiceReady(btServiceReady);
        }
    }

    public void print_count(String caller) {
        Logger.d(TAG, "print_count " + caller + " Count -- " + deviceConnectionListeners.size());
    }

    /**
     * Dereferences uartService directly, so it may only be called while the service is bound.
     */
    public UartService.UartConnectionState getConnectionState() {
        return uartService.getConnectionState();
    }

    /**
     * With autoConnect on, a CONNECTING status is reported as DISCONNECTED. For example, status
     * CONNECTING with autoConnect true returns DISCONNECTED, which also makes sendAdvertisingUuid
     * refuse to send.
     */
    public AppExtraKeys.ConnectionState getConnectedDeviceStatus() {
        if (autoConnect && TextUtils.equals(connectedDeviceStatus.toString(), AppExtraKeys.ConnectionState.CONNECTING.toString())) {
            return AppExtraKeys.ConnectionState.DISCONNECTED;
        } else {
            return connectedDeviceStatus;
        }
    }

    public void setConnectedDeviceStatus(AppExtraKeys.ConnectionState connectedDeviceStatus) {
        Logger.d(TAG, "connectedDeviceStatus: " + connectedDeviceStatus);
        this.connectedDeviceStatus = connectedDeviceStatus;
    }




    /**
     * Handles the service's broadcasts: connection state changes, incoming data, services
     * discovered, and a missing UART service. The state comes from the service itself, not from
     * the intent.
     */
    private final BroadcastReceiver gattStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.entryLog(intent.getAction());
            final String action = intent.getAction();
            if (TextUtils.equals(action, UartService.ACTION_GATT_STATE_CHANGED) && uartService != null) {
                Logger.d(TAG, "ACTION_GATT_STATE_CHANGED : " + uartService.getConnectionState());
                if (uartService.getConnectionState() != null) {
                    switch (uartService.getConnectionState()) {
                        // A successful connection resets the reconnect budget before listeners are
                        // told.
                        case STATE_CONNECTED:
                            setConnectedDeviceStatus(AppExtraKeys.ConnectionState.CONNECTED);
                            reconnectRetryCount = 0;
                            handleDeviceConnectionChange(true, context, intent);
                            break;
                        case STATE_CONNECTING:
                            setConnectedDeviceStatus(AppExtraKeys.ConnectionState.CONNECTING);
                            handleDeviceConnecting(context, intent);
                            break;
                        case STATE_DISCONNECTED:
                            // A disconnect resets the UUID retry count and re-allows sending, so
                            // the next connection starts a fresh UUID attempt.
                            uuidSendRetryCount = 0;
                            canSendAdvertisingUuid = true;
                            setConnectedDeviceStatus(AppExtraKeys.ConnectionState.DISCONNECTED);
                            handleDeviceConnectionChange(false, context, intent);
                            break;
                        default:
                            break;
                    }
                }
            }

            if (TextUtils.equals(action, "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {
                Logger.d(TAG, "ACTION_DATA_AVAILABLE");
                final byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                // A missing extra counts as encrypted, so decryption runs unless the sender
                // explicitly sets false.
                Boolean shouldDecrypt = intent.getBooleanExtra("com.nordicsemi.nrfUART.EXTRA_SHOULD_DECRYPT", true);
                String dataType = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA_TYPE");

                try {
                    // A missing data extra makes this constructor throw NullPointerException,
                    // which the catch below logs.
                    String text = new String(txValue, "UTF-8");
                    if (shouldDecrypt) {
                        text = TextCipher.decryptText(text);
                    }
                    final long timeDiff = System.currentTimeMillis() - lastNotifyTime;
                    lastNotifyTime = System.currentTimeMillis();
                    final String rxResp = text;

                    // A payload equal to the previous one and arriving within 5000 ms of the
                    // previous arrival is dropped. The check applies only to notify-type data, so
                    // command responses are always delivered.
                    // lastNotifyTime is updated even for dropped payloads, so a repeating value
                    // keeps being dropped. For example, the same text at 0, 3000 and 7000 ms is
                    // delivered only at 0, because each gap is under 5000 ms.
                    if (TextUtils.equals(dataType, "com.nordicsemi.nrfUART.EXTRA_DATA_TYPE_NOTIFY")
                            && TextUtils.equals(lastNotifiedData, rxResp) && timeDiff < 5000) {
                        Logger.e(TAG, "received same notif update...ignoring timeDiff: " + timeDiff);
                        return;
                    } else {
                        lastNotifiedData = rxResp;
                    }

                    // Only notify data with at least one listener goes to onNotified. Every other
                    // data type, and notify data when no listener is registered, is treated as the
                    // reply to the pending command.
                    if (TextUtils.equals(dataType, "com.nordicsemi.nrfUART.EXTRA_DATA_TYPE_NOTIFY")
                            && deviceConnectionListeners != null && !deviceConnectionListeners.isEmpty()) {
                        for (DeviceConnectionListener listener : deviceConnectionListeners) {
                            listener.onNotified(text, deviceId);
                        }
                    } else {
                        handleCommandResponse(CommandResponseListener.RESULT_SUCCESS, rxResp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(action, "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
                Logger.d(TAG, "ACTION_GATT_SERVICES_DISCOVERED");
                // If the UUID was sent on an earlier connection, the device is marked CONNECTED at
                // once, without resending.
                if (isAdvertisementUuidSent) {
                    setConnectedDeviceStatus(AppExtraKeys.ConnectionState.CONNECTED);
                }
                if (deviceConnectionListeners != null && !deviceConnectionListeners.isEmpty()) {
                    for (DeviceConnectionListener listener : deviceConnectionListeners) {
                        listener.onServicesDiscovered(deviceId);
                        if (isAdvertisementUuidSent) {
                            listener.onAdvertisingUUIDSent(deviceId);
                        }
                    }
                }

                // Not sent and a UUID string is set: start the UUID exchange. Already sent and not
                // advertising: start advertising. Not sent with an empty UUID string: nothing
                // happens.
                if (!isAdvertisementUuidSent && !TextUtils.isEmpty(advertisingUuidInfo)) {
                    sendAdvertisingUuid(advertisingUuidInfo);
                } else if (isAdvertisementUuidSent && !isAdvertizing) {
                    startAdvertisingBlePackets();
                }

            } else if (TextUtils.equals(action, "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")) {
                Logger.d(TAG, "DEVICE_DOES_NOT_SUPPORT_UART");
            }
            Logger.exitLog();
        }
    };

    /**
     * Listeners are told first. Then an unplanned drop triggers reconnection: up to three direct
     * attempts, and after that one attempt with autoConnect.
     */
    private void handleDeviceConnectionChange(boolean connected, Context context, Intent intent) {
        try {
            if (deviceConnectionListeners != null && !deviceConnectionListeners.isEmpty()) {
                for (DeviceConnectionListener listener : deviceConnectionListeners) {
                    if (connected) {
                        listener.onDeviceConnected(context, deviceId, intent);
                    } else {
                        listener.onDeviceDisconnected(context, deviceId, intent);
                    }
                }
            }

            // Example: drops with counts 0, 1 and 2 each call connectToDevice(false) and raise the
            // count to 3. The next drop, with autoConnect false, calls connectToDevice(true).
            // Later drops with autoConnect true do nothing until a connection resets the count.
            if (!connected && !userDisconnected) {
                if (reconnectRetryCount < 3) {
                     Logger.e(TAG, "retrying for connection mRetryCountForReconnection: " + reconnectRetryCount);
                    reconnectRetryCount++;
                    BluetoothConnectionHelper.this.connectToDevice(false);
                } else if (!BluetoothConnectionHelper.this.autoConnect) {
                     Logger.e(TAG, "listener_onDeviceConnected resetting GATT retry count = " + reconnectRetryCount);
                     Logger.d(TAG, "reconnectGATT");
                    if (instance != null) {
                        instance.connectToDevice(true);
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    private void handleDeviceConnecting(Context context, Intent intent) {
        try {
            for (DeviceConnectionListener listener : deviceConnectionListeners) {
                listener.onDeviceConnecting(context, deviceId, intent);
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Settles the pending command once: the timer is cancelled, the retry count reset, and the
     * listener slot cleared before the call. A listener that sends a new command from rxResponse
     * is therefore not itself interrupted. A reply with no listener, such as one arriving after a
     * timeout, is only logged.
     */
    private void handleCommandResponse(int resultCode, final String rxResp) {
        // In this log label, any code other than 0 and -1 is shown as RESULT_ERR_INTERRUPTED.
        Logger.d(TAG, "callCommandResponseListener_rxResponse - command: " + pendingCommand + " resultCode: " + resultCode + " - " + (
                resultCode == CommandResponseListener.RESULT_SUCCESS ? "RESULT_SUCCESS" :
                        resultCode == CommandResponseListener.RESULT_ERR_TIMEOUT ? "RESULT_ERR_TIMEOUT" : "RESULT_ERR_INTERRUPTED"));

        if (commandTimeoutHandler != null) {
             Logger.e(TAG, "handling response - cancelling old timers command: " + pendingCommand);
            commandTimeoutHandler.removeCallbacksAndMessages(null);
            commandTimeoutHandler = null;
        }

        commandRetryCount = 0;
        if (commandResponseListener != null) {
            CommandResponseListener tmpResponseListener = commandResponseListener;
            commandResponseListener = null;
            Logger.d(TAG, "mCommandResponseListener is not null - response = " + rxResp + " command: " + pendingCommand);
            tmpResponseListener.rxResponse(resultCode, rxResp);
        } else {
            Logger.d(TAG, "mCommandResponseListener is null - " + resultCode + " response - " + rxResp + " command: " + pendingCommand);
        }
    }

    /**
     * Reads the adapter's current state rather than the intent extra. Only STATE_OFF and STATE_ON
     * act; the turning states are only logged.
     */
    private final BroadcastReceiver mBluetoothToggleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Logger.d(TAG, "mBluetoothToggleReceiver action: " + action);

            if (mBluetoothAdapter == null) {
                return;
            }

            if (TextUtils.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = mBluetoothAdapter.getState();
                if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    Logger.d(TAG, "mBluetoothToggleReceiver state: STATE_TURNING_OFF");
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Logger.d(TAG, "mBluetoothToggleReceiver state: STATE_OFF");
                    handleBluetoothStateChanged(false);
                } else if (state == BluetoothAdapter.STATE_ON) {
                    Logger.d(TAG, "mBluetoothToggleReceiver state: STATE_ON");
                    handleBluetoothStateChanged(true);
                } else if (state == BluetoothAdapter.STATE_TURNING_ON) {
                    Logger.d(TAG, "mBluetoothToggleReceiver state: STATE_TURNING_ON");
                } else {
                    Logger.d(TAG, "mBluetoothToggleReceiver state: " + state);
                }
            }
        }
    };

    /**
     * Sends the advertising UUID as a command 1500 ms later on the main looper. Sends are refused
     * while the status index is below CONNECTING's, or while another send is outstanding. On
     * success it marks the UUID sent and the device CONNECTED, tells listeners and starts
     * advertising. On failure it retries, and after the fourth failed attempt it reconnects.
     */
    private void sendAdvertisingUuid(final String uuid) {
        if (getConnectedDeviceStatus().getDeviceConnectionStateIndex() < AppExtraKeys.ConnectionState.CONNECTING.getDeviceConnectionStateIndex()) {
            Logger.e(TAG, "cannot send AdvertisingUUID To Device connection status: " + getConnectedDeviceStatus().toString());
            return;
        }

        if (!canSendAdvertisingUuid) {
            Logger.e(TAG, "cannot send AdvertisingUUID To Device  previuos command is not processed yet");
            return;
        }

        canSendAdvertisingUuid = false;
        // The posted Handler uses the main Looper, so the delayed send and sendCommandToDevice's
        // own Handler creation run on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Counted before sending. Example: failures at counts 1, 2 and 3 each retry, since
                // each is at most 3. A failure at count 4 calls connectToDevice(false), for at
                // most four sends per connection.
                uuidSendRetryCount++;
                if (getInstance() != null) {
                    sendCommandToDevice(uuid, new CommandResponseListener() {
                        @Override
                        public void rxResponse(int resultCode, String response) {
                            Logger.d(TAG, "sendAdvertisingUUIDToDevice result code " + resultCode + " msg " + response);
                            // Re-enabled before any retry, so the recursive sendAdvertisingUuid
                            // call passes its gate.
                            canSendAdvertisingUuid = true;
                            if (resultCode == CommandResponseListener.RESULT_SUCCESS) {
                                setAdvertisementUUIDSent(true);
                                BluetoothConnectionHelper.this.setConnectedDeviceStatus(AppExtraKeys.ConnectionState.CONNECTED);
                                for (DeviceConnectionListener listener : deviceConnectionListeners) {
                                    listener.onAdvertisingUUIDSent(deviceId);
                                }
                                startAdvertisingBlePackets();
                            } else {
                                if (uuidSendRetryCount <= 3) {
                                    sendAdvertisingUuid(uuid);
                                } else {
                                    Logger.e(TAG, "not retrying sendAdvertisingUUIDToDevice retry count: " + uuidSendRetryCount);
                                    connectToDevice(false);
                                }
                            }
                        }
                    });
                }
            }
        }, 1500);

    }

    /**
     * Turning off always marks the device DISCONNECTED. If any listener is registered, only the
     * listeners are told and advertising is left alone. With no listeners, advertising is started
     * or stopped here directly.
     */
    private void handleBluetoothStateChanged(boolean isTurnedON) {
        Logger.d(TAG, "handleBluetoothStateChanged isTurnedOn: " + isTurnedON);

        if (!isTurnedON) {
            setConnectedDeviceStatus(AppExtraKeys.ConnectionState.DISCONNECTED);
        }
        if (deviceConnectionListeners != null && !deviceConnectionListeners.isEmpty()) {
            for(DeviceConnectionListener listener : deviceConnectionListeners) {
                listener.onBluetoothStateChanged(isTurnedON);
            }
        } else if (isTurnedON) {
            startAdvertisingBlePackets();
        } else {
            stopAdvertisingBlePackets();
        }
    }

    /**
     * Lists the four actions the GATT receiver handles. It is registered only with
     * LocalBroadcastManager.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        Logger.entryLog();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UartService.ACTION_GATT_STATE_CHANGED);
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
        return (IntentFilter) Logger.exitLogReturn(intentFilter);
    }

    private static IntentFilter makeBluetoothToggleIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Checks on every call that this phone can advertise as a BLE peripheral, and returns early if
     * it cannot or is already advertising. It then advertises the UUID from MacLockManager with
     * the device name, in low-latency, high-power, connectable mode. isAdvertizing changes only
     * when the start callback reports back.
     */
    public void startAdvertisingBlePackets() {
        Logger.d(TAG, "startAdvertisingBlePackets");
        /********************** BLE advertise related code **********/

        Context context = applicationContext;
        BluetoothManager mBluetoothManager;
        // BLE advertising needs API level 21 or above.
        isBleSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (isBleSupported) {
            // Get a reference to BluetoothAdapter through BluetoothManager.
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Logger.e(TAG, "Unable to initialize BluetoothManager.");
                isBleSupported = false;
            } else {
                // Ensures Bluetooth is available on the device and supports advertising.
                BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
                if (mBluetoothAdapter == null) {
                    Logger.e(TAG, "Unable to obtain a BluetoothAdapter.");
                    isBleSupported = false;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        isBleSupported = mBluetoothAdapter.isMultipleAdvertisementSupported();
                    }
                }
            }
        }
        if (!isBleSupported) {
            Logger.e(TAG, "This device doesnot support to be a ble peripheral");
            return;
        }

        if (isAdvertizing) {
            Logger.d(TAG, "startAdvertisingBlePackets already advertizing");
            return;
        }

        // Taken from the default adapter and cached. A null advertiser is checked before starting,
        // in which case nothing starts and no callback fires.
        if (bluetoothLeAdvertiser == null) {
            bluetoothLeAdvertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        }

        AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(true)
                .build();

        // UUID.fromString throws IllegalArgumentException when the string from MacLockManager is
        // not a valid UUID. The exception propagates to the caller.
        ParcelUuid pUuid = new ParcelUuid(UUID.fromString(MacLockManager.getInstance().getUUIDForAdvertising(applicationContext)));

        AdvertiseData advertisingData = new AdvertiseData.Builder()
                .setIncludeDeviceName(true)
                .addServiceUuid(pUuid)
                .build();

        // Created once and reused, so stopAdvertisingBlePackets can pass the same instance to
        // stopAdvertising.
        if (advertiseCallback == null) {
            advertiseCallback = new AdvertiseCallback() {
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    isAdvertizing = true;
                    Logger.e(TAG, "startAdvertisingBlePackets Advertising onStartSuccess");
                    for (DeviceConnectionListener listener : deviceConnectionListeners) {
                        listener.onAdvertizingStarted(true);
                    }
                    super.onStartSuccess(settingsInEffect);
                }

                @Override
                public void onStartFailure(int errorCode) {
                    Logger.e(TAG, "startAdvertisingBlePackets Advertising onStartFailure: " + errorCode);
                    isAdvertizing = false;
                    for (DeviceConnectionListener listener : deviceConnectionListeners) {
                        listener.onAdvertizingStarted(false);
                    }
                    super.onStartFailure(errorCode);

                    // The failure report carries the advertising flag (now false), the masked
                    // connection status, an event name and the readable error name.
                    HashMap<String, Object> sendingData = new HashMap<>();
                    sendingData.put("ble_advertising_state", isAdvertizing);
                    sendingData.put("bluetooth_connection_state", getConnectedDeviceStatus());
                    sendingData.put("event", "ADVERTISING_FAILED");
                    sendingData.put("ERROR", getAdvertiseErrorName(errorCode));

                    AppController.getInstance().sendLogsForElk("", sendingData, DiagnosticsReporter.SendMode.DEBUG_MODE);
                }
            };
        }

        if (bluetoothLeAdvertiser != null) {
            bluetoothLeAdvertiser.startAdvertising(advertiseSettings, advertisingData, advertiseCallback);
        }
    }

    /**
     * Acts only if both the advertiser and callback exist, meaning a start was attempted. Any
     * exception from the platform is printed and swallowed.
     */
    public void stopAdvertisingBlePackets() {
        try {
            if (bluetoothLeAdvertiser != null && advertiseCallback != null) {
                bluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
                isAdvertizing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps codes 1 to 5 to the names of the matching AdvertiseCallback failure constants. Any
     * other code gives an empty string.
     */
    private static String getAdvertiseErrorName(int i) {
        String name = "";
        switch (i) {
            case 1:
                name = "ADVERTISE_FAILED_DATA_TOO_LARGE";
                break;
            case 2:
                name = "ADVERTISE_FAILED_TOO_MANY_ADVERTISERS";
                break;
            case 3:
                name = "ADVERTISE_FAILED_ALREADY_STARTED";
                break;
            case 4:
                name = "ADVERTISE_FAILED_INTERNAL_ERROR";
                break;
            case 5:
                name = "ADVERTISE_FAILED_FEATURE_UNSUPPORTED";
                break;
        }
        return name;
    }

}
