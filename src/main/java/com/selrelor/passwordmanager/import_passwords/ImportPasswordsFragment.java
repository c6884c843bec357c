/*
 * Runs the whole CSV import in a ViewPager2 whose pages (options, procedure, data preview,
 * passwords list) change only through code, never by swiping. Three view models scoped to this
 * fragment share one navigator. The navigator is built in onCreateView, and onActivityCreated must
 * come after it because that is where it is wired into the view models and the pages adapter. A
 * CSV arrives either as a URI argument or as the document picker's result, and both paths end in
 * CsvImportViewModel.loadCsv. Preview and list state go into the saved-instance Bundle and are
 * restored from it.
 */
package com.selrelor.passwordmanager.import_passwords;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.app.FileUtils;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.credentialedit.AppMetadataFetcher;
import com.selrelor.passwordmanager.databinding.FragmentImportPasswordsBinding;
import com.selrelor.passwordmanager.pluginintegration.contracts.OnBackPressedListener;

import java.util.List;

public class ImportPasswordsFragment extends Fragment
        implements OnBackPressedListener {

    public static final String TAG = "pswd_mgr:  " + ImportPasswordsFragment.class.getSimpleName();

    /**
     * Argument key for a CSV URI given at creation; such a URI is loaded without opening the
     * picker.
     */
    private static final String KEY_SELECTED_CSV_FILE_URI = "selected_csv_file_uri";
    /**
     * Must equal the request code that ImportUtils.openCsvPicker passes to startActivityForResult,
     * or the picker result is ignored.
     */
    private static final int REQUEST_CODE_FOR_CSV_PICKER = 0x1;

    private CsvImportViewModel csvImportViewModel;

    FragmentImportPasswordsBinding binding;
    ImportPagesAdapter adapter;
    /**
     * Declared non-null but assigned only in onActivityCreated. The navigator, which reads it,
     * reaches the view models only there.
     */
    @SuppressWarnings("NullableProblems") @NonNull
    ImportPreviewViewModel dataPreviewViewModel;
    @SuppressWarnings("NullableProblems") @NonNull
    PasswordsListViewModel passwordsListViewModel;
    private ImportNavigator navigator;
    private LoadingIndicator loadingDialog;

    public ImportPasswordsFragment() {

    }

    public static ImportPasswordsFragment getNewInstance() {
        return new ImportPasswordsFragment();
    }

    /**
     * The URI is parcelled into the arguments, which are kept across re-creation, so
     * onActivityCreated can read it back.
     */
    public static ImportPasswordsFragment getNewInstance(Uri uri) {
        ImportPasswordsFragment fragment = new ImportPasswordsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_SELECTED_CSV_FILE_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_import_passwords,
                container, false);

        // The anonymous navigator holds this fragment. Its methods reach the view models and the
        // pages adapter through fields that onActivityCreated sets.
        navigator = new ImportNavigator() {
            @Override
            public void showImportOptionsScreen() {
                Logger.d(TAG, "showImportOptionsScreen");

                // Each show method jumps the pager to its page's fixed index, then asks the
                // adapter to refresh that page.
                int index = ImportPagesAdapter.ImportViewType.IMPORT_OPTIONS.pageNo;
                binding.VPImportPasswords.setCurrentItem(index);
                adapter.refreshItem(index);
            }

            @Override
            public void showImportProcedureScreen() {
                Logger.d(TAG, "showImportProcedureScreen");

                int index = ImportPagesAdapter.ImportViewType.IMPORT_PROCEDURE.pageNo;
                binding.VPImportPasswords.setCurrentItem(index);
                adapter.refreshItem(index);
            }

            @Override
            public void showDataPreviewScreen() {
                Logger.d(TAG, "launchDataPreviewScreen");

                int index = ImportPagesAdapter.ImportViewType.IMPORT_DATA_PREVIEW.pageNo;
                binding.VPImportPasswords.setCurrentItem(index);
                adapter.refreshItem(index);
            }

            @Override
            public void launchDataPreviewScreen(Uri selectedCsvFileUri, String filename,
                                                ColumnMapping columnMatcher,
                                                List<String> initialValues, boolean shouldShowDataPreviewDialog) {
                // The fields are set on the preview view model before the page is shown, so the
                // page sees the new file, name, mapping and options.
                ImportPreviewViewModel previewViewModel = ImportPasswordsFragment.this.dataPreviewViewModel;
                previewViewModel.fileUri = selectedCsvFileUri;
                previewViewModel.fileName = filename;
                Logger.d(ImportPreviewViewModel.TAG, "setColumnMatcher matcher: " + columnMatcher);
                previewViewModel.columnMatcher = columnMatcher;
                previewViewModel.setPreviewOptions(initialValues);
                showDataPreviewScreen();
                // True only when loadCsv accepted the file by its column count rather than
                // recognising it as a password export.
                if (shouldShowDataPreviewDialog) {
                    String title = previewViewModel.getApplication().getResources().getString(R.string.data_preview_title);
                    // Subtracting 1 matches the single "<Nothing Selected>" placeholder that
                    // loadCsv puts at the head of the list it passes here. For example, four
                    // options report 3 columns.
                    String desc = previewViewModel.getApplication().getResources().getString(R.string.data_preview_description,
                            previewViewModel.getPreviewOptions().length - 1, previewViewModel.fileName);
                    AlertDialogs.showAlert(title, desc, getActivity(), false);
                }
            }

            @Override
            public void showPasswordsListScreen() {
                Logger.d(TAG, "showPasswordsListScreen");

                int index = ImportPagesAdapter.ImportViewType.IMPORT_PASSWORDS_LIST_SCREEN.pageNo;
                binding.VPImportPasswords.setCurrentItem(index);
                adapter.refreshItem(index);
            }

            @Override
            public void openFileManager() {
                ImportUtils.openCsvPicker(ImportPasswordsFragment.this);
            }

            @Override
            public void launchPasswordsListScreen(List<PasswordRecord> passwordRecords) {
                // The records are stored before the page is shown so the list page finds them.
                // They are also what onSaveInstanceState writes out.
                ImportPasswordsFragment.this.passwordsListViewModel.records = passwordRecords;
                showPasswordsListScreen();
            }

            @Override
            public void closeImportPasswordsSection(boolean importSuccessful) {
                if (importSuccessful) {
                    // The task is posted 2000 ms later to a new Handler on the main looper, so
                    // closing the section just below does not cancel it.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If fetchMissingAppsMetadata returns false, the backup runs at once.
                            // Otherwise the backup waits for the callback and runs only if the
                            // callback reports true.
                            if (!AppMetadataFetcher.getInstance().fetchMissingAppsMetadata(this::onFetchMetadataCompleted))
                                BackupController.getInstance().backUp(true, false);
                        }

                        private void onFetchMetadataCompleted(boolean result, final Exception e)
                        {
                            Logger.d(TAG, "checkAndFetchMissingAppsMetadata onFetchMetadataCompleted dataUpdated; " + result + " e: " + e);
                            if (result) { BackupController.getInstance().backUp(true, false); }
                            if (e != null) { e.printStackTrace(); }
                        }
                    }, 2000);
                }
                if (ImportPasswordsFragment.this.getActivity() != null) {
                    FragmentManager fragmentManager = ImportPasswordsFragment.this.getActivity().getSupportFragmentManager();
                    // With more than two fragments in the manager, only the top back-stack entry
                    // is popped. With two or fewer, the hosting activity is finished.
                    if (fragmentManager.getFragments().size() > 2) {
                        fragmentManager.popBackStack();
                    } else {
                        ImportPasswordsFragment.this.getActivity().finish();
                    }
                }
            }

            @Override
            public void onBackClicked() {
                getActivity().onBackPressed();
            }
        };

        loadingDialog = new LoadingIndicator(binding.loading, true);

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ViewModelProviders.of(this) scopes the three view models to this fragment. They can
        // outlive a view re-creation, while the navigator and pages adapter are rebuilt and set on
        // them again here.
        csvImportViewModel = ViewModelProviders.of(this).get(CsvImportViewModel.class);
        csvImportViewModel.setImportPasswordsNavigator(navigator);
        dataPreviewViewModel = ViewModelProviders.of(this).get(ImportPreviewViewModel.class);
        dataPreviewViewModel.setNavigator(navigator);
        // The Bundle is read only on re-creation. On a first start the view models keep their
        // defaults.
        if (savedInstanceState != null) dataPreviewViewModel.onRestoreInstanceState(savedInstanceState);
        passwordsListViewModel = ViewModelProviders.of(this).get(PasswordsListViewModel.class);
        passwordsListViewModel.navigator = navigator;
        if (savedInstanceState != null) passwordsListViewModel.onRestoreInstanceState(savedInstanceState);
        // The adapter receives the navigator and all three view models so each page can bind to
        // its own model.
        adapter = new ImportPagesAdapter(navigator, csvImportViewModel, dataPreviewViewModel, passwordsListViewModel);
        binding.VPImportPasswords.setAdapter(adapter);
        // Swiping is turned off: pages move only through the navigator and onBackPressed.
        binding.VPImportPasswords.setUserInputEnabled(false);
        binding.VPImportPasswords.setOffscreenPageLimit(1);
        //noinspection Convert2MethodRef
        dataPreviewViewModel.isLoading.observe(this, value -> showLoading(value));

        // Both observers use this fragment as the LifecycleOwner. An error alert appears only for
        // non-empty text.
        csvImportViewModel.errorMessage.observe(this, value -> showError(value));

        // Runs only on first creation, so a URI argument is not loaded again after re-creation.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null && args.containsKey(KEY_SELECTED_CSV_FILE_URI)) {
                Uri selectedCsvFileUri = args.getParcelable(KEY_SELECTED_CSV_FILE_URI);
                if (selectedCsvFileUri != null) {
                    String filename = FileUtils.getFileNameFromUri(selectedCsvFileUri, getContext());
                    // after the pager's first layout: a page change before it is lost (the pager stays on page 0)
                    binding.VPImportPasswords.post(() -> csvImportViewModel.loadCsv(selectedCsvFileUri, filename));
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The view models write their keys first, then super saves the fragment's own state into
        // the same Bundle.
        dataPreviewViewModel.onSaveInstanceState(outState);
        passwordsListViewModel.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * The LiveData value is unboxed, so isLoading must hold true or false, never null.
     */
    private void showLoading(Boolean value) {
        if (value) loadingDialog.show();
        else loadingDialog.hide();
    }

    private void showError(String value) {
        if (!TextUtils.isEmpty(value)) {
            String alertTitle = csvImportViewModel.getApplication().getResources().getString(R.string.csv_import_error_title);
            AlertDialogs.showAlert(alertTitle, value, getActivity(), true);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d(TAG, "onActivityResult requestCode : " + requestCode
                + " resultCode : " + resultCode);

        if (requestCode == REQUEST_CODE_FOR_CSV_PICKER
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {

                // Keeps only the read and write grant bits from the result flags. For example, a
                // read-only grant leaves just FLAG_GRANT_READ_URI_PERMISSION.
                final int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Uri selectedFileUri = data.getData();
                // A URI without a path is ignored and nothing is loaded.
                if (selectedFileUri != null && selectedFileUri.getPath() != null) {
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    try {
                        // Persisting the grant keeps the URI readable beyond the current grant. If
                        // persisting fails, loading still goes ahead below.
                        contentResolver.takePersistableUriPermission(selectedFileUri,
                                takeFlags);
                    } catch (Exception ex) {
                        // SecurityException can be thrown if that permission is not allowed to
                        // be persisted
                    }
                    String filename = FileUtils.getFileNameFromUri(selectedFileUri, getContext());
                    // Called without posting: the picker was opened from a visible page, so the
                    // pager is already laid out.
                    csvImportViewModel.loadCsv(selectedFileUri, filename);
                }
            }

        }
    }

    /**
     * Moves one page back and reports the event as handled; for example, index 2 goes to index 1.
     * On the options page it returns false, leaving back handling to the host.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        int index = binding.VPImportPasswords.getCurrentItem();
        if (index > ImportPagesAdapter.ImportViewType.IMPORT_OPTIONS.pageNo) {
            binding.VPImportPasswords.setCurrentItem(index - 1);
            handled = true;
        }
        return handled;
    }
}
