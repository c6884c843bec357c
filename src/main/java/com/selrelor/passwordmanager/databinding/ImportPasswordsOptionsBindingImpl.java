/*
 * Routes clicks on the back icon and on three option rows of the import-options layout to the
 * CsvImportViewModel. The constructor finds the views, creates four OnClickCallbackAdapter
 * listeners and calls invalidateAll, and executeBindings attaches the listeners.
 * _internalCallbackOnClick branches on the source id. Back goes through the view model's
 * navigator, and each of the three rows calls onOptionItemSelected with no argument, so that call
 * does not tell the view model which row was pressed. A null view model or navigator makes a click
 * do nothing.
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
import com.selrelor.passwordmanager.import_passwords.CsvImportViewModel;

public final class ImportPasswordsOptionsBindingImpl extends ImportPasswordsOptionsBinding implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only tv_heading is found by id, at index 5. The root at 0, and the back icon and three
        // rows at 1 to 4, are located through their tags.
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.tv_heading, 5);
    }
    /**
     * Bit 0x1 marks a view model change and bit 0x2 a full rebind. The initial -1 has every bit
     * set until invalidateAll sets it to 0x2.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback4;

    public ImportPasswordsOptionsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots cover bindings indexes 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, sViewsWithIds));
    }
    private ImportPasswordsOptionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[5]
            );
        // Clears the tags that mapBindings used to locate these views.
        this.ivBack.setTag(null);
        this.llImportChrome.setTag(null);
        this.llImportCsv.setTag(null);
        this.llImportPswdMgr.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new OnClickCallbackAdapter(this, 1);
        mCallback2 = new OnClickCallbackAdapter(this, 2);
        mCallback3 = new OnClickCallbackAdapter(this, 3);
        mCallback1 = new OnClickCallbackAdapter(this, 4);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x2, the bit that makes executeBindings attach the four listeners.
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
        // An unknown id returns false. A value that is not a CsvImportViewModel throws
        // ClassCastException.
        if (BR.importPasswordsMainViewModel == variableId) {
            setImportPasswordsMainViewModel((CsvImportViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setImportPasswordsMainViewModel(@Nullable CsvImportViewModel ImportPasswordsMainViewModel) {
        this.mImportPasswordsMainViewModel = ImportPasswordsMainViewModel;
        synchronized(this) {
            // Bit 0x1 does not trigger any work in executeBindings, because the listeners look up
            // the view model when they are clicked.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.selrelor.passwordmanager.BR.importPasswordsMainViewModel);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and reset under the lock, so updates made during binding survive
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.ivBack.setOnClickListener(mCallback4);
            this.llImportChrome.setOnClickListener(mCallback2);
            this.llImportCsv.setOnClickListener(mCallback3);
            this.llImportPswdMgr.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // importPasswordsMainViewModel != null
        boolean importPasswordsMainViewModelJavaLangObjectNull = false;
        // Read once at the start, so every branch uses the same view model for this click.
        CsvImportViewModel importPasswordsMainViewModel = mImportPasswordsMainViewModel;

        // Source 1 is ivBack. Going back needs both a view model and a navigator, and otherwise
        // the click is dropped.
        if (sourceId == 1) {
            // importPasswordsMainViewModel != null
            importPasswordsMainViewModelJavaLangObjectNull = (importPasswordsMainViewModel) != (null);
            if (importPasswordsMainViewModelJavaLangObjectNull) {

                final com.selrelor.passwordmanager.import_passwords.ImportNavigator navigator = importPasswordsMainViewModel.getNavigator();
                final boolean navigatorJavaLangObjectNull = (navigator) != (null);
                if (navigatorJavaLangObjectNull) {

                    navigator.onBackClicked();
                }
            }
        }
        else if (sourceId == 2) {
            // importPasswordsMainViewModel != null
            importPasswordsMainViewModelJavaLangObjectNull = (importPasswordsMainViewModel) != (null);
            if (importPasswordsMainViewModelJavaLangObjectNull) {

                // Reached from llImportChrome (id 2). llImportCsv (id 3) and llImportPswdMgr (id
                // 4) make the identical call below.
                importPasswordsMainViewModel.onOptionItemSelected();
            }
        }
        else if (sourceId == 3) {
            // importPasswordsMainViewModel != null
            importPasswordsMainViewModelJavaLangObjectNull = (importPasswordsMainViewModel) != (null);
            if (importPasswordsMainViewModelJavaLangObjectNull) {

                importPasswordsMainViewModel.onOptionItemSelected();
            }
        }
        else if (sourceId == 4) {
            // importPasswordsMainViewModel != null
            importPasswordsMainViewModelJavaLangObjectNull = (importPasswordsMainViewModel) != (null);
            if (importPasswordsMainViewModelJavaLangObjectNull) {

                importPasswordsMainViewModel.onOptionItemSelected();
            }
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false, because the local field count is 0 and no fields are observed.
        return false;
    }
}
