/*
 * Routes the two clickable views of the import-passwords list layout to the
 * PasswordsListViewModel. The constructor locates the views, builds two OnClickCallbackAdapter
 * listeners and calls invalidateAll, and executeBindings then attaches those listeners. On a
 * click, _internalCallbackOnClick reads the current view model and either asks its navigator to go
 * back or starts the import. A click does nothing while the view model or the navigator is null.
 * mDirtyFlags, guarded by synchronized(this), records what still needs binding.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.import_passwords.PasswordsListViewModel;

public final class ImportPasswordsListViewBindingImpl extends ImportPasswordsListViewBinding implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Views found by id go into the bindings array at the given index: tv_found_passwords at
        // 3, the recycler at 4 and the footer at 5. Indexes 0 to 2 hold the root, the back icon
        // and the import text, which mapBindings locates through their tags.
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.tv_found_passwords, 3);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.rv_import_passwords, 4);
        sViewsWithIds.put(R.id.rl_passwords_list_footer, 5);
    }
    /**
     * Bit 0x1 means the view model changed, and bit 0x2 means everything must be rebound. Starting
     * at -1 sets every bit until invalidateAll narrows the value to 0x2.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;

    public ImportPasswordsListViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has six slots, matching indexes 0 to 5 that the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, sViewsWithIds));
    }
    private ImportPasswordsListViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[3]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[2]
            );
        // Clears the tags that mapBindings read to find these views.
        this.ivBack.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvImport.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickCallbackAdapter(this, 1);
        mCallback2 = new OnClickCallbackAdapter(this, 2);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Only bit 0x2 is set, and that is the bit executeBindings checks before it
                // attaches the click listeners.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as a pending binding, including 0x1 from a view model change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id returns false. A value that is not a PasswordsListViewModel throws
        // ClassCastException on the cast.
        if (BR.importPasswordsListViewModel == variableId) {
            setImportPasswordsListViewModel((PasswordsListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setImportPasswordsListViewModel(@Nullable PasswordsListViewModel ImportPasswordsListViewModel) {
        this.mImportPasswordsListViewModel = ImportPasswordsListViewModel;
        synchronized(this) {
            // Sets only bit 0x1, which executeBindings does not act on. The listeners read the
            // view model at click time, so they need no rebinding.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.importPasswordsListViewModel);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change made while binding runs
            // is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.ivBack.setOnClickListener(mCallback1);
            this.tvImport.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // The view model is read once per click, so a view model set later does not affect this
        // call.
        PasswordsListViewModel importPasswordsListViewModel = mImportPasswordsListViewModel;
        // importPasswordsListViewModel != null
        boolean importPasswordsListViewModelJavaLangObjectNull = false;

        if (sourceId == 1) {
            // importPasswordsListViewModel != null
            importPasswordsListViewModelJavaLangObjectNull = (importPasswordsListViewModel) != (null);
            if (importPasswordsListViewModelJavaLangObjectNull) {

                final com.selrelor.passwordmanager.import_passwords.ImportNavigator navigator = importPasswordsListViewModel.getNavigator();
                final boolean navigatorJavaLangObjectNull = (navigator) != (null);
                if (navigatorJavaLangObjectNull) {

                    navigator.onBackClicked();
                }
            }
        }
        else if (sourceId == 2) {
            // importPasswordsListViewModel != null
            importPasswordsListViewModelJavaLangObjectNull = (importPasswordsListViewModel) != (null);
            if (importPasswordsListViewModelJavaLangObjectNull) {

                importPasswordsListViewModel.onImportClickedInPasswordsListScreen();
            }
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
