/*
 * Lazily created singleton whose only content is the log tag BruteForceManager uses for lockout
 * wait-time messages.
 */
package com.selrelor.secureid.lockout;

public class LockoutConfig {
    static final String TAG = "a";
    private static LockoutConfig sInstance;

    private LockoutConfig() {
    }

    public static LockoutConfig getInstance() {
        if (sInstance == null) {
            sInstance = new LockoutConfig();
        }
        return sInstance;
    }

}
