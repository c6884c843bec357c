/*
 * Writes the Account Name spinner's choice into the preview view model's column mapping, then
 * re-checks whether the required columns are set so that the import button's enabled state follows
 * each new pick.
 */
package com.selrelor.passwordmanager.import_passwords;

import android.view.View;
import android.widget.AdapterView;

final class AccountNameSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * Gives the listener both the shared preview view model, through its adapter field, and the
     * page's import button.
     */
    final ImportPagesAdapter.DataPreviewViewHolder holder;
    AccountNameSelectionListener(ImportPagesAdapter.DataPreviewViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // the first spinner item stands for no column, so the column index is position - 1
        holder.adapter.dataPreviewViewModel.columnMatcher.setAppNameColIndex(position - 1);

        holder.binding.tvImport.setEnabled(holder.adapter.dataPreviewViewModel.hasRequiredColumns());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
