package com.selrelor.app;

/**
 * What diagnostics need from the app controller: the device's identifier.
 */
public interface BaseAppController {

    String getDeviceUniqueIdentifier();
}
