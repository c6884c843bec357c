/*
 * Searches "more apps" in the local store and falls back to a content provider when nothing
 * matches. searchForQuery starts an asynchronous store query, and its completion goes to
 * handleSearchResult. That method either reports the local matches or asks the configured content
 * provider for suggested apps and reports those through deliverSuggestions. getDataFromIds turns
 * saved ids back into entities through a separate synchronous lookup.
 */
package com.selrelor.passwordmanager.globalsearch.moreapps;

import com.google.android.gms.tasks.Task;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.callbacks.SearchDataFetcher;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.RealmMoreAppsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MoreAppsDataFetcher implements SearchDataFetcher<AppDetailsEntity> {

    private static final String logTag = "glbl_srch: " +
            MoreAppsDataFetcher.class.getSimpleName();


    private static MoreAppsDataFetcher instance;

    private MoreAppsDataFetcher() {

    }

    /**
     * The instance is created on the first call, and later calls return the same object.
     */
    public static SearchDataFetcher getInstance() {
        if (instance == null) {
            instance = new MoreAppsDataFetcher();
        }

        return instance;
    }

    @Override
    public List<AppDetailsEntity> getDataFromIds(List<String> ids) {
        List<AppDetailsEntity> appDetailsEntities = new ArrayList<>();
        // Ids with no stored app are skipped, so the result can be shorter than the input: three
        // ids with one unknown give two entities.
        for (String id : ids) {
            AppDetailsEntity app = (AppDetailsEntity) RealmMoreAppsStore.getInstance().getAppById(id);
            if (app != null) {
                appDetailsEntities.add(app);
            }
        }
        return appDetailsEntities;
    }

    @Override
    public void searchForQuery(String query, FetchCallback<AppDetailsEntity> callback) {
        Logger.d(logTag, "searchForQuery query " + query);
        // Returns at once; the callback runs only when the store's task completes.
        RealmMoreAppsStore.getInstance().getMoreAppsForSearchAsync(query).addOnCompleteListener(task -> handleSearchResult(query, callback, task));
    }

    private static void handleSearchResult(String query, FetchCallback callback, Task task) {
        List<AppDetailsEntity> moreApps = (List<AppDetailsEntity>) task.getResult();
        // A null or empty local result both trigger the provider fallback.
        if (moreApps == null || moreApps.isEmpty()) {
            // if no results are found on local db, ask the content provider for suggested apps.
            PasswordManagerCore.getInstance().getConfig().getContentProvider()
                    .fetchListOfSuggestedAppNames(query, (q, appDetailsListFiltered, rawResultArray) -> deliverSuggestions(callback, query, q, appDetailsListFiltered, rawResultArray));
        } else {
            callback.onDataFetched(query, moreApps, null);
        }

    }

    /**
     * Reports the provider's filtered list under the caller's original query rather than the
     * provider's echoed one, and the raw JSON array is not passed on.
     */
    private static void deliverSuggestions(FetchCallback callback, String query, String q, List appDetailsListFiltered, JSONArray rawResultArray) {
        callback.onDataFetched(query, appDetailsListFiltered, null);
    }

}
