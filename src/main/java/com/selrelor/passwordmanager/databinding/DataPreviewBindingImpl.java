/*
 * Concrete binding for the data_preview layout. It locates the layout's views, hands them to
 * DataPreviewBinding, and wires two click handlers that forward to the ImportPreviewViewModel.
 * mapBindings finds the views once, using sViewsWithIds for views with ids and layout tags for the
 * root, the back icon and the import label. State changes are recorded as bits in mDirtyFlags
 * under the instance lock, then a rebind is requested, and executeBindings later consumes the
 * bits. Only a full invalidation installs the listeners, because the click callbacks read the
 * current view model when they fire.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.import_passwords.ImportNavigator;
import com.selrelor.passwordmanager.import_passwords.ImportPreviewViewModel;

public final class DataPreviewBindingImpl extends DataPreviewBinding implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the bindings array; slots 0 to 2 are absent because
        // those views are found by tag instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_data_preview, 3);
        sViewsWithIds.put(R.id.tv_file_name, 4);
        sViewsWithIds.put(R.id.ll_set_values, 5);
        sViewsWithIds.put(R.id.rl_account_name, 6);
        sViewsWithIds.put(R.id.iv_account_name, 7);
        sViewsWithIds.put(R.id.tv_account_name, 8);
        sViewsWithIds.put(R.id.spinner_account_name, 9);
        sViewsWithIds.put(R.id.rl_url, 10);
        sViewsWithIds.put(R.id.iv_url, 11);
        sViewsWithIds.put(R.id.tv_url, 12);
        sViewsWithIds.put(R.id.spinner_url, 13);
        sViewsWithIds.put(R.id.rl_user_name, 14);
        sViewsWithIds.put(R.id.iv_user_name, 15);
        sViewsWithIds.put(R.id.tv_user_name, 16);
        sViewsWithIds.put(R.id.spinner_user_name, 17);
        sViewsWithIds.put(R.id.rl_password, 18);
        sViewsWithIds.put(R.id.iv_password, 19);
        sViewsWithIds.put(R.id.tv_password, 20);
        sViewsWithIds.put(R.id.spinner_password, 21);
        sViewsWithIds.put(R.id.data_preview_footer, 22);
    }

    /**
     * Created once and reused, so each full rebind reattaches the same listener objects.
     */
    private final View.OnClickListener onBackClickListener;
    private final View.OnClickListener onImportClickListener;

    /**
     * Bit 1 means the view model changed and bit 2 means everything must be rebound; the starting
     * value -1 marks all bits dirty until the constructor's invalidateAll narrows it to 2.
     */
    private long mDirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    public DataPreviewBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 23 is the number of slots, indices 0 to 22, that mapBindings fills from the view tree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }

    private DataPreviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index here must agree with sViewsWithIds and the layout tags; for example, slot 22
        // is the footer, slot 1 the back icon and slot 2 the import label.
        super(bindingComponent, root, (RelativeLayout) bindings[22], (ImageView) bindings[7],
                (ImageView) bindings[1], (ImageView) bindings[19], (ImageView) bindings[11],
                (ImageView) bindings[15], (LinearLayout) bindings[5], (RelativeLayout) bindings[6],
                (RelativeLayout) bindings[18], (RelativeLayout) bindings[10], (RelativeLayout) bindings[14],
                (AppCompatSpinner) bindings[9], (AppCompatSpinner) bindings[21], (AppCompatSpinner) bindings[13],
                (AppCompatSpinner) bindings[17], (MyriadFontTextView) bindings[8], (MyriadFontTextView) bindings[3],
                (MyriadFontTextView) bindings[4], (MyriadFontTextView) bindings[2], (MyriadFontTextView) bindings[20],
                (MyriadFontTextView) bindings[12], (MyriadFontTextView) bindings[16]);
        // Clears the binding tags on the tagged views once they have been found.
        this.ivBack.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvImport.setTag(null);
        setRootTag(root);
        // The ids 1 and 2 match the back and import cases in _internalCallbackOnClick.
        this.onBackClickListener = new OnClickCallbackAdapter(this, 1);
        this.onImportClickListener = new OnClickCallbackAdapter(this, 2);
        // Schedules the first executeBindings, which is the pass that installs both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This overwrites rather than ORs: bit 2 alone is enough, because executeBindings acts
            // on no other bit.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns false for any other id so the caller knows this layout has no such variable.
        if (BR.dataPreviewViewModel == variableId) {
            setDataPreviewViewModel((ImportPreviewViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setDataPreviewViewModel(@Nullable ImportPreviewViewModel dataPreviewViewModel) {
        this.dataPreviewViewModel = dataPreviewViewModel;
        synchronized (this) {
            // Marks the model as changed. executeBindings has no step for bit 1, so the rebind
            // only clears it; the click handlers still see the new model because they read the
            // field at click time.
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.dataPreviewViewModel);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Reads and clears the flags together under the lock, so a change made during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        if ((dirtyFlags & 2) != 0) {
            this.ivBack.setOnClickListener(onBackClickListener);
            this.tvImport.setOnClickListener(onImportClickListener);
        }
    }

    public void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Both cases do nothing when no view model is set; the back case also stops when the model
        // returns no navigator.
        boolean viewModelNotNull;
        switch (sourceId) {
            case 1:
                ImportPreviewViewModel mViewModel = this.dataPreviewViewModel;
                viewModelNotNull = mViewModel != null;
                if (viewModelNotNull) {
                    ImportNavigator importNavigator = (mViewModel).getNavigator();
                    if (importNavigator != null) {
                        importNavigator.onBackClicked();
                    }
                }
                break;
            case 2:
                ImportPreviewViewModel viewModel = this.dataPreviewViewModel;
                viewModelNotNull = viewModel != null;
                if (viewModelNotNull) {
                    viewModel.onImportClickedInDataPreviewScreen();
                }
                break;
        }
    }

    /**
     * Always false: with no observed fields, a field change never needs a rebind.
     */
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
