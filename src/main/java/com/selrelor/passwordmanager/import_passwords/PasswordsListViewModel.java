/*
 * Backs the last import page. It holds the parsed records handed over by the navigator and the
 * entries chosen for import. On import it stores those entries in the credentials store; on cancel
 * it goes back to the data preview. Only records is written to the saved-instance Bundle;
 * selectedCredentials is not saved.
 */
package com.selrelor.passwordmanager.import_passwords;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;

import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.model.PasswordEntry;

import java.util.ArrayList;
import java.util.List;

public class PasswordsListViewModel extends AndroidViewModel {
    private static final String TAG = "pswd_mgr:  " + PasswordsListViewModel.class.getSimpleName();

    private static final String KEY_PSWD_RECORDS = "key_pswd_records";

    ImportNavigator navigator;
    List<PasswordRecord> records;
    /**
     * Final, so every holder shares this one list, and import stores exactly its contents at that
     * moment.
     */
    final List<PasswordEntry> selectedCredentials = new ArrayList<>();

    public PasswordsListViewModel(Application application) {
        super(application);
    }

    public ImportNavigator getNavigator() {
        return navigator;
    }

    public void onImportClickedInPasswordsListScreen() {
        boolean isAdded = PasswordManagerCore.getInstance().getDataRepo().getUserCredentialsDAO()
                .addUserCredentials(selectedCredentials, false);
        // Only a successful add shows the toast and closes the section, which also starts the
        // delayed metadata fetch and backup.
        if (isAdded) {
            PasswordManagerCore.getInstance().showToast("Passwords Data Imported Successfully");
            navigator.closeImportPasswordsSection(true);
        }
    }

    public void onCancelClickedInPasswordsListScreen() {
        navigator.showDataPreviewScreen();
    }

    @SuppressWarnings("unchecked")
    public void onSaveInstanceState(Bundle outState) {
        // records must be an ArrayList of Parcelable records at run time, as the raw cast and
        // putParcelableArrayList require. A null list writes no key, and restoring then leaves
        // records unchanged.
        if (records != null) outState.putParcelableArrayList(KEY_PSWD_RECORDS, (ArrayList) records);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(KEY_PSWD_RECORDS)) {
            records = savedInstanceState.getParcelableArrayList(KEY_PSWD_RECORDS);
        }
    }
}
