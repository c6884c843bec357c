/*
 * Read-only view of a paired browser device: its id, browser name and version, operating system,
 * pairing time and push token.
 */
package com.selrelor.passwordmanager.pluginintegration.contracts;

/**
 * @ClassName: PairedDeviceInfo
 */
public interface PairedDeviceInfo {
    String getPairedDeviceId();

    String getBrowserName();

    String getBrowserVersion();

    String getOperatingSystem();

    String getDevicePairedTime();

    String getBrowserFcmToken();
}
