/*
 * Holds the state shared by the credentials screens: the live list of saved credentials from the
 * repository, the autofill-browsing and browse-passwords flags, and the navigator that UI actions
 * are forwarded to. Navigation methods do nothing until setNavigator supplies a navigator. Restore
 * and metadata-fetch work goes through the BackupController and AppMetadataFetcher singletons, and
 * the BackupController's loading LiveData also drives the fragment's overlay.
 */
package com.selrelor.passwordmanager.credentials;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.credentialedit.AppMetadataFetcher;
import com.selrelor.passwordmanager.model.CredentialDataRepo;
import com.selrelor.passwordmanager.model.PasswordEntry;

import java.util.List;

public class CredentialsViewModel extends AndroidViewModel {

    private final static String TAG = "pswd_mgr:  " + CredentialsViewModel.class.getSimpleName();

    /**
     * Set by restoreClicked and cleared by the fragment when loading ends; the overlay shows only
     * while it is true.
     */
    private boolean shouldShowLoadingIndicator = false;

    final LiveData<List<PasswordEntry>> userCredentials;

    private boolean initialLoadDone = false;

    boolean launchedToBrowsePasswords = false;

    CredentialsNavigator navigator;

    private Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isLoading) {
            Logger.e(TAG, "loadingObserver onChanged - " + isLoading);
            // observeForever delivers the current value at once if one exists. The first call,
            // whatever its value, is only recorded and skipped.
            if (!initialLoadDone) {
                initialLoadDone = true;
                return;
            }

            if (isLoading) {
            } else {
            }
        }
    };

    private boolean metadataChecked = false;

    private MutableLiveData<Boolean> forAutofillBrowsing = new MutableLiveData<>(false);

    public CredentialsViewModel(Application app) {
        super(app);
        userCredentials = CredentialDataRepo.getInstance(app).getUserCredentialsDAO().getAllUserCredentialsLiveData();
        navigator = null;
    }

    public void setIsForAutofillBrowsing(boolean enable) {
        // postValue applies the value on the main thread later, so getIsForAutofillBrowsing may
        // still return the old value right after this call.
        forAutofillBrowsing.postValue(enable);
    }

    public void setNavigator(CredentialsNavigator navigator) {
        this.navigator = navigator;
    }

    public void setIsLaunchedToBrowsePasswords(boolean launchedToBrowsePasswords) {
        this.launchedToBrowsePasswords = launchedToBrowsePasswords;
    }

    public String getNewUserCredentialID() {
        return "";
    }

    public boolean shouldShowLoadingIndicator() {
        return shouldShowLoadingIndicator;
    }

    public void setShouldShowLoadingIndicator(boolean shouldShowLoadingIndicator) {
        this.shouldShowLoadingIndicator = shouldShowLoadingIndicator;
    }

    static LiveData<Boolean> getLoadingLiveData() {
        return BackupController.getInstance().getShowLoadingLiveData();
    }

    final List<PasswordEntry> getCurrentCredentials() {
        // Returns whatever the LiveData currently holds, which is null if it has not yet been set.
        return userCredentials.getValue();
    }

    public void restoreClicked(Activity activity) {
        // The flag is raised before restore starts so the first loading signal can show the
        // overlay. The observer registered here is removed in onCleared.
        setShouldShowLoadingIndicator(true);
        BackupController.getInstance().getShowLoadingLiveData().observeForever(loadingObserver);
        BackupController.getInstance().restore(activity, true);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        BackupController.getInstance().getShowLoadingLiveData().removeObserver(loadingObserver);
    }

    public void addAppClicked() {
        if (navigator != null) {
            navigator.closeMoreAppsSearch();
            navigator.showMoreAppsPage();
        }
    }

    public void updateCredentialClicked(String id) {
        if (navigator != null) {
            navigator.openCredentialDetails(id);
        }
    }

    public void shareClicked(PasswordEntry securitydata) {
        if (navigator != null) {
            navigator.openShareCredentialBottomSheet(securitydata);
        }
    }

    static void checkAndFetchMissingAppsMetadata() {
        Logger.i(TAG, "checkAndFetchMissingAppsMetadata");

        // Static, so it runs without a view model instance; the fetch result goes to
        // onMetadataFetchCompleted.
        AppMetadataFetcher.getInstance().fetchMissingAppsMetadata((dataUpdated, e) -> {
            onMetadataFetchCompleted(dataUpdated, e);
        } );
    }

    /**
     * Called when fetching the missing apps metadata has completed; backs up if data was updated.
     */
    private static void onMetadataFetchCompleted(boolean dataUpdated, Exception e) {
        Logger.d(TAG, "checkAndFetchMissingAppsMetadata onFetchMetadataCompleted dataUpdated; " + dataUpdated + " e: " + e);

        // The two checks are independent: with dataUpdated true and a non-null exception, the
        // backup still starts and the exception is printed afterwards.
        if (dataUpdated) {
            BackupController.getInstance().backUp(true, false);
        }

        if (e != null) {
            e.printStackTrace();
        }
    }

    public LiveData<Boolean> isForAutofillBrowsing() {
        return forAutofillBrowsing;
    }

    public boolean getIsForAutofillBrowsing() {
        // An unset value counts as false.
        return (forAutofillBrowsing.getValue() != null && forAutofillBrowsing.getValue());
    }
}
