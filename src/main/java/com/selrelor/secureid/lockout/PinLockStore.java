/*
 * Persists PIN lockout state in shared preferences as strings. It stores the epoch milliseconds
 * until which PIN authentication stays locked, and the number of timed locks applied so far. Every
 * accessor is static, so the instance from getInstance carries no state. BruteForceManager writes
 * both values when a fifth wrong PIN triggers a lock and sets both to zero in resetData. Readers
 * treat a missing or unparsable value as zero, which means unlocked with no earlier locks.
 */
package com.selrelor.secureid.lockout;

import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AppController;
import com.selrelor.view.AppPreferences;

class PinLockStore {
    private static final String TAG = "c";
    private static PinLockStore sInstance;

    private PinLockStore() {
    }

    static PinLockStore getInstance() {
        if (sInstance == null) {
            sInstance = new PinLockStore();
        }
        return sInstance;
    }

    static long getUnlockTimestamp() {
        String sharedPreference = AppPreferences.getSharedPreference("sp_key_lock_pin_auth_till", AppController.getInstance().getApplicationContext());
        Logger.d(TAG, "getTimestampToUnlockPinAuthInMillis waitingTimeExpiry: " + sharedPreference);
        try {
            return TextUtils.isEmpty(sharedPreference) ? 0 : Long.parseLong(sharedPreference);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    static void saveLockedCount(int i) {
        AppPreferences.putSharedPreference("sp_key_pin_auth_locked_count", String.valueOf(i), AppController.getInstance().getApplicationContext());
    }

    static int getLockedCount() {
        String sharedPreference = AppPreferences.getSharedPreference("sp_key_pin_auth_locked_count", AppController.getInstance().getApplicationContext());
        try {

            return TextUtils.isEmpty(sharedPreference) ? 0 : Integer.parseInt(sharedPreference);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Saving 0 ends any lock, because BruteForceManager treats a timestamp that is not later than
     * now as unlocked.
     */
    static void saveUnlockTimestamp(long j) {
        Logger.d(TAG, "lockPinBasedAuthTillTimeStamp timeStampInMillis: " + j);
        AppPreferences.putSharedPreference("sp_key_lock_pin_auth_till", String.valueOf(j), AppController.getInstance());
    }
}
