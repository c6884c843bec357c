/*
 * Binds the main password manager screen. The constructor resolves twelve view slots, three of
 * them holding bindings of included layouts that become children of this one, then sets a click
 * listener on the search button and requests a first rebind. The whole-tree calls invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each handle this binding's own state
 * first and then pass the call on to the three child bindings. In mDirtyFlags, bits 0x1 and 0x2
 * record changes reported by local fields zero and one, 0x4 a new view model, and 0x8 a full
 * rebind.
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

public final class PasswordManagerMainBindingImpl extends PasswordManagerMainBinding implements com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Twelve slots in total. Each setIncludes call names the slot of the parent view, the slot
        // where the included binding is stored, and the included layout.
        sIncludes = new ViewDataBinding.IncludedLayouts(
            12);
        // The add-credential sheet is included inside the root (slot 0), and its binding is stored
        // in slot 6.
        sIncludes.setIncludes(0, 
            new String[] {"add_cred_host_bottomsheet"},
            new int[] {6},
            new int[] {com.selrelor.passwordmanager.R.layout.add_cred_host_bottomsheet});
        // The search view is included inside slot 1, the search container, and its binding goes
        // into slot 5.
        sIncludes.setIncludes(1, 
            new String[] {"password_manager_search_view"},
            new int[] {5},
            new int[] {com.selrelor.passwordmanager.R.layout.password_manager_search_view});
        sIncludes.setIncludes(3, 
            new String[] {"otp_account_list_sheet"},
            new int[] {7},
            new int[] {com.selrelor.passwordmanager.R.layout.otp_account_list_sheet});
        // These views have no binding expressions and are found by id. Slots 0 to 3 are located
        // through their binding tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.dark_overlay_main, 4);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.tab_bg_view, 8);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.tabLayout, 9);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.view_pager, 10);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.rl_fab_search_credentials, 11);
    }
    // views
    @NonNull
    private final RelativeLayout rlSearchContainer;
    @NonNull
    private final com.selrelor.passwordmanager.databinding.PasswordManagerSearchViewBinding passwordManagerSearchView;
    @NonNull
    private final View.OnClickListener mCallback;

    public PasswordManagerMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private PasswordManagerMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[3]
            , (com.selrelor.passwordmanager.databinding.AddCredHostBottomSheetBinding) bindings[6]
            , (android.view.View) bindings[4]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[2]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[11]
            , (com.selrelor.passwordmanager.databinding.OtpAccountListSheetBinding) bindings[7]
            , (android.view.View) bindings[8]
            , (com.google.android.material.tabs.TabLayout) bindings[9]
            , (androidx.viewpager2.widget.ViewPager2) bindings[10]
            );
        this.accountListSheetContainerMain.setTag(null);
        // Marks the included binding as contained by this one; executeBindings below rebinds it
        // along with this binding.
        setContainedBinding(this.addNewCredSheet);
        this.fabSearchCredentials.setTag(null);
        this.mainFragmentContainer.setTag(null);
        this.rlSearchContainer = (RelativeLayout) bindings[1];
        this.rlSearchContainer.setTag(null);
        this.passwordManagerSearchView = (PasswordManagerSearchViewBinding) bindings[5];
        setContainedBinding(this.passwordManagerSearchView);
        setContainedBinding(this.rlTotpAccountListBottomSheet);
        setRootTag(root);
        // listeners
        mCallback = new OnClickCallbackAdapter(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // A full rebind replaces any pending bits with 0x8 alone. The same request then goes
            // to each included binding before this binding schedules its own rebind.
            mDirtyFlags = 0x8L;
        }
        passwordManagerSearchView.invalidateAll();
        addNewCredSheet.invalidateAll();
        rlTotpAccountListBottomSheet.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The screen counts as pending if this binding or any included binding still has work.
        if (passwordManagerSearchView.hasPendingBindings()) {
            return true;
        }
        if (addNewCredSheet.hasPendingBindings()) {
            return true;
        }
        if (rlTotpAccountListBottomSheet.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel id is accepted; any other id returns false.
        if (BR.viewModel == variableId) {
            setViewModel((com.selrelor.passwordmanager.PasswordManagerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setViewModel(@Nullable com.selrelor.passwordmanager.PasswordManagerViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is recorded, but executeBindings only checks 0x8. The click callback reads
            // mViewModel at the time of the click.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the owner down so the included bindings use the same lifecycle owner as this
        // binding.
        super.setLifecycleOwner(lifecycleOwner);
        passwordManagerSearchView.setLifecycleOwner(lifecycleOwner);
        addNewCredSheet.setLifecycleOwner(lifecycleOwner);
        rlTotpAccountListBottomSheet.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids 0 and 1 are the two observable fields; any other id is reported as not
        // handled.
        switch (localFieldId) {
            case 0 :
                return onChangeIncludeZero(fieldId);
            case 1 :
                return onChangeIncludeOne(fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeZero(int fieldId) {
        switch (fieldId) {
            // Only the BR._all notification sets bit 0x1. Any other field id returns false and
            // leaves the flags unchanged.
            case com.selrelor.passwordmanager.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            default:
                break;
        }
        return false;
    }
    private boolean onChangeIncludeOne(int fieldId) {
        switch (fieldId) {
            // Same rule as above, but it sets bit 0x2 for local field one.
            case com.selrelor.passwordmanager.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flags are copied and cleared under the lock, so changes that arrive during this
            // pass are kept for the next one.
            mDirtyFlags = 0;
        }
        // Right after construction the flags are 0x8, 0x8 & 0x8 is nonzero, and the listener is
        // set. A later setViewModel adds only 0x4, which does not reattach it.
        if ((dirtyFlags & 0x8L) != 0) {
            this.fabSearchCredentials.setOnClickListener(mCallback);
        }
        // Each included binding is asked to apply its own pending changes on every pass, whatever
        // this binding's flags hold.
        executeBindingsOn(this.passwordManagerSearchView);
        executeBindingsOn(this.addNewCredSheet);
        executeBindingsOn(this.rlTotpAccountListBottomSheet);
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        com.selrelor.passwordmanager.PasswordManagerViewModel viewModel = mViewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no view model set, a tap on the search button does nothing.
        if (viewModelJavaLangObjectNull) {


            viewModel.onSearchClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
