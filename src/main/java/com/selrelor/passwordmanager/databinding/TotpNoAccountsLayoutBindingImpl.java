/*
 * Concrete binding for totp_no_accounts_layout that sends two clicks to the current TotpViewModel:
 * the outer container calls onAddOtpAccountBtnClicked and the info icon calls onInfoIconClicked.
 * Each listener is an OnClickCallbackAdapter holding this binding and a source id that
 * _internalCallbackOnClick switches on. The listeners are attached only in a pass where flag 0x2
 * is set, which happens through invalidateAll at the end of the constructor. The view model itself
 * is read at click time, not during binding.
 */
package com.selrelor.passwordmanager.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.totp.TotpViewModel;

public final class TotpNoAccountsLayoutBindingImpl extends TotpNoAccountsLayoutBinding implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The transparent content layout is found by id into slot 2 and gets no listener.
        sViewsWithIds.put(R.id.rl_totp_transparent_content, 2);
    }
    /**
     * mCallback4 carries source id 2 and goes on the info icon; mCallback5 carries id 1 and goes
     * on the container.
     */
    @NonNull
    private final android.view.View.OnClickListener mCallback4;
    @NonNull
    private final android.view.View.OnClickListener mCallback5;

    public TotpNoAccountsLayoutBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 container root, 1 info icon, 2 transparent content.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private TotpNoAccountsLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            );
        this.ivTotpInfo.setTag(null);
        this.totpNoAccountsContainer.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter(this, 2);
        mCallback5 = new com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter(this, 1);
        // Called after both listeners exist, since the pass it requests attaches them.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Example: the initial -1L becomes 0x2, so the next pass attaches both listeners.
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
        // Any other variable id returns false; a value that is not a TotpViewModel fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((TotpViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setViewModel(@Nullable TotpViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // executeBindings tests only 0x2, so this flag leads to a pass that changes no view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copy and clear under the lock, so flags set during the pass are kept for the next
            // one.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.ivTotpInfo.setOnClickListener(mCallback4);
            this.totpNoAccountsContainer.setOnClickListener(mCallback5);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.selrelor.passwordmanager.totp.TotpViewModel viewModel = mViewModel;



                // One read into a local keeps the null check and the call on the same reference;
                // with no model the click is ignored.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.onInfoIconClicked();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.selrelor.passwordmanager.totp.TotpViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                // Same single read as above, so a model replaced between the check and the call
                // cannot be used here.
                if (viewModelJavaLangObjectNull) {



                    viewModel.onAddOtpAccountBtnClicked();
                }
                break;
            }
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so no change ever sets a flag here.
        return false;
    }

    // dirty flag
    private long mDirtyFlags = -1L;

    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
