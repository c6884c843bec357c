/*
 * Searches OTP accounts for the global search and maps account ids back to accounts.
 * searchForQuery submits runSearch to the core background executor through Tasks.call and returns
 * immediately; runSearch then queries AccountSearch and passes the list to the callback on that
 * executor thread.
 */
package com.selrelor.passwordmanager.search.totp;

import com.google.android.gms.tasks.Tasks;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.otp.model.AccountSearch;
import com.selrelor.passwordmanager.otp.model.TotpDaoProvider;
import com.selrelor.passwordmanager.callbacks.SearchDataFetcher;

import java.util.ArrayList;
import java.util.List;

public class TotpAppsSearchFetcher implements SearchDataFetcher<OtpAccount> {

    private static final String TAG = "b";

    private static TotpAppsSearchFetcher instance;

    private TotpAppsSearchFetcher() {
    }

    public static SearchDataFetcher getInstance() {
        if (instance == null) {
            instance = new TotpAppsSearchFetcher();
        }

        return instance;
    }

    @Override
    public List<OtpAccount> getDataFromIds(List<String> dataIds) {
        List<OtpAccount> data = new ArrayList<>();
        // Accounts come from the TOTP DAO one id at a time; ids with no account are skipped, so
        // the result keeps input order and may be shorter than dataIds.
        for (String id : dataIds) {
            OtpAccount account = TotpDaoProvider.getInstance().getTotpDao().getAccount(id);
            if (account != null) {
                data.add(account);
            }
        }
        return data;
    }

    @Override
    public void searchForQuery(String query, FetchCallback<OtpAccount> callback) {
        Tasks.call(PasswordManagerCore.getInstance().getBackgroundExecutor(), () -> runSearch(query, callback));
    }

    private static Object runSearch(String query, FetchCallback callback) throws Exception {
        Logger.d(TAG, "searchForQuery " + query);
        List<OtpAccount> items = AccountSearch.getInstance().getOTPAccountsForSearch(query);
        callback.onDataFetched(query, items, null);
        // The null return only satisfies the Callable that Tasks.call expects; results reach the
        // caller through the callback.
        return null;
    }
}
