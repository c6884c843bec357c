/*
 * Keeps one process-wide connection hub for the firebase and BLE providers, built by getInstance
 * with a connection mode that decides which providers exist. The connect, disconnect, sendCommand
 * and unlink requests go out to each provider that exists and reports itself available. Every
 * provider event arrives at internalListener, which updates per-mac maps of connection and lock
 * state, sends query commands when a mac newly connects, and then forwards the event to the one
 * client listener. The combined lock state in lockStateHashMap is set to LOCKING or UNLOCKING when
 * a command is sent, set from received commands, and rolled back from lastKnownLockStates when a
 * lock or unlock send fails.
 */
package com.selrelor.secureid.maclock;

import android.app.Application;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.app.AppExtraKeys;
import com.selrelor.app.MacInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.diagnostics.DiagnosticsReporter;
import com.selrelor.secureid.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Manages connectivity with the firebase and ble providers. Clients send requests to connect or
 * disconnect, and receive events through {@link #setConnectionEventListener(ConnectionEventListener)}
 */

public class ConnectionManager {

    /**
     * Selects which providers the constructor creates: 0 firebase only, 1 BLE only, 2 both; with
     * -1 neither exists and availability checks report false.
     */
    public static final int CODE_USE_ONLY_BLE_PROVIDER = 1;
    public static final int CODE_USE_ONLY_FIREBASE_PROVIDER = 0;
    public static final int CODE_USE_BOTH_PROVIDERS = 2;
    public static final int CODE_USE_NONE = -1;
    private static final String TAG = "mlt:" + ConnectionManager.class.getSimpleName();

    /**
     * Fixed at construction; later getInstance calls cannot change it because the existing
     * instance is returned.
     */
    private final int connectionMode;
    private ArrayList<Object> pendingObjects = new ArrayList<>();

    private String userId;
    private String appKey;
    private List<String> macIdList = new ArrayList<>();
    private Application application;
    private FirebaseConnectionProvider firebaseProvider;
    private BleConnectionProvider bleProvider;
    private ConnectionEventListener listener;

    /**
     * Keyed by provider name ("firebase" or "bluetooth"), true from sending command_query until
     * that provider reports a failed send or delivers any command; only the firebase entry is
     * read, to report CONNECTING.
     */
    private HashMap<String, Boolean> lastSentCommandQueryFlags = new HashMap<>();
    /**
     * Combined lock state per mac that clients see; every change to it is announced through
     * listener.onLockStateChanged.
     */
    private HashMap<String, AppExtraKeys.DeviceLockState> lockStateHashMap = new HashMap<>();
    private HashMap<String, AppExtraKeys.ConnectionState> macConnectionStates = new HashMap<>();

    /**
     * Per-mac firebase connection state, set only by internalListener (CONNECTED on a received
     * command, DISCONNECTED on a failed send, NOT_CONNECTED when the provider goes down); a
     * missing key reads as NOT_CONNECTED.
     */
    private HashMap<String, AppExtraKeys.ConnectionState> firebaseConnectionStates = new HashMap<>();
    /**
     * Lock state last seen per mac through firebase, UNKNOWN when the mac is first registered.
     */
    private HashMap<String, AppExtraKeys.DeviceLockState> firebaseLockStates = new HashMap<>();

    /**
     * BLE counterparts of the firebase maps; the BLE connection state reported to callers comes
     * from bleProvider itself, so inside this class this map only decides when a new BLE
     * connection triggers a query.
     */
    private HashMap<String, AppExtraKeys.ConnectionState> bleConnectionStates = new HashMap<>();
    private HashMap<String, AppExtraKeys.DeviceLockState> bleLockStates = new HashMap<>();
    /**
     * Lock state as last reported by the mac itself; it is the value restored into
     * lockStateHashMap when a lock or unlock send fails.
     */
    private HashMap<String, AppExtraKeys.DeviceLockState> lastKnownLockStates = new HashMap<>();

    /**
     * Singleton slot, filled by getInstance and cleared by destroyInstance.
     */
    private static ConnectionManager instance;

    private ConnectionManager(String userId, int connectionMode, Application application, String appKey) {
        this.userId = userId;
        this.connectionMode = connectionMode;
        this.appKey = appKey;
        this.application = application;
        // Providers are built only for the enabled mode, so either field stays null otherwise;
        // both report back through the same internalListener.
        if (isFirebaseProviderEnabled()) {
            firebaseProvider = new FirebaseConnectionProvider(this.userId, application, appKey);
            firebaseProvider.setConnectionEventListener(internalListener);
        }
        if (isBleProviderEnabled()) {
            bleProvider = new BleConnectionProvider(application, appKey, this.userId);
            bleProvider.setConnectionEventListener(internalListener);
        }
        initializeProvider();
    }

    /**
     * Returns null before the first getInstance call and after destroyInstance.
     */
    public static ConnectionManager getCurrentInstance(){
        return instance;
    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance even
     * when given another userId, mode or appKey.
     */
    public static ConnectionManager getInstance(String userId, int connectionMode, Application application, String appKey) {
        if (instance == null) {
            instance = new ConnectionManager(userId, connectionMode, application, appKey);
        }
        return instance;
    }

    /**
     * Tears down both providers before dropping the instance, so the next getInstance builds fresh
     * providers from its own arguments.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance.deInitProvider();
            instance = null;
        }
    }

    /**
     * Registers a mac the first time it is seen: NOT_CONNECTED, combined lock state UNLOCKED
     * (which notifies the listener because no value existed yet) and both provider lock states
     * UNKNOWN. With hasToBeRemoved true every per-mac entry is then dropped; for an unseen mac
     * this runs right after registration, so the listener has already been told UNLOCKED.
     */
    public void setMacList(String macId, boolean hasToBeRemoved) {
        if (!macIdList.contains(macId)) {
            macIdList.add(macId);
            macConnectionStates.put(macId, AppExtraKeys.ConnectionState.NOT_CONNECTED);
            updateLockStateHashMap(macId, AppExtraKeys.DeviceLockState.UNLOCKED, false);
            setDeviceLockStateFirebase(macId, AppExtraKeys.DeviceLockState.UNKNOWN);
            setDeviceLockStateBle(macId, AppExtraKeys.DeviceLockState.UNKNOWN);
        }

        if (hasToBeRemoved) {
            macIdList.remove(macId);
            lockStateHashMap.remove(macId);
            macConnectionStates.remove(macId);
            firebaseConnectionStates.remove(macId);
            firebaseLockStates.remove(macId);
            bleConnectionStates.remove(macId);
            bleLockStates.remove(macId);
            lastKnownLockStates.remove(macId);
        }
    }

    /**
     * This and the map getters below return the internal collections themselves, so a caller's
     * edits change the state this manager reads.
     */
    public List<String> getMacIdList() {
        return macIdList;
    }

    public  HashMap<String, AppExtraKeys.DeviceLockState> getDeviceLockStateFireBaseHashMap() {
        return firebaseLockStates;
    }

    public  HashMap<String, AppExtraKeys.ConnectionState> getDeviceConnectionStateFirebaseHashMap() {
        return firebaseConnectionStates;
    }

    public  HashMap<String, AppExtraKeys.ConnectionState> getDeviceConnectionStateBleHashMap() {
        return bleConnectionStates;
    }

    public HashMap<String, AppExtraKeys.DeviceLockState> getLockStateHashMap() {
        return lockStateHashMap;
    }

    /**
     * Turns null into UNKNOWN, then stores and notifies only on a real change: with LOCKED stored,
     * another LOCKED does nothing, while UNLOCKED is stored and sent to the listener with the
     * given origin flag.
     */
    private void updateLockStateHashMap(String macId, AppExtraKeys.DeviceLockState state, boolean isLockStateFromMac) {
        Logger.d(TAG, "setLockStateHashMap macId: " + macId + " state: "+state + ", isLockStateFromMac: " + isLockStateFromMac);
        if (state == null) {
            state = AppExtraKeys.DeviceLockState.UNKNOWN;
        }
        if (lockStateHashMap.get(macId) != state) {
            lockStateHashMap.put(macId, state);
            if (listener != null) {
                listener.onLockStateChanged(state, macId, isLockStateFromMac);
            }
        }
    }

    private void setDeviceLockStateFirebase(String macId, AppExtraKeys.DeviceLockState deviceLockState) {
        firebaseLockStates.put(macId, deviceLockState);
        Logger.d(TAG, "setDeviceLockStateFireBaseHashMap for macId: " + macId + " deviceLockState: " + deviceLockState);
    }

    private void setDeviceLockStateBle(String macId, AppExtraKeys.DeviceLockState deviceLockState) {
        bleLockStates.put(macId, deviceLockState);
        Logger.d(TAG, "setDeviceLockStateBleHashMap for macId: " + macId + " deviceLockState: " + deviceLockState);
    }

    /**
     * Ignores a null state. A state reported by the mac also becomes the rollback value in
     * lastKnownLockStates; the provider name picks which per-provider lock map is updated, and a
     * name matching neither provider updates only the combined map.
     */
    private void updateDeviceLockState(String provider, AppExtraKeys.DeviceLockState state, boolean isLockStateFromMac, String macId) {
        Logger.d(TAG, "updateDeviceLockState");
        if (state != null) {
            Logger.d(TAG, "updateDeviceLockState is: " + state);

            if (isLockStateFromMac) {
                lastKnownLockStates.put(macId, state);
                Logger.d(TAG, "setLastKnownLockStateHashMap (setLockStateHashMap) macId: " + macId + " state: " + state);
                Logger.d(TAG, "setLastKnownLockStateHashMap: for macId: " + macId + " deviceLockState: " + state);
            }
            if (firebaseProvider != null && TextUtils.equals(provider, firebaseProvider.getConnectionProviderName())) {
                setDeviceLockStateFirebase(macId, state);
            } else if (bleProvider != null && TextUtils.equals(provider, bleProvider.getConnectionProviderName())) {
                setDeviceLockStateBle(macId, state);
            }
            Logger.d(TAG, "setLockStateHashMap from update device lock state");
            updateLockStateHashMap(macId, state, true);
        }
    }

    /**
     * A mac without an entry reads NOT_CONNECTED; otherwise the result is CONNECTING while a
     * firebase query is outstanding, else the stored state. The flag is per provider, not per mac,
     * so after queryCommand(mac, "firebase") every known mac reads CONNECTING until a reply or a
     * failed send clears it.
     */
    private AppExtraKeys.ConnectionState getDeviceConnectionStateFirebase(String macId) {
        AppExtraKeys.ConnectionState state;
        if (firebaseConnectionStates.get(macId) == null) {
            state = AppExtraKeys.ConnectionState.NOT_CONNECTED;
        } else {
            Logger.d(TAG, "queryCommand getIsLastSentCommandQuery: " + lastSentCommandQueryFlags);
            // A missing flag counts as false; unboxing the null value directly would throw.
            boolean queryCondition = lastSentCommandQueryFlags.get("firebase") == null ? false : lastSentCommandQueryFlags.get("firebase");
            if (queryCondition) {
                state = AppExtraKeys.ConnectionState.CONNECTING;
            } else {
                state = firebaseConnectionStates.get(macId);
            }
        }
        Logger.d(TAG, "getDeviceConnectionStateFirebase : " + state +", for macId: " + macId);
        return state;
    }

    /**
     * Returns null for an unregistered mac, unlike getLockState, which falls back to UNKNOWN.
     */
    public AppExtraKeys.DeviceLockState getDeviceLockStateBle(String macId) {
        return bleLockStates.get(macId);
    }

    public AppExtraKeys.DeviceLockState getDeviceLockStateFirebase(String macId) {
        return firebaseLockStates.get(macId);
    }

    /**
     * The names "firebase" and "bluetooth" ask one provider directly; any other or empty name
     * falls through to the connection mode.
     */
    public AppExtraKeys.ConnectionState getDeviceConnectionState(String macId, String providerName) {
        AppExtraKeys.ConnectionState state;
        if (!TextUtils.isEmpty(providerName)) {
            switch (providerName) {
                case "firebase": {
                    return getDeviceConnectionStateFirebase(macId);
                } case "bluetooth": {
                    // A BLE provider disabled by the mode has no object, so it reports
                    // NOT_CONNECTED.
                    if (bleProvider == null) {
                        return AppExtraKeys.ConnectionState.NOT_CONNECTED;
                    }
                    return bleProvider.getConnectionState(macId);
                }
            }
        }
        // unknown or empty provider name: decide by the connection mode
        if (connectionMode == ConnectionManager.CODE_USE_ONLY_FIREBASE_PROVIDER) {
            state = getDeviceConnectionStateFirebase(macId);
        } else if (connectionMode == ConnectionManager.CODE_USE_ONLY_BLE_PROVIDER) {
            state = bleProvider.getConnectionState(macId);
        } else {
            // Both-providers mode, and also mode -1: each disabled provider contributes
            // NOT_CONNECTED.
            AppExtraKeys.ConnectionState firebaseProviderState = AppExtraKeys.ConnectionState.NOT_CONNECTED;
            AppExtraKeys.ConnectionState blePeripheralProviderState = AppExtraKeys.ConnectionState.NOT_CONNECTED;
            if (isBleProviderEnabled()) {
                blePeripheralProviderState = bleProvider.getConnectionState(macId);
            }
            if (isFirebaseProviderEnabled()) {
                firebaseProviderState = getDeviceConnectionStateFirebase(macId);
            }
            //determining device connection state by receiving highest index from below
            state = AppExtraKeys.ConnectionState.getDeviceConnectionStateFromIndex(Math.max(
                    blePeripheralProviderState.getDeviceConnectionStateIndex(),
                        firebaseProviderState.getDeviceConnectionStateIndex()));
        }
        return state;
    }

    /**
     * Enabled means the mode asked for the provider; available (below) also needs the object to
     * exist and report itself ready.
     */
    private boolean isFirebaseProviderEnabled() {
        return connectionMode == ConnectionManager.CODE_USE_BOTH_PROVIDERS ||
                connectionMode == ConnectionManager.CODE_USE_ONLY_FIREBASE_PROVIDER;
    }

    private boolean isFirebaseProviderAvailable() {
        return firebaseProvider != null && firebaseProvider.isProviderAvailable("");
    }

    private boolean isBleProviderEnabled() {
        return connectionMode == ConnectionManager.CODE_USE_BOTH_PROVIDERS ||
                connectionMode == ConnectionManager.CODE_USE_ONLY_BLE_PROVIDER;
    }

    private boolean isBleProviderAvailable() {
        return bleProvider != null && bleProvider.isProviderAvailable("");
    }

    /**
     * Initializes each enabled provider; the constructor already calls it, so another call runs
     * initialization again on the same provider objects.
     */
    public void initializeProvider() {
        if (isFirebaseProviderEnabled()) {
            firebaseProvider.initializeProvider();
        }
        if (isBleProviderEnabled()) {
            bleProvider.initializeProvider();
        }
    }

    /**
     * Renames only the BLE provider's pending mac, and only when its identifier equals the given
     * one; in every other case nothing changes.
     */
    public void updateMacName(MacInfo macInfo) {
        if (bleProvider != null && bleProvider.pendingMacInfo != null && macInfo !=null &&
                TextUtils.equals(bleProvider.pendingMacInfo.getMacIdentifier(), macInfo.getMacIdentifier())) {
            bleProvider.pendingMacInfo.setMacName(macInfo.getMacName());
        }
    }

    /**
     * Firebase is asked first, then BLE; a provider that is absent or unavailable is skipped, so
     * with neither available the call does nothing.
     */
    public void connect(MacInfo macInfo) {
        if (isFirebaseProviderAvailable()) {
            Logger.d(TAG, "Connect for macId: " + macInfo.getMacIdentifier());
            firebaseProvider.connect(macInfo);
        }
        if (isBleProviderAvailable()) {
            bleProvider.connect(macInfo);
        }
    }

    public void disconnect(MacInfo macInfo) {
        if (isFirebaseProviderAvailable()) {
            firebaseProvider.disconnect(macInfo);
        }
        if (isBleProviderAvailable()) {
            bleProvider.disconnect(macInfo);
        }
    }

    /**
     * Returns true if at least one provider accepted the command; a null mac returns false with no
     * callback at all.
     */
    public boolean sendCommand(String command, MacInfo macInfo) {
        boolean isCommandSent = false;
        if (macInfo == null) {
            return false;
        }
        // Lock and unlock set the combined state to LOCKING or UNLOCKING before anything is sent,
        // marked as not from the mac, so a failed send can roll it back to lastKnownLockStates.
        if (TextUtils.equals(command, "command_lock") || TextUtils.equals(command, "command_unlock")) {
            Logger.d(TAG, "sendCommand: " + command);
            updateDeviceLockState("", TextUtils.equals(command, "command_lock") ?
                    AppExtraKeys.DeviceLockState.LOCKING : AppExtraKeys.DeviceLockState.UNLOCKING, false,
                    macInfo.getMacIdentifier());
        }
        if (isFirebaseProviderAvailable()) {
            isCommandSent = firebaseProvider.sendCommand(command, macInfo);
        }
        // With a custom location in use BLE is skipped, and the result rests on firebase alone.
        if (MacLockManager.getInstance().shouldUseCustomLocation()) {
            Logger.d(TAG, "sendCommand not sending via BLE as mock location is enabled");
        } else if (isBleProviderAvailable()) {
            Logger.d(TAG, "sendCommand , sendCommand");
            // The non-short-circuit | still calls the BLE send when firebase already succeeded, so
            // both channels carry the command.
            isCommandSent = isCommandSent | bleProvider.sendCommand(command, macInfo);
        }

        // If no provider took the command (command_clear_data aside), a failure is fed through
        // internalListener with an empty provider and code -333; the empty name makes it mark the
        // mac DISCONNECTED in both provider maps and, for lock or unlock, restore the last
        // mac-reported lock state before the client listener hears of it.
        if (!TextUtils.equals(command, "command_clear_data") && !isCommandSent) {
            internalListener.onCommandSent("", command, false, -333, macInfo.getMacIdentifier());
        }

        return isCommandSent;
    }

    /**
     * Unlinks the mac on every available provider
     */
    public void unlink(MacInfo macInfo) {
        if (isFirebaseProviderAvailable()) {
            firebaseProvider.unlink(macInfo);
        }
        if (isBleProviderAvailable()) {
            bleProvider.unlink(macInfo);
        }
    }

    /**
     * Unlike the request methods this checks only for null, so a provider that reports itself
     * unavailable is still torn down.
     */
    public void deInitProvider() {
        if (firebaseProvider != null) {
            firebaseProvider.deInitProvider();
        }
        if (bleProvider != null) {
            bleProvider.deInitProvider();
        }
    }

    /**
     * Provides a listener which invokes when connection changes are received
     * @param listener - event listener
     */
    public void setConnectionEventListener(ConnectionEventListener listener) {
        Logger.d(TAG, "setConnectionEventListener - " + (listener == null ? "null" : listener));
        this.listener = listener;
    }

    /**
     * An empty name answers for the mode: both-providers mode needs either one, and mode -1 or an
     * unrecognized name gives false.
     */
    public boolean isProviderAvailable(String providerName) {
        boolean isProviderAvailable = false;
        if (TextUtils.isEmpty(providerName)) {
            switch (connectionMode) {
                case CODE_USE_ONLY_FIREBASE_PROVIDER: {
                    isProviderAvailable = isFirebaseProviderAvailable();
                    break;
                } case CODE_USE_ONLY_BLE_PROVIDER: {
                    isProviderAvailable = isBleProviderAvailable();
                    break;
                } case CODE_USE_BOTH_PROVIDERS: {
                    isProviderAvailable = isBleProviderAvailable() || isFirebaseProviderAvailable();
                    break;
                }
            }
        } else {
            // Named lookups ignore the mode; a provider disabled by the mode has no object and so
            // reads unavailable.
            switch (providerName) {
                case "firebase": {
                    isProviderAvailable = isFirebaseProviderAvailable();
                    break;
                } case "bluetooth": {
                    isProviderAvailable = isBleProviderAvailable();
                    break;
                }
            }
        }
        Logger.d(TAG, "isProviderAvailable - " + isProviderAvailable);
        return isProviderAvailable;
    }

    /**
     * Sends command_query through the named provider and raises that provider's query flag, which
     * makes firebase connection state read CONNECTING until it is answered.
     */
    public void queryCommand(MacInfo macInfo, String connectionProvider) {
        Logger.d(TAG, "queryCommand macinfo: " +macInfo + " provider: " + connectionProvider);
        switch (connectionProvider) {
            case "firebase": {
                if (isFirebaseProviderAvailable()) {
                    // The flag is set before the send, so a failure reported from inside the send
                    // call clears it rather than being overwritten.
                    setIsLastSentCommandQuery(true, "firebase");
                    firebaseProvider.sendCommand("command_query", macInfo);
                }
                break;
            } case "bluetooth": {
                if (isBleProviderAvailable()) {
                    Logger.d(TAG, "sendCommand , sendCommand");
                    setIsLastSentCommandQuery(true, "bluetooth");
                    bleProvider.sendCommand("command_query", macInfo);
                }
                break;
            } default: {
                //Query command of both the providers, BLE first and then firebase
                bleProvider.sendCommand("command_query", macInfo);
                // Here each flag is raised after its send, the reverse of the named cases.
                setIsLastSentCommandQuery(true, "bluetooth");
                firebaseProvider.sendCommand("command_query", macInfo);
                setIsLastSentCommandQuery(true, "firebase");
                break;
            }
        }
    }

    /**
     * Unregistered macs read UNKNOWN; a registered mac never maps to null, since
     * updateLockStateHashMap stores UNKNOWN in place of null.
     */
    public AppExtraKeys.DeviceLockState getLockState(String macId) {
        if (lockStateHashMap.containsKey(macId)) {
            return lockStateHashMap.get(macId);
        }
        return AppExtraKeys.DeviceLockState.UNKNOWN;
    }

    // BLE specific APIs
    public boolean isAdvertisingBLEPackets() {
        return bleProvider != null && bleProvider.isAdvertisingBlePackets();
    }

    /**
     * Only "bluetooth" is answered; any other provider name gives an empty string.
     */
    public String getCurrentConnectedMacId(String connectionProvider) {
        switch (connectionProvider) {
            case "bluetooth": {
                Logger.d(TAG, "mBleConnectionProvider.getCurrentConnectedMacId: "+bleProvider.getCurrentConnectedMacId());
                return bleProvider.getCurrentConnectedMacId();
            }
        }
        return "";
    }

    private void setIsLastSentCommandQuery(boolean isQuery, String provider) {
        Logger.d(TAG, "queryCommand setIsLastSentCommandQuery: " + isQuery + " for provider: " + provider);
        lastSentCommandQueryFlags.put(provider, isQuery);
    }

    /**
     * The single listener registered on both providers; each callback updates this manager's maps
     * and flags and then forwards to the client listener, except onConnectionStateChanged, which
     * forwards first.
     */
    private ConnectionEventListener internalListener = new ConnectionEventListener() {
        @Override
        public void onConnectionStateChanged(String provider, AppExtraKeys.ConnectionState state, String macId) {
            Logger.d(TAG, "onConnectionStateChanged provider: " + provider + " connectionState: " + state + " macId: " + macId);
            if (listener != null) {
                listener.onConnectionStateChanged(provider, state, macId);
            }

            // This callback never writes the connection maps, which become CONNECTED only when a
            // command is received, so each CONNECTED report before the first reply triggers
            // another query. Example: BLE reports CONNECTED for mac A while bleConnectionStates
            // holds NOT_CONNECTED, so A is queried over BLE.
            boolean shouldCallQueryLockStateOnConnectionChanged = false;
            //Querying lock states only when a firebase/ble provider newly reports the mac as connected.
            if (state == AppExtraKeys.ConnectionState.CONNECTED) {
                if ((firebaseProvider != null) && TextUtils.equals(provider, firebaseProvider.getConnectionProviderName())) {
                    shouldCallQueryLockStateOnConnectionChanged = firebaseConnectionStates.get(macId) != state;
                } else {
                    Logger.d(TAG, "mDeviceConnectionStateBleHashMap.get(macId): " + bleConnectionStates.get(macId) + " connectionState: " + state);
                    if ((bleProvider != null) && TextUtils.equals(provider, bleProvider.getConnectionProviderName())
                            && bleConnectionStates.get(macId) != state) {
                        shouldCallQueryLockStateOnConnectionChanged = true;
                    }
                }
            }
            Logger.d(TAG, "shouldCallQueryLockStateOnConnectionChanged: " +shouldCallQueryLockStateOnConnectionChanged);
            if (shouldCallQueryLockStateOnConnectionChanged) {
                Logger.d(TAG, "onConnectionStateChanged: command_query , onConnectionStateChanged");
                // The mac info comes from storage and is null for an unknown id, in which case
                // queryLockStates queries every stored mac.
                queryLockStates(provider, MacInfoRepository.MacInfoStorage.getMacInfoObject(macId, application));
            }
        }

        @Override
        public void onConnectionProviderStateChanged(String provider, AppExtraKeys.ConnectionState connectionState,
                                                     String macId) {
            Logger.d(TAG, "onConnectionProviderStateChanged connection state: " + connectionState + " for mac id: "+macId);
            // Any state other than CONNECTED resets the matching provider's entries to
            // NOT_CONNECTED, or both maps when the provider name is empty. Keys come from the
            // firebase map only, so BLE entries for macs absent there keep their old value.
            if (connectionState != AppExtraKeys.ConnectionState.CONNECTED) {
                for (Map.Entry<String, AppExtraKeys.ConnectionState> deviceConnectionStateEntry : firebaseConnectionStates.entrySet()) {
                    String macIdFirebase = deviceConnectionStateEntry.getKey();
                    if (macIdFirebase != null) {
                        Logger.d(TAG, "updateDeviceConnectionState connectionState: " + AppExtraKeys.ConnectionState.NOT_CONNECTED
                                + " provider: " + provider + " for macId: " + macIdFirebase);
                        if (firebaseProvider != null &&
                                (TextUtils.isEmpty(provider) || TextUtils.equals(provider, firebaseProvider.getConnectionProviderName()))) {
                            firebaseConnectionStates.put(macIdFirebase, AppExtraKeys.ConnectionState.NOT_CONNECTED);
                            Logger.d(TAG, "setDeviceConnectionStateFireBaseHashMap: for macId: " + macIdFirebase + " deviceConnectionState: " + AppExtraKeys.ConnectionState.NOT_CONNECTED);
                        }
                        if (bleProvider != null &&
                                (TextUtils.isEmpty(provider) || TextUtils.equals(provider, bleProvider.getConnectionProviderName()))) {
                            bleConnectionStates.put(macIdFirebase, AppExtraKeys.ConnectionState.NOT_CONNECTED);
                            Logger.d(TAG, "setDeviceConnectionStateBleHashMap for macId: " + macIdFirebase + " deviceConnectionState:" + AppExtraKeys.ConnectionState.NOT_CONNECTED);
                        }
                    }
                }
            }
            // A provider coming up queries every stored mac, since no single mac is passed.
            if (connectionState == AppExtraKeys.ConnectionState.CONNECTED) {
                Logger.d(TAG, "command_query onConnectionstateChanged");
                queryLockStates(provider, null);
            }

            if (listener != null) {
                Logger.d(TAG, "onConnectionProviderStateChanged");
                listener.onConnectionProviderStateChanged(provider, connectionState, macId);
            }
        }

        @Override
        public void onCommandSent(String provider, String command, boolean pending, int errorCode, String macId) {
            // An empty command skips all bookkeeping but is still forwarded to the client
            // listener.
            if (!TextUtils.isEmpty(command)) {
                Logger.d(TAG, "onCommandSent provider:" + provider + " command: " + command + " isSent: " + pending
                         + " errorCode: " + errorCode + " macId: " + macId);
                ToastUtils.showDebugToastInMiddle("onCommandSent provider- " + provider + ", command- " + command + ", isSent- " + pending + ", for mac id- " + macId + ", errorCode- " + errorCode);

                // Only marks whether the command was lock or unlock; its value is never stored.
                AppExtraKeys.DeviceLockState nextExpectedLockState = null;
                switch (command) {
                    case "command_lock": {
                        nextExpectedLockState = AppExtraKeys.DeviceLockState.LOCKED;
                        break;
                    } case "command_unlock": {
                        nextExpectedLockState = AppExtraKeys.DeviceLockState.UNLOCKED;
                        break;
                    }
                }
                // A send that went out changes nothing here; the lock state is next updated when a
                // command arrives in onCommandReceived.
                if (!pending) {
                    setIsLastSentCommandQuery(false, provider);
                    // Every failure code except -222 also marks the mac DISCONNECTED for the
                    // matching provider, or for both when the provider name is empty.
                    if (errorCode != -222) {
                        if (macId != null) {
                            Logger.d(TAG, "updateDeviceConnectionState connectionState: " + AppExtraKeys.ConnectionState.DISCONNECTED
                                    + " provider: " + provider + " for macId: " + macId);
                            if (firebaseProvider != null &&
                                    (TextUtils.isEmpty(provider) || TextUtils.equals(provider, firebaseProvider.getConnectionProviderName()))) {
                                firebaseConnectionStates.put(macId, AppExtraKeys.ConnectionState.DISCONNECTED);
                                Logger.d(TAG, "setDeviceConnectionStateFireBaseHashMap: for macId: " + macId + " deviceConnectionState: " + AppExtraKeys.ConnectionState.DISCONNECTED);
                            }
                            if (bleProvider != null &&
                                    (TextUtils.isEmpty(provider) || TextUtils.equals(provider, bleProvider.getConnectionProviderName()))) {
                                bleConnectionStates.put(macId, AppExtraKeys.ConnectionState.DISCONNECTED);
                                Logger.d(TAG, "setDeviceConnectionStateBleHashMap for macId: " + macId + " deviceConnectionState:" + AppExtraKeys.ConnectionState.DISCONNECTED);
                            }
                        }
                    }
                    // Rolls the combined state back to the last mac-reported value, e.g. LOCKING
                    // after a failed lock returns to UNLOCKED if the mac last said UNLOCKED; a mac
                    // that never reported gives null, stored as UNKNOWN.
                    if (nextExpectedLockState != null) {
                        Logger.d(TAG, "setLockStateHashMap from last known map");
                        updateLockStateHashMap(macId, lastKnownLockStates.get(macId), false);
                    }
                }
            }

            if (listener != null) {
                listener.onCommandSent(provider, command, pending, errorCode, macId);
            }
        }

        @Override
        public void onCommandReceived(String provider, String command, String macId, String pairedDeviceName) {
            Logger.d(TAG, "onCommandReceived provider: " + provider + " command: " + command + " macId: " + macId);
            ToastUtils.showDebugToastInMiddle("onCommandReceived provider: " + provider + ", command: " + command + ", for macId: " + macId);

            // Builds a diagnostics event: the paired device name falls back to the stored mac name
            // (empty if none), and the provider name maps to BLUETOOTH, NETWORK or empty.
            HashMap<String, Object> metaMapForELK = new HashMap<>();
            MacInfo macInfo = MacInfoRepository.MacInfoStorage.getMacInfoObject(macId, application);
            String macName = macInfo != null ? macInfo.getMacName() : "";
            metaMapForELK.put("paired_device_name", !TextUtils.isEmpty(pairedDeviceName) ? pairedDeviceName : macName);
            metaMapForELK.put("event", "RECEIVE");
            metaMapForELK.put("command", MacLockManager.getInstance().mapCommandToAction(command));
            metaMapForELK.put("medium", (TextUtils.equals(provider,
                    "bluetooth") ? "BLUETOOTH" :
                        TextUtils.equals(provider, "firebase") ? "NETWORK" : ""));
            AppController.getInstance().sendLogsForElk(macId, metaMapForELK, DiagnosticsReporter.SendMode.DEBUG_MODE);

            // Any received command ends an outstanding query for that provider and is taken as
            // reaching the mac, so the matching provider map, or both for an empty name, records
            // CONNECTED.
            setIsLastSentCommandQuery(false, provider);
            if (macId != null) {
                Logger.d(TAG, "updateDeviceConnectionState connectionState: " + AppExtraKeys.ConnectionState.CONNECTED
                        + " provider: " + provider + " for macId: " + macId);
                if (firebaseProvider != null &&
                        (TextUtils.isEmpty(provider) || TextUtils.equals(provider, firebaseProvider.getConnectionProviderName()))) {
                    firebaseConnectionStates.put(macId, AppExtraKeys.ConnectionState.CONNECTED);
                    Logger.d(TAG, "setDeviceConnectionStateFireBaseHashMap: for macId: " + macId + " deviceConnectionState: " + AppExtraKeys.ConnectionState.CONNECTED);
                }
                if (bleProvider != null &&
                        (TextUtils.isEmpty(provider) || TextUtils.equals(provider, bleProvider.getConnectionProviderName()))) {
                    bleConnectionStates.put(macId, AppExtraKeys.ConnectionState.CONNECTED);
                    Logger.d(TAG, "setDeviceConnectionStateBleHashMap for macId: " + macId + " deviceConnectionState:" + AppExtraKeys.ConnectionState.CONNECTED);
                }
            }
            // Lock and unlock names, in either form, give LOCKED or UNLOCKED; every other command
            // yields UNKNOWN, which is still recorded as both the mac-reported and the combined
            // state.
            AppExtraKeys.DeviceLockState state = AppExtraKeys.DeviceLockState.UNKNOWN;
            switch (command) {
                case "command_lock":
                case "command_locked": {
                    state = AppExtraKeys.DeviceLockState.LOCKED;
                    break;
                }
                case "command_unlock":
                case "command_unlocked": {
                    state = AppExtraKeys.DeviceLockState.UNLOCKED;
                    break;
                }
            }
            updateDeviceLockState(provider, state, true, macId);
            // The reply's parent command names the timeout to cancel, and only on the provider
            // that delivered the reply.
            String responseCommand = BleConnectionProvider.getParentCommandForReceivedCommand(command);
            if (firebaseProvider != null && TextUtils.equals(provider, firebaseProvider.getConnectionProviderName())) {
                firebaseProvider.cancelTimeOutHandler(responseCommand);
            }
            if (bleProvider != null && TextUtils.equals(provider, bleProvider.getConnectionProviderName())) {
                bleProvider.cancelTimeOutHandler(responseCommand);
            }
            if (listener != null) {
                listener.onCommandReceived(provider, command, macId, pairedDeviceName);
            }
        }

        @Override
        public void onLockStateChanged(AppExtraKeys.DeviceLockState lockState, String macId, boolean isLockStateFromMac) {
            if (listener != null) {
                Logger.d(TAG, "onLockStateChanged: " + lockState + " macId: " + macId + ", isLockStateFromMac: " + isLockStateFromMac);
                listener.onLockStateChanged(lockState, macId, isLockStateFromMac);
            }
        }

        // A given mac is queried alone; null queries every mac in storage, each with the same
        // provider name.
        private void queryLockStates(String provider, MacInfo macInfo) {
            if (macInfo != null) {
                Logger.d(TAG, "queryLockStates: macInfo: " + macInfo.getMacIdentifier());
                queryCommand(macInfo, provider);
                return;
            } else {
                Logger.d(TAG, "queryLockStates: getMacInfoObjectList:" + MacInfoRepository.MacInfoStorage.getMacInfoObjectList(application).toString());
                for (MacInfo info : MacInfoRepository.MacInfoStorage.getMacInfoObjectList(application)) {
                    queryCommand(info, provider);
                }
                return;
            }
        }
    };


    public void cancelTimeOutHandler(String command) {

    }

    public String getConnectionProviderName() {
        return null;
    }

    public AppExtraKeys.ConnectionState getConnectionState(String macId) {
        return null;
    }

    public String getCurrentConnectedMacId() {
        return "";
    }

    public void setUpTimeoutHandlerForCommand(String command, MacInfo info) {

    }

    public void onConnectionProviderStateChanged(AppExtraKeys.ConnectionState state) {

    }

    public void onConnectionStateChanged(AppExtraKeys.ConnectionState state, String macId) {

    }

    public void onCommandReceived(String command, String macId, String pairedDeviceName) {

    }

    public void onCommandSent(String command, boolean pending, int errorCode, String macId) {

    }

    /**
     * Reports true on every call.
     */
    public boolean canSupportMultipleMacConnection() {
        return true;
    }
}
