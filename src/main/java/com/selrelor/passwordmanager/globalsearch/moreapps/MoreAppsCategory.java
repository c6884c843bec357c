/*
 * Assembles the "more apps" search category from its enum type, the shared data fetcher and its UI
 * settings.
 */
package com.selrelor.passwordmanager.globalsearch.moreapps;

import com.selrelor.passwordmanager.globalsearch.SearchDataType;
import com.selrelor.passwordmanager.callbacks.SearchCategory;
import com.selrelor.passwordmanager.callbacks.SearchDataFetcher;
import com.selrelor.passwordmanager.callbacks.SearchResultUIConfig;

public final class MoreAppsCategory implements SearchCategory<SearchDataType> {
    @Override
    public final SearchDataType getDataType() {
        return SearchDataType.SEARCH_DATA_TYPE_MORE_APPS;
    }

    @Override
    public final SearchDataFetcher getSearchDataFetcher() {
        // The fetcher is a process-wide singleton, so every category instance shares it.
        return MoreAppsDataFetcher.getInstance();
    }

    @Override
    public final SearchResultUIConfig getUIConfig() {
        // A new UI config object is built on each call, since it holds no state.
        return new MoreAppsUIConfig();
    }
}
