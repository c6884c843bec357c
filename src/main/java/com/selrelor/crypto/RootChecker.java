package com.selrelor.crypto;

import java.lang.ref.WeakReference;

/**
 * Provides method to check if device has root access.
 * Device root check is done via com.stericson.RootTools.RootTools
 */

public final class RootChecker {

    /**
     * Callback for root check, returns true if root is available else false
     */
    public interface RootCheckListener {
        /**
         * call back for check root status
         *
         * @param root true if device has root access or root detected
         */
        void onDeviceRootCheckResult(boolean root);
    }

    /**
     * Method to register root check listener. Checks if root is available or root access is given.
     * <p>
     * It is recommended to initiate this method on separate background thread.
     *
     * @param wrappedContext rootcheck dispatcher listener
     */
    public static void registerDeviceRootCheckListener(WeakReference<RootCheckListener> wrappedContext) {

        if (wrappedContext != null && wrappedContext.get() != null) {
            if (isDeviceRooted()) {
                wrappedContext.get().onDeviceRootCheckResult(true);
            } else {
                wrappedContext.get().onDeviceRootCheckResult(false);
            }
        }
    }

    /**
     * Method to check if root is available or root access is given
     *
     * @return boolean to check if root exists
     */

    public static boolean isDeviceRooted() {
        return com.stericson.RootTools.RootTools.isRootAvailable() || com.stericson.RootTools.RootTools.isAccessGiven();
    }
}
