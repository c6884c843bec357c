/*
 * Registers settings as a search category. It tags results with the settings data type, returns
 * the shared SettingSearchDataFetcher, and builds a new SettingSearchUIConfig on each getUIConfig
 * call.
 */
package com.selrelor.secureid.settings.item;

import com.selrelor.passwordmanager.callbacks.SearchCategory;
import com.selrelor.passwordmanager.callbacks.SearchDataFetcher;
import com.selrelor.passwordmanager.callbacks.SearchResultUIConfig;

public final class SettingSearchDataConfig implements SearchCategory<SearchDataType> {
   @Override
   public final SearchDataType getDataType() {
      return SearchDataType.SEARCH_DATA_TYPE_SETTINGS;
   }

   @Override
   public final SearchDataFetcher getSearchDataFetcher() {
      return SettingSearchDataFetcher.getInstance();
   }

   @Override
   public final SearchResultUIConfig getUIConfig() {
      return new SettingSearchUIConfig();
   }
}
