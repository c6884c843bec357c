/*
 * Searches the user's saved credentials in the credentials DAO. searchForQuery runs the DAO search
 * on the core's background executor and hands the list to the callback. getDataFromIds looks
 * entries up by numeric database index, which is the id form that MyAppsViewHolder reports on
 * selection.
 */
package com.selrelor.passwordmanager.globalsearch.myapps;

import com.google.android.gms.tasks.Tasks;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.callbacks.SearchDataFetcher;
import com.selrelor.passwordmanager.model.CredentialDataRepo;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.UserCredentialsDao;

import java.util.ArrayList;
import java.util.List;

public class MyAppsDataFetcher implements SearchDataFetcher<PasswordEntry> {
    private static final String logTag = "b";

    private static MyAppsDataFetcher instance;

    private MyAppsDataFetcher() {

    }

    public static SearchDataFetcher getInstance() {
        if (instance == null) {
            instance = new MyAppsDataFetcher();
        }

        return instance;
    }

    @Override
    public List<PasswordEntry> getDataFromIds(List<String> ids) {
        List<PasswordEntry> passwordEntries = new ArrayList<>();
        for (String id : ids) {
            try {
                // Each id must be a decimal database index, so "42" looks up entry 42. Non-numeric
                // ids are skipped silently, as are indexes with no entry.
                long dbIndex = Long.parseLong(id);
                PasswordEntry entry = getCredentialDao().getUserCredentialFromDbIndex(dbIndex);
                if (entry != null) {
                    passwordEntries.add(entry);
                }
            } catch (NumberFormatException ignore) {
            }

        }
        return passwordEntries;
    }

    private static UserCredentialsDao getCredentialDao() {
        return CredentialDataRepo.getInstance(PasswordManagerCore.getInstance().getApplication()).getUserCredentialsDAO();
    }

    @Override
    public void searchForQuery(String query, FetchCallback<PasswordEntry> callback) {
        // The callback is invoked on the background executor's thread, so UI work in it must be
        // posted to the main thread.
        Tasks.call(PasswordManagerCore.getInstance().getBackgroundExecutor(), () -> {
            Logger.d(logTag, "searchForQuery " + query);
            UserCredentialsDao credentialDao = getCredentialDao();
            List<PasswordEntry> res = credentialDao.getUserCredentialsForSearch(query);
            // The error argument is always null on this path.
            callback.onDataFetched(query, res, null);
            return null;
        });

    }
}
