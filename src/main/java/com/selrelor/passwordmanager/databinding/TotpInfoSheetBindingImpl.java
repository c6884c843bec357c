/*
 * Implements the TOTP info sheet binding. The constructor maps ten view slots, clears the lookup
 * tags, creates one click callback and performs a full invalidation. executeBindings only attaches
 * that callback to the OK button. A click calls back into _internalCallbackOnClick, which reads
 * the current view model, fetches its navigator and, if both are present, asks the navigator to
 * close the info view. Dirty bits: 0x1 view model, and 0x2 a full invalidation with no variable
 * behind it.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;

public final class TotpInfoSheetBindingImpl extends TotpInfoSheetBinding 
    implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    static {
        // The sheet contains no included layouts.
        sIncludes = null;

        // Slots 2 to 9 are found by view id; slot 0 (the sheet container) and slot 1 (the OK
        // button) are found through their binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ll_totp_info, 2);
        sViewsWithIds.put(R.id.iv_header, 3);
        sViewsWithIds.put(R.id.tv_totp_info_heading, 4);
        sViewsWithIds.put(R.id.totp_info_content, 5);
        sViewsWithIds.put(R.id.rl_bottom_actions, 6);
        sViewsWithIds.put(R.id.tv_totp_google_backup, 7);
        sViewsWithIds.put(R.id.rl_sw_google_back, 8);
        sViewsWithIds.put(R.id.switch_google_backup, 9);
    }

    public TotpInfoSheetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
                                    @NonNull View root) {
        // mapBindings fills an Object[10] by slot, and the private constructor casts each slot to
        // its field type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private TotpInfoSheetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.Button) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[8]
            , (androidx.appcompat.widget.SwitchCompat) bindings[9]
            , (android.widget.RelativeLayout) bindings[0]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[5]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[7]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[4]
            );
        // Clears the binding tags on the two tag-located views after they have been found.
        this.buttonOkTotpInfo.setTag(null);
        this.totpInfoBottomSheetContainer.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickCallbackAdapter(this, 1);
        // Runs after the callback is created, so the first pass attaches a non-null listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only bit 0x2 attaches the click listener, so the listener is installed on a full
            // invalidation and not on a view-model change.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the view-model id is accepted; any other id returns false.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.selrelor.passwordmanager.totp.TotpViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.selrelor.passwordmanager.totp.TotpViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Sets bit 0x1, which executeBindings never tests, so a view-model change causes a
            // pass that does nothing; clicks read mViewModel directly.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever handled here.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: the first pass after invalidateAll has 0x2 set and attaches mCallback1; a later
        // pass caused only by setViewModel has only 0x1 set and skips it.
        if ((dirtyFlags & 0x2L) != 0) {

            this.buttonOkTotpInfo.setOnClickListener(mCallback1);
        }
    }

    /**
     * sourceId is not checked because 1 is the only callback id created; the model is copied to a
     * local so that one click works on one consistent value.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.selrelor.passwordmanager.totp.TotpViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // With no view model set, the click does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            // viewModel.getNavigator()
            com.selrelor.passwordmanager.totp.TotpNavigator viewModelNavigator = viewModel.getNavigator();
            // viewModel.getNavigator() != null
            boolean viewModelNavigatorJavaLangObjectNull = false;

            // A view model whose getNavigator returns null also leaves the click without effect.
            viewModelNavigatorJavaLangObjectNull = (viewModelNavigator) != (null);
            if (viewModelNavigatorJavaLangObjectNull) {

                viewModelNavigator.closeTotpInfoView();
            }
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
