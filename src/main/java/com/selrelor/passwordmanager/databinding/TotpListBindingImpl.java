/*
 * Concrete binding for totp_list that attaches two click listeners and forwards clicks to the
 * current AddCredentialViewModel. The constructor collects five view slots with mapBindings and
 * passes four of them to the superclass. It then creates both listeners as OnClickCallbackAdapter
 * objects holding this binding and a source id, and calls invalidateAll so that the first
 * executeBindings attaches them. _internalCallbackOnClick switches on that id: 1 calls
 * closeTotpList and 2 calls addTotp, and either call is skipped when no view model is set.
 * mDirtyFlags is read and written inside synchronized(this) in every method that touches it.
 */
package com.selrelor.passwordmanager.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.credentialedit.AddCredentialViewModel;

public final class TotpListBindingImpl extends TotpListBinding implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The heading and the RecyclerView are found by view id and placed in slots 3 and 4 of the
        // bindings array.
        sViewsWithIds.put(R.id.tv_totp_heading, 3);
        sViewsWithIds.put(R.id.rv_totp_list, 4);
    }
    // views
    @NonNull
    private final MyriadFontTextView mboundView2;
    /**
     * mCallback1 (source id 1) goes on mboundView2, the text view in slot 1; mCallback2 (source id
     * 2) goes on fabAddTotp.
     */
    @NonNull
    private final android.view.View.OnClickListener mCallback1;
    @NonNull
    private final android.view.View.OnClickListener mCallback2;

    public TotpListBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 container, 1 mboundView2, 2 add button, 3 heading, 4 RecyclerView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private TotpListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[3]
            );
        this.fabAddTotp.setTag(null);
        this.mboundView2 = (MyriadFontTextView) bindings[1];
        this.mboundView2.setTag(null);
        this.rlTotpList.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // listeners
        mCallback1 = new com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter(this, 1);
        mCallback2 = new com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter(this, 2);
        // Runs after both listeners exist, because the rebind it requests reads mCallback1 and
        // mCallback2.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: the initial -1L becomes 0x2, which leaves only the
                // listener flag set.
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
        // Only the addOrUpdateCredentialViewModel id is accepted; any other id returns false, and
        // a value of the wrong type fails the cast.
        if (BR.addOrUpdateCredentialViewModel == variableId) {
            setAddOrUpdateCredentialViewModel((AddCredentialViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setAddOrUpdateCredentialViewModel(@Nullable AddCredentialViewModel AddOrUpdateCredentialViewModel) {
        // Clicks read this field at click time, so a new model takes effect on the next click
        // without any view update.
        this.mAddOrUpdateCredentialViewModel = AddOrUpdateCredentialViewModel;
        synchronized(this) {
            // executeBindings tests only 0x2, so a pass caused by this flag alone attaches
            // nothing.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.addOrUpdateCredentialViewModel);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are copied and cleared under the lock, so bits set while bindings run are kept
            // for the next pass.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.fabAddTotp.setOnClickListener(mCallback2);
            this.mboundView2.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // addOrUpdateCredentialViewModel
                AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
                // addOrUpdateCredentialViewModel != null
                boolean addOrUpdateCredentialViewModelJavaLangObjectNull = false;



                // The field is read once into a local so the null check and the call use the same
                // reference; with no model the click does nothing.
                addOrUpdateCredentialViewModelJavaLangObjectNull = (addOrUpdateCredentialViewModel) != (null);
                if (addOrUpdateCredentialViewModelJavaLangObjectNull) {




                    addOrUpdateCredentialViewModel.closeTotpList();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // addOrUpdateCredentialViewModel
                AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
                // addOrUpdateCredentialViewModel != null
                boolean addOrUpdateCredentialViewModelJavaLangObjectNull = false;



                addOrUpdateCredentialViewModelJavaLangObjectNull = (addOrUpdateCredentialViewModel) != (null);
                if (addOrUpdateCredentialViewModelJavaLangObjectNull) {




                    addOrUpdateCredentialViewModel.addTotp();
                }
                break;
            }
        }
    }
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so no field change can set a dirty flag.
        return false;
    }

    // dirty flag
    private long mDirtyFlags = -1L;

    /* flag mapping
        flag 0 (0x1L): addOrUpdateCredentialViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
