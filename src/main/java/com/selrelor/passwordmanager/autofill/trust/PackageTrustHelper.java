/*
 * Sorts verification results into trust tiers and builds or stores trusted-app records for a
 * password entry. The three tier predicates test PackageVerifier.VerificationResult by plain
 * equality. RESULT_NON_TRUSTED_BROWSER_DOMAIN_MATCHED_SCHEME_MISMATCH belongs to none of them, so
 * all three return false for it. The remaining methods read the installed package's name and
 * signature hashes through PackageUtils, or append to the lists a PasswordEntry exposes, and share
 * no state.
 */
package com.selrelor.passwordmanager.autofill.trust;

import android.content.Context;

import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.TrustedApp;
import com.selrelor.passwordmanager.model.TrustedAppInfo;
import com.selrelor.passwordmanager.util.PackageUtils;

import java.util.List;

public final class PackageTrustHelper {
    /**
     * Full trust covers three results: a complete signature-and-package match, a trusted browser
     * on a matching domain and scheme, and a signature match under a different package name.
     */
    public static boolean isPackageCompletelyTrusted(PackageVerifier.VerificationResult verificationResultEnum) {
        return  (verificationResultEnum == PackageVerifier.VerificationResult.RESULT_ALL_MATCHED) ||
                (verificationResultEnum == PackageVerifier.VerificationResult.RESULT_TRUSTED_BROWSER_DOMAIN_SCHEME_MATCHED) ||
                (verificationResultEnum == PackageVerifier.VerificationResult.RESULT_ONLY_SIGNATURE_MATCHED);
    }

    public static boolean isPackageSemiTrusted(PackageVerifier.VerificationResult verificationResultEnum) {
        return  (verificationResultEnum == PackageVerifier.VerificationResult.RESULT_PACKAGE_NAME_PART_IS_SUBSTRING_OF_WEB_DOMAIN_PART) ||
                (verificationResultEnum == PackageVerifier.VerificationResult.RESULT_NON_TRUSTED_BROWSER_DOMAIN_SCHEME_MATCHED) ||
                (verificationResultEnum == PackageVerifier.VerificationResult.RESULT_TRUSTED_BROWSER_DOMAIN_MATCHED_SCHEME_MISMATCH) ||
                (verificationResultEnum == PackageVerifier.VerificationResult.RESULT_ONLY_PACKAGE_NAME_MATCHED);
    }

    public static boolean isPackageNotTrusted(PackageVerifier.VerificationResult verificationResultEnum) {
        return verificationResultEnum == PackageVerifier.VerificationResult.RESULT_NOTHING_MATCHED;
    }

    /**
     * Returns null when the package reports no signature hashes or the TrustedApp constructor
     * throws, so callers must check for null before storing the result.
     */
    public static TrustedApp getTrustedAppDataFromPackageName(Context context,
                                                              String packageName,
                                                              TrustedAppInfo.TrustReason reason) {
        String appName = PackageUtils.getAppNameFromPackageName(context,
                packageName);
        String[] appSignatureBase64Hashes = PackageUtils.getSha256SignatureHashes(context, packageName);
        if (appSignatureBase64Hashes.length > 0) {
            try {
                return new TrustedApp(packageName, appName, appSignatureBase64Hashes, reason);
            } catch (Exception fallback) {
                fallback.printStackTrace();
            }
        }
        return null;
    }

    public static boolean checkAndAddTrustedApp(PasswordEntry passwordEntry,
                                                TrustedApp trustedApp) {
        // Duplicates are judged by TrustedApp's equals through contains. The list returned by the
        // entry is changed in place, and true means an element was appended.
        List<TrustedApp> trustedApps = passwordEntry.getTrustedApps();
        if (!trustedApps.contains(trustedApp)) {
            // save trusted app
            trustedApps.add(trustedApp);
            return true;
        }
        return false;
    }

    public static boolean checkAndAddTrustedDomain(PasswordEntry passwordEntry,
                                                   String webDomain) {
        List<String> trustedDomains = passwordEntry.getTrustedDomains();
        if (!trustedDomains.contains(webDomain)) {
            // save web domain
            trustedDomains.add(webDomain);
            return true;
        }
        return false;
    }
}
