/*
 * Ties the TOTP search category together: it reports the TOTP apps data type, builds a fresh
 * TotpAppsSearchUIConfig on each call, and returns the shared TotpAppsSearchFetcher instance for
 * running queries.
 */
package com.selrelor.passwordmanager.search.totp;

import com.selrelor.passwordmanager.globalsearch.SearchDataType;
import com.selrelor.passwordmanager.callbacks.SearchCategory;
import com.selrelor.passwordmanager.callbacks.SearchDataFetcher;
import com.selrelor.passwordmanager.callbacks.SearchResultUIConfig;

public final class TotpAppsSearchType implements SearchCategory<SearchDataType> {

    @Override
    public SearchDataType getDataType() {
        return SearchDataType.SEARCH_DATA_TYPE_TOTP_APPS;
    }

    @Override
    public SearchResultUIConfig getUIConfig() {
        return new TotpAppsSearchUIConfig();
    }

    @Override
    public SearchDataFetcher getSearchDataFetcher() {
        return TotpAppsSearchFetcher.getInstance();
    }

}
