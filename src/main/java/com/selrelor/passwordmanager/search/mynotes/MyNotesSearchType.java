/*
 * Ties the my-notes search category together: it reports the my-notes data type, builds a fresh
 * MyNotesSearchUIConfig on each call, and returns the shared MyNotesSearchFetcher instance for
 * running queries.
 */
package com.selrelor.passwordmanager.search.mynotes;

import com.selrelor.passwordmanager.globalsearch.SearchDataType;
import com.selrelor.passwordmanager.callbacks.SearchCategory;
import com.selrelor.passwordmanager.callbacks.SearchDataFetcher;
import com.selrelor.passwordmanager.callbacks.SearchResultUIConfig;

public final class MyNotesSearchType implements SearchCategory<SearchDataType> {

    @Override
    public SearchDataType getDataType() {
        return SearchDataType.SEARCH_DATA_TYPE_MY_NOTES;
    }

    @Override
    public SearchResultUIConfig getUIConfig() {
        return new MyNotesSearchUIConfig();
    }

    @Override
    public SearchDataFetcher getSearchDataFetcher() {
        return MyNotesSearchFetcher.getInstance();
    }

}
