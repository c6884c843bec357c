/*
 * Exposes seven secret strings that come from a native library rather than from Java code, through
 * one lazily created instance. Each public getter forwards to a private native method. The static
 * block loads the library when the class initializes, so the native methods are bound before any
 * getter can run.
 */
package com.selrelor.common_constants;

/**
 * This class will wrap up All the sensitive Keys, which are provided by the native library
 */

public class SensitiveKeys {
    private static SensitiveKeys instance;

    private SensitiveKeys() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static SensitiveKeys getInstance() {
        if (instance == null) {
            instance = new SensitiveKeys();
        }
        return instance;
    }

    public String getDefaultEncryptionKey() {
        return getDEK();
    }

    public String getDefaultShareEncryptionKey() {
        return getSDEK();
    }

    public String getDefaultKeystorePswd() {
        return getDKSP();
    }

    public String getGoogleAPIKey() {
        return getGAK();
    }

    public String getFCMPushAuthorizedEntity() {
        return getFPAE();
    }

    public String getStaticSaltKey() {
        return getSSK();
    }

    public String getBackupVaultFileEncryptionKey() {
        return getBVFEK();
    }

    static {
        // If native-lib cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
        // fails to initialize, so none of the getters can be reached.
        System.loadLibrary("native-lib");
    }

    private native String getDEK();

    private native String getSDEK();

    private native String getDKSP();

    private native String getGAK();

    private native String getFPAE();

    private native String getBVFEK();

    private native String getSSK();

}
