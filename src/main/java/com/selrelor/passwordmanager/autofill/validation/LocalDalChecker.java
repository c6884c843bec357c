/*
 * Decides a link check from app details already stored in the trusted-apps DAO, without network
 * access. It first looks up stored entries by the canonical form of the request's web domain and
 * compares the request's certificate hash with their trusted apps. If none of those entries has
 * any trusted apps, it looks up entries by package name and certificate hash and reuses
 * ServerDalChecker's domain-and-hash test. Only when neither lookup yields trusted-app data does
 * it report failure, which CacheThenServerDalChecker treats as the cue to ask the server.
 */
package com.selrelor.passwordmanager.autofill.validation;

import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsRepository;
import com.selrelor.passwordmanager.util.CommonUtils;

import java.io.IOException;
import java.util.List;

public class LocalDalChecker implements DalChecker {
    private static final String TAG = "e";

    @Override
    public void checkValid(DalRequest dalRequest, DalCheckCallback dalCheckCallback) {
        try {
            String requestingWebDomainName = CommonUtils.getDomainName(dalRequest.getWebDomain());
            String requestingWebDomatinCanonicalDomain = CommonUtils
                    .getCanonicalDomain(requestingWebDomainName);

            // fetch trusted apps from db based on web domain and verify cert hash
            if (!TextUtils.isEmpty(requestingWebDomatinCanonicalDomain)) {
                List<? extends AppDetails> savedTrustedApps = AppDetailsRepository.getInstance().
                        getTrustedAppsDao().getTrustedAppsByDomain(requestingWebDomatinCanonicalDomain);

                if (savedTrustedApps != null) {
                    Logger.d(TAG, "checkValid trusted apps based on domain: " +
                            requestingWebDomatinCanonicalDomain + " -> " +
                            savedTrustedApps.size() + " : " + savedTrustedApps.toString());
                    boolean isTrustedApp = false;
                    boolean haveTrustedAppInfo = false;

                    for (AppDetails appDetails : savedTrustedApps) {
                        String signatureHash = dalRequest.getCertificateHash();

                        // Records whether any entry for this domain lists trusted apps at all.
                        // This flag, not the matches, decides between a definite negative and
                        // falling through to the next lookup.
                        if (!haveTrustedAppInfo) {
                            if (appDetails.getTrustedApps() != null &&
                                    !appDetails.getTrustedApps().isEmpty()) {
                                haveTrustedAppInfo = true;
                            }
                        }
                        // Each iteration overwrites the flag, but a true value returns at once, so
                        // the flag is false whenever the loop runs to completion.
                        isTrustedApp = ServerDalChecker.hasMatchingSignatureHash(
                                signatureHash,
                                appDetails);
                        if (isTrustedApp) {
                            Logger.d(TAG, "checkValid (domain based) trusted app matched");
                            dalCheckCallback.onDalCheckSuccess(true, dalRequest);
                            return;
                        }
                    }

                    // Entries with trusted apps existed yet none carried the certificate hash, so
                    // the answer is a definite not-linked rather than a failure.
                    if (haveTrustedAppInfo) {
                        Logger.d(TAG, "checkValid (domain based) trusted app doesnt match");
                        dalCheckCallback.onDalCheckSuccess(false, dalRequest);
                        return;
                    }
                    else {
                        Logger.d(TAG, "checkValid (domain based) no trusted apps");
                    }
                }
            }

            // if nothing above found satisfied, then check based on sign hash
            {
                boolean haveTrustedAppHashes = false;
                // Reached when the domain phase found no entries, found no trusted-app data, or
                // had an empty canonical domain.
                List<? extends AppDetails> savedApps = AppDetailsRepository.getInstance().
                        getTrustedAppsDao().getTrustedAppsByAppPackageAndSignatures(
                                dalRequest.getPackageName(),
                                new String[] {dalRequest.getCertificateHash()});
                if (savedApps != null) {
                    Logger.d(TAG, "checkValid (sign hash based) savedApps: " +
                            savedApps.size() + " : " + savedApps.toString());
                    for (AppDetails appDetails : savedApps) {
                        if (!haveTrustedAppHashes) {
                            if (appDetails.getTrustedApps() != null &&
                                    !appDetails.getTrustedApps().isEmpty()) {
                                haveTrustedAppHashes = true;
                            }
                        }
                        // Unlike the domain phase, a match here also requires the stored entry to
                        // pass the domain test in ServerDalChecker, not just a hash match.
                        boolean isCertificateMatchingDomain =
                                ServerDalChecker.isCertificateMatchingDomain(dalRequest,
                                        appDetails);

                        if (isCertificateMatchingDomain) {
                            Logger.d(TAG, "checkValid (sign hash based) trusted app matched");
                            dalCheckCallback.onDalCheckSuccess(true, dalRequest);
                            return;
                        }
                    }
                }
                if (haveTrustedAppHashes) {
                    Logger.d(TAG, "checkValid (sign hash based) trusted app doesnt match");
                    dalCheckCallback.onDalCheckSuccess(false, dalRequest);
                }
                else {
                    Logger.d(TAG, "checkValid (sign hash based) no trusted apps");

                    // Reporting failure instead of a negative answer signals that nothing stored
                    // locally could decide the request.
                    dalCheckCallback.onDalCheckFailure(new IOException("No local info to verify"),
                            dalRequest);
                    return;
                }
            }
        }
        catch (Exception e) {
            // Any exception thrown while looking up or comparing is reported as failure, and so
            // also leads CacheThenServerDalChecker to the server.
            e.printStackTrace();
            dalCheckCallback.onDalCheckFailure(e, dalRequest);
        }
    }
}
