/*
 * Holds the state shared by the apps grid fragment, its scroll listener and the fetch callbacks.
 * That state is the accumulated app list, LiveData for replaced lists, appended pages and the two
 * loading flags, and a plain load-state field. The load state is read and written directly and is
 * never observed; only the LiveData values reach the fragment.
 */
package com.selrelor.passwordmanager.credentials;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsRepository;
import com.selrelor.passwordmanager.model.MoreAppsStore;
import com.selrelor.passwordmanager.model.PaginationMetadata;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsViewModel extends AndroidViewModel {
    static final String TAG = "pswd_mgr:  " + MoreAppsViewModel.class.getSimpleName();

    final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    final MutableLiveData<Boolean> footerLoading = new MutableLiveData<>();
    final List<AppDetails> apps = new ArrayList<>();
    /**
     * Starts out holding the apps list itself, so a new observer immediately receives its current
     * contents.
     */
    final MutableLiveData<List<AppDetails>> fetchedApps = new MutableLiveData<>(apps);
    /**
     * Starts with an empty list, which the fragment's append handler ignores.
     */
    final MutableLiveData<List<AppDetails>> appendedApps = new MutableLiveData<>(new ArrayList<>());

    public MoreAppsViewModel(@NonNull final Application application) {
        super(application);
    }

    CredentialsNavigator navigator;

    public MoreAppsViewModel(@NonNull final Application application, CredentialsNavigator navigator) {
        super(application);
        this.navigator = navigator;
    }

    public void setNavigator(CredentialsNavigator navigator) {
        this.navigator = navigator;
    }

    static MoreAppsStore getMoreAppsDao() {
        return AppDetailsRepository.getInstance().getMoreAppsDao();
    }

    public MutableLiveData<Boolean> getFooterLoadingCallback() {
        return footerLoading;
    }

    public MutableLiveData<List<AppDetails>> getFetchedAppsLiveData() {
        return fetchedApps;
    }

    public MutableLiveData<List<AppDetails>> getAppendFetchedAppsLiveData() {
        return appendedApps;
    }

    enum LoadState {
        STATE_IDLE,
        STATE_LOADING_FIRST_PAGE, STATE_LOADED_FIRST_PAGE,
        STATE_LOADING_MORE_ITEMS, STATE_LOADED_MORE_ITEMS,
        STATE_LOADED_ALL_ITEMS,
        STATE_ERROR_LOADING_FIRST_PAGE, STATE_ERROR_LOADING_MORE_ITEMS
    }

    /**
     * This is not LiveData: a change is seen at once by the scroll listener's state check, while
     * posted LiveData values arrive later on the main thread.
     */
    LoadState state = LoadState.STATE_IDLE;

    static boolean hasNoMorePages() {
        // A next limit of zero from the pagination metadata means the server has no further page.
        return PaginationMetadata.getNextLimit() == 0;
    }

    final void setLoadingState(final LoadState state) {
        Logger.d(TAG, "updateContentLoadingState newState: " + state + " currentState: " + this.state);
        this.state = state;
    }
}
