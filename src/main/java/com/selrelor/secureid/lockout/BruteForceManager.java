/*
 * Counts wrong PIN entries and escalates lockouts, keeping all state in shared preferences so it
 * survives restarts. Each call to onWrongPinEntered increments the stored counter. The fifth wrong
 * entry resets the counter and applies a lock of 60 times 3 to the power of the stored lock count,
 * in seconds: 60, 180, then 540 seconds. When the computed lock would reach 600 seconds or more,
 * the brute-force flag is set, the resetup screen is launched and the listener is notified.
 * isPinBasedAuthIsLocked and getPinAuthUnlockTimeAsDisplayString read the remaining time from
 * PinLockStore's unlock timestamp, and resetData clears all four stored values.
 */
package com.selrelor.secureid.lockout;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.secureid.AccountSetupLauncher;
import com.selrelor.secureid.secureid.ResetupMerchantManager;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.view.AppPreferences;

import java.util.List;

public class BruteForceManager {
    private static final String TAG = "b";
    private static BruteForceManager sInstance;
    private BruteForceListener listener;

    private BruteForceManager() {
    }

    public static BruteForceManager getInstance() {
        if (sInstance == null) {
            sInstance = new BruteForceManager();
        }
        return sInstance;
    }

    public void resetData() {
        Logger.d(TAG, "resetData");
        saveWrongPinCount(0);
        saveBruteForceFlag(false);
        // getInstance only creates the singleton; the PinLockStore save methods are static and do
        // not use it.
        PinLockStore.getInstance();
        PinLockStore.saveLockedCount(0);
        PinLockStore.saveUnlockTimestamp(0L);
    }


    /**
     * Reads the persisted flag, which stays set until resetData runs. The resetup bundle carries
     * the first merchant id from the resetup list, or an empty string when that list is null or
     * empty. Returns true only when the resetup screen was launched.
     */
    public boolean handleIfBruteForceIdentified(Activity activity) {
        if (getIsBruteForceIdentified()) {
            if (MerchantPrefs.checkOnlyGuestUserSetup()) {
                AppController.getInstance().getEncryptSharedPrefsObj().clearSharedPrefsData();
            }
            Bundle bundle = new Bundle();
            List<AccountInfo> merchantDetailsInfoListToRestup = ResetupMerchantManager.getInstance().getMerchantDetailsInfoListToRestup();
            bundle.putString("slected_merchant_for_resetup",
                    merchantDetailsInfoListToRestup != null && !merchantDetailsInfoListToRestup.isEmpty() ?
                            merchantDetailsInfoListToRestup.get(0).getmMerchantId() : "");
            AccountSetupLauncher.getInstance().launchAccountSetupScreen(activity, bundle, AccountSetupLauncher.AccountSetupMode.RESETUP_ON_BRUTE_FORCE_IDENTIFIED);
            return true;
        }
        return false;
    }

    public void setBruteForceCheckListener(BruteForceListener bruteForceListener) {
        this.listener = bruteForceListener;
    }

    public boolean onWrongPinEntered(String merchantId, Activity activity) {
        boolean attemptsExceeded;
        // For example, a stored count of 4 becomes 5 here. The count is then saved as 0 and the
        // call reports that attempts were exceeded.
        int countOfWrongPinEntries = getCountOfWrongPinEntries() + 1;
        LockoutConfig.getInstance();
        // After 5 wrong entries the counter starts over and a lockout follows
        if (countOfWrongPinEntries >= 5) {
            countOfWrongPinEntries = 0;
            attemptsExceeded = true;
        } else {
            attemptsExceeded = false;
        }
        saveWrongPinCount(countOfWrongPinEntries);
        if (attemptsExceeded) {
            PinLockStore.getInstance();
            int lockedCount = PinLockStore.getLockedCount();
            LockoutConfig.getInstance();
            // Lock for 60 * 3^n seconds; once that reaches 10 minutes it counts as brute force
            long lockSeconds = (long) (60.0d * Math.pow(3.0f, lockedCount));
            Logger.d(LockoutConfig.TAG, "brute_force waitingTime : " + lockSeconds);
            LockoutConfig.getInstance();
            boolean isTimedLock = lockSeconds < 600;
            if (isTimedLock) {
                lockedCount++;
                // The unlock time is stored in epoch milliseconds, for example now plus 60000 for
                // the first lock.
                PinLockStore.saveUnlockTimestamp(System.currentTimeMillis() + lockSeconds * 1000);
            }
            // The count is saved even on brute force, where it stays at 3. Every later fifth wrong
            // entry therefore goes straight to brute force until resetData runs.
            PinLockStore.saveLockedCount(lockedCount);
            if (!isTimedLock) {
                saveBruteForceFlag(true);
                handleIfBruteForceIdentified(activity);
                BruteForceListener bruteForceListener = this.listener;
                if (bruteForceListener != null) {
                    bruteForceListener.onBruteForceIdentified();
                }
            }
        }
        Logger.d(TAG, "onWrongPinEntered isNoOfAttemptsExceeded: " + attemptsExceeded);
        return attemptsExceeded;
    }

    private static void saveWrongPinCount(int i) {
        Logger.d(TAG, "saveCountOfWrongPinEntries count: " + i);
        AppPreferences.putSharedPreference("sp_key_wrong_pin_entry_count", String.valueOf(i), AppController.getInstance().getApplicationContext());
    }

    /**
     * A missing or non-numeric stored value counts as 0.
     */
    public int getCountOfWrongPinEntries() {
        int i = 0;
        String sharedPreference = AppPreferences.getSharedPreference("sp_key_wrong_pin_entry_count", AppController.getInstance().getApplicationContext());
        try {
            if (!TextUtils.isEmpty(sharedPreference)) {
                i = Integer.parseInt(sharedPreference);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "getCountOfWrongPinEntries " + i);
        return i;
    }

    private static void saveBruteForceFlag(boolean z) {
        Logger.d(TAG, "saveIsBruteForceIdentified isIdentified: " + z);
        AppPreferences.putSharedPreference("sp_key_is_brute_force_identified", String.valueOf(z), AppController.getInstance().getApplicationContext());
    }

    public boolean getIsBruteForceIdentified() {
        // Boolean.parseBoolean yields false for null and for any text other than "true" in any
        // letter case, so an unset flag means not identified.
        return Boolean.parseBoolean(AppPreferences.getSharedPreference("sp_key_is_brute_force_identified", AppController.getInstance()));
    }

    public boolean isPinBasedAuthIsLocked() {
        return getRemainingLockSeconds() > 0;
    }

    /**
     * Remaining lock time in whole seconds, truncated, so 59999 ms left gives 59. The result is 0
     * once the timestamp has passed or when none is stored.
     */
    private static long getRemainingLockSeconds() {
        PinLockStore.getInstance();
        long unlockTimestamp = PinLockStore.getUnlockTimestamp();
        long currentTimeMillis = System.currentTimeMillis();
        long j = 0;
        if (unlockTimestamp > currentTimeMillis) {
            j = unlockTimestamp- currentTimeMillis ;
        }
        Logger.d(TAG, "getPinAuthUnlocksInSeconds unlockPinAuthInMillis: " + unlockTimestamp + " currentTime: " + currentTimeMillis + " pinLockDuration: " + j);
        return j / 1000;
    }

    public String getPinAuthUnlockTimeAsDisplayString() {
        long remainingLockSeconds = getRemainingLockSeconds();
        return formatLockDuration(remainingLockSeconds);
    }


    /**
     * The formatted results are discarded, so the only effect is one log line per sample value.
     */
    public void testTime() {
        formatLockDuration(15);
        formatLockDuration(30);
        formatLockDuration(55);
        formatLockDuration(60);
        formatLockDuration(90);
        formatLockDuration(115);
        formatLockDuration(120);
        formatLockDuration(595);
        formatLockDuration(600);
        formatLockDuration(1440);
        formatLockDuration(1435);
        formatLockDuration(1455);
        formatLockDuration(1470);
        formatLockDuration(3600);
        formatLockDuration(3595);
        formatLockDuration(3615);
        formatLockDuration(3630);
    }

    /**
     * Rounds to the nearest minute from 30 seconds upward. Examples: 15 gives "15 secs", 45 gives
     * "1 min", 90 gives "2 mins", 3595 rounds to 60 minutes and gives "1 hr", and 3630 gives "1 hr
     * 1 min". Values of 86400 or more give an empty string.
     */
    private static String formatLockDuration(long seconds) {
        StringBuilder sb;
        String text;
        if (seconds < 60) {
            if (seconds >= 30) {
                text = "1 min";
            } else {
                sb = new StringBuilder();
                sb.append(seconds);
                sb.append(" secs");
                text = sb.toString();
            }
        } else if (seconds < 3600) {
            int minutes = (int) (seconds / 60);
            if ((int) (seconds % 60) >= 30) {
                minutes++;
            }
            if (minutes == 60) {
                text = "1 hr";
            } else {
                sb = new StringBuilder(1+1);
                sb.append(minutes);
                sb.append(minutes == 1 ? " min" : " mins");
                text = sb.toString();
            }

        } else {
            if (seconds >= 86400) {
                text = "";
            } else {
                int hours = (int) (seconds / 3600);
                int secondsPastHour = (int) (seconds % 3600);
                int minutes = secondsPastHour / 60;
                if (secondsPastHour % 60 >= 30) {
                    minutes++;
                }
                // Carries a rounded 60 minutes into the hour, so 7195 seconds gives "2 hr" rather
                // than "1 hr 60 mins".
                if (minutes == 60) {
                    hours++;
                    minutes = 0;
                }
                text = hours + " hr";
                if (minutes > 0) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(text);
                    sb2.append(" ");
                    sb2.append(minutes);
                    sb2.append(minutes == 1 ? " min" : " mins");
                    text = sb2.toString();
                }
            }
        }


        Logger.d(TAG, "testTime " + seconds + " " + text);
        return text;
    }

    public int getWrongPinCountThreshold() {
        LockoutConfig.getInstance();
        return 5;
    }

    /**
     * Uses the same limit of 5 as onWrongPinEntered. Right after a lock the counter is 0, so this
     * returns 5.
     */
    public int getNoOfAttemptsLeftForPinEntry() {
        LockoutConfig.getInstance();
        return 5 - getCountOfWrongPinEntries();
    }


    public interface BruteForceListener {
        void onBruteForceIdentified();
    }
}
