/*
 * Describes one search category: its identity, data fetcher and result UI settings.
 */
package com.selrelor.passwordmanager.callbacks;

public interface SearchCategory<T extends Identifiable> {

    T getDataType();

    SearchDataFetcher getSearchDataFetcher();

    SearchResultUIConfig getUIConfig();
}
