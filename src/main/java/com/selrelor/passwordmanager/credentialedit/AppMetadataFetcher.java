/*
 * Fills in missing logo and app URLs on saved credentials, first from the locally cached
 * trusted-app catalogue and then from a remote curated-apps lookup. A single lazily created
 * instance holds a fetchOngoing flag, so only one fetch runs at a time; every path that sets it
 * clears it before the callback is invoked. fetchMissingAppsMetadata first enriches credentials
 * from cached matches and saves them. It then builds a deduplicated request list and asks
 * CuratedAppDetailsFetcher for the rest. The answer is cached as trusted apps and applied to
 * credentials that still lack a logo. A shared-preferences timestamp limits how often apps with
 * only partial metadata are queried again.
 */
package com.selrelor.passwordmanager.credentialedit;

import android.app.Application;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.curatedapps.CuratedAppDetailsFetcher;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.AppDetailsRepository;
import com.selrelor.passwordmanager.model.AppRequest;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.preference.PreferenceManager;

import org.json.JSONObject;

public class AppMetadataFetcher {

    private static final String TAG = "f";

    /**
     * Reports the end of a fetch: metaDataUpdated says whether any credential was saved with new
     * metadata, and ex is the remote failure or null.
     */
    public interface MetadataCallback {
        void onFetchMetadataCompleted(boolean metaDataUpdated, Exception ex);
    }

    private static AppMetadataFetcher instance;
    /**
     * Set once a fetch passes its early checks and cleared in each completion path; while true,
     * further calls return false without doing anything.
     */
    private boolean fetchOngoing = false;
    /**
     * Created on the first remote request and reused by later fetches.
     */
    private CuratedAppDetailsFetcher curatedAppsApi;
    private final Application application;

    /**
     * Lazy singleton without synchronization; the constructor needs PasswordManagerCore to be
     * initialised already.
     */
    public static AppMetadataFetcher getInstance() {
        if (instance == null) {
            instance = new AppMetadataFetcher();
        }
        return instance;
    }

    private AppMetadataFetcher() {
        application = PasswordManagerCore.getInstance().getApplication();
    }

    /**
     * Same as the two-argument form with no extra entry, so only stored credentials are examined.
     */
    public boolean fetchMissingAppsMetadata(MetadataCallback callback) {
       return fetchMissingAppsMetadata(null, callback);
    }

    /**
     * Returns false when a fetch is already running, or when there are no stored credentials and
     * no extra entry; otherwise it returns true. The callback may then run before this returns
     * when nothing needs a remote query, or later from the curated-apps callback.
     */
    public boolean fetchMissingAppsMetadata(PasswordEntry passwordEntry, MetadataCallback callback) {
        Logger.d(TAG, "fetchMissingAppsMetadata");
        if (fetchOngoing) {
            Logger.d(TAG, "fetchMissingAppsMetadata fetch ongoing");
            return false;
        }
        List<PasswordEntry> passwordEntryList = PasswordManagerCore.getInstance().getUserCredentialsDao().getAllUserCredentials();
        if (passwordEntryList == null && passwordEntry == null) {
            return false;
        }
        fetchOngoing = true;
        // The extra entry is appended to the stored ones, so an entry that is not saved yet is
        // also matched and enriched.
        if (passwordEntry != null) {
            if (passwordEntryList == null) {
                passwordEntryList = new ArrayList<>();
            }
            passwordEntryList.add(passwordEntry);
        }
        List<PasswordEntry> toBeUpdatedCredentials = new ArrayList<>();
        ArrayList<PasswordEntry> toBeUpdatedPasswordEntries = new ArrayList<>();
        ArrayList<AppDetailsEntity> appsNotCached = new ArrayList<>();
        // Fills the three output lists as side effects: credentials changed from the cache, with a
        // pre-change UserCredential copy and the changed entry at the same index, and the details
        // of apps with no cached match.
        List<PasswordEntry> credentialsWithOutAppLogo = getUserCredentialsWithOutAppMetadata(passwordEntryList,  toBeUpdatedCredentials, toBeUpdatedPasswordEntries, appsNotCached);

        // Cache-based changes are saved immediately, before any network call, so they survive a
        // later remote failure.
        if(!toBeUpdatedCredentials.isEmpty()) {
            PasswordManagerCore.getInstance().getUserCredentialsDao().updateUserCredentials(toBeUpdatedCredentials, toBeUpdatedPasswordEntries);
        }

        List<AppDetails> appsWithOutMetadata = new ArrayList<>();
        for (PasswordEntry PasswordEntry : credentialsWithOutAppLogo)  {
            appsWithOutMetadata.add(PasswordEntry.getAppDetailsEntity());
        }
        // The request covers apps of credentials still without a logo, plus apps that found no
        // cached match at all, even those that already have a logo.
        appsWithOutMetadata.addAll(appsNotCached);
        CommonUtils.removeDuplicates(appsWithOutMetadata);
        Logger.d(TAG, "fetchMissingAppsMetadata appsWithOutMetadata1: " + appsWithOutMetadata.size() + " " + appsWithOutMetadata.toString());
        List<? extends AppDetails> appsWithPartialMetadata = AppDetailsRepository.getInstance().getTrustedAppsDao().getTrustedAppsWithPartialMetadata();
        Logger.d(TAG, "appsWithPartialMetadata " + appsWithPartialMetadata.size() + " " + appsWithPartialMetadata.toString());
        boolean queryingAppsWithPartialInfo = false;
        // A stored time of 0 or less, or one already passed, lets partially known apps stay in the
        // request. For example, after a successful query the key holds now plus 7 days, so for
        // that week any partial app is removed again here. Removal relies on equals of the app
        // details.
        if(!appsWithPartialMetadata.isEmpty()) {
            long timeStamp =  PreferenceManager.getDefaultSharedPreferences(application).getLong("pref_key_fetch_metadata_for_partially_fetched_apps_after", 0);
            if (timeStamp <= 0 || System.currentTimeMillis() >= timeStamp) {
                queryingAppsWithPartialInfo = true;
            } else {
                for (AppDetails appDetails : appsWithPartialMetadata) {
                    appsWithOutMetadata.remove(appDetails);
                }
                Logger.d(TAG, "fetchMissingAppsMetadata appsWithOutMetadata2: " + appsWithOutMetadata.size() + " " + appsWithOutMetadata.toString());
            }
        } else {
            // No apps with partial metadata: reset the timestamp so the next fetch is not postponed.
            setTimeStampToFetchMetadata(0);
        }

        Logger.d(TAG, "queryingAppsWithPartialInfo: " + queryingAppsWithPartialInfo);
        final boolean queryingPartialInfo = queryingAppsWithPartialInfo;
        // Nothing left to ask for means no network call; the else branch completes synchronously.
        if(!appsWithOutMetadata.isEmpty()) {
            CuratedAppDetailsFetcher.CuratedAppsCallback curatedAppsCallback = new CuratedAppDetailsFetcher.CuratedAppsCallback() {
                @Override
                public void onCuratedAppsFetched(List<AppRequest> curatedApps, JSONObject data) {
                    // Only a fetch that was allowed to include partial apps pushes the next
                    // allowed time a week ahead.
                    if (queryingPartialInfo) {
                        setTimeStampToFetchMetadata(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7));
                    }

                    List<AppDetails> appDetailsAsPerResponse = AppRequest.parseToAppDetailsList(curatedApps, false);
                    List<AppDetails> appDetailsAsPerRequest = AppRequest.parseToAppDetailsList(curatedApps, true);

                    Logger.d(TAG, "onCuratedAppsFetched curatedApps: " + curatedApps.toString());
                    Logger.d(TAG, "onCuratedAppsFetched appDetailsAsPerResponse: " + appDetailsAsPerResponse.toString());
                    Logger.d(TAG, "onCuratedAppsFetched appDetailsAsPerRequest: " + appDetailsAsPerRequest.toString());

                    // Both parsed views of the response are stored as trusted apps, so later cache
                    // lookups by domain or name can find them.
                    List<AppDetails> allApps = new ArrayList<>();
                    allApps.addAll(appDetailsAsPerResponse);
                    allApps.addAll(appDetailsAsPerRequest);

                    AppDetailsRepository.getInstance().getTrustedAppsDao().addOrUpdateTrustedApps(allApps);
                    // Credentials are re-read after the cache update instead of reusing the list
                    // from the first pass.
                    List<PasswordEntry> credentials = PasswordManagerCore.getInstance().getUserCredentialsDao().getAllUserCredentials();
                    // Starts from the first pass result, so the callback reports true if either
                    // pass changed something.
                    boolean metaDataUpdated = !toBeUpdatedCredentials.isEmpty();

                    if (!curatedApps.isEmpty() && credentials != null && !credentials.isEmpty()) {
                        List<PasswordEntry> toBeUpdatedCredentials = new ArrayList<>();
                        List<PasswordEntry> toBeUpdatedPasswordEntries = new ArrayList<>();
                        for (PasswordEntry PasswordEntry : credentials) {
                            // Only credentials with an empty or literal "null" logo URL are
                            // revisited; a credential that only lacks an app URL is skipped here.
                            if (hasPlaceholderLogo(PasswordEntry)) {
                                UserCredential userCredential = UserCredential.fromCredential(PasswordEntry);
                                for (AppRequest appRequest : curatedApps) {

                                    // The name from the request is preferred over the curated
                                    // name; both sides are compared lower-cased, and a match on
                                    // either name or domain is enough.
                                    String appName = !TextUtils.isEmpty(appRequest.getReqAppName()) ?appRequest.getReqAppName().toLowerCase() : appRequest.getCuratedAppDetails().getAppName().toLowerCase();
                                    String appLogoUrl = appRequest.getCuratedAppDetails().getAppLogoUrl();
                                    String appDomain = appRequest.getCuratedAppDetails().getAppDomain();

                                    boolean updateCred = false;
                                    if (!TextUtils.isEmpty(PasswordEntry.getAppDetailsEntity().getAppName()) && TextUtils.equals(appName.toLowerCase(), PasswordEntry.getAppDetailsEntity().getAppName().toLowerCase())) {
                                        updateCred = true;
                                    }
                                    if (!TextUtils.isEmpty(PasswordEntry.getAppDetailsEntity().getAppDomain()) && TextUtils.equals(appDomain.toLowerCase(), PasswordEntry.getAppDetailsEntity().getAppDomain().toLowerCase())) {
                                        updateCred = true;
                                    }

                                    if (updateCred) {
                                        if(!TextUtils.isEmpty(appLogoUrl)) {
                                            Logger.d(TAG, "updating logo url for cred: " + userCredential.toString() +" with url: " +appLogoUrl);
                                            ((UserCredential) PasswordEntry).setImageUrl(appLogoUrl);
                                            metaDataUpdated = true;
                                        }

                                        // The app URL is only filled when the credential has none,
                                        // while a non-empty logo URL from the curated app is
                                        // always written.
                                        if (TextUtils.isEmpty(PasswordEntry.getAppDetailsEntity().getAppUrl())) {
                                            Logger.d(TAG, "updating app url for cred: " + userCredential.toString() +" with url: " +appRequest.getCuratedAppDetails().getAppUrl());
                                            ((UserCredential) PasswordEntry).setAppUrl(appRequest.getCuratedAppDetails().getAppUrl());
                                            metaDataUpdated = true;
                                        }

                                        if (metaDataUpdated) {
                                            toBeUpdatedCredentials.add(userCredential);
                                            toBeUpdatedPasswordEntries.add(PasswordEntry);
                                            // Stops at the first curated app that leads to an
                                            // update, so each credential is queued at most once.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        PasswordManagerCore.getInstance().getUserCredentialsDao().updateUserCredentials(toBeUpdatedCredentials, toBeUpdatedPasswordEntries);
                        fetchOngoing = false;
                        if (callback != null) {
                            callback.onFetchMetadataCompleted(metaDataUpdated, null);
                        }
                    } else  {
                        fetchOngoing = false;
                        if (callback != null) {
                            callback.onFetchMetadataCompleted(metaDataUpdated, null);
                        }
                    }

                }

                @Override
                public void onFetchFailed(Exception ex) {
                    ex.printStackTrace();
                    Logger.e(TAG, "fetchMissingAppsMetadata onFetchFailed error: " + ex.getLocalizedMessage());
                    fetchOngoing = false;
                    if (callback!= null)  {
                        callback.onFetchMetadataCompleted(!toBeUpdatedCredentials.isEmpty() , ex);
                    }
                }
            };

            Logger.d(TAG, "fetchMissingAppsMetadata calling fetchCuratedAppDetails");
            if(curatedAppsApi == null) {
                curatedAppsApi = new CuratedAppDetailsFetcher();
            }
            curatedAppsApi.fetchCuratedAppDetails(appsWithOutMetadata, curatedAppsCallback);
        } else  {
            Logger.d(TAG, "fetchMissingAppsMetadata NOT calling fetchCuratedAppDetails");
            fetchOngoing = false;
            if (callback!= null)  {
                callback.onFetchMetadataCompleted(!toBeUpdatedCredentials.isEmpty(), null);
            }
        }
        return true;
    }

    /**
     * Treats an empty logo URL and the literal string "null", in any case, as no logo.
     */
    private static boolean hasPlaceholderLogo(PasswordEntry credential) {
        String imageUrl = credential.getAppDetailsEntity().getAppLogoUrl();
        return  (TextUtils.isEmpty(imageUrl) || "null".equalsIgnoreCase(imageUrl));
    }

    /**
     * Writes asynchronously through apply; 0 clears the postponement checked at the start of a
     * fetch.
     */
    private void setTimeStampToFetchMetadata(long timeStampInMillis) {
        Logger.d(TAG, "setTimeStampToFetchMetadata timeStampInMillis: " + timeStampInMillis);
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putLong("pref_key_fetch_metadata_for_partially_fetched_apps_after", timeStampInMillis).apply();
    }

    public void logTrustedApps() {
    }

    /**
     * For each credential it looks up trusted apps by domain, and by app name only when the domain
     * is empty or gives no match. Missing app URL and logo are copied from the matches in list
     * order. The changed credentials, the ones still without a logo and the app details with no
     * match go to the caller's lists.
     */
    private static List<PasswordEntry> getUserCredentialsWithOutAppMetadata(List<PasswordEntry> userCredentials, List<PasswordEntry> toBeUpdatedCredentials,
                                                                            List<PasswordEntry> toBeUpdatedPasswordEntries, List<AppDetailsEntity> appsNotCached) {
        Logger.d(TAG, "getUserCredentialsWithOutAppMetadata");
        List<PasswordEntry> credentialsWithOutAppLogo = new ArrayList<>();


        if(userCredentials != null) {
            for (PasswordEntry credential : userCredentials) {
                // Snapshot taken before the entity is changed below, so it holds the credential's
                // values before the update.
                UserCredential userCredential = UserCredential.fromCredential(credential);
                boolean savedCred = false;
                AppDetailsEntity appDetailsFromCredential = credential.getAppDetailsEntity();
                List<? extends AppDetails> matchedApps = null;
                if (!TextUtils.isEmpty(appDetailsFromCredential.getAppDomain())) {
                    matchedApps = AppDetailsRepository.getInstance().getTrustedAppsDao().getTrustedAppsByDomain(appDetailsFromCredential.getAppDomain());
                    Logger.d(TAG, "getUserCredentialsWithOutAppMetadata matchedApps by domain: " + (matchedApps == null ? 0 : matchedApps.size()));
                }

                if ((matchedApps == null || matchedApps.isEmpty()) && !TextUtils.isEmpty(appDetailsFromCredential.getAppName())) {
                    matchedApps = AppDetailsRepository.getInstance().getTrustedAppsDao().getTrustedAppsByAppName(appDetailsFromCredential.getAppName());
                    Logger.d(TAG, "getUserCredentialsWithOutAppMetadata matchedApps by app name: " + (matchedApps == null ? 0 : matchedApps.size()));
                }

                if ((hasPlaceholderLogo(credential) || TextUtils.isEmpty(credential.getAppDetailsEntity().getAppUrl()))
                        && matchedApps != null && !matchedApps.isEmpty()) {
                    // Example: matches A with a URL and no logo, then B with a logo. A fills the
                    // URL and, with the logo still empty, the loop goes on. B's URL is ignored
                    // since one is set, B's logo is copied, and the loop breaks.
                    for (AppDetails matchedApp : matchedApps)    {
                        if (TextUtils.isEmpty(credential.getAppDetailsEntity().getAppUrl()) && !TextUtils.isEmpty(matchedApp.getAppUrl())) {
                            Logger.d(TAG, "getUserCredentialsWithOutAppMetadata setting matched app url: " + matchedApp.getAppUrl());
                            credential.getAppDetailsEntity().setAppUrl(matchedApp.getAppUrl());
                            savedCred = true;
                            if (!TextUtils.isEmpty(credential.getAppDetailsEntity().getAppLogoUrl())) {
                                break;
                            }
                        }
                        if(TextUtils.isEmpty(credential.getAppDetailsEntity().getAppLogoUrl()) && !TextUtils.isEmpty(matchedApp.getAppLogoUrl())) {
                            Logger.d(TAG, "getUserCredentialsWithOutAppMetadata setting matched app logo: " + matchedApp.getAppLogoUrl());
                            credential.getAppDetailsEntity().setAppLogoUrl(matchedApp.getAppLogoUrl());
                            savedCred = true;
                            break;
                        }
                    }
                }

                // Only an empty logo counts here; a literal "null" logo URL does not put the
                // credential in the returned list, unlike hasPlaceholderLogo.
                if(TextUtils.isEmpty(credential.getAppDetailsEntity().getAppLogoUrl())) {
                    credentialsWithOutAppLogo.add(credential);
                }

                if (savedCred) {
                    toBeUpdatedCredentials.add(userCredential);
                    toBeUpdatedPasswordEntries.add(credential);
                }

                // A credential with no cached match has its app details requested even when it
                // already has a logo.
                if (matchedApps == null || matchedApps.isEmpty()) {
                    appsNotCached.add(credential.getAppDetailsEntity());
                }
            }
        }

        Logger.d(TAG, "getUserCredentialsWithOutAppMetadata toBeUpdatedCredentials: " + toBeUpdatedCredentials.size());
        Logger.d(TAG, "getUserCredentialsWithOutAppMetadata appsNotCached: " + appsNotCached.size());
        return credentialsWithOutAppLogo;
    }
}
