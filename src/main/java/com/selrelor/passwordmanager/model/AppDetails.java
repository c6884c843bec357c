/*
 * Read-only view of an app's name, domain, URL, logo URL, id and trusted apps, which can also be
 * offered as a search result item.
 */
package com.selrelor.passwordmanager.model;

import com.selrelor.passwordmanager.callbacks.SearchResultItem;

import java.util.List;

/**
 * AppDetails Interface
 */

public interface AppDetails extends SearchResultItem {
    String getAppName();

    String getAppDomain();

    String getAppUrl();

    String getAppLogoUrl();

    String getId();

    List<TrustedApp> getTrustedApps();
}
