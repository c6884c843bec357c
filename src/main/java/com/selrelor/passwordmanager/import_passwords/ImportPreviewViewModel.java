/*
 * Keeps the state of the CSV import preview: file URI and name, column mapping and preview option
 * strings. When import is clicked and the mapping has the required columns, it reads all records
 * through CsvReader and hands them to the navigator. The same state goes to and from a Bundle so
 * it survives recreation.
 */
package com.selrelor.passwordmanager.import_passwords;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.selrelor.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class ImportPreviewViewModel extends AndroidViewModel {

    static final String TAG = "pswd_mgr:  " + ImportPreviewViewModel.class.getSimpleName();

    /**
     * Must be set before either click handler runs, as both call it without a null check.
     */
    private ImportNavigator navigator;

    Uri fileUri = null;
    String fileName = "";
    ColumnMapping columnMatcher;
    private List<String> previewOptions = new ArrayList<>();

    MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    public ImportPreviewViewModel(Application application) {
        super(application);
    }

    public ImportNavigator getNavigator() {
        return navigator;
    }

    public void setNavigator(ImportNavigator navigator) {
        this.navigator = navigator;
    }

    private static void logBundleEvent(String event) {
        Logger.d(TAG, "printBundle " + event);
    }

    /**
     * Returns a fresh array, so callers cannot change the stored list through it.
     */
    final String[] getPreviewOptions() {
        String[] optionsArray = new String[previewOptions.size()];
        previewOptions.toArray(optionsArray);
        return optionsArray;
    }

    /**
     * Clears first, so a null argument leaves the options empty instead of keeping the old ones.
     */
    final void setPreviewOptions(List<String> options) {
        Logger.d(TAG, "setPreviewOptions");
        previewOptions.clear();
        if (options != null) {
            previewOptions.addAll(options);
        }
    }

    /**
     * Does nothing when required columns are missing; otherwise the whole file is read on the
     * calling thread.
     */
    public void onImportClickedInDataPreviewScreen() {
        if (hasRequiredColumns()) {
            List<PasswordRecord> passwordRecords = CsvReader.readPasswordRecords(fileUri, columnMatcher);
            navigator.launchPasswordsListScreen(passwordRecords);
        }
    }

    /**
     * Same rule as CsvReader.isCsvWithPasswords: a user name column, a password column and a name
     * or URL column.
     */
    final boolean hasRequiredColumns() {
        return (columnMatcher != null &&
                columnMatcher.getUserNameColIndex() >= 0 &&
                columnMatcher.getPswdColIndex() >= 0 &&
                (columnMatcher.getAppNameColIndex() >= 0 || columnMatcher.getUrlColIndex() >= 0));
    }

    public void onCancelClickedInDataPreviewScreeen() {
        navigator.showImportProcedureScreen();
    }

    /**
     * Nothing is saved until a mapping exists; the cast holds because the field is always the
     * ArrayList created with the object.
     */
    public void onSaveInstanceState(Bundle bundle) {
        Logger.d(TAG, "onSaveInstanceState");
        if (columnMatcher != null) {
            bundle.putParcelable("key_file_uri", fileUri);
            bundle.putString("key_file_name", fileName);
            bundle.putParcelable("key_matcher", columnMatcher);
            bundle.putStringArrayList("key_options", (ArrayList<String>) previewOptions);

            logBundleEvent("onSaveInstanceState");
        }
    }

    public void onRestoreInstanceState(Bundle bundle) {
        Logger.d(TAG, "onRestoreInstanceState");
        // Restores only when the matcher key is present, which mirrors the condition used when
        // saving.
        if (bundle.containsKey("key_matcher")) {
            Logger.d(TAG, "onRestoreInstanceState setting values");
            columnMatcher = bundle.getParcelable("key_matcher");
            fileUri = bundle.getParcelable("key_file_uri");
            fileName = bundle.getString("key_file_name");
            setPreviewOptions(bundle.getStringArrayList("key_options"));

            logBundleEvent("onRestoreInstanceState");
        }
    }
}
