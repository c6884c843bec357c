/*
 * Gives the list screen the store's shared LiveData of paired devices and a static way to delete
 * one, both reached through PairedDevicesDaoHolder.
 */
package com.selrelor.passwordmanager.pluginintegration.paireddevices;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDeviceInfo;

import java.util.List;

public class PairedDevicesViewModel extends AndroidViewModel {

    final LiveData<List<PairedDeviceInfo>> allPairedDevices;

    public PairedDevicesViewModel(Application application) {
        super(application);

        // Every view model instance gets the same LiveData object, because the holder and the
        // store are singletons.
        allPairedDevices = PairedDevicesDaoHolder.getInstance(application).getPairedDevicesDao().getAllPairedDevices();
    }

    static void removeDevice(PairedDeviceInfo pairedDeviceInfo, Application application) {
        PairedDevicesDaoHolder.getInstance(application).getPairedDevicesDao().deleteDevice(pairedDeviceInfo);
    }
}
