/*
 * Reads and classifies device identifiers and reports OS and app version strings.
 * getIdentifierType tests a string against the UUID, 15-digit and 16-character rules in that
 * order, so the first rule that matches decides the label.
 */
package com.selrelor.andorid.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.UUID;

public class DeviceUtils {

    private static final String TAG = "e";

    /**
     * Reads the per-device ANDROID_ID from secure settings.
     */
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String generateRandomUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Returns the ANDROID_ID on API 28 and below and an empty string above that. No telephony
     * identifier is read.
     */
    public static String getDeviceIMEI(Context context) {

        context.getSystemService(Context.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT <= 28) {
            return getAndroidID(context);
        }
        return "";
    }

    /**
     * UUID.fromString throws on malformed or null input, which is caught and turned into false. A
     * successful parse never yields null, so success always means true.
     */
    public static boolean isValidUUID(String str) {
        try {
            UUID uuid = UUID.fromString(str);
            return uuid != null;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isValidImei(String imei) {
        return !TextUtils.isEmpty(imei) && imei.matches("^\\d{15}$");

    }

    /**
     * Only the length is checked, so any 16 characters pass.
     */
    public static boolean isValidAndroidId(String str) {
        return !TextUtils.isEmpty(str) && str.length() == 16;
    }

    /**
     * Example: "123456789012345" fails the UUID parse and then matches the 15-digit rule, giving
     * type_imei.
     */
    public static String getIdentifierType(String deviceIdentifier) {
        if (isValidUUID(deviceIdentifier)) {
            return "type_uuid";
        } else if (isValidImei(deviceIdentifier)) {
            return "type_imei";
        } else if (isValidAndroidId(deviceIdentifier)) {
            return "type_android_id";
        }
        return "type_unknown";
    }

    /**
     * Takes the public field of Build.VERSION_CODES at index SDK_INT + 1 and returns "NAME (sdk)".
     * If that index is past the end of the array, only the number is returned, such as "34".
     */
    public static String getOsVersion() {
        Field[] fields = Build.VERSION_CODES.class.getFields();
        int osVersion = Build.VERSION.SDK_INT;
        String osName = "";
        try {
            osName = fields[osVersion + 1].getName();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return TextUtils.isEmpty(osName) ? String.valueOf(osVersion) : osName + " (" + osVersion + ")";
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 1).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
