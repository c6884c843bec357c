/*
 * Names the global search result categories and gives each one a fixed string id through the
 * Identifiable contract. View holders pass these constants to item-selection listeners, so the id
 * tells which category a selected result came from.
 */
package com.selrelor.passwordmanager.globalsearch;

import com.selrelor.passwordmanager.callbacks.Identifiable;

public enum SearchDataType implements Identifiable {
    SEARCH_DATA_TYPE_MY_APPS,
    SEARCH_DATA_TYPE_TOTP_APPS,
    SEARCH_DATA_TYPE_MORE_APPS,
    SEARCH_DATA_TYPE_SECURE_NOTES,
    SEARCH_DATA_TYPE_MY_NOTES;

    @Override
    public final String getId() {
        // Each of the five constants has its own case, so each one maps to a distinct id string.
        switch (this) {
            case SEARCH_DATA_TYPE_MY_APPS:
                return "data_type_my_apps";
            case SEARCH_DATA_TYPE_TOTP_APPS:
                return "data_type_totp_apps";
            case SEARCH_DATA_TYPE_MORE_APPS:
                return "data_type_more_apps";
            case SEARCH_DATA_TYPE_SECURE_NOTES:
                return "data_type_secure_notes";
            case SEARCH_DATA_TYPE_MY_NOTES:
                return "data_type_my_notes";
            default:
                return "";
        }
    }
}
