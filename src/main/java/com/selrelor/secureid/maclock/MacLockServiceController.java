/*
 * Implements DeviceManager as a thin front end to MacLockMainService. Queries for connection
 * state, lock state and provider availability call the service's static methods and turn null
 * results into NOT_CONNECTED or UNKNOWN. Actions are sent as intents limited to this app's
 * package. Starting the service and new pairings start it directly; the remaining actions go out
 * as broadcasts with a CMD_ action. For foreground mode, the Notification object reaches the
 * service through a static field on it, not through the intent.
 */
package com.selrelor.secureid.maclock;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.app.AppExtraKeys;
import com.selrelor.app.DeviceManager;
import com.selrelor.app.MacInfo;

public class MacLockServiceController implements DeviceManager {

    private static final String logTag = "mlt:" + MacLockServiceController.class.getSimpleName();

    // Prevents instantiation
    private MacLockServiceController() {
    }

    /**
     * Created lazily and typed as the interface, so callers depend only on DeviceManager.
     */
    private static DeviceManager instance;

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new MacLockServiceController();
        }
        return instance;
    }

    /**
     * Never changed in this class, so on Android O and later both start paths use
     * startForegroundService.
     */
    private boolean useForegroundService = true;

    /**
     * Logic to get the connection state of current device for App
     */
    @Override
    public String getConnectionStatusText(String macIdentifier) {
        // When connected, returns the lock state name, or UNKNOWN if the service has none.
        // Otherwise it returns the connection state name, such as NOT_CONNECTED. The empty status
        // string is what gets passed as lastConnectedMacId.
        String status = "";
        if (getDeviceState(macIdentifier, status) == AppExtraKeys.ConnectionState.CONNECTED) {
            AppExtraKeys.DeviceLockState deviceLockState = getDeviceLockState(macIdentifier);

            if (deviceLockState == null) {
                deviceLockState = AppExtraKeys.DeviceLockState.UNKNOWN;
            }
            status = deviceLockState.toString();

        } else {
            status = getDeviceState(macIdentifier, status).toString();
        }

        Logger.d(logTag, "getConnectionStatusText - " + status);

        return status;
    }

    @Override
    public AppExtraKeys.ConnectionState getDeviceState(String macIdentifier, String lastConnectedMacId) {
        // A null from the service is mapped to NOT_CONNECTED, so callers never receive null.
        AppExtraKeys.ConnectionState state = MacLockMainService.getConnectionState(macIdentifier, lastConnectedMacId);

        if (state == null) {
            state = AppExtraKeys.ConnectionState.NOT_CONNECTED;
        }

        Logger.d(logTag, "getDeviceState - " + state);

        return state;
    }

    @Override
    public void setForeground(Context context, int notificationId, Notification notification) {
        Logger.d(logTag, "setForeground");
        Intent intent = new Intent();
        intent.setAction("com.daab.secureid.CMD_SET_FOREGROUND_SERVICE");
        intent.putExtra(AppExtraKeys.ExtraKey.NOTIFICATION_ID.toString(), notificationId);

        // The notification is placed in the service's static field before the broadcast is sent,
        // so it is already set when the broadcast arrives. stopForeground clears the same field.
        MacLockMainService.CURRENT_NOTIFICATION = notification;
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void stopForeground(Context context, Boolean shouldHideNotification) {
        Logger.d(logTag, "stopForeground");
        Intent intent = new Intent();
        intent.setAction("com.daab.secureid.CMD_STOP_FOREGROUND_SERVICE");
        intent.putExtra(AppExtraKeys.ExtraKey.SHOULD_HIDE_NOTIFICATION.toString(), shouldHideNotification);

        MacLockMainService.CURRENT_NOTIFICATION = null;
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void startService(Context context, boolean shouldInitConnection) {
        Logger.d(logTag, "startService shouldInitConnection - " + shouldInitConnection);

        // Started through the application context. SHOULD_INIT_CONNECTION carries whether the
        // service should connect right away.
        Intent intent = new Intent(context.getApplicationContext(), MacLockMainService.class);
        intent.putExtra(AppExtraKeys.ExtraKey.SHOULD_INIT_CONNECTION.toString(), shouldInitConnection);
        intent.setPackage(context.getPackageName());

        // A service started with startForegroundService must call startForeground soon after it
        // starts, or the system stops the app.
        if (useForegroundService && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.d(logTag, "startService - startForegroundService");
            context.getApplicationContext().startForegroundService(intent);
        } else {
            context.getApplicationContext().startService(intent);
        }
    }

    @Override
    public void stopService(Context context) {
        Logger.d(logTag, "stopService - startForegroundService");
        // Like the other CMD_ actions, stopping is sent as a broadcast limited to this package,
        // not through Context.stopService.
        Intent intent = new Intent();
        intent.setAction("com.daab.secureid.CMD_STOP_SERVICE");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public boolean isProviderAvailable(String from) {
        boolean response = MacLockMainService.isProviderAvailable(from);
        Logger.d(logTag, "isProviderAvailable - " + response);

        return response;
    }


    @SuppressWarnings("LoggingSimilarMessage")
    @Override
    public void initNewConnection(Context context, String macIdentifier, String macName, String randomValue, String appVersionNo, boolean isMacSupportingBleAdvertisement) {
        Logger.d(logTag, "initNewConnection " +
                "macIdentifier: " + macIdentifier +
                " macName: " + macName);

        // Unlike the other connection calls, this intent names MacLockMainService and starts it,
        // so the request reaches the service even when it is not running. All pairing details
        // travel as extras.
        Intent intent = new Intent(context, MacLockMainService.class);
        intent.setAction("com.daab.secureid.CMD_INIT_NEW_CONNECTION");
        intent.putExtra(AppExtraKeys.ExtraKey.MAC_IDENTIFIER.toString(), macIdentifier);
        intent.putExtra(AppExtraKeys.ExtraKey.MAC_NAME.toString(), macName);
        intent.putExtra(AppExtraKeys.ExtraKey.MAC_RANDOM_VALUE.toString(), randomValue);
        intent.putExtra(AppExtraKeys.ExtraKey.MAC_APP_VERSION_NO.toString(), appVersionNo);
        intent.putExtra(AppExtraKeys.ExtraKey.IS_MAC_SUPPORTING_BLE.toString(), isMacSupportingBleAdvertisement);
        intent.setPackage(context.getPackageName());

        if (useForegroundService && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.d(logTag, "initNewConnection - startForegroundService");
            context.getApplicationContext().startForegroundService(intent);
        } else {
            context.getApplicationContext().startService(intent);
        }
    }

    @Override
    public void initConnection(Context context, MacInfo macInfo) {
        Logger.d(logTag, "initConnection");
        Intent intent = new Intent();
        intent.setAction("com.daab.secureid.CMD_INIT_CONNECTION");
        // The whole MacInfo goes into an extra, which requires MacInfo to be Parcelable or
        // Serializable.
        intent.putExtra(AppExtraKeys.ExtraKey.MAC_INFO.toString(), macInfo);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void unlinkDevice(Context context, MacInfo macInfo) {
        Logger.d(logTag, "unlinkDevice");

        Intent intent = new Intent();
        intent.setAction("com.daab.secureid.CMD_UNLINK_DEVICE");
        intent.putExtra(AppExtraKeys.ExtraKey.MAC_INFO.toString(), macInfo);
        intent.setPackage(context.getPackageName());

        context.sendBroadcast(intent);
    }

    @Override
    public void sendCommand(Context context, String command, boolean shouldCheckLoginState, MacInfo macInfo) {
        // macInfo must be non-null, because its identifier is read for logging before the intent
        // is built.
        Logger.d(logTag, "sendCommand command: " + command + " for macId: " + macInfo.getMacIdentifier());

        Intent intent = new Intent();
        intent.setAction("com.daab.secureid.CMD_SEND_COMMAND");
        intent.putExtra(AppExtraKeys.ExtraKey.COMMAND.toString(), command);
        // shouldCheckLoginState travels under the CHECK_FOR_USER_APPROVAL key.
        intent.putExtra(AppExtraKeys.ExtraKey.CHECK_FOR_USER_APPROVAL.toString(), shouldCheckLoginState);
        intent.putExtra(AppExtraKeys.ExtraKey.MAC_INFO.toString(), macInfo);

        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public boolean isMacLockServiceRunning(Context context) {
        // Scans the services reported by ActivityManager for this service's class name, without
        // stopping at the first match. On Android O and later, getRunningServices reports only the
        // caller's own services, which still includes this service.
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MacLockMainService.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
            }
        }

        Logger.d(logTag, "isMacLockServiceRunning - " + isRunning);

        return isRunning;
    }

    @Override
    public void handlePINApprovedForCommand(boolean requireApprovalForCommand, String command, Context ctx
            , MacInfo macInfo) {
        Logger.d(logTag, "handlePINApprovedForCommand isApproved: " + requireApprovalForCommand
                + " command: " + command + " for macName: " + macInfo.getMacName());
        // Sends the command only when the flag is true, with the approval-check flag set to false;
        // when the flag is false the command is dropped.
        if (requireApprovalForCommand) {
            sendCommand(ctx, command, false, macInfo);
        }
    }

    @Override
    public AppExtraKeys.DeviceLockState getDeviceLockState(String macIdentifier) {
        // An empty or null identifier returns UNKNOWN without asking the service.
        if (TextUtils.isEmpty(macIdentifier)) {
            return AppExtraKeys.DeviceLockState.UNKNOWN;
        }

        AppExtraKeys.DeviceLockState deviceLockState = MacLockMainService.getLockState(macIdentifier);

        if (deviceLockState == null) {
            deviceLockState = AppExtraKeys.DeviceLockState.UNKNOWN;
        }

        return deviceLockState;
    }

    @Override
    public boolean isAdvertisingBlePackets() {
        return MacLockMainService.isAdvertisingBLEPackets();
    }

    @Override
    public String getCurrentConnectedMacIdForProvider(String from) {
        return MacLockMainService.getCurrentConnectedMacIdForProvider(from);
    }

    @Override
    public int getNoOfConnectedMacId(Context context) {
        // Counts stored Mac identifiers, not live connections; for example, two stored Macs return
        // 2 whatever their connection state.
        return MacInfoRepository.MacInfoStorage.getMacIdentifierList(context).size();
    }
}
