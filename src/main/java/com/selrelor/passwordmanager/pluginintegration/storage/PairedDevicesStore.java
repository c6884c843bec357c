/*
 * Keeps all paired devices as one JSON string in SecurePreferences under "PAIREDDEVICES", in the
 * layout built by PairedDevicesJson, and exposes them as a LiveData list. Adding and deleting read
 * the current string from the preferences, change it through PairedDevicesJson and write it back.
 * The list is never changed directly; it is reparsed whenever the preferences' LiveData for that
 * key emits. Token lookups read the last parsed list.
 */
package com.selrelor.passwordmanager.pluginintegration.storage;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.selrelor.logging.Logger;
import com.selrelor.crypto.SecurePreferences;
import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDeviceInfo;
import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDevicesRepository;
import com.selrelor.passwordmanager.pluginintegration.paireddevices.PairedDeviceRecord;
import com.selrelor.passwordmanager.pluginintegration.paireddevices.PairedDevicesJson;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the paired devices as a JSON string in the preferences.
 */
public class PairedDevicesStore implements PairedDevicesRepository {

    private SecurePreferences preferences;
    private LiveData<String> pairedDevicesString;
    /**
     * Starts as an empty list, but parsing an empty string returns null, so after loading or
     * clearing it can hold null.
     */
    private MutableLiveData<List<PairedDeviceInfo>> pairedDevices = new MutableLiveData<List<PairedDeviceInfo>>(new ArrayList<>());
    private static PairedDevicesStore instance;
    private static final String LOG_TAG = "pswd_mgr:  " + PairedDevicesStore.class.getSimpleName();


    /**
     * Gets the instance of a [PairedDevicesStore] class.
     */
    public static PairedDevicesStore getInstance(Application application) {
        if (instance == null) {
            instance = new PairedDevicesStore(application);
        }
        return instance;
    }

    /**
     * Instantiates a new [PairedDevicesStore] instance.
     */
    private PairedDevicesStore(Application application) {
        preferences = SecurePreferences.getInstance(application);

        // readPairedDevicesJson and writePairedDevicesJson use the same key, and an absent value
        // reads as "".
        pairedDevicesString = preferences.getLiveDataString("PAIREDDEVICES", "");
        // postValue works from any thread, but the value reaches observers on the main thread only
        // later, not before the constructor returns.
        pairedDevices.postValue(PairedDevicesJson.getListOfAllpairedDevices(pairedDevicesString.getValue()));

        // observeForever has to be called on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This observer is never removed, so the singleton keeps reparsing on every change
                // for as long as the process runs.
                pairedDevicesString.observeForever(new Observer<String>() {
                    @Override
                    public void onChanged(String v) {
                        Logger.d(LOG_TAG, "mAllPairedDevicesString observeForever onChanged");
                        pairedDevices.postValue(PairedDevicesJson.getListOfAllpairedDevices(pairedDevicesString.getValue()));
                    }
                });
            }
        });
    }

    @Override
    public void addDevice(PairedDeviceRecord device) {
        // Reads the preferences directly instead of the LiveData value, so the change is based on
        // the newest saved string.
        String newJson = PairedDevicesJson.getStrignToSavePairedDevices(readPairedDevicesJson(), device);
        writePairedDevicesJson(newJson);
    }

    @Override
    public void deleteDevice(PairedDeviceInfo device) {
        String newJson = PairedDevicesJson.getStringExcludingEntity(readPairedDevicesJson(), device);
        writePairedDevicesJson(newJson);
    }

    @Override
    public PairedDeviceInfo getPairedDeviceFromToken(String browserToken) {

        // Uses the last posted list, which can lag just after a write or hold null when nothing is
        // stored.
        List<PairedDeviceInfo> devices = pairedDevices.getValue();
        if (devices == null) {
            return null;
        }
        for (PairedDeviceInfo pairedDevice : devices) {
            // Returns the first device whose token matches; TextUtils.equals also counts two nulls
            // as equal.
            if (TextUtils.equals(browserToken, pairedDevice.getBrowserFcmToken())) {
                return pairedDevice;
            }
        }
        return null;
    }

    @Override
    public void deleteAllDevices() {
        // Writes an empty string, which the observer turns into a null list.
        writePairedDevicesJson("");
    }

    @Override
    public LiveData<List<PairedDeviceInfo>> getAllPairedDevices() {
        return pairedDevices;
    }

    private String readPairedDevicesJson() {
        return preferences.getString("PAIREDDEVICES", "");
    }

    private void writePairedDevicesJson(String json) {
        preferences.putString("PAIREDDEVICES", json);
    }
}
