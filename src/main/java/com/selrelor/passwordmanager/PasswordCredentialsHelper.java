/*
 * Helper for the password manager's stored credentials and configuration. It asks the credentials
 * DAO whether any credential, or a given one, is stored. It forwards app-name suggestion lookups
 * to the configured content provider, and it compares two URLs by the domain that the TOTP manager
 * extracts from each. The instance is created on first access and reused.
 */
package com.selrelor.passwordmanager;

import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.PasswordEntry;

import java.util.List;

import org.json.JSONArray;

public class PasswordCredentialsHelper {

    private static final String TAG = "pswd_mgr:  " + PasswordCredentialsHelper.class.getSimpleName();
    private static PasswordCredentialsHelper instance;

    public static PasswordCredentialsHelper getInstacnce() {
        if (instance == null) {
            instance = new PasswordCredentialsHelper();
        }
        return instance;
    }

    public boolean arePasswordCredentialsAdded() {
        return PasswordManagerCore.getInstance().getUserCredentialsDao().hasCredentials();
    }

    public boolean isCredentialExisting(PasswordEntry passwordEntry) {
        // A null entry counts as not stored; any other entry is looked up by its id.
        if (passwordEntry == null) return false;
        return PasswordManagerCore.getInstance().getUserCredentialsDao().getUserCredentialFromID(passwordEntry.getId()) != null;
    }

    public String getDefaultUsernameEntry(){
        return PasswordManagerCore.getInstance().getConfig().contentProvider.getDefaultUsernameEntry();
    }

    public void fetchSuggestedAppNames(String keyword, final FetchSuggestedAppsCallback callback) {
        PasswordManagerCore.getInstance().getConfig().getContentProvider().fetchListOfSuggestedAppNames(keyword, callback);
    }

    public boolean checkPushDataUrlExistOrNot(String pushDataUrl, String savedUrl) {
        boolean res = false;
        // Returns false when either URL is empty or the push URL yields an empty domain. Otherwise
        // the two domains must match ignoring case, so "Example.com" and "example.com" count as
        // the same.
        if (!TextUtils.isEmpty(pushDataUrl) && !TextUtils.isEmpty(savedUrl)) {
            String pushDataUrlDomain = PasswordManagerCore.getInstance().getTotpMgr().getDomainName(pushDataUrl);
            String savedUrlDomain = PasswordManagerCore.getInstance().getTotpMgr().getDomainName(savedUrl);
            boolean doDomainsMatch = !TextUtils.isEmpty(pushDataUrlDomain) && pushDataUrlDomain.equalsIgnoreCase(savedUrlDomain);
            Logger.d(TAG, " doDomainsMatch : " + doDomainsMatch);
            res = doDomainsMatch;
            Logger.d(TAG, " final result : " + res);
        }
        return res;
    }

    /**
     * The keyword is handed back along with the results.
     */
    public interface FetchSuggestedAppsCallback {
        void onFetched(String keyword, List<AppDetailsEntity> suggestedApps, JSONArray totalListOfAppNames);
    }
}
