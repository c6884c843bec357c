/*
 * Runs a four-page import flow in a RecyclerView: options, procedure, a column-mapping preview and
 * the list of passwords found. Each position maps to a fixed view type, and onCreateViewHolder
 * inflates the matching data-binding layout. onBindViewHolder records the holder under its
 * position and calls its bindContent, so refreshItem can later re-run bindContent for a page once
 * its view model has changed. The view models are shared with the page holders and the spinner
 * listeners, which write column choices into the preview model. On short screens, decided once in
 * the constructor, three of the pages switch to smaller styles, sizes and margins.
 */
package com.selrelor.passwordmanager.import_passwords;

import com.selrelor.passwordmanager.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.databinding.DataPreviewBinding;
import com.selrelor.passwordmanager.databinding.ImportPasswordsListViewBinding;
import com.selrelor.passwordmanager.databinding.ImportPasswordsOptionsBinding;
import com.selrelor.passwordmanager.databinding.ImportProcedureBinding;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImportPagesAdapter extends RecyclerView.Adapter<ImportPagesAdapter.BaseViewHolder> {

    private CsvImportViewModel mainViewModel;
    private ImportNavigator optionsViewModel;

    /**
     * Package-visible so the selection listeners can reach it through
     * DataPreviewViewHolder.adapter. Its columnMatcher holds the chosen column indices, where a
     * negative index means no column.
     */
    ImportPreviewViewModel dataPreviewViewModel;

    private PasswordsListViewModel listViewModel;
    private static final String TAG = "pswd_mgr:  " + ImportPagesAdapter.class.getSimpleName();

    /**
     * Assigned only in the constructor, so every later bind uses the height measured when the
     * adapter was created.
     */
    private boolean isSmallScreen = false;

    /**
     * Each constant ties a view type to its layout and page number; in each constant shown,
     * viewType and pageNo both equal the constant's ordinal.
     */
    enum ImportViewType {
        IMPORT_OPTIONS(0, R.layout.import_passwords_options, 0),
        IMPORT_PROCEDURE(1, R.layout.import_procedure, 1),
        IMPORT_DATA_PREVIEW(2, R.layout.data_preview, 2),
        IMPORT_PASSWORDS_LIST_SCREEN(3, R.layout.import_passwords_list_view, 3);

        int viewType;
        int layout;
        int pageNo;

        ImportViewType(int viewType, int layout, int pageNo) {
            this.viewType = viewType;
            this.layout = layout;
            this.pageNo = pageNo;
        }

        public final int getViewType() {
            return viewType;
        }

        public final int getLayout() {
            return layout;
        }

        public final int getPageNo() {
            return pageNo;
        }
    }

    /**
     * Lets onBindViewHolder and refreshItem treat every page alike by only calling bindContent,
     * which each page uses to apply its view model to its views. It is an inner class, so
     * subclasses can read the adapter's view models and isSmallScreen.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View pageView) {
            super(pageView);
        }

        abstract void bindContent();
    }

    /**
     * Keeps the view models for the page holders and classifies the screen height once.
     */
    ImportPagesAdapter(ImportNavigator optionsModel, CsvImportViewModel mainViewModel,
                            ImportPreviewViewModel dataPreviewViewModel,
                            PasswordsListViewModel listViewModel) {

        this.mainViewModel = mainViewModel;
        this.optionsViewModel = optionsModel;
        this.dataPreviewViewModel = dataPreviewViewModel;
        this.listViewModel = listViewModel;

        // check the screen size
        int deviceScreenHeightInDp = CommonUtils.getScreenHeightInDp (PasswordManagerCore.getInstance().getApplication());

        Logger.d(TAG, "deviceScreenHeightInDp : " + deviceScreenHeightInDp);
        // Heights at or below 592 dp count as small, so 592 gives true and 640 gives false.
        isSmallScreen = (deviceScreenHeightInDp <= 592);
        Logger.d(TAG, "mIsDeviceHavingSmallerScreenHeight : " + isSmallScreen);
    }

    /**
     * Maps each position to the holder last bound there and is replaced on every bind; with four
     * pages it holds at most four entries.
     */
    private HashMap<Integer, BaseViewHolder> viewHolders = new HashMap<>();

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Logger.d(TAG, "onCreateViewHolder  viewType : " + viewType);

        if (viewType == ImportViewType.IMPORT_OPTIONS.getViewType()) {
            ImportPasswordsOptionsBinding optionsBinding =
                    DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                            ImportViewType.IMPORT_OPTIONS.getLayout(), parent, false);
            return new OptionsViewHolder(optionsBinding);
        } else if (viewType == ImportViewType.IMPORT_PROCEDURE.getViewType()) {
            ImportProcedureBinding procedureBinding =
                    DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                            ImportViewType.IMPORT_PROCEDURE.getLayout(), parent, false);
            return new ProcedureViewHolder(procedureBinding);
        } else if (viewType == ImportViewType.IMPORT_DATA_PREVIEW.getViewType()) {
            DataPreviewBinding dataPreviewBinding =
                    DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                            ImportViewType.IMPORT_DATA_PREVIEW.getLayout(), parent, false);
            return new DataPreviewViewHolder(dataPreviewBinding);
        } else { // view type is 'ImportViewType.IMPORT_PASSWORDS_LIST_SCREEN'
            ImportPasswordsListViewBinding listBinding =
                    DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    ImportViewType.IMPORT_PASSWORDS_LIST_SCREEN.getLayout(), parent, false);
            return new PasswordsListViewHolder(listBinding);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        Logger.d(TAG, "onBindViewHolder position : " + position);
        viewHolders.put(position, holder);
        holder.bindContent ();

    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ImportViewType.IMPORT_OPTIONS.getViewType();
        } else if (position == 1) {
            return ImportViewType.IMPORT_PROCEDURE.getViewType();
        } else if (position == 2) {
            return  ImportViewType.IMPORT_DATA_PREVIEW.getViewType();
        }

        return ImportViewType.IMPORT_PASSWORDS_LIST_SCREEN.getViewType();
    }

    /**
     * Re-runs bindContent on the holder last bound at the given position; for example,
     * refreshItem(2) re-applies the preview model. A position that has not been bound yet is
     * ignored.
     */
    final void refreshItem(int itemAdapterPos) {
        BaseViewHolder viewHolder = viewHolders.get(itemAdapterPos);
        if (viewHolder != null) {
            viewHolder.bindContent();
        }
    }

    @Override
    public int getItemCount() {
        // Fixed page count, which must match the positions handled in getItemViewType.
        return 4;
    }

    /**
     * Options page: its binding receives the main view model once when it is created, and
     * bindContent has nothing to refresh.
     */
    public final class OptionsViewHolder extends BaseViewHolder {
        private ImportPasswordsOptionsBinding binding;

        OptionsViewHolder(ImportPasswordsOptionsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.setImportPasswordsMainViewModel(mainViewModel);
        }

        @Override
        final void bindContent () {

        }
    }

    public final class ProcedureViewHolder extends BaseViewHolder {
        private ImportProcedureBinding binding;

        ProcedureViewHolder(ImportProcedureBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.setImportPasswordsMainViewModel(mainViewModel);
        }

        /**
         * Bolds the heading on every bind. On short screens it also shrinks the image, moves the
         * three step texts and the continue button to smaller styles, and narrows the gap above
         * steps two and three.
         */
        @Override
        final void bindContent () {
            binding.tvImportHeading.setBold(binding.getRoot().getContext());

            if (isSmallScreen) {
                Context context = binding.getRoot().getContext();
                ViewGroup.LayoutParams layoutParams = binding.ivCsvFile.getLayoutParams();
                layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.csv_image_height_small);
                layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.csv_image_width_small);
                binding.ivCsvFile.setLayoutParams(layoutParams);

                TextViewCompat.setTextAppearance(binding.tvImportStepOne, R.style.import_steps_small);
                TextViewCompat.setTextAppearance(binding.tvImportStepTwo, R.style.import_steps_small);
                setStepMargin(binding.tvImportStepTwo, context);
                TextViewCompat.setTextAppearance(binding.tvImportStepThree, R.style.import_steps_small);
                setStepMargin(binding.tvImportStepThree, context);

                binding.tvImport.setTextAppearance(context, R.style.continueButtonSmall);
            }
        }

        /**
         * Replaces only the top margin and keeps the other three. The cast assumes the step's
         * parent is a RelativeLayout, and any other parent throws ClassCastException.
         */
        private static void setStepMargin(TextView step, Context context) {
            RelativeLayout.LayoutParams stepLayoutParams = (RelativeLayout.LayoutParams) step.getLayoutParams();
            stepLayoutParams.setMargins(stepLayoutParams.leftMargin,
                    context.getResources().getDimensionPixelOffset(R.dimen.margin_below_import_steps_small),
                    stepLayoutParams.rightMargin,
                    stepLayoutParams.bottomMargin);
            step.setLayoutParams(stepLayoutParams);
        }
    }

    /**
     * Preview page where the user maps file columns to account name, URL, user name and password,
     * one spinner each.
     */
    public final class DataPreviewViewHolder extends BaseViewHolder {
        DataPreviewBinding binding;
        // the enclosing adapter, used by the spinner selection listeners
        final ImportPagesAdapter adapter = ImportPagesAdapter.this;

        DataPreviewViewHolder(DataPreviewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.setDataPreviewViewModel(dataPreviewViewModel);
        }

        @Override
        final void bindContent () {
            // The first option stands for no column. A single ArrayAdapter built from these
            // options is shared by all four spinners.
            String[] options = dataPreviewViewModel.getPreviewOptions();
            ColumnMapping colMatcher = dataPreviewViewModel.columnMatcher;
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<> (binding.getRoot().getContext(),
                            R.layout.view_spinner_item, options);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            binding.tvDataPreview.setBold(binding.getRoot().getContext());

            // The count shown leaves out the no-column entry, so five options give 4 columns.
            String description = String.format(binding.getRoot().getContext().getString
                    (R.string.data_preview_description),
                    dataPreviewViewModel.getPreviewOptions().length - 1,
                    dataPreviewViewModel.fileName);

            binding.tvFileName.setText(description);

            // setting up the 'Account Name' spinner
            binding.spinnerAccountName.setAdapter(adapter);
            // The listener is attached before setSelection, so the selection made below can reach
            // it and write position - 1 back into the mapping.
            binding.spinnerAccountName.setOnItemSelectedListener(new AccountNameSelectionListener(this));

            // A stored index i shows as item i + 1, so index 2 selects item 3. A null matcher or a
            // negative index selects item 0, the no-column entry.
            if (colMatcher != null && colMatcher.getAppNameColIndex() >= 0) {
                binding.spinnerAccountName.setSelection(colMatcher.getAppNameColIndex() + 1);
            } else {
                binding.spinnerAccountName.setSelection(0);
            }

            // setting up the 'Url' spinner
            binding.spinnerUrl.setAdapter(adapter);
            binding.spinnerUrl.setOnItemSelectedListener(new UrlSelectionListener (this));

            if (colMatcher != null && colMatcher.getUrlColIndex() >= 0) {
                binding.spinnerUrl.setSelection(colMatcher.getUrlColIndex() + 1);
            } else {
                binding.spinnerUrl.setSelection(0);
            }

            // setting up the 'User Name' spinner
            binding.spinnerUserName.setAdapter(adapter);
            binding.spinnerUserName.setOnItemSelectedListener(new UserNameSelectionListener(this));

            if (colMatcher != null && colMatcher.getUserNameColIndex() >= 0) {
                binding.spinnerUserName.setSelection(colMatcher.getUserNameColIndex() + 1);
            } else {
                binding.spinnerUserName.setSelection(0);
            }

            // setting up the 'Password' spinner
            binding.spinnerPassword.setAdapter(adapter);
            binding.spinnerPassword.setOnItemSelectedListener(new PasswordSelectionListener(this));

            if (colMatcher != null && colMatcher.getPswdColIndex() >= 0) {
                binding.spinnerPassword.setSelection(colMatcher.getPswdColIndex() + 1);
            } else {
                binding.spinnerPassword.setSelection(0);
            }

            // On short screens this shrinks the heading style, the four icons, the gaps under the
            // key rows and the import button, and gives llSetValues a layout weight of 3.
            if (isSmallScreen) {
                Context context = binding.getRoot().getContext();

                // change the dimensions of the textviews and icon views
                TextViewCompat.setTextAppearance(binding.tvDataPreview, R.style.dataPreviewHeadingSmall);

                setIconSize(binding.ivAccountName, context);
                setIconSize(binding.ivUrl, context);
                setIconSize(binding.ivUserName, context);
                setIconSize(binding.ivPassword, context);

                setKeyMargin(context, binding.rlAccountName);
                setKeyMargin(context, binding.rlUrl);
                setKeyMargin(context, binding.rlUserName);
                setKeyMargin(context, binding.rlPassword);

                LinearLayout.LayoutParams setValuesLayoutParams = (LinearLayout.LayoutParams)
                        binding.llSetValues.getLayoutParams();
                setValuesLayoutParams.weight = 3f;
                binding.llSetValues.setLayoutParams(setValuesLayoutParams);


                TextViewCompat.setTextAppearance(binding.tvImport, R.style.continueButtonSmall);
                RelativeLayout.LayoutParams importBtnLayoutParams = (RelativeLayout.LayoutParams)
                        binding.tvImport.getLayoutParams();
                int marginSide = context.getResources().getDimensionPixelOffset
                        (R.dimen.margin_below_import_steps_small);
                // The import button's top and bottom margins both get the same small-screen
                // dimension, while its left and right margins are kept.
                importBtnLayoutParams.setMargins(importBtnLayoutParams.leftMargin,
                        marginSide,
                        importBtnLayoutParams.rightMargin,
                        marginSide);
                binding.tvImport.setLayoutParams(importBtnLayoutParams);
            }

            // Set last, so the button matches the current mapping even before any listener has
            // fired.
            binding.tvImport.setEnabled(dataPreviewViewModel.hasRequiredColumns());
        }

        /**
         * Sets width and height to the same small dimension, giving a square icon. The cast
         * assumes a RelativeLayout parent.
         */
        private static void setIconSize(ImageView icon, Context context) {
            RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams)
                    icon.getLayoutParams();
            int iconSize = context.getResources().getDimensionPixelOffset
                    (R.dimen.import_data_preview_icon_size_small);
            iconLayoutParams.height = iconSize;
            iconLayoutParams.width = iconSize;
            icon.setLayoutParams(iconLayoutParams);
        }

        /**
         * Changes only the bottom margin, and the cast assumes each key row sits in a
         * LinearLayout.
         */
        private static void setKeyMargin(Context context, RelativeLayout layout) {
            // giving margin below the key row
            LinearLayout.LayoutParams keyLayoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            keyLayoutParams.setMargins(keyLayoutParams.leftMargin,
                    keyLayoutParams.topMargin,
                    keyLayoutParams.rightMargin,
                    context.getResources().getDimensionPixelOffset(R.dimen.margin_below_key_small)
            );
            layout.setLayoutParams(keyLayoutParams);
        }

    }

    /**
     * Final page, which lists the entries that will be imported.
     */
    public final class PasswordsListViewHolder extends BaseViewHolder {
        private ImportPasswordsListViewBinding binding;

        PasswordsListViewHolder(ImportPasswordsListViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.setImportPasswordsListViewModel(listViewModel);
        }

        @Override
        final void bindContent () {
            PasswordsListViewModel viewModel = listViewModel;

            if (viewModel.records != null && !viewModel.records.isEmpty()) {
                List<PasswordEntry> entries = new ArrayList<>();
                for (PasswordRecord record : viewModel.records) {
                    PasswordEntry entry = ImportUtils.toUserCredential(record);
                    if (entry != null) {
                        entries.add(entry);
                    }
                }

                // Ideally record and selectedCredentials should have the same size.
                // But if there is any invalid record, we ignore it.
                viewModel.selectedCredentials.clear();
                viewModel.selectedCredentials.addAll(entries);

            } else {
                viewModel.selectedCredentials.clear();
            }

            List<PasswordEntry> entries = viewModel.selectedCredentials;

            if (entries != null) {
                // set up the RecyclerView
                ImportPasswordsAdapter adapter = new ImportPasswordsAdapter(entries);
                binding.rvImportPasswords.setLayoutManager(new LinearLayoutManager(binding.getRoot().getContext()));
                binding.rvImportPasswords.setAdapter(adapter);

                binding.tvFoundPasswords.setBold(binding.getRoot().getContext());

                // The number shown is entries.size(), so records that were skipped are not
                // counted.
                String foundPasswordsDescription = String.format(binding.getRoot().getContext().getString
                        (R.string.found_passwords_import), entries.size());

                binding.tvFoundPasswords.setText(foundPasswordsDescription);

                if (isSmallScreen) {
                    TextViewCompat.setTextAppearance(binding.tvImport, R.style.continueButtonSmall);
                }
            }
        }
    }

}
