/*
 * Lazily creates one process-wide holder that wraps the PairedDevicesStore singleton as a
 * PairedDevicesRepository, so callers such as the view model reach storage through the contract
 * type.
 */
package com.selrelor.passwordmanager.pluginintegration.paireddevices;

import android.app.Application;

import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDevicesRepository;
import com.selrelor.passwordmanager.pluginintegration.storage.PairedDevicesStore;

/**
 * Holds the paired devices DAO backed by [PairedDevicesStore].
 */
public final class PairedDevicesDaoHolder {

    private static PairedDevicesDaoHolder instance;

    private PairedDevicesRepository dao;

    /**
     * Gets or instantiates the single [PairedDevicesDaoHolder] instance.
     */
    public static PairedDevicesDaoHolder getInstance(Application application) {
        // Once the instance exists, the Application passed on later calls is ignored.
        if (instance == null) {
            instance = new PairedDevicesDaoHolder(application);
        }
        return instance;
    }

    public final PairedDevicesRepository getPairedDevicesDao() {
        return dao;
    }

    private PairedDevicesDaoHolder(Application application) {
        dao = PairedDevicesStore.getInstance(application);
    }
}
