/*
 * Lazily created singleton that hands out the shared collaborators: Realm-backed stores for
 * more-apps and trusted-app data, plus the more-apps fetcher, each obtained from its own
 * getInstance rather than held here.
 */
package com.selrelor.passwordmanager.model;

public class AppDetailsRepository {

    private static final String logTag = "pswd_mgr:  " + AppDetailsRepository.class.getSimpleName();

    static private AppDetailsRepository instance;

    private AppDetailsRepository() {
    }

    public static AppDetailsRepository getInstance() {
        if (instance == null)
            instance = new AppDetailsRepository();
        return instance;
    }

    public MoreAppsStore getMoreAppsDao() {
        return RealmMoreAppsStore.getInstance();
    }

    public MoreAppsFetcher getMoreAppsDataFetcher() {
        return MoreAppsFetcher.getInstance();
    }

    public TrustedAppStore getTrustedAppsDao() {
        return RealmTrustedAppStore.getInstance();
    }
}
