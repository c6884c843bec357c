/*
 * Fetches curated app lists through CuratedAppsPager, stores them and reports them to the caller.
 * Both fetch methods wrap the caller's callback with createCallback, which on success saves the
 * apps and any pagination metadata before calling onMoreAppsFetched, and on failure passes the
 * exception through unchanged.
 */
package com.selrelor.passwordmanager.model;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.curatedapps.CuratedAppDetailsFetcher;
import com.selrelor.passwordmanager.curatedapps.CuratedAppsPager;

import java.util.List;

import org.json.JSONObject;

public class MoreAppsFetcher {
    private static final String TAG = "pswd_mgr:  " +
            MoreAppsFetcher.class.getSimpleName();

    /**
     * Eager singleton, created when the class is loaded.
     */
    private static final MoreAppsFetcher INSTANCE = new MoreAppsFetcher();

    private MoreAppsFetcher() {
        super();
    }

    public interface MoreAppsCallback {
        void onMoreAppsFetched(List<AppDetails> appsList);

        void onFetchFailed(Exception networkException);
    }

    public static MoreAppsFetcher getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches with no offset or limit, leaving paging to CuratedAppsPager.
     */
    public void fetchMoreApps(MoreAppsCallback cb) {
        CuratedAppsPager curatedAppsPager = new CuratedAppsPager();
        curatedAppsPager.fetchMoreApps(createCallback(cb));
    }

    private CuratedAppDetailsFetcher.CuratedAppsCallback createCallback(MoreAppsCallback cb) {
        return new CuratedAppDetailsFetcher.CuratedAppsCallback() {

            @Override
            public void onCuratedAppsFetched(List<AppRequest> appRequests, JSONObject paginationMetadata) {
                // false makes each item the curated AppDetails as received, ignoring the requested
                // name and URL.
                List<AppDetails> moreAppsList = AppRequest.
                        parseToAppDetailsList(appRequests, false);
                MoreAppsStore moreAppsStore = AppDetailsRepository.getInstance().
                        getMoreAppsDao();
                // The apps and pagination metadata are saved before the caller is told, so a
                // caller reading the store or PaginationMetadata inside the callback sees this
                // page.
                moreAppsStore.saveMoreApps(moreAppsList);
                if (paginationMetadata != null) {
                    PaginationMetadata.savePaginationMetadata(paginationMetadata);
                }

                cb.onMoreAppsFetched(moreAppsList);
            }

            @Override
            public void onFetchFailed(Exception networkException) {
                cb.onFetchFailed(networkException);
            }
        };
    }

    public void fetchMoreApps(int offset, int limit, MoreAppsCallback cb) {
        Logger.d(TAG, "fetchMoreApps " +
                "" +
                "offset: " + offset + " " +
                "limit: " + limit);
        CuratedAppsPager curatedAppsPager = new CuratedAppsPager();
        curatedAppsPager.fetchMoreApps(offset, limit, createCallback(cb));
    }
}
