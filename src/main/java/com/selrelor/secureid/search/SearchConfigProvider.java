package com.selrelor.secureid.search;

import com.selrelor.passwordmanager.globalsearch.SearchDataType;
import com.selrelor.passwordmanager.callbacks.Identifiable;
import com.selrelor.passwordmanager.callbacks.SearchCategory;
import com.selrelor.passwordmanager.globalsearch.moreapps.MoreAppsCategory;
import com.selrelor.passwordmanager.globalsearch.myapps.MyAppsCategory;
import com.selrelor.passwordmanager.search.mynotes.MyNotesSearchType;
import com.selrelor.passwordmanager.search.totp.TotpAppsSearchType;
import com.selrelor.secureid.settings.item.SettingSearchDataConfig;
import com.selrelor.secureid.settings.item.SettingsSearchDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Single source for which data types global search covers and which SearchCategory serves each
 * one.
 */
public final class SearchConfigProvider {
    private static SearchConfigProvider instance;

    private SearchConfigProvider() {

    }

    /**
     * Created on the first call and then kept for the rest of the process.
     */
    public static SearchConfigProvider getInstance() {
        if (instance == null) {
            instance = new SearchConfigProvider();
        }
        return instance;
    }

    /**
     * Returns a new list on each call, so a caller may change it. Every entry has a matching
     * branch in getSearchConfigForDataType.
     */
    public final List<Identifiable> getDataTypesToSearch() {
        List<Identifiable> dts = new ArrayList<>();
        dts.add(SettingsSearchDataType.SEARCH_DATA_TYPE_SETTINGS);
        dts.add(SearchDataType.SEARCH_DATA_TYPE_MY_APPS);
        dts.add(SearchDataType.SEARCH_DATA_TYPE_TOTP_APPS);
        dts.add(SearchDataType.SEARCH_DATA_TYPE_MORE_APPS);
        dts.add(SearchDataType.SEARCH_DATA_TYPE_MY_NOTES);
        return dts;
    }

    /**
     * Builds a new category object on every call, matching by equals. A data type not listed in
     * getDataTypesToSearch gives null.
     */
    public final SearchCategory getSearchConfigForDataType(Identifiable dt) {
        SearchCategory item = null;
        if (SettingsSearchDataType.SEARCH_DATA_TYPE_SETTINGS.equals(dt)) {
            item = new SettingSearchDataConfig();
        } else if (SearchDataType.SEARCH_DATA_TYPE_MY_APPS.equals(dt)) {
            item = new MyAppsCategory();
        } else if (SearchDataType.SEARCH_DATA_TYPE_TOTP_APPS.equals(dt)) {
            item = new TotpAppsSearchType();
        } else if (SearchDataType.SEARCH_DATA_TYPE_MORE_APPS.equals(dt)) {
            item = new MoreAppsCategory();
        } else if (SearchDataType.SEARCH_DATA_TYPE_MY_NOTES.equals(dt)) {
            item = new MyNotesSearchType();
        }
        return item;
    }
}
