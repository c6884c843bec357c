package com.selrelor.passwordmanager.model;

import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * This interface provides functionalities for saving and retrieving objects implementing
 * {@link AppDetails} interface. All methods here are "synchronous" unless otherwise indicated.
 */
public interface MoreAppsStore {
    void saveMoreApps(List<AppDetails> appDetailsList);

    void saveApp(AppDetails appDetails);

    List<AppDetailsEntity> getSavedMoreApps(int limit);

    List<AppDetailsEntity> getSavedMoreApps(int offset, int limit);

    List<AppDetailsEntity> getSavedMoreApps();

    AppDetails getAppById(String id);

    List<? extends AppDetails> getMoreAppsByAppName(String appName);

    List<? extends AppDetails> getMoreAppsByDomain(String appDomain);

    List<AppDetailsEntity> getMoreAppsForSearchSync(String searchQuery);

    /**
     * The one asynchronous method here: results arrive through the returned Task.
     */
    Task<List<AppDetailsEntity>> getMoreAppsForSearchAsync(String searchQuery);
}
