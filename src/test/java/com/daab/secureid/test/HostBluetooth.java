package com.daab.secureid.test;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import com.selrelor.secureid.maclock.ble.UartService;
import com.selrelor.sync.util.TextCipher;

/**
 * The host's Bluetooth and a Mac within its reach. Bluetooth is Robolectric's adapter switched on, with
 * multiple advertisement (the phone advertises its client UUID). The Mac is a BLE peripheral with one link:
 * while no phone is connected it advertises its name and the RX service, which the app's scan finds; on the
 * GATT the app opens it serves the RX service (RX, TX and notify characteristics) and stops advertising. It
 * acknowledges each write to TX (the write response), reads it as the Mac does (decrypted as the app's
 * TextCipher encrypts: the client's UUID JSON, then "0_" lock, "1_" unlock, "2_" unlink, "3_" query, each
 * followed by the pairing's random value) and notifies its answer ("Locked", "UnLocked", "Unlinked");
 * {@link Mac#notifyPhone} sends what the Mac says by itself (e.g. "UnLockRequest").
 */
public final class HostBluetooth {

    private HostBluetooth() {
    }

    /** Bluetooth switched on, as on a phone that can advertise; every run starts so. */
    public static void on() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        adapter.setName("Phone"); // short: the name and a 128-bit UUID share the 31 bytes of the phone's advertisement
    }

    /** A Mac within Bluetooth reach, running the companion app paired with the given random value. */
    public static final class Mac implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
        /** What the phone wrote, decrypted. */
        public final List<String> received = new ArrayList<>();
        public boolean locked = true;
        private final String randomValue;
        private final BluetoothGattService service;
        private final BluetoothGattCharacteristic notify;
        private final ScanResult advertisement;
        private BluetoothGatt gatt;
        private BluetoothGattCallback phone;

        public Mac(String name, String randomValue) {
            this.randomValue = randomValue;
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("0C:4D:E9:3A:21:7F");
            shadowOf(device).setName(name);
            shadowOf(device).setGattConnectionInterceptor(this);
            service = new BluetoothGattService(UartService.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UartService.RX_CHAR_UUID,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
            service.addCharacteristic(new BluetoothGattCharacteristic(UartService.TX_CHAR_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify = new BluetoothGattCharacteristic(UartService.NOTIFY_CHAR_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            notify.setValue(new byte[0]);
            notify.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            advertisement = new ScanResult(device, advertisingData(name), -50, System.nanoTime());
            advertise(true);
        }

        /** The advertising data: the RX service's UUID (complete list of 128-bit UUIDs) and the full name. */
        private static ScanRecord advertisingData(String name) {
            ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            uuid.putLong(UartService.RX_SERVICE_UUID.getLeastSignificantBits()).putLong(UartService.RX_SERVICE_UUID.getMostSignificantBits());
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            ByteBuffer data = ByteBuffer.allocate(4 + 16 + nameBytes.length);
            data.put((byte) 17).put((byte) 0x07).put(uuid.array()).put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
            return ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                    ReflectionHelpers.ClassParameter.from(byte[].class, data.array()));
        }

        /** Starts or stops advertising; scans running when it starts see it at once. */
        private void advertise(boolean on) {
            ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
            Set<ScanResult> heard = ReflectionHelpers.getField(scanner, "scanResults");
            if (!on) {
                heard.remove(advertisement);
                return;
            }
            heard.add(advertisement);
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
                if (scan.scanCallback() != null && scan.scanFilters().stream().allMatch(filter -> filter.matches(advertisement))) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
                }
            }
        }

        /** The phone opened a GATT on the Mac: the link comes up a moment later and the Mac stops advertising. */
        @Override
        public void onNewGattConnection(BluetoothGatt opened) {
            ShadowBluetoothGatt shadow = shadowOf(opened);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                gatt = opened;
                phone = shadow.getGattCallback();
                shadow.setGattCallback(new Link());
                advertise(false);
                shadow.notifyConnection(opened.getDevice().getAddress());
            }, 500);
        }

        /** The Mac notifies the phone (encrypted as the app reads its notifications). */
        public void notifyPhone(String text) {
            notify.setValue(TextCipher.encryptText(text).getBytes(StandardCharsets.UTF_8));
            phone.onCharacteristicChanged(gatt, notify);
        }

        /** What the Mac answers to a command the phone wrote, or null. */
        private String answer(String command) {
            if (command.equals("0_" + randomValue) || command.equals("1_" + randomValue)) {
                locked = command.startsWith("0_");
            } else if (command.equals("2_" + randomValue)) {
                return "Unlinked";
            } else if (!command.equals("3_" + randomValue)) {
                return null; // the client's UUID: the write response is all
            }
            return locked ? "Locked" : "UnLocked";
        }

        /** The GATT link as the Mac sees it: the phone's requests reach the Mac, its answers go to the phone's callback. */
        private final class Link extends BluetoothGattCallback {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicWrite(g, c, status);
                if (UartService.TX_CHAR_UUID.equals(c.getUuid())) {
                    String command = TextCipher.decryptText(new String(c.getValue(), StandardCharsets.UTF_8));
                    received.add(command);
                    String reply = answer(command);
                    if (reply != null) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> notifyPhone(reply), 100);
                    }
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    advertise(true);
                }
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                phone.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                phone.onMtuChanged(g, mtu, status);
            }
        }
    }
}
