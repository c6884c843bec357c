/*
 * Wraps PackageManager lookups by package name; each method turns NameNotFoundException into a
 * fallback value (the package name, false or an empty array) instead of throwing. The hash methods
 * digest every signing certificate of the package with SHA-256 and format the bytes as upper-case
 * hex, with an optional separator between bytes.
 */
package com.selrelor.passwordmanager.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Installed-package lookups: label, presence and signing-certificate hashes.
 */
public class PackageUtils {

    /**
     * @return the app's label, or the package name if the app is not installed
     */
    public static String getAppNameFromPackageName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // getApplicationLabel returns a CharSequence, hence the String conversion.
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String[] getSha256SignatureHashes(Context context, String packageName) {
        // An empty separator gives one unbroken 64-character hex string per certificate.
        return getSha256SignatureHashes(context, packageName, "");
    }

    /**
     * @return the SHA-256 of each signing certificate as upper-case hex, bytes joined by
     * separator; empty if the package is not installed
     */
    public static String[] getSha256SignatureHashes(Context context, String packageName, String separator) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // A null signatures array is treated as none, giving an empty result.
            Signature[] signatures = info.signatures == null ? new Signature[0] : info.signatures;
            String[] hashes = new String[signatures.length];
            for (int i = 0; i < signatures.length; i++) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[i].toByteArray());
                StringBuilder hex = new StringBuilder();
                for (int b = 0; b < digest.length; b++) {
                    // The separator goes before every byte but the first: with ":" the result
                    // reads "AB:CD:…" with 32 pairs.
                    if (b > 0) {
                        hex.append(separator);
                    }
                    // A Byte is formatted as unsigned, so a byte of -1 gives "FF", always two
                    // characters.
                    hex.append(String.format("%02X", digest[b]));
                }
                hashes[i] = hex.toString();
            }
            return hashes;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return new String[0];
        }
    }
}
