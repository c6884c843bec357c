/*
 * Holds the main screen's state: the selected tab index and whether the search overlay is open. It
 * routes search opening and closing, and back presses, to the CredentialsNavigator that the
 * fragment sets.
 */
package com.selrelor.passwordmanager;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.selrelor.passwordmanager.credentials.CredentialsNavigator;
import com.selrelor.passwordmanager.model.PasswordEntry;

import java.util.List;

public class PasswordManagerViewModel extends AndroidViewModel {
    private static final String LOG_TAG = "pswd_mgr:  " + PasswordManagerViewModel.class.getSimpleName();

    CredentialsNavigator navigator;
    private boolean isSearchViewShowing = false;
    int selectedTab;

    public PasswordManagerViewModel(Application application) {
        super(application);
    }

    public void setCredentialsNavigator(CredentialsNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * Tab 0 opens the My Apps search, and any other index, including 1, opens the More Apps
     * search.
     */
    public void onSearchClicked() {
        // search navigation
        if (navigator != null) {
            if (selectedTab == 0) {
                navigator.searchMyApps();
            } else {
                navigator.searchMoreApps();
            }
        }
    }

    public boolean shouldShowMoreAppsWhenLaunched() {
        // Reads the whole credential list on the calling thread.
        List<PasswordEntry> credentials = PasswordManagerCore.getInstance().getDataRepo().getUserCredentialsDAO().getAllUserCredentials();
        // True when the list is null or empty, so a user with no saved credentials lands on More
        // Apps.
        return credentials == null || credentials.isEmpty();
    }


    public void setIsSearchViewShowing(boolean newState) {
        isSearchViewShowing = newState;
    }

    public boolean onBackPressed() {
        // Consumes the press only while search is showing and a navigator is set, closing the
        // search that matches the selected tab.
        if (isSearchViewShowing && navigator != null) {
            if (selectedTab == 0) {
                navigator.closeMyAppsSearch();
            } else {
                navigator.closeMoreAppsSearch();
            }
            return true;
        }

        return false;
    }

    public int getItemCount(boolean isLaunchedForAutofillBrowsing) {
        // One page in autofill browsing, otherwise 2.
        return isLaunchedForAutofillBrowsing ? 1 : 2;
    }
}
