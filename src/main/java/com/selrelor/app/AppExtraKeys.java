package com.selrelor.app;

/**
 * Shared Mac-lock types: connection and lock states, and the names of intent extras
 * (used through toString()).
 */
public final class AppExtraKeys {

    private AppExtraKeys() {
    }

    /**
     * Ordered from least to most connected; the index orders states so that the better of two
     * providers' states can be picked.
     */
    public enum ConnectionState {
        UNLINKED, NOT_CONNECTED, DISCONNECTED, CONNECTING, CONNECTED;

        public int getDeviceConnectionStateIndex() {
            return ordinal();
        }

        public static ConnectionState getDeviceConnectionStateFromIndex(int index) {
            ConnectionState[] states = values();
            return index >= 0 && index < states.length ? states[index] : NOT_CONNECTED;
        }
    }

    public enum DeviceLockState {
        LOCKED, LOCKING, UNLOCKED, UNLOCKING, UNKNOWN
    }

    public enum ExtraKey {
        CHECK_FOR_USER_APPROVAL, COMMAND, CONNECTION_STATE, ERROR_CODE, IS_COMMAND_SENT,
        IS_MAC_SUPPORTING_BLE, IS_PROVIDER_AVAILABLE, LOCK_STATE, MAC_APP_VERSION_NO, MAC_IDENTIFIER,
        MAC_INFO, MAC_NAME, MAC_RANDOM_VALUE, NOTIFICATION_ID, PROVIDER, SERVICE_STARTED,
        SHOULD_HIDE_NOTIFICATION, SHOULD_INIT_CONNECTION, SHOULD_LOCK
    }
}
