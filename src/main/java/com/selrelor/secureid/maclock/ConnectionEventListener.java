package com.selrelor.secureid.maclock;

import com.selrelor.app.AppExtraKeys;

/**
 * Callbacks for provider, connection, command and lock-state events. ConnectionManager implements
 * this internally, updates its per-mac state maps from each event, then forwards the event to its
 * own registered listener. The provider argument may be empty when ConnectionManager reports a
 * send failure itself.
 */
public interface ConnectionEventListener {
    /**
     *  Invoked when connection state of a provider changes
     *
     * @param provider - connection provider name
     * @param state - connection state
     * @param macId - macId
     */
    void onConnectionProviderStateChanged(String provider, AppExtraKeys.ConnectionState state, String macId);

    /**
     * Invoked when connection state of a mac changes
     *
     * @param provider - connection provider name
     * @param state - connection state
     * @param macId - macId
     */
    void onConnectionStateChanged(String provider, AppExtraKeys.ConnectionState state, String macId);

    /**
     * Invoked when a command is received through a provider
     *
     * @param provider - connection provider name
     * @param command - received command
     * @param macId - macId
     * @param pairedDeviceName - name of the paired device, may be empty
     */
    void onCommandReceived(String provider, String command, String macId, String pairedDeviceName);

    /**
     * Invoked after a command was sent or failed to be sent
     *
     * @param provider - connection provider name
     * @param command - sent command
     * @param pending - true, if the command was sent
     *                  false, if sending failed
     * @param errorCode - error code of a failed send
     * @param macId - macId
     */
    void onCommandSent(String provider, String command, boolean pending, int errorCode, String macId);

    /**
     * Invoked when mac lock state changes
     *
     * @param lockState - mac lock state
     * @param isLockStateFromMac - true, if lock state change is from mac
     *                             false, if lock state change is from phone
     * @param macId - macId
     */
    void onLockStateChanged(AppExtraKeys.DeviceLockState lockState, String macId, boolean isLockStateFromMac);
}
