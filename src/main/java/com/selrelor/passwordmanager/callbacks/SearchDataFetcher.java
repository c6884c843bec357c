package com.selrelor.passwordmanager.callbacks;

import java.util.List;

/**
 * Implementers should provide a method to get a List of suggestions for a query
 */
public interface SearchDataFetcher<T extends SearchResultItem> {

    /**
     * @param query    String value to be used to search data for the current category
     * @param callback callback to be called on search completion
     */
    void searchForQuery(String query, FetchCallback<T> callback);

    /**
     * Both fetchers here drop ids that resolve to nothing, so the result can be shorter than ids.
     */
    List<T> getDataFromIds(List<String> ids);

    interface FetchCallback<T extends SearchResultItem> {
        /**
         * query echoes the text that was searched, so callers can match results to their request.
         */
        void onDataFetched(String query, List<T> result, Exception e);
    }
}
