/*
 * Records the password column chosen in the preview page's spinner and masks the shown value
 * whenever a real column is picked. It then re-checks whether the import button can be enabled.
 */
package com.selrelor.passwordmanager.import_passwords;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class PasswordSelectionListener implements AdapterView.OnItemSelectedListener {
    final ImportPagesAdapter.DataPreviewViewHolder holder;

    PasswordSelectionListener(ImportPagesAdapter.DataPreviewViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // the first spinner item stands for no column, so the column index is position - 1
        holder.adapter.dataPreviewViewModel.columnMatcher.setPswdColIndex(position - 1);
        // Position 0 is the no-column entry and stays readable, while any other item is shown
        // masked. The cast assumes the selected item's view is a TextView.
        if (position > 0) {
            ((TextView) view).setTransformationMethod ( PasswordTransformationMethod.getInstance());
        } else {
            ((TextView) view).setTransformationMethod ( null);
        }
        holder.binding.tvImport.setEnabled(holder.adapter.dataPreviewViewModel.hasRequiredColumns());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
