/*
 * Concrete binding that sets the unblur text view's visibility from the view model's mShowBlurView
 * LiveData, sends clicks on it to onBlurViewClicked, and passes the same TotpViewModel to the
 * included SelectedOtpDetailsBinding. Dirty flags track four sources: 0x1 LiveData, 0x2 included
 * binding, 0x4 view model, 0x8 listener setup. A new model or LiveData change sets a flag and
 * requests a rebind. executeBindings then re-registers the LiveData, recomputes visibility, and
 * finally runs the included binding's pending work. invalidateAll and setLifecycleOwner are both
 * passed down to the included binding.
 */
package com.selrelor.passwordmanager.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.totp.TotpViewModel;

public final class TotpMainWithBlurLayoutBindingImpl extends TotpMainWithBlurLayoutBinding implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots, matching mapBindings below: the view in slot 1 contains the
        // selected_otp_details include, whose binding is stored in slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(1, 
            new String[] {"selected_otp_details"},
            new int[] {3},
            new int[] {R.layout.selected_otp_details});
        // No view is located by id alone; every slot comes from a tag or the include.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView1;
    /**
     * Attached to tvTotpUnblur; since source id 1 is the only id, the click callback needs no
     * switch.
     */
    @NonNull
    private final android.view.View.OnClickListener mCallback3;

    public TotpMainWithBlurLayoutBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots: 0 outer container, 1 inner RelativeLayout, 2 unblur text view, 3 included
        // binding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TotpMainWithBlurLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (com.selrelor.passwordmanager.databinding.SelectedOtpDetailsBinding) bindings[3]
            , (android.widget.RelativeLayout) bindings[0]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[2]
            );
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Makes this binding the parent of the included one, so rebinds the child requests go
        // through this binding.
        setContainedBinding(selectedOtpDetailsContainer);
        this.totpMainWithBlurContainer.setTag(null);
        this.tvTotpUnblur.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Only 0x8 is set, yet it is in masks 0xd and 0xc. The first pass therefore
                // computes visibility from a null model (false), passes null to the included
                // binding and attaches the listener.
                mDirtyFlags = 0x8L;
        }
        // The included layout is reset too, so it also rebinds fully.
        selectedOtpDetailsContainer.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (selectedOtpDetailsContainer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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
            // 0x4 is in both 0xd and 0xc, so a new model re-registers the LiveData, recomputes
            // visibility and reaches the included binding.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // LiveData bindings observe only while an owner is set, so the included layout gets the
        // same owner.
        selectedOtpDetailsContainer.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids follow the registrations: 0 from updateLiveDataRegistration in
        // executeBindings, 1 for the included binding.
        switch (localFieldId) {
            case 0 :
                return onShowBlurViewChanged(fieldId);
            case 1 :
                return onSelectedOtpDetailsContainerChanged(fieldId);
        }
        return false;
    }
    private boolean onShowBlurViewChanged(int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onSelectedOtpDetailsContainerChanged(int fieldId) {
        // 0x2 is in neither 0xd nor 0xc, so a pass caused only by this flag just runs the included
        // binding's pending work.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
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
        // localize variables for thread safety
        // viewModel.mShowBlurView.getValue()
        java.lang.Boolean viewModelShowBlurViewGetValue = null;
        // viewModel
        com.selrelor.passwordmanager.totp.TotpViewModel viewModel = mViewModel;
        // viewModel.mShowBlurView
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelShowBlurView = null;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.mShowBlurView.getValue(), unboxed with null as false
        boolean viewModelShowBlurViewGetValue1 = false;

        // 0xd covers 0x1 LiveData change, 0x4 new model and 0x8 full reset. Example: a LiveData
        // change gives dirtyFlags 0x1, and 0x1 & 0xd is nonzero, so the value is read again.
        if ((dirtyFlags & 0xdL) != 0) {

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelShowBlurView = viewModel.mShowBlurView;
            }
            // registered even when null, so a previous observation is dropped
            updateLiveDataRegistration(0, viewModelShowBlurView);



            if (viewModelShowBlurView != null) {
                // read viewModel.mShowBlurView.getValue()
                viewModelShowBlurViewGetValue = viewModelShowBlurView.getValue();
            }


            // A null model, a null LiveData or a null value all give false.
            viewModelShowBlurViewGetValue1 = ViewDataBinding.safeUnbox(viewModelShowBlurViewGetValue);
        }
        // 0xc means a new model or a full reset; a LiveData change alone does not resend the model
        // to the included binding.
        if ((dirtyFlags & 0xcL) != 0) {

            this.selectedOtpDetailsContainer.setViewModel(viewModel);
        }
        // The listener is set only on a full reset.
        if ((dirtyFlags & 0x8L) != 0) {

            this.tvTotpUnblur.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            com.selrelor.passwordmanager.binding.BindingAdapters.setVisibilityBoolean(this.tvTotpUnblur, viewModelShowBlurViewGetValue1);
        }
        // Runs last on every pass, after the model has been passed to the included binding above.
        executeBindingsOn(selectedOtpDetailsContainer);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.selrelor.passwordmanager.totp.TotpViewModel viewModel = mViewModel;



        // A local copy keeps the null check and the call on one reference; with no model the click
        // is ignored.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.onBlurViewClicked();
        }
    }
    // dirty flag
    private long mDirtyFlags = -1L;

    /* flag mapping
        flag 0 (0x1L): viewModel.mShowBlurView
        flag 1 (0x2L): selectedOtpDetailsContainer
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
