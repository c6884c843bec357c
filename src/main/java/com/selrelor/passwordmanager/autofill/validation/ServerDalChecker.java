/*
 * Fetches curated app details for the request's web domain, stores them in the trusted-apps DAO,
 * and reports whether any fetched entry matches the request. The two static helpers hold the
 * matching logic. isCertificateMatchingDomain applies a domain comparison and then
 * hasMatchingSignatureHash, which compares colon-free, lowercased hashes against an entry's
 * trusted apps. LocalDalChecker calls both helpers on stored entries and reads the same DAO that
 * this class writes to.
 */
package com.selrelor.passwordmanager.autofill.validation;

import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.curatedapps.CuratedAppDetailsFetcher;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.AppDetailsRepository;
import com.selrelor.passwordmanager.model.AppRequest;
import com.selrelor.passwordmanager.model.TrustedApp;
import com.selrelor.passwordmanager.util.CommonUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ServerDalChecker implements DalChecker {
    private static final String TAG = "d";

    @Override
    public void checkValid(DalRequest dalRequest, DalCheckCallback dalCheckCallback) {
        CuratedAppDetailsFetcher curatedAppDetailsFetcher = new CuratedAppDetailsFetcher();
        // Only the web domain is filled in for the lookup; the other two constructor arguments are
        // empty strings.
        curatedAppDetailsFetcher.fetchCuratedAppDetails(new AppDetailsEntity("",
                        dalRequest.getWebDomain(),
                        ""),
                new CuratedAppDetailsFetcher.CuratedAppsCallback() {
            @Override
            public void onCuratedAppsFetched(List<AppRequest> appRequests, JSONObject jsonArrays) {
                List<AppDetails> appDetailsList = AppRequest.parseToAppDetailsList(appRequests, false);
                // The whole fetched list is saved before matching, so it is stored even when
                // nothing matches the request.
                AppDetailsRepository.getInstance().getTrustedAppsDao().addOrUpdateTrustedApps(appDetailsList);
                boolean isMatchingAnAppForDomain = false;
                for (AppDetails appDetails : appDetailsList) {
                    if (isCertificateMatchingDomain(dalRequest,
                            appDetails)) {
                        isMatchingAnAppForDomain = true;
                        break;
                    }
                }

                // A completed fetch always yields success, with linked false when the list is
                // empty or no entry matches. Only a fetch error becomes failure.
                dalCheckCallback.onDalCheckSuccess(isMatchingAnAppForDomain,
                        dalRequest);
            }

            @Override
            public void onFetchFailed(Exception e) {
                dalCheckCallback.onDalCheckFailure(e, dalRequest);
            }
        });
    }

    static boolean isCertificateMatchingDomain(DalRequest dalRequest,
                                                AppDetails appDetails) {
        String fetchedWebUrlDomain = CommonUtils.getDomainName(appDetails.getAppUrl());

        String appPackage = fetchedWebUrlDomain;
        String webDomain = "";
        String certificateHash = "";
        DalRequest fetchedApp = new DalRequest(
                appPackage,
                webDomain,
                certificateHash);

        String requestingWebDomain = dalRequest.getWebDomain();
        fetchedWebUrlDomain = fetchedApp.getWebDomain();
        // Returns true only when this domain comparison passes and the request carries a non-empty
        // certificate hash that hasMatchingSignatureHash finds for appDetails. Every other path
        // returns false.
        if (TextUtils.equals(fetchedWebUrlDomain, requestingWebDomain)) {
            certificateHash = dalRequest.getCertificateHash();
            if (!TextUtils.isEmpty(certificateHash)) {
                return hasMatchingSignatureHash(certificateHash, appDetails);
            }
        }
        return false;
    }

    static boolean hasMatchingSignatureHash(String signatureHash,
                                            AppDetails appDetails) {
         boolean matchFound = false;

        if (!TextUtils.isEmpty(signatureHash)) {
            // Colons are stripped and letters lowercased on both sides, so a request hash AB:CD:EF
            // equals a stored abcdef.
            signatureHash = signatureHash.replaceAll(":", "").toLowerCase();

            List<TrustedApp> trustedApps = appDetails.getTrustedApps();
            if (trustedApps != null) {
                 for (TrustedApp trustedAppInfo : trustedApps) {
                     if (trustedAppInfo.getAppSignatureHashes() != null &&
                        trustedAppInfo.getAppSignatureHashes().length > 0) {

                        Logger.d(TAG, "checkValid certHash: " + signatureHash + " hashes: " +
                                Arrays.toString(trustedAppInfo.getAppSignatureHashes()));

                        boolean matchingOne = false;
                        // The OR keeps matchingOne true once it is set, and null stored hashes are
                        // skipped. The method returns true at the first trusted app with a match,
                        // and false when the hash is empty, the list is null, or nothing matches.
                        for (String hash : trustedAppInfo.getAppSignatureHashes()) {
                            matchingOne = matchingOne || (hash != null && TextUtils.equals(
                                    signatureHash,
                                    hash.replaceAll(":", "").toLowerCase()));
                        }
                        if (matchingOne){
                            return true;
                        }
                    }
                }
            }
        }
        return matchFound;
    }
}
