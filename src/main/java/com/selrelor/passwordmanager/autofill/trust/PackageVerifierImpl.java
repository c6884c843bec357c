/*
 * Grades a requesting package against a password entry's stored trusted apps, its app URL and
 * trusted domains, and finally a name-to-domain heuristic, returning the strongest
 * VerificationResult found. verifyPackageForCredential reads the package's current signature
 * hashes once and walks the entry's trusted apps. When a web domain is given, it then calls
 * verifyWebUrls for the entry's URL and trusted domains. It falls back to
 * verifyPackageNameVsWebDomain only while the result is still RESULT_NOTHING_MATCHED. Results are
 * ranked by enum ordinal, with lower being stronger.
 */
package com.selrelor.passwordmanager.autofill.trust;

import android.content.Context;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.TrustedApp;
import com.selrelor.passwordmanager.model.TrustedAppInfo;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.PackageUtils;

import java.util.Arrays;
import java.util.List;

public final class PackageVerifierImpl implements PackageVerifier {
    private static PackageVerifier instance;
    private PackageVerifierImpl() {
        // Exists only to defeat instantiation.
    }

    /**
     * Creates the instance on the first call and hands back the same object afterwards.
     */
    public static PackageVerifier getInstance() {
        if (instance == null) {
            instance = new PackageVerifierImpl();
        }
        return instance;
    }

    @Override
    public VerificationResult verifyPackageForCredential(Context context,
                                                         String packageName,
                                                         String webDomainName,
                                                         PasswordEntry passwordEntry) {

        // get app data
        String[] appSignatureBase64Hashes = PackageUtils.getSha256SignatureHashes(context, packageName);
        // A package that reports no signature hashes skips every check below and gets this value.
        VerificationResult resultToReturn = VerificationResult.RESULT_NOTHING_MATCHED;

        if (appSignatureBase64Hashes.length > 0) {
            // app has signatures
            List<TrustedApp> trustedApps = passwordEntry.getTrustedApps();
            if (trustedApps != null && !trustedApps.isEmpty()) {
                for (TrustedAppInfo tad : trustedApps) {
                    VerificationResult verificationResultEnum = VerificationResult.RESULT_NOTHING_MATCHED;
                    String[] savedAppSignatureBase64Hashes = tad.getAppSignatureHashes();
                    boolean packageNameMatched = TextUtils.equals(tad.getPackageName(), packageName);
                    // A saved app without hashes leaves the per-app result at
                    // RESULT_NOTHING_MATCHED, even when its package name matches.
                    if (savedAppSignatureBase64Hashes != null && savedAppSignatureBase64Hashes.length > 0) {
                        verificationResultEnum = VerificationResult.RESULT_ALL_MATCHED; // initial
                        List<String> savedSignatures = Arrays.asList(savedAppSignatureBase64Hashes);
                        List<String> signaturesToCheck = Arrays.asList(appSignatureBase64Hashes);

                        // Every current signature must appear in the saved list, while extra saved
                        // hashes are allowed. Example: saved {A, B} with current {A} passes, but
                        // saved {A} with current {A, B} fails at B.
                        for (String signatureToCheck : signaturesToCheck) {
                            if (!savedSignatures.contains(signatureToCheck)) {
                                verificationResultEnum = VerificationResult.RESULT_NOTHING_MATCHED;
                                break;
                            }
                        }
                        if (verificationResultEnum == VerificationResult.RESULT_ALL_MATCHED) {
                            if (!packageNameMatched) {
                                // bad case
                                verificationResultEnum = VerificationResult.RESULT_ONLY_SIGNATURE_MATCHED;
                            }
                        } else {
                            if (packageNameMatched) {
                                // soso case: different signature and same package name
                                verificationResultEnum = VerificationResult.RESULT_ONLY_PACKAGE_NAME_MATCHED;
                            } else {
                                // bad case: different signature and different package name
                                verificationResultEnum = VerificationResult.RESULT_NOTHING_MATCHED;
                            }
                        }
                    }
                    // Keeps the lowest ordinal seen across saved apps, so
                    // RESULT_ONLY_SIGNATURE_MATCHED (ordinal 1) beats
                    // RESULT_ONLY_PACKAGE_NAME_MATCHED (ordinal 6) whatever the list order.
                    if (verificationResultEnum.ordinal() < resultToReturn.ordinal()) {
                        resultToReturn = verificationResultEnum;
                    }
                    // RESULT_ALL_MATCHED has ordinal 0 and nothing can beat it, so the method
                    // returns at once and skips the web checks.
                    if (resultToReturn == VerificationResult.RESULT_ALL_MATCHED) {
                        Logger.d("PackageVerifierImpl", "verifyPackageForCredential packageName; " + packageName +
                                " webUrl: " + webDomainName + " resultToReturn: " + resultToReturn);
                        return resultToReturn;
                    }
                }
            }
            // With no web domain, only the trusted-app result and the package-name fallback below
            // apply.
            if (TextUtils.isEmpty(webDomainName)) {
                // web-request: no-go with web domain verification
                // app-to-app
            } else {
                // web-request: has web domain - verify
                if (TextUtils.isEmpty(passwordEntry.getAppDetailsEntity().getAppUrl()) &&
                        (passwordEntry.getTrustedDomains() == null || passwordEntry.getTrustedDomains().isEmpty())) {
                    // no web domain info
                    if (!TextUtils.isEmpty(passwordEntry.getAppDetailsEntity().getAppName())) {
                        // The stored app name stands in for the package name here, so its
                        // dot-separated parts longer than three characters are searched for in the
                        // web domain.
                        resultToReturn = verifyPackageNameVsWebDomain(passwordEntry.getAppDetailsEntity().getAppName(),
                                webDomainName);
                    }
                } else {
                    // has web domain info
                    VerificationResult verificationResultEnum = null;
                    // Browser trust is looked up with the package name together with the live
                    // signature hashes read at the start of the method.
                    boolean isTrustedApp = TrustedBrowsers.isTrustedBrowserApp(packageName, appSignatureBase64Hashes);
                    // check app data url
                    if (!TextUtils.isEmpty(passwordEntry.getAppDetailsEntity().getAppUrl())) {
                        verificationResultEnum = verifyWebUrls(passwordEntry.getAppDetailsEntity().getAppUrl(),
                                webDomainName, isTrustedApp);
                    }
                    // check trusted domains
                    if (isTrustedApp &&
                            (verificationResultEnum == null || verificationResultEnum == VerificationResult.RESULT_TRUSTED_BROWSER_DOMAIN_MATCHED_SCHEME_MISMATCH)) {
                        if (passwordEntry.getTrustedDomains() != null) {
                            for (String trustedUrl : passwordEntry.getTrustedDomains()) {
                                VerificationResult trustedDomainResultEnum =
                                        verifyWebUrls(trustedUrl, webDomainName, isTrustedApp);
                                // non-null and less then previous result
                                if (trustedDomainResultEnum != null && (verificationResultEnum == null || trustedDomainResultEnum.ordinal() < verificationResultEnum.ordinal())) {
                                    verificationResultEnum = trustedDomainResultEnum;
                                }
                            }
                        }
                    }
                    // A non-null web result replaces whatever the trusted-app loop produced,
                    // without comparing ordinals. A null leaves the earlier result in place.
                    if (verificationResultEnum != null) {
                        resultToReturn = verificationResultEnum;
                    }
                }
            }
            // (first time if web url is not specified) or (nothing is found on domain check)
            // check package name against web domain
            if (resultToReturn == VerificationResult.RESULT_NOTHING_MATCHED) {
                resultToReturn = verifyPackageNameVsWebDomain(packageName,
                        TextUtils.isEmpty(passwordEntry.getAppDetailsEntity().getAppUrl()) ?
                                passwordEntry.getAppDetailsEntity().getAppName() :
                                passwordEntry.getAppDetailsEntity().getAppUrl());
            }
        }

        Logger.d("PackageVerifierImpl", "verifyPackageForCredential packageName; " + packageName +
                " webDomainName: " + webDomainName + " resultToReturn: " + resultToReturn);
        return resultToReturn;
    }

    /**
     * Compares domains and url schemes of the credential url and the requesting url.
     * returns null if the domains are empty or differ
     */
    private static VerificationResult verifyWebUrls(String credentialUrl,
                                                    String requestingAppUrl,
                                                    boolean isTrustedBrowserApp) {
        Logger.d("PackageVerifierImpl", "verifyWebUrls credentialUrl: " + credentialUrl +
                " requestingAppUrl: " + requestingAppUrl + " isTrustedBrowserApp: " + isTrustedBrowserApp);
        String domain = CommonUtils.getDomainName(credentialUrl);
        String webDomain = CommonUtils.getDomainName(requestingAppUrl);
        // verifyPackageForCredential treats a null from here as no information, so a null never
        // replaces an existing result.
        if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(webDomain) && TextUtils.equals(domain, webDomain)) {
            String scheme = CommonUtils.getUrlScheme(credentialUrl).toLowerCase();
            String webDomainScheme = CommonUtils.getUrlScheme(requestingAppUrl).toLowerCase();
            Logger.d("PackageVerifierImpl", "verifyWebUrls credScheme: " + scheme +
                    " packageScheme: " + webDomainScheme);
            // The schemes count as matching when they are equal ignoring case, or when the request
            // uses https whatever the stored scheme. Example: stored http with requested https
            // matches, but stored https with requested http is a mismatch.
            if (TextUtils.equals(
                    scheme,
                    webDomainScheme) ||
                    TextUtils.equals(webDomainScheme,
                            "https")) {
                // The browser flag only chooses between the trusted and non-trusted variant of the
                // same outcome.
                if (isTrustedBrowserApp) {
                    return VerificationResult.RESULT_TRUSTED_BROWSER_DOMAIN_SCHEME_MATCHED;
                }
                return VerificationResult.RESULT_NON_TRUSTED_BROWSER_DOMAIN_SCHEME_MATCHED;
            }
            // domain is same but scheme is not
            if (isTrustedBrowserApp) {
                return VerificationResult.RESULT_TRUSTED_BROWSER_DOMAIN_MATCHED_SCHEME_MISMATCH;
            }
            return VerificationResult.RESULT_NON_TRUSTED_BROWSER_DOMAIN_MATCHED_SCHEME_MISMATCH;
        }

        return null;
    }

    /**
     *
     * returns RESULT_PACKAGE_NAME_PART_IS_SUBSTRING_OF_WEB_DOMAIN_PART if package name maps to web domain somehow
     * returns RESULT_NOTHING_MATCHED otherwise
     */
    public static VerificationResult verifyPackageNameVsWebDomain(String packageName,
                                                                  String webDomain) {
        // Package parts are split on literal dots and lowercased, and the web domain is lowercased
        // too, so the containment test ignores case.
        String[] packageNameParts = packageName.toLowerCase().split("\\.");

        String lowerWebDomain = webDomain.toLowerCase();
        Logger.d("PackageVerifierImpl", "verifyPackageNameVsWebDomain packageNameParts " + Arrays.toString(packageNameParts));

        for (String packagePart : packageNameParts) {
            if (packagePart.length() > 3) {
                if (lowerWebDomain.contains(packagePart)) {
                    Logger.d("PackageVerifierImpl", "verifyPackageNameVsWebDomain package: " +
                            packageName + " domain: " + webDomain + " YES");
                    return VerificationResult.RESULT_PACKAGE_NAME_PART_IS_SUBSTRING_OF_WEB_DOMAIN_PART;
                }
            }
        }
        Logger.d("PackageVerifierImpl", "verifyPackageNameVsWebDomain package: " +
                packageName + " domain: " + webDomain + " NO");
        return VerificationResult.RESULT_NOTHING_MATCHED;
    }
}
