/*
 * Saves and queries curated app entries in the more-apps Realm. Synchronous methods use the Realm
 * opened by the constructing thread, and since a Realm instance is bound to the thread that opened
 * it, they must run on that thread. A single-thread executor holds a second Realm for the async
 * search; it is opened by the first task queued there, so later tasks run after it, and results
 * are copied out before leaving that thread. Each saved entry gets a row number, and the listing
 * queries sort by it to keep save order.
 */
package com.selrelor.passwordmanager.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.selrelor.logging.Logger;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Implementation of the MoreAppsStore interface, providing functionality for storing and
 * retrieving objects that conform to the AppDetails interface using Realm database.
 */
public class RealmMoreAppsStore implements MoreAppsStore {
    private static RealmMoreAppsStore instance;

    private static final String TAG = "pswd_mgr: " +
            RealmMoreAppsStore.class.getSimpleName();

    private final Realm realm;
    /**
     * One thread, so backgroundRealm is touched only from the thread that opened it.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private Realm backgroundRealm;

    private RealmMoreAppsStore() {
        super();
        realm = RealmProvider.openMoreAppsRealm();
        // Opening is queued, not awaited; the constructor returns before backgroundRealm is set.
        Tasks.call(executor, this::openRealm);
    }

    private Object openRealm() throws Exception {
        backgroundRealm = RealmProvider.openMoreAppsRealm();
        return null;
    }

    /**
     * The thread of the first call opens realm, and every synchronous method must then run on that
     * thread.
     */
    public static RealmMoreAppsStore getInstance() {
        if (instance == null) {
            instance = new RealmMoreAppsStore();
        }

        return instance;
    }

    @Override
    public void saveApp(AppDetails appDetails) {
        List<AppDetails> appsList = new ArrayList<>();
        appsList.add(appDetails);
        saveMoreApps(appsList);
    }

    @Override
    public void saveMoreApps(List<AppDetails> moreApps) {
        // Row numbers continue from the current count. Example: with 10 saved apps, 3 new entities
        // get rows 11, 12 and 13; items that are not AppDetailsEntity are skipped and take no
        // number.
        int lastRowNumber = getSavedMoreApps().size();
        realm.beginTransaction();
        List<AppDetailsEntity> moreAppDetailsEntities = new ArrayList<>();
        for (AppDetails moreApp : moreApps) {
            if (moreApp instanceof AppDetailsEntity) {
                AppDetailsEntity appRequestEntity = (AppDetailsEntity) moreApp;
                lastRowNumber++;
                appRequestEntity.setRowNum(lastRowNumber);
                moreAppDetailsEntities.add(appRequestEntity);
            }
        }
        // The whole batch is written by insertOrUpdate and committed in one transaction.
        realm.insertOrUpdate(moreAppDetailsEntities);
        realm.commitTransaction();
    }

    private List<AppDetailsEntity> querySavedApps(int limit) {
        realm.beginTransaction();
        RealmQuery<AppDetailsEntity> appQueryResults =
                realm.where(AppDetailsEntity.class)
                        .sort("mRowNum", Sort.ASCENDING);
        // A limit of zero or less means no limit, which is how getSavedMoreApps() asks for every
        // row.
        if (limit > 0) {
            appQueryResults.limit(limit);
        }
        RealmResults<AppDetailsEntity> savedApps = appQueryResults.findAll();
        realm.commitTransaction();

        // subList gives a view over the live RealmResults, readable only on this Realm's thread.
        return savedApps.subList(0, savedApps.size());
    }

    @Override
    public List<AppDetailsEntity> getSavedMoreApps(int limit) {
        return querySavedApps(limit);
    }

    @Override
    public List<AppDetailsEntity> getSavedMoreApps(int offset, int limit) {
        // Reads the first offset + limit rows, then drops the first offset. Example: offset 25 and
        // limit 25 read up to 50 rows and return positions 25 to 49; with 20 saved apps nothing
        // lies past the offset, so null is returned.
        List<AppDetailsEntity> savedApps = querySavedApps(limit + Math.max(offset, 0));
        if (savedApps.size() > offset) {
            return savedApps.subList(offset, savedApps.size());
        } else {
            return null;
        }
    }

    @Override
    public List<AppDetailsEntity> getSavedMoreApps() {
        return querySavedApps(-1);
    }

    @Override
    public AppDetails getAppById(String id) {
        Logger.d(TAG, "getAppById " +
                "id: " + id);
        // Exact match on the id field; null when no entry has it.
        AppDetails foundApp = realm.where(AppDetailsEntity.class)
                .equalTo("id", id)
                .findFirst();
        Logger.d(TAG, "getAppById " +
                "id: " + id + " app: " + (foundApp == null ? "null" : foundApp.toString()));

        return foundApp;
    }

    @Override
    public List<? extends AppDetails> getMoreAppsByAppName(String appName) {
        Logger.d(TAG, "getMoreAppsByAppName " +
                "appName: " + appName);
        // Whole-name match ignoring case, unlike the search methods, which match by prefix.
        RealmResults<AppDetailsEntity> appQueryResults =
                realm.where(AppDetailsEntity.class).equalTo("mAppName",
                        appName, Case.INSENSITIVE).findAll();

        return appQueryResults.subList(0, appQueryResults.size());
    }

    @Override
    public List<? extends AppDetails> getMoreAppsByDomain(String domain) {
        Logger.d(TAG, "getMoreAppsByDomain " +
                "domain: " + domain);
        RealmResults<AppDetailsEntity> appQueryResults =
                realm.where(AppDetailsEntity.class).equalTo("mAppDomain",
                        domain, Case.INSENSITIVE).findAll();

        return appQueryResults.subList(0, appQueryResults.size());
    }

    @Override
    public List<AppDetailsEntity> getMoreAppsForSearchSync(String searchQuery) {
        RealmResults<AppDetailsEntity> appQueryResults =
                realm.where(AppDetailsEntity.class)
                        .beginsWith("mAppName", searchQuery,
                                Case.INSENSITIVE).findAll();

        return appQueryResults.subList(0, appQueryResults.size());
    }

    @Override
    public Task<List<AppDetailsEntity>> getMoreAppsForSearchAsync(String searchQuery) {
        return Tasks.call(executor, () -> {
            List<AppDetailsEntity> moreApps = null;
            // This runs on the executor thread, the same one that opened backgroundRealm, so the
            // instance is used only on its own thread.
            if (backgroundRealm == null) {
                backgroundRealm = RealmProvider.openMoreAppsRealm();
            }
            // refresh brings this Realm up to the latest committed writes, such as those from
            // saveMoreApps on the other Realm, before querying.
            backgroundRealm.refresh();

            RealmResults<AppDetailsEntity> appQueryResults =
                    backgroundRealm.where(AppDetailsEntity.class).
                            beginsWith("mAppName",
                            searchQuery, Case.INSENSITIVE).findAll();
            // copyFromRealm turns the results into unmanaged objects, so the list can be read on
            // whatever thread consumes the Task.
            moreApps = backgroundRealm.copyFromRealm(appQueryResults);
            return moreApps;
        });
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Both Realms are closed only here, when the garbage collector finalizes this object.
        realm.close();

        if (backgroundRealm != null) {
            backgroundRealm.close();
        }
    }
}
