/*
 * Handles the first steps of a CSV import. Menu and button callbacks are passed to an
 * ImportNavigator, and loadCsv checks a picked file through CsvReader. A usable file goes on to
 * the data preview with its column mapping and a list of column choices. Otherwise an error text
 * is posted to errorMessage, which the hosting fragment observes. setImportPasswordsNavigator must
 * be called before any callback runs, because each callback calls the navigator directly.
 */
package com.selrelor.passwordmanager.import_passwords;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.selrelor.passwordmanager.R;

import java.util.ArrayList;
import java.util.List;

public class CsvImportViewModel extends AndroidViewModel {

    public static final String TAG = "pswd_mgr:  " + CsvImportViewModel.class.getSimpleName();

    /**
     * Stays null until the hosting fragment sets it, so every navigation call here depends on that
     * having happened first.
     */
    private ImportNavigator navigator;
    /**
     * Package-private so the fragment can observe it. postValue lets loadCsv report from any
     * thread.
     */
    MutableLiveData<String> errorMessage = new MutableLiveData<String>();

    public CsvImportViewModel(Application application) {
        super(application);
    }

    public void setImportPasswordsNavigator(ImportNavigator navigator) {
        this.navigator = navigator;
    }

    public ImportNavigator getNavigator() { return navigator; }

    public void onOptionItemSelected() {
        navigator.showImportProcedureScreen();
    }

    public void consumeClick() {
    }

    public void onImportClickedInImportProcedureScreen() {
        navigator.openFileManager();
    }

    // Opens the data preview for a usable CSV file, otherwise posts an error message
    final void loadCsv(Uri selectedCsvFileUri, String filename) {
        // A file that CsvReader recognises as a password export is accepted even with fewer than
        // three columns. For such a file the last argument to launchDataPreviewScreen,
        // !absorbSilently, is false, so no preview dialog appears.
        boolean absorbSilently = CsvReader.isCsvWithPasswords(selectedCsvFileUri, getApplication());
        boolean hasMinimumColumns = CsvReader.countColumns(selectedCsvFileUri, getApplication()) >= 3;
        if (absorbSilently || hasMinimumColumns) {
            List<String> initialValues = CsvReader.getInitialValues(selectedCsvFileUri, getApplication());
            // An empty value list falls through to the error post, even when the column test
            // passed.
            if (initialValues.size() != 0) {
                // Index 0 is a placeholder meaning no column chosen, so every real value moves up
                // by one position.
                List<String> initialValuesWithFirstItemNoneSelected = new ArrayList<>();
                initialValuesWithFirstItemNoneSelected.add("<Nothing Selected>");
                initialValuesWithFirstItemNoneSelected.addAll(initialValues);
                ColumnMapping matcher;
                matcher = CsvReader.getColumnMapping(selectedCsvFileUri, getApplication());
                navigator.launchDataPreviewScreen(selectedCsvFileUri, filename, matcher, initialValuesWithFirstItemNoneSelected, !absorbSilently);
                // Returning here skips the error post below, which is reached only when a check
                // fails.
                return;
            }
        }
        postErrorMessage();
    }

    private void postErrorMessage() {
        errorMessage.postValue(getApplication().getResources().getString(R.string.error_msg_passwords_not_found_in_csv));
    }
}
