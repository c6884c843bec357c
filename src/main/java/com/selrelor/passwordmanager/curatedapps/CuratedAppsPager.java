/*
 * Requests curated apps page by page. The offset and limit are stored before each fetch, and
 * getRequestUrl turns them into query parameters; both overloads send an empty app list.
 */
package com.selrelor.passwordmanager.curatedapps;

import com.selrelor.passwordmanager.model.AppDetailsEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class is used for fetching data from server with pagination.
 */
public final class CuratedAppsPager extends CuratedAppDetailsFetcher {

    /**
     * A value of -1 means unpaged; the no-argument fetch resets both values, so no query string is
     * added.
     */
    private int offset = -1;

    private int limit = -1;

    public final void fetchMoreApps(final CuratedAppsCallback curatedAppsCallback) {
        offset = -1;
        limit = -1;
        List<AppDetailsEntity> emptyList = new ArrayList<>();
        fetchCuratedAppDetails(emptyList, curatedAppsCallback);
    }

    public final void fetchMoreApps(int offset, int limit, final CuratedAppsCallback curatedAppsCallback) {
        this.offset = offset;
        this.limit = limit;
        List<AppDetailsEntity> emptyList = new ArrayList<>();
        fetchCuratedAppDetails(emptyList, curatedAppsCallback);
    }

    @Override
    protected final String getRequestUrl() {
        // With offset 20 and limit 10 this gives "?limit=10&offset=20"; Locale.US keeps the digits
        // ASCII.
        String parameters = offset >= 0 ? String.format(Locale.US, "?limit=%d&offset=%d", limit, offset) : "";
        return super.getRequestUrl() + parameters;
    }
}
