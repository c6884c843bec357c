/*
 * Binds the import_procedure layout. The constructor resolves ten views, creates two click
 * adapters and flags a full rebind. executeBindings then attaches those adapters to the back icon
 * and the import text. Clicks arrive in _internalCallbackOnClick with the adapter's id, which
 * reads the current view model at click time. It then forwards the click either to the view
 * model's navigator's onBackClicked or to onImportClickedInImportProcedureScreen. The mDirtyFlags
 * bits are shared by the setter, the query methods and executeBindings, guarded by synchronizing
 * on the instance.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.import_passwords.CsvImportViewModel;
import com.selrelor.passwordmanager.import_passwords.ImportNavigator;

public final class ImportProcedureBindingImpl extends ImportProcedureBinding implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps layout ids to slots 3 to 9 of the bindings array; slots 0 to 2 (root, back icon,
        // import text) are located by tag instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_import_header, 3);
        sViewsWithIds.put(R.id.iv_csv_file, 4);
        sViewsWithIds.put(R.id.tv_import_heading, 5);
        sViewsWithIds.put(R.id.rl_import_content, 6);
        sViewsWithIds.put(R.id.tv_import_step_one, 7);
        sViewsWithIds.put(R.id.tv_import_step_two, 8);
        sViewsWithIds.put(R.id.tv_import_step_three, 9);
    }

    /**
     * Bit 0x1 marks a view model change and bit 0x2 a full invalidation; the constructor's
     * invalidateAll replaces the initial -1 with 0x2.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final View.OnClickListener backClickListener;
    @NonNull
    private final View.OnClickListener importClickListener;

    public ImportProcedureBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull View view) {
        // Ten slots, indices 0 through 9, covering the tagged slots 0 to 2 and the highest mapped
        // index 9.
        this(bindingComponent, view
                , mapBindings(bindingComponent, view, 10, sIncludes, sViewsWithIds));
    }

    private ImportProcedureBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull View view
            , Object[] bindings) {
        // Slots are reordered into the superclass's parameter order, e.g. slot 1 becomes ivBack,
        // slot 2 tvImport and slot 9 tvImportStepThree.
        super(bindingComponent, view, (ImageView) bindings[1],
                (ImageView) bindings[4], (RelativeLayout) bindings[6], (RelativeLayout) bindings[3],
                (MyriadFontTextView) bindings[2], (MyriadFontTextView) bindings[5],
                (MyriadFontTextView) bindings[7], (MyriadFontTextView) bindings[9],
                (MyriadFontTextView) bindings[8]);
        // The tagged views have their lookup tags cleared once resolved; id-mapped views are left
        // alone.
        this.ivBack.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvImport.setTag(null);
        setRootTag(view);
        // Ids 1 and 2 are the values the switch in _internalCallbackOnClick dispatches on, so
        // changing one here requires changing its case.
        this.backClickListener = new OnClickCallbackAdapter(this, 1);
        this.importClickListener = new OnClickCallbackAdapter(this, 2);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Plain assignment drops a pending 0x1 bit, which costs nothing because 0x2 alone
            // drives executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other variable id returns false and leaves the binding untouched.
        if (BR.importPasswordsMainViewModel == variableId) {
            setImportPasswordsMainViewModel((CsvImportViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setImportPasswordsMainViewModel(@Nullable CsvImportViewModel importPasswordsMainViewModel) {
        this.importPasswordsMainViewModel = importPasswordsMainViewModel;
        synchronized (this) {
            // executeBindings never tests 0x1, because the listeners look the view model up only
            // when clicked. A new view model therefore takes effect on the next click without
            // reattaching anything.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.importPasswordsMainViewModel);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and resetting under the lock means a setter running during the pass sets a
            // fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only a full invalidation attaches the listeners; with flags of 0x1 alone, as after
        // setImportPasswordsMainViewModel, this pass changes no view.
        if ((dirtyFlags & 0x2L) != 0) {
            this.ivBack.setOnClickListener(this.backClickListener);
            this.tvImport.setOnClickListener(this.importClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int value, @Nullable View callbackArg_0) {
        // Holds true only while the object just checked is non-null; each check guards the call
        // that follows.
        boolean importPasswordsMainViewModelJavaLangObjectNull = false;
        switch (value) {
            case 1: {
                // Reading the field at click time turns a click with a null view model or a null
                // navigator into a no-op.
                CsvImportViewModel viewModel = this.importPasswordsMainViewModel;
                importPasswordsMainViewModelJavaLangObjectNull = viewModel != null;
                if (importPasswordsMainViewModelJavaLangObjectNull) {
                    ImportNavigator importNavigator = viewModel.getNavigator();
                    importPasswordsMainViewModelJavaLangObjectNull = importNavigator != null;
                    if (importPasswordsMainViewModelJavaLangObjectNull) {
                        importNavigator.onBackClicked();
                    }
                }
                break;
            }
            case 2: {
                // Same guard for the import text: with no view model bound, the click does
                // nothing.
                CsvImportViewModel viewModel = this.importPasswordsMainViewModel;
                // importPasswordsMainViewModel != null
                importPasswordsMainViewModelJavaLangObjectNull = (viewModel) != (null);
                if (importPasswordsMainViewModelJavaLangObjectNull) {
                    viewModel.onImportClickedInImportProcedureScreen();
                }
                break;
            }
        }
    }
}
