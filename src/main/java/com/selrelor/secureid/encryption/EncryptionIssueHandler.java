/*
 * Decides once per install whether the app's encrypted preferences can be read, and if so changes
 * their password to the Firebase instance id. initEncryptedSharedPrefs first checks a plain
 * "handled" flag. If the flag is not set, it calls handleEncryptionIssues, which tries the stored
 * data with up to three keys in order: the device serial or Android id, then the phone serial or a
 * serial typed on FixEncryptionIssueActivity, then a null key. The first key that returns a
 * first-launch value wins, and the first two also trigger migratePreferences. If every key fails,
 * the fixer screen is launched and false is returned. The "handled" flag is written only on
 * success, so a failed run repeats in full on the next call.
 */
package com.selrelor.secureid.encryption;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selrelor.crypto.SecurePreferences;
import com.selrelor.logging.Logger;
import com.selrelor.view.AppPreferences;

import java.lang.reflect.Field;

public class EncryptionIssueHandler {

    /**
     * Prefixing the tag with the fixer activity's tag groups this class's log lines with that
     * activity's.
     */
    private static final String logTag = FixEncryptionIssueActivity.ENCR_FIX_TAG + EncryptionIssueHandler.class.getSimpleName();

    private static final String KEY_ENCRYPTION_ISSUES_HANDLED = "KEY_ENCRYPTION_ISSUES_HANDLED";

    private static final String KEY_APP_LAUNCH_FOR_FIRST_TIME = "KEY_APP_LAUNCH_FOR_FIRST_TIME";

    /**
     * The application context is kept instead of the passed context, so the singleton holds no
     * reference to a caller's Activity.
     */
    private final Application application;

    private EncryptionIssueHandler(Context context) {
        application = (Application) context.getApplicationContext();
    }

    private static EncryptionIssueHandler instance = null;

    /**
     * Lazily creates the singleton; only the first caller's context is used, and the contexts of
     * later calls are ignored.
     */
    public static EncryptionIssueHandler getInstance(Context context) {
        if (instance == null) {
            instance = new EncryptionIssueHandler(context);
        }
        return instance;
    }

    /**
     * @param activity The calling activity, used to launch the fixer screen.
     * @return True if the encryption issues are handled, false if the fixer screen was launched.
     */
    public boolean initEncryptedSharedPrefs(Activity activity) {
        Logger.d(logTag, "initEncryptedSharedPrefs a: " + activity);

        // The flag is stored as text. Only a non-empty value that parses to "true" (ignoring case)
        // counts; a missing value or any other text means not yet handled.
        String encrIssuesHandledPref = AppPreferences.getSharedPreference(KEY_ENCRYPTION_ISSUES_HANDLED, application);
        boolean status_encr_issues_handled = !TextUtils.isEmpty(encrIssuesHandledPref) && Boolean.parseBoolean(encrIssuesHandledPref);
        if (status_encr_issues_handled) {
            // Issues were already handled on an earlier launch.
            return true;
        }

        // Only a true result is persisted. After a false result the fixer screen is open, and the
        // full check runs again on the next call.
        status_encr_issues_handled = handleEncryptionIssues(activity);
        if (status_encr_issues_handled) {
            AppPreferences.putSharedPreference(KEY_ENCRYPTION_ISSUES_HANDLED, Boolean.toString(true), application);
        }
        return status_encr_issues_handled;
    }

    public void launchFixerActivity(Activity activity) {
        Logger.d(logTag, "launchFixerActivity a: " + activity);
        FixEncryptionIssueActivity.startActivity(activity);
    }

    /**
     * @param activity The calling activity, used to launch the fixer screen.
     * @return True if no issue was found or the preferences could be read; false if the fixer screen was launched.
     */
    private boolean handleEncryptionIssues(Activity activity) {
        Logger.d(logTag, "handleEncryptionIssues");
        // First attempt: the key is the device serial, or the Android id when no serial is
        // available.
        SecurePreferences oldPrefs = SecurePreferences.newInstance(application, getDeviceSerialOrAndroidId(application));
        // With no stored preferences under this key there is nothing to recover, and that counts
        // as handled without any migration.
        boolean oldPref_hasPrefs = oldPrefs.hasPreferences();
        if (oldPref_hasPrefs) {
            Logger.d(logTag, "handleEncryptionIssues oldPref has prefs");
            String oldPref_openedFlag = getFirstLaunchFlag(oldPrefs);
            // A non-null first-launch value is taken as proof that this key reads the data. The
            // preferences are then moved to the new password and accepted.
            if (oldPref_openedFlag != null) {
                Logger.d(logTag, "handleEncryptionIssues old pref: value not null - no issue");
                migratePreferences(oldPrefs);
                return true;
            } else {
                Logger.d(logTag, "handleEncryptionIssues old pref: value null - issue exists");
                String serial;
                // The typed serial is used only when the caller is the fixer screen itself.
                // Otherwise the phone serial is read, which is null on API 28+ without
                // READ_PHONE_STATE.
                if (activity instanceof FixEncryptionIssueActivity
                        && !TextUtils.isEmpty(FixEncryptionIssueActivity.enteredSerial)) {
                    // Use the serial the user entered manually.
                    serial = FixEncryptionIssueActivity.enteredSerial;
                } else {
                    serial = getPhoneSerial(application);
                }
                SecurePreferences oldPrefV2 = SecurePreferences.newInstance(application, serial);
                String oldPrefV2OpenedFlag = getFirstLaunchFlag(oldPrefV2);
                if (oldPrefV2OpenedFlag != null) {
                    Logger.d(logTag, "handleEncryptionIssues old pref v2: value not null - no issue");
                    migratePreferences(oldPrefV2);
                    return true;
                } else {
                    Logger.d(logTag, "handleEncryptionIssues old pref v2: value null - issue exists");
                    // Last attempt with a null password; success here needs no migration.
                    SecurePreferences newPref = SecurePreferences.newInstance(application, null);
                    String newPreffKey = getFirstLaunchFlag(newPref);
                    if (newPreffKey != null) {
                        Logger.d(logTag, "handleEncryptionIssues new pref: value not null - no issue");
                        return true;
                    } else {
                        Logger.d(logTag, "handleEncryptionIssues new pref : value null - issue exists");
                        // All three keys failed, so the user must act on the fixer screen before
                        // start-up can continue.
                        launchFixerActivity(activity);
                        return false;
                    }
                }
            }
        } else {
            Logger.d(logTag, "handleEncryptionIssues old pref no prefs");
            return true;
        }
    }

    /**
     * Reads Build.SERIAL by reflection. An empty value or any exception falls back to the secure
     * Android id, so the result is empty or null only if that setting is.
     */
    private static String getDeviceSerialOrAndroidId(Context context) {
        String k = null;

        try {
            Field field = Build.class.getField("SERIAL");
            String serial = (String) field.get(null);
            if(TextUtils.isEmpty(serial)){

                k = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                k = serial;
            }
        } catch (Exception e) {
            k = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return k;
    }

    private static String getPhoneSerial(Context context) {
        String k = null;
        try {
            // On API 28 (P) and above, the serial comes from Build.getSerial, and only when
            // READ_PHONE_STATE is granted; otherwise k stays null. Older versions read the
            // Build.SERIAL field by reflection.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
                // Check the permission state
                int permissionState = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                if(permissionState == PackageManager.PERMISSION_GRANTED){
                    k = Build.getSerial();
                }
            } else {
                Field field = Build.class.getField("SERIAL");
                String serial = (String) field.get(null);
                k = serial;
            }
        } catch (Exception e) {
            // The serial is not available.
        }
        return k;
    }

    private void migratePreferences(SecurePreferences v_pref_sp) {
        // Changes the preferences' password to the Firebase instance id.
        Logger.d(logTag, "migratePreferences");
        // After this call the data is read with the instance id as its password instead of the
        // serial-based key.
        v_pref_sp.changePassword(FirebaseInstanceId.getInstance().getId(), application);
    }

    private static String getFirstLaunchFlag(SecurePreferences pref) {
        // Each check in handleEncryptionIssues treats a null result as failure and any other
        // value, including the "def" default, as success.
        return pref.getString(KEY_APP_LAUNCH_FOR_FIRST_TIME, "def");
    }

}
