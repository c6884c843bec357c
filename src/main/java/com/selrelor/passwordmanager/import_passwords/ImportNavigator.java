/*
 * Screen moves of the import flow, implemented by the hosting fragment. The show methods switch
 * pages, and the launch methods first hand data to the target page's view model.
 */
package com.selrelor.passwordmanager.import_passwords;

import android.net.Uri;

import java.util.List;

public interface ImportNavigator {

    void showImportOptionsScreen();

    void showImportProcedureScreen();

    void openFileManager();

    void showDataPreviewScreen();

    void launchDataPreviewScreen(Uri selectedCsvFileUri, String filename, ColumnMapping matcher,
                                 List<String> importPreviewOptions, boolean shouldShowPreviewDialog);

    void showPasswordsListScreen();

    void launchPasswordsListScreen(List<PasswordRecord> records);

    void closeImportPasswordsSection(boolean importSuccessful);

    void onBackClicked();
}
