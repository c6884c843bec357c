/*
 * Runs searches for the search screen and publishes their outcome as LiveData. search records the
 * query in currentQuery and posts loading. It then either answers an empty query from locally
 * saved lists or asks a fetcher, and the callbacks drop results for any query other than the
 * latest. The mode flags, the navigator and the debounce timer are set from the screen controller,
 * which also reads currentQuery.
 */
package com.selrelor.passwordmanager;

import android.app.Application;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.credentials.CredentialsNavigator;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.callbacks.SearchDataFetcher;
import com.selrelor.passwordmanager.globalsearch.moreapps.MoreAppsDataFetcher;
import com.selrelor.passwordmanager.globalsearch.myapps.MyAppsDataFetcher;

import java.util.List;

public class SearchViewModel extends AndroidViewModel {
    static final String LOG_TAG = "pswd_mgr:  " + SearchViewModel.class.getSimpleName();

    /**
     * All values are sent with postValue, so they may be produced on any thread and reach
     * observers on the main thread.
     */
    final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    final MutableLiveData<Boolean> addCustomAppVisible = new MutableLiveData<>();
    final MutableLiveData<List<AppDetailsEntity>> moreAppsResults = new MutableLiveData<>();
    final MutableLiveData<List<PasswordEntry>> myAppsResults = new MutableLiveData<>();
    final MutableLiveData<Boolean> myAppsVisible = new MutableLiveData<>();

    /**
     * Defaults to more-apps mode until the controller's init sets both flags.
     */
    boolean moreAppsMode = true;
    boolean autofillMode = false;
    String currentQuery = "";
    CredentialsNavigator navigator;

    private final SearchDataFetcher.FetchCallback<AppDetailsEntity> moreAppsCallback = this::onMoreAppsFetched;

    private void onMoreAppsFetched(String query, List<AppDetailsEntity> data, Exception e) {
        // Stale answers are dropped without touching loading: after search ab and then search abc,
        // late results for ab are ignored and loading stays true until abc answers.
        if (!TextUtils.equals(query, currentQuery)) {
            Logger.i(LOG_TAG, "MoreApps onDataFetched received callback for old query: " + query + " current query: " + currentQuery);
            return;
        }

        loading.postValue(false);
        // On error, loading is cleared but the previously posted results stay.
        if (e != null) {
            e.printStackTrace();
            Logger.e(LOG_TAG, "MoreApps onDataFetched error fetching search results for query: " + query + " e: " + e.getMessage());
        } else {
            moreAppsResults.postValue(data);
        }
    }

    private void onMyAppsFetched(String query, List<PasswordEntry> data, Exception e) {
        if (!TextUtils.equals(query, currentQuery)) {
            Logger.i(LOG_TAG, "MyApps onDataFetched received callback for old query: " + query + " current query: " + currentQuery);
            return;
        }

        loading.postValue(false);
        if (e != null) {
            e.printStackTrace();
            Logger.e(LOG_TAG, "MyApps onDataFetched error fetching search results for query: " + query + " e: " + e.getMessage());
        } else {
            myAppsResults.postValue(data);
        }
    }

    private final SearchDataFetcher.FetchCallback<PasswordEntry> myAppsCallback = this::onMyAppsFetched;

    CountDownTimer searchTimer = null;

    public SearchViewModel(@NonNull Application application) {
        super(application);
    }

    private boolean initialLoadingSkipped = false;

    final Observer<Boolean> loadingObserver = this::onLoadingChanged;

    private void onLoadingChanged(Boolean isLoading) {
        Logger.e(LOG_TAG, "loadingObserver onChanged - " + isLoading);
        // LiveData hands a new observer its current value straight away; that first delivery is
        // skipped, and only once for this view model's lifetime.
        if (!initialLoadingSkipped) {
            initialLoadingSkipped = true;
            return;
        }

        isLoading.booleanValue();
    }

    public String getCurrentQuery() {
        return currentQuery;
    }

    /**
     * Acts only when focus is gained, and does nothing when the input method service is
     * unavailable.
     */
    static void showSoftInput(boolean hasFocus, Context context) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    /**
     * Nulling the field after cancel makes repeat calls do nothing.
     */
    final void cancelSearchTimer() {
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
    }

    final void search(String query) {
        // Set before any fetch so the callbacks for this query, including the immediate ones
        // below, pass the staleness check.
        currentQuery = query;
        loading.postValue(true);
        if (moreAppsMode) {
            // An empty query needs no fetch: the saved list goes to the same callback
            // synchronously and is shown as the full result.
            if (TextUtils.isEmpty(currentQuery)) {
                moreAppsCallback.onDataFetched(currentQuery, getMoreApps(), null);
            } else {
                MoreAppsDataFetcher.getInstance().searchForQuery(currentQuery, moreAppsCallback);
            }
        } else {
            // Outside autofill, an empty query shows the custom-app option and hides my apps,
            // while typing g does the reverse; in autofill the option is never shown and my apps
            // always are.
            addCustomAppVisible.postValue(!autofillMode && TextUtils.isEmpty(currentQuery));
            myAppsVisible.postValue(autofillMode || !TextUtils.isEmpty(currentQuery));

            if (TextUtils.isEmpty(currentQuery)) {
                myAppsCallback.onDataFetched(currentQuery, getUserCredentials(), null);
            } else {
                MyAppsDataFetcher.getInstance().searchForQuery(currentQuery, myAppsCallback);
            }
        }
    }

    static void onSearchClosed() {
        Logger.d(LOG_TAG, "onSearch closed");
    }

    static LiveData<Boolean> getLoadingLiveData() {
        return BackupController.getInstance().getShowLoadingLiveData();
    }

    /**
     * Both lists are read straight from the DAO on the calling thread.
     */
    static List<PasswordEntry> getUserCredentials() {
        return PasswordManagerCore.getInstance().getDataRepo().getUserCredentialsDAO().getAllUserCredentials();
    }

    static List<AppDetailsEntity> getMoreApps() {
        return PasswordManagerCore.getInstance().getAppDetailsRepository().getMoreAppsDao().getSavedMoreApps();
    }
}
