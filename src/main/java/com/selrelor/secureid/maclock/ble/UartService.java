/*
 * Runs a bound Android service that keeps one BluetoothGatt connection to a BLE device, finds one
 * custom GATT service on it, turns on notifications for one characteristic, and passes
 * characteristic traffic on to the rest of the app as local broadcasts. A client binds, gets the
 * instance through UartServiceBinder, calls initialize, then connect. The callback then requests
 * an MTU, sets STATE_CONNECTED, and starts service discovery two seconds later. A successful
 * discovery that finds RX_SERVICE_UUID enables notifications and broadcasts
 * ACTION_GATT_SERVICES_DISCOVERED. The public methods and the GATT callbacks share the
 * mBluetoothGatt handle, deviceAddress, connectionState and the discovery counters, and unbinding
 * closes the handle.
 */
package com.selrelor.secureid.maclock.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selrelor.common_constants.AppConstants;
import com.selrelor.logging.Logger;
import com.selrelor.sync.util.TextCipher;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class UartService extends Service {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "mlt:"+UartService.class.getSimpleName();
    /**
     * Built from the class name followed directly by the literal, with no separator, so receivers
     * must register with this constant rather than a typed-out string; the intent carries no
     * extras, so receivers read the new state through getConnectionState.
     */
    public final static String ACTION_GATT_STATE_CHANGED = UartService.class.getName()+"ACTIION_GATT_STATE_CHANGED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
    /**
     * Key whose value is one of the two following constants: WRITE_COMMAND marks bytes from
     * TX_CHAR_UUID and NOTIFY marks bytes from NOTIFY_CHAR_UUID.
     */
    public final static String EXTRA_DATA_TYPE = "com.nordicsemi.nrfUART.EXTRA_DATA_TYPE";
    public final static String EXTRA_DATA_TYPE_WRITE_COMMAND = "com.nordicsemi.nrfUART.EXTRA_DATA_TYPE_WRITE_COMMAND";
    public final static String EXTRA_DATA_TYPE_NOTIFY = "com.nordicsemi.nrfUART.EXTRA_DATA_TYPE_NOTIFY";
    public final static String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";
    /**
     * Tells the receiver whether EXTRA_DATA still has to be decrypted; TX payloads always carry
     * true, and notify payloads carry AppConstants.isNotifyCharValuesEncrypted.
     */
    public final static String EXTRA_SHOULD_DECRYPT = "com.nordicsemi.nrfUART.EXTRA_SHOULD_DECRYPT";
    /**
     * Broadcast with no extras when there is no GATT handle in enableTXNotification, or when
     * RX_SERVICE_UUID or a required characteristic is missing from the discovered services.
     */
    public final static String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";

    public final static UUID TX_POWER_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    public final static UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
    /**
     * Client configuration descriptor that setCharacteristicNotification writes to turn on
     * notifications for NOTIFY_CHAR_UUID.
     */
    public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final static UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public final static UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * The only service the discovery loop accepts; every characteristic lookup in this class goes
     * through it.
     */
    public final static UUID RX_SERVICE_UUID = UUID.fromString("bcb49413-c46a-4a38-9948-4be96353e2a9");
    /**
     * Read by readCharacteristic and written by writeRXCharacteristic; the callbacks never forward
     * values for this UUID.
     */
    public final static UUID RX_CHAR_UUID = UUID.fromString("AAAAAAAA-AAAA-AAAA-AAAA-100000000003");
    /**
     * Target of writeCharacteristic; reads, changes and successful writes on it are broadcast as
     * WRITE_COMMAND data.
     */
    public final static UUID TX_CHAR_UUID = UUID.fromString("98A22DB4-23A0-4CB1-82A1-E397AC80115B");
    /**
     * The characteristic subscribed to after discovery; its values are broadcast as NOTIFY data.
     */
    public final static UUID NOTIFY_CHAR_UUID = UUID.fromString("0DDA72D5-50D3-4E61-A530-83E239E18DCD");
    /**
     * One-element public array holding RX_SERVICE_UUID.
     */
    public final static UUID[] SERVICE_UUID_LIST = {RX_SERVICE_UUID};

    /**
     * Returned from every onBind so that clients in the same process can call this service's
     * methods directly.
     */
    private final IBinder binder = new UartServiceBinder();

    // Number of service discovery retries before falling back to a new connection.
    private int discoveryRetries = 0;

    /**
     * Set to true just before the delayed discoverServices call, and cleared on disconnect or once
     * the service is found; onServicesDiscovered ignores results while it is false, and retry
     * calls leave it true.
     */
    private boolean mStartedServiceDiscovery = false;

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Branches only on newState; status is logged but does not change what happens.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            Logger.d(TAG, "onConnectionStateChange status: " + status + " newState: " + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Refreshes the shared handle from the callback, as most callbacks here do, so
                // later reads and writes go through the connection that reported the event.
                mBluetoothGatt = gatt;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // MTU of 512 is requested only on API 21 and above; the result is only logged
                    // in onMtuChanged, and discovery does not wait for it.
                    gatt.requestMtu(512);
                }

                setConnectionState(UartConnectionState.STATE_CONNECTED);
                Logger.i(TAG, "Connected to GATT server.");
                // A new connection starts with a fresh retry budget for service discovery.
                discoveryRetries = 0;
                // Attempts to discover services after successful connection.
                Handler handler = new Handler(Looper.getMainLooper());
                // Discovery starts 2000 ms later on the main looper; the runnable uses the gatt
                // passed to this callback, not the shared field.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is raised before discoverServices so that a quick
                        // onServicesDiscovered already sees it set.
                        mStartedServiceDiscovery = true;
                        Logger.i(TAG, "Attempting to start service discovery:" +
                                gatt.discoverServices());
                    }
                }, 2000);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing the flag makes onServicesDiscovered ignore a discovery result that
                // arrives after the link dropped.
                mStartedServiceDiscovery = false;
                // This broadcasts even when the state was already DISCONNECTED, because of the
                // rule in setConnectionState.
                setConnectionState(UartConnectionState.STATE_DISCONNECTED);
                Logger.i(TAG, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            // Only logs the negotiated MTU; no size is stored for later writes.
            Logger.d(TAG, "onMtuChanged mtu: " + mtu + " status: " + status);
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            Logger.d(TAG, "onServicesDiscovered " + status + " mStartedServiceDiscovery: " + mStartedServiceDiscovery);
            mBluetoothGatt = gatt;
            // A failed discovery status, or a result that this service's runnable did not start,
            // is only logged and is not retried.
            if (mStartedServiceDiscovery && status == BluetoothGatt.GATT_SUCCESS) {
                Logger.w(TAG, "mBluetoothGatt = " + mBluetoothGatt);
                boolean uuidMatchFound = false;
                List<BluetoothGattService> serviceList = gatt.getServices();
                if (serviceList != null) {
                    // Linear scan that stops at the first service equal to RX_SERVICE_UUID; each
                    // non-matching service before it is logged as an error.
                    for (BluetoothGattService service : serviceList) {
                        String serviceUUID = service.getUuid().toString();
                        Logger.d(TAG, "service uuid - " + serviceUUID);
                        if (RX_SERVICE_UUID.equals(service.getUuid())) {
                            uuidMatchFound = true;
                            Logger.d(TAG, "discovered service uuid match - " + serviceUUID);
                            break;
                        } else {
                            Logger.e(TAG, "discovered service uuid doesnt match - " + serviceUUID);
                        }
                    }
                }
                if (uuidMatchFound) {
                    mStartedServiceDiscovery = false;
                    discoveryRetries = 0;
                    // Notifications are queued before clients hear that discovery finished, so the
                    // subscription request is already sent when they react.
                    enableTXNotification();
                    broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);

                } else if (discoveryRetries < 5) {
                    Logger.e(TAG, "service with required UUID not discovered retrying count:" + discoveryRetries);
                    discoveryRetries++;
                    gatt.discoverServices();
                } else {
                    Logger.e(TAG, "service with required UUID not discovered retrying count exceeded trying to reconnect now");
                    discoveryRetries = 0;
                    // Reconnects with a direct (non-auto) connection, which closes the current
                    // handle; if close() has already cleared deviceAddress, connect returns false
                    // and nothing happens.
                    connect(deviceAddress, false);
                }
            } else {
                Logger.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        // Failed reads send nothing; for a successful read, only TX_CHAR_UUID and NOTIFY_CHAR_UUID
        // produce a broadcast, and any other UUID sends nothing.
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            mBluetoothGatt = gatt;
            Logger.d(TAG, "onCharacteristicRead characteristic - " + characteristic + " status - " + status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            // TX bytes are forwarded raw and always flagged for decryption by the receiver.
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                intent.putExtra(EXTRA_DATA, characteristic.getValue());
                intent.putExtra(EXTRA_DATA_TYPE, EXTRA_DATA_TYPE_WRITE_COMMAND);
                intent.putExtra(EXTRA_SHOULD_DECRYPT, true);
                LocalBroadcastManager.getInstance(UartService.this).sendBroadcast(intent);
            } else if (NOTIFY_CHAR_UUID.equals(characteristic.getUuid())) {
                String receivedCharValue;
                String processedCharValue;
                try {
                    // Decoding and the optional decryption are used only for the log line; the
                    // intent still carries the raw bytes and leaves decryption to the receiver
                    // according to the flag.
                    receivedCharValue = new String(characteristic.getValue(), "utf-8");

                    if (AppConstants.isNotifyCharValuesEncrypted) {
                        processedCharValue = TextCipher.decryptText(receivedCharValue);
                    } else {
                        processedCharValue = receivedCharValue;
                    }

                    Logger.d(TAG, "NOTIFY_CHAR_UUID receivedCharValue - " + receivedCharValue + " processedCharValue - " + processedCharValue);

                    intent.putExtra(EXTRA_DATA, characteristic.getValue());
                    intent.putExtra(EXTRA_SHOULD_DECRYPT, AppConstants.isNotifyCharValuesEncrypted);
                    intent.putExtra(EXTRA_DATA_TYPE, EXTRA_DATA_TYPE_NOTIFY);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block sends the intent even if decoding threw, and in that case
                    // it has no extras, so receivers must handle an ACTION_DATA_AVAILABLE without
                    // EXTRA_DATA.
                    LocalBroadcastManager.getInstance(UartService.this).sendBroadcast(intent);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            mBluetoothGatt = gatt;
            Logger.d(TAG, "onCharacteristicChanged characteristic - " + characteristic.getUuid().toString());

            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                intent.putExtra(EXTRA_DATA, characteristic.getValue());
                intent.putExtra(EXTRA_DATA_TYPE, EXTRA_DATA_TYPE_WRITE_COMMAND);
                intent.putExtra(EXTRA_SHOULD_DECRYPT, true);
                LocalBroadcastManager.getInstance(UartService.this).sendBroadcast(intent);
            } else if (NOTIFY_CHAR_UUID.equals(characteristic.getUuid())) {
                String receivedCharValue;
                String processedCharValue;
                try {
                    receivedCharValue = new String(characteristic.getValue(), "utf-8");

                    if (AppConstants.isNotifyCharValuesEncrypted) {
                        processedCharValue = TextCipher.decryptText(receivedCharValue);
                    } else {
                        processedCharValue = receivedCharValue;
                    }

                    Logger.d(TAG, "NOTIFY_CHAR_UUID receivedCharValue - " + receivedCharValue + " processedCharValue - " + processedCharValue);

                    intent.putExtra(EXTRA_DATA, characteristic.getValue());
                    intent.putExtra(EXTRA_SHOULD_DECRYPT, AppConstants.isNotifyCharValuesEncrypted);
                    intent.putExtra(EXTRA_DATA_TYPE, EXTRA_DATA_TYPE_NOTIFY);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } finally {
                    LocalBroadcastManager.getInstance(UartService.this).sendBroadcast(intent);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            Logger.d(TAG, "onCharacteristicWrite characteristic - " + characteristic.getUuid().toString() + " status - " + status);
            mBluetoothGatt = gatt;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                intent.putExtra(EXTRA_DATA, characteristic.getValue());
                intent.putExtra(EXTRA_DATA_TYPE, EXTRA_DATA_TYPE_WRITE_COMMAND);
                intent.putExtra(EXTRA_SHOULD_DECRYPT, true);
                LocalBroadcastManager.getInstance(UartService.this).sendBroadcast(intent);
            } else if (NOTIFY_CHAR_UUID.equals(characteristic.getUuid())) {
                String receivedCharValue;
                String processedCharValue;
                try {
                    receivedCharValue = new String(characteristic.getValue(), "utf-8");

                    if (AppConstants.isNotifyCharValuesEncrypted) {
                        processedCharValue = TextCipher.decryptText(receivedCharValue);
                    } else {
                        processedCharValue = receivedCharValue;
                    }

                    Logger.d(TAG, "NOTIFY_CHAR_UUID receivedCharValue - " + receivedCharValue + " processedCharValue - " + processedCharValue);

                    intent.putExtra(EXTRA_DATA, characteristic.getValue());
                    intent.putExtra(EXTRA_SHOULD_DECRYPT, AppConstants.isNotifyCharValuesEncrypted);
                    intent.putExtra(EXTRA_DATA_TYPE, EXTRA_DATA_TYPE_NOTIFY);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } finally {
                    LocalBroadcastManager.getInstance(UartService.this).sendBroadcast(intent);
                }
            }
        }

        @Override
        public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            mBluetoothGatt = gatt;
            Logger.d(TAG, "onDescriptorRead descriptor - " + descriptor + " status - " + status);
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            mBluetoothGatt = gatt;
            Logger.d(TAG, "onDescriptorWrite descriptor - " + descriptor + " status - " + status);
            super.onDescriptorWrite(gatt, descriptor, status);
        }

    };

    /**
     * Local broadcast with no extras, delivered only to receivers in this app process.
     */
    private void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Connection states shown to clients through getConnectionState after each
     * ACTION_GATT_STATE_CHANGED broadcast.
     */
    public enum UartConnectionState {
        STATE_DISCONNECTED,
        STATE_CONNECTING,
        STATE_CONNECTED
    }

    /**
     * Starts disconnected, so the first setConnectionState call always broadcasts.
     */
    private UartConnectionState connectionState = UartConnectionState.STATE_DISCONNECTED;

    /**
     * Cached by initialize and looked up only while it is still null.
     */
    private BluetoothManager mBluetoothManager;

    /**
     * Must be non-null for connect, reConnect, disconnect, readCharacteristic and
     * setCharacteristicNotification to act; only initialize sets it.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * The one GATT handle: connect replaces it, callbacks overwrite it, and disconnect and close
     * set it to null; isBluetoothGattServerConnected reports whether it is non-null.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Set by connect and cleared only by close; reConnect and the discovery fallback in
     * onServicesDiscovered read it.
     */
    private String deviceAddress;

    @Override
    public IBinder onBind(final Intent intent) {
        Logger.d(TAG, "onBind");
        // Every client receives the same binder instance.
        return binder;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        Logger.d(TAG, "onUnbind");
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.  In this particular example, close() is
        // invoked when the UI is disconnected from the Service.
        close();
        // The default Service implementation returns false here, so onRebind is not requested for
        // later bindings.
        return super.onUnbind(intent);
    }

    /**
     * Hands bound clients this service instance directly, which works only in the same process.
     */
    public final class UartServiceBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    /**
     * Must succeed before connect; it returns false if the system BluetoothManager or its adapter
     * is missing, and later calls keep the cached manager but read the adapter again.
     */
    public boolean initialize() {
        Logger.d(TAG, "initialize");
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Logger.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Logger.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result is reported asynchronously
     * through the {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
     */
    public boolean connect(final String address, boolean autoConnect) {
        Logger.d(TAG, "connect address: " + address + " autoConnect: " + autoConnect);
        // A missing adapter means initialize was not called or failed.
        if (mBluetoothAdapter == null || address == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address instead of
        // returning null, so the null check below does not cover bad input.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // State becomes CONNECTING before the old handle is torn down and the new one is opened.
        setConnectionState(UartConnectionState.STATE_CONNECTING);
        // Each call releases any existing GATT handle, then creates a new one and replaces the field.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        // autoConnect false asks for a direct connection, and true lets the stack connect when the
        // device becomes available; a true return means only that the request was issued, and the
        // outcome arrives in onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(this, autoConnect, gattCallback);
        // The address is stored only after a handle exists, so reConnect and the discovery
        // fallback can reuse it.
        deviceAddress = address;
        Logger.d(TAG, "Trying to create a new connection.");
        return true;
    }

    /**
     * Reuses the existing handle through BluetoothGatt.connect, so it works only after connect and
     * before disconnect or close, which null the handle; it returns true even if the stack
     * refuses, and that result is only logged.
     */
    public boolean reConnect() {
        Logger.d(TAG, "reConnect");
        if (mBluetoothAdapter == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        if (TextUtils.isEmpty(deviceAddress) || mBluetoothGatt == null) {
            Logger.w(TAG, "Device not found.  Unable to reconnect.");
            return false;
        }

        setConnectionState(UartConnectionState.STATE_CONNECTING);
        Logger.d(TAG, "Trying to reconnect status: " + mBluetoothGatt.connect());
        return true;
    }

    public void disconnect() {
        Logger.d(TAG, "disconnect");
        // After using a given BLE device, the app must call this method to ensure resources are
        // released properly.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // disconnect comes before close so that the link is dropped before the handle is released;
        // after close the handle cannot be reused by reConnect.
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        // The state is set here directly rather than left to the callback, and deviceAddress is
        // kept for a later connect.
        setConnectionState(UartConnectionState.STATE_DISCONNECTED);
        mBluetoothGatt = null;
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        // Unlike disconnect, this also clears deviceAddress and does not change connectionState or
        // send a broadcast.
        Logger.d(TAG, "close");
        if (mBluetoothGatt == null) {
            return;
        }
        Logger.w(TAG, "mBluetoothGatt closed");
        deviceAddress = null;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        // Whatever is passed, the read always targets the RX_CHAR_UUID characteristic looked up on
        // the current handle.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        BluetoothGattService UartService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        Logger.e(TAG, "mBluetoothGatt " + mBluetoothGatt);
        if (UartService == null) {
            Logger.e(TAG, "writeCharacteristic Rx service not found!");
            // A missing service or characteristic is reported to clients as
            // DEVICE_DOES_NOT_SUPPORT_UART instead of being thrown.
            broadcastAction(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic RXChar = UartService.getCharacteristic(RX_CHAR_UUID);
        if (RXChar == null) {
            Logger.e(TAG, "writeCharacteristic Rx charateristic not found!");
            broadcastAction(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }

        // The boolean result is discarded; the value, if any, arrives in onCharacteristicRead.
        mBluetoothGatt.readCharacteristic(RXChar);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification.  False otherwise.
     */
    public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic,
                                              final boolean enabled) {
        // Needs both the adapter and the handle, like the other request methods.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Turns local delivery on or off; only for NOTIFY_CHAR_UUID does the remote CCCD get
        // written, and it is always written with ENABLE_NOTIFICATION_VALUE whatever enabled is.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        if (NOTIFY_CHAR_UUID.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
            // After the descriptor write, the characteristic is written with its current value;
            // that completion comes back through onCharacteristicWrite in the NOTIFY branch.
            mBluetoothGatt.writeCharacteristic(characteristic);
            Logger.d(TAG, "setCharacteristicNotification");
        }
    }

    /**
     * Called from onServicesDiscovered once RX_SERVICE_UUID is found; it subscribes to
     * NOTIFY_CHAR_UUID inside that service and reports any missing piece as
     * DEVICE_DOES_NOT_SUPPORT_UART.
     */
    public void enableTXNotification() {
        if (mBluetoothGatt == null) {
            Logger.e(TAG, "mBluetoothGatt null");
            broadcastAction(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            Logger.e(TAG, "enableTXNotification Rx service not found!");
            broadcastAction(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(NOTIFY_CHAR_UUID);
        if (TxChar == null) {
            Logger.e(TAG, "enableTXNotification notify charateristic not found!");
            broadcastAction(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        setCharacteristicNotification(TxChar, true);
    }

    /**
     * True whenever a handle exists, including right after connect issues a request and before
     * STATE_CONNECTED, so use getConnectionState for the link state.
     */
    public boolean isBluetoothGattServerConnected() {
        return mBluetoothGatt != null;
    }

    /**
     * Write data to the device
     *
     * @param bytes
     */
    public void writeCharacteristic(byte[] bytes) {
        // With no handle this only logs, without the DEVICE_DOES_NOT_SUPPORT_UART broadcast used
        // for lookup failures below.
        if (mBluetoothGatt == null) {
            Logger.e(TAG, "mBluetoothGatt is null while trying to run a command");
            return;
        }
        BluetoothGattService UartService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        Logger.e(TAG, "mBluetoothGatt " + mBluetoothGatt);
        if (UartService == null) {
            Logger.e(TAG, "writeCharacteristic Rx service not found!");
            broadcastAction(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic TXChar = UartService.getCharacteristic(TX_CHAR_UUID);
        if (TXChar == null) {
            Logger.e(TAG, "writeCharacteristic Rx charateristic not found!");
            broadcastAction(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        // The value is stored on the characteristic before the write request; a successful write
        // comes back as WRITE_COMMAND data through onCharacteristicWrite.
        TXChar.setValue(bytes);
        boolean status = mBluetoothGatt.writeCharacteristic(TXChar);
        try {
            // The bytes are decoded as UTF-8 only for logging, and UTF-8 is always supported by
            // Java.
            Logger.d(TAG, "write TXchar " + new String(bytes, "UTF-8") +
                    "- status=" + status);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Write data to the device
     *
     * @param bytes
     */
    public void writeRXCharacteristic(byte[] bytes) {
        // Same steps as writeCharacteristic but aimed at RX_CHAR_UUID; onCharacteristicWrite
        // forwards nothing for that UUID, so clients get no echo of these writes.
        if (mBluetoothGatt == null) {
            Logger.e(TAG, "mBluetoothGatt is null while trying to run a command");
            return;
        }
        BluetoothGattService UartService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        Logger.e(TAG, "mBluetoothGatt " + mBluetoothGatt);
        if (UartService == null) {
            Logger.e(TAG, "writeRXCharacteristic Rx service not found!");
            broadcastAction(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic RXChar = UartService.getCharacteristic(RX_CHAR_UUID);
        if (RXChar == null) {
            Logger.e(TAG, "writeRXCharacteristic Rx charateristic not found!");
            broadcastAction(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        RXChar.setValue(bytes);
        boolean status = mBluetoothGatt.writeCharacteristic(RXChar);
        try {
            Logger.d(TAG, "write TXchar " + new String(bytes, "UTF-8") +
                    "- status=" + status);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null when there is no handle; before discovery finishes, the list holds no
        // services.
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    public UartConnectionState getConnectionState() {
        // Reflects the last value set through setConnectionState; onUnbind and close leave it
        // unchanged.
        return connectionState;
    }

    private void setConnectionState(UartConnectionState newState) {
        UartConnectionState oldState = connectionState;
        // Broadcasts on each real change and on every call made while the old state is
        // DISCONNECTED: DISCONNECTED to DISCONNECTED sends again, while CONNECTING to CONNECTING
        // from a repeated connect sends nothing.
        if (oldState != newState || oldState == UartConnectionState.STATE_DISCONNECTED) {
            connectionState = newState;
            broadcastAction(ACTION_GATT_STATE_CHANGED);
        }
    }
}
