/*
 * Saves one credential received from another user. The sheet first sets a PasswordEntry on this
 * view model. validateAndSaveCredential then rejects an entry whose id is already stored, and
 * otherwise validates a UserCredential built from the entry and stores it through the repository.
 * It also starts a metadata fetch, and a backup is requested either from the fetch callback or
 * right away. Each path ends with a single toast that reports the outcome.
 */
package com.selrelor.passwordmanager.credential;

import com.selrelor.passwordmanager.R;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.credentialedit.AppMetadataFetcher;
import com.selrelor.passwordmanager.credentialedit.CredentialValidator;
import com.selrelor.passwordmanager.model.CredentialDataRepo;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.util.ResourceProvider;

public class CredentialViewModel extends AndroidViewModel {
    /**
     * Built from userCredential on each save that passes the duplicate check; this is the object
     * that is validated and stored.
     */
    UserCredential pendingCredential;
    PasswordEntry userCredential;
    private CredentialDataRepo repository;

    public CredentialViewModel(@NonNull Application application) {
        super(application);
        repository = CredentialDataRepo.getInstance(getApplication());
    }

    /**
     * Requires setUserCredential to have been called with a non-null entry, because its id is read
     * on the first step. A duplicate id skips validation, storage and backup entirely.
     */
    public void validateAndSaveCredential() {

        String message = "";
        if (PasswordManagerCore.getInstance().getUserCredentialsDao().getUserCredentialFromID(userCredential.getId()) != null) {
            ResourceProvider resourceProvider = ResourceProvider.getInstance();
            message = String.format(resourceProvider.getString(R.string.credentials_exists), userCredential.getAppDetailsEntity().getAppName());
        } else {

            pendingCredential = UserCredential.fromCredential(userCredential);
            if (CredentialValidator.validateCredential(pendingCredential).isValid()) {
                message = pendingCredential.getAppDetailsEntity().getAppName() + " saved successfully";
                repository.getUserCredentialsDAO().addUserCredentials(pendingCredential);
                // The call returns whether a fetch was actually started; when it was, the lambda
                // below performs the backup once the fetch completes.
                boolean metadataFetchLaunched = AppMetadataFetcher.getInstance().fetchMissingAppsMetadata(pendingCredential,
                        (dataUpdated, e) -> {
                            Logger.d("TAG", "validateAndSaveCredential onFetchMetadataCompleted dataUpdated; " + dataUpdated + " e: " + e);
                            // The backup is requested after the fetch whether it succeeded or
                            // failed; the error, if any, is only printed afterwards.
                            BackupController.getInstance().backUp(true, false);
                            if (e != null) {
                                e.printStackTrace();
                            }
                        });

                // Back up right away when no metadata fetch will call back later
                if (!metadataFetchLaunched) {
                    BackupController.getInstance().backUp(true, false);
                }
            } else {
                message = "Credential not saved: some details are missing or invalid";
            }
        }
        // message is never left empty here, because each of the three branches (duplicate, valid,
        // invalid) assigns it.
        PasswordManagerCore.getInstance().showToast(message);
    }

    public PasswordEntry getUserCredential() {
        return userCredential;
    }

    public void setUserCredential(PasswordEntry userCredential) {
        this.userCredential = userCredential;
    }
}
