/*
 * Contract for stored paired browser devices. Callers observe the full list as LiveData, look a
 * device up by its push token, add a PairedDeviceRecord, and delete one device or all of them.
 */
package com.selrelor.passwordmanager.pluginintegration.contracts;

import androidx.lifecycle.LiveData;

import com.selrelor.passwordmanager.pluginintegration.paireddevices.PairedDeviceRecord;

import java.util.List;

/**
 * @ClassName: PairedDevicesRepository
 */
public interface PairedDevicesRepository {
    LiveData<List<PairedDeviceInfo>> getAllPairedDevices();

    PairedDeviceInfo getPairedDeviceFromToken(String token);

    void addDevice(PairedDeviceRecord deviceRecord);

    void deleteDevice(PairedDeviceInfo deviceRecord);

    void deleteAllDevices();
}
