/*
 * Connects the import-passwords layout to a CsvImportViewModel. The constructor maps the inflated
 * views into three slots, puts a click listener on the ViewPager2 and requests a first rebind.
 * That listener is an OnClickCallbackAdapter holding this binding as its ClickCallback, and
 * _internalCallbackOnClick passes the click on to the view model's consumeClick. The mDirtyFlags
 * bits, changed only inside synchronized blocks, record what needs rebinding, and executeBindings
 * reads and clears them in one step.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;

public final class ImportPasswordsBindingImpl extends FragmentImportPasswordsBinding implements com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter.ClickCallback {

    /**
     * No other layouts are included, so no included-layout table is needed.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The loading view has no binding expression, so it is found by id and stored in slot 2.
        // Slot 0 is the root and slot 1 is the pager.
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.loading, 2);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final View.OnClickListener mCallback;

    public ImportPasswordsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three is the slot count for mapBindings: root, pager and loading view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ImportPasswordsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (androidx.viewpager2.widget.ViewPager2) bindings[1]
            , (android.view.View) bindings[2]
            );
        // Clears the tag that mapBindings used to locate the pager.
        this.VPImportPasswords.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Tags the root view with this binding so the binding can be looked up from the view
        // later.
        setRootTag(root);
        // listeners
        mCallback = new OnClickCallbackAdapter(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 means everything must be rebound. Assigning it replaces the whole flag set,
            // so the all-ones starting value does not survive construction.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id returns false, so the caller can tell the variable was not handled
        // here.
        if (BR.viewModel == variableId) {
            setViewModel((com.selrelor.passwordmanager.import_passwords.CsvImportViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setViewModel(@Nullable com.selrelor.passwordmanager.import_passwords.CsvImportViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 marks the view model as changed, but executeBindings only checks 0x2. The
            // click callback reads the field at click time, so the new model takes effect without
            // rebinding.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so every change notification is reported as not
        // handled.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only a full rebind attaches the listener. After construction the flags are 0x2, 0x2 &
        // 0x2 is nonzero, and the listener is set.
        if ((dirtyFlags & 0x2L) != 0) {
            this.VPImportPasswords.setOnClickListener(mCallback);
        }
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        com.selrelor.passwordmanager.import_passwords.CsvImportViewModel viewModel = this.viewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // If no view model has been set, the click is ignored instead of throwing.
        if (viewModelJavaLangObjectNull) {


            viewModel.consumeClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
