/*
 * Declares the Mac-lock service the rest of the app drives: starting and stopping it, running it
 * in the foreground, linking, connecting and unlinking a Mac given as MacInfo or by identifier,
 * sending it commands, and reading its connection and lock state. Callers depend only on this
 * contract, not on the implementation.
 */
package com.selrelor.app;

import android.app.Notification;
import android.content.Context;

/**
 * The Mac-lock service as the rest of the app uses it (implemented by
 * secureid.maclock.MacLockServiceController).
 */
public interface DeviceManager {

    String getConnectionStatusText(String macIdentifier);

    /**
     * The result is one of the ConnectionState values, which run from UNLINKED to CONNECTED.
     */
    AppExtraKeys.ConnectionState getDeviceState(String macIdentifier, String lastConnectedMacId);

    void setForeground(Context context, int notificationId, Notification notification);

    void stopForeground(Context context, Boolean shouldHideNotification);

    void startService(Context context, boolean shouldInitConnection);

    void stopService(Context context);

    boolean isProviderAvailable(String from);

    void initNewConnection(Context context, String macIdentifier, String macName, String randomValue, String appVersionNo, boolean isMacSupportingBleAdvertisement);

    void initConnection(Context context, MacInfo macInfo);

    void unlinkDevice(Context context, MacInfo macInfo);

    void sendCommand(Context context, String command, boolean shouldCheckLoginState, MacInfo macInfo);

    boolean isMacLockServiceRunning(Context context);

    void handlePINApprovedForCommand(boolean requireApprovalForCommand, String command, Context ctx, MacInfo macInfo);

    /**
     * The result may be UNKNOWN in addition to the locked and unlocked states.
     */
    AppExtraKeys.DeviceLockState getDeviceLockState(String macIdentifier);

    boolean isAdvertisingBlePackets();

    String getCurrentConnectedMacIdForProvider(String from);

    int getNoOfConnectedMacId(Context context);
}
