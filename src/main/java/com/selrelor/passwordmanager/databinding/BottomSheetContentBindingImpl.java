/*
 * Binds a bottom-sheet layout to an error state, a UIState and an int header visibility, recording
 * pending work as bits in mDirtyFlags. Setters store a value, set a bit and request a rebind.
 * executeBindings then copies and clears the bits under the lock and updates only the views whose
 * bits are set. The included header binding is invalidated, checked for pending work, given the
 * lifecycle owner and executed together with this one.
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
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.addcredential.CredentialErrorState;
import com.selrelor.passwordmanager.addcredential.HeaderUIItem;
import com.selrelor.passwordmanager.addcredential.UIState;

public final class BottomSheetContentBindingImpl extends AddCredHostBottomSheetBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    /**
     * Bit 0x1 is set by onChangeAll, 0x4 by setUiData, 0x8 by setHeaderVis and 0x10 by
     * invalidateAll. The starting -1 marks every bit until the constructor's invalidateAll sets it
     * to 16.
     */
    private long mDirtyFlags = -1L;

    static {
        // 7 is the total number of binding slots, matching the 7 given to mapBindings. The view in
        // slot 1 contains new_credential_top_header, whose binding lands in slot 4.
        includes = new ViewDataBinding.IncludedLayouts(7);
        includes.setIncludes(1, new String[] { "new_credential_top_header" },
                new int[] { 4 },
                new int[] { R.layout.new_credential_top_header });
        viewsWithIds = new SparseIntArray();
        // These views get slots 5 and 6, past the slots 0–4 used by tagged views and the include.
        viewsWithIds.put(R.id.bg_overlay, 5);
        viewsWithIds.put(R.id.content_pager, 6);
    }

    public BottomSheetContentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }

    private BottomSheetContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array is indexed by slot number, and the order must match the superclass parameters,
        // since the two RelativeLayouts share a type.
        super(bindingComponent, root, (View) bindings[5], (RelativeLayout) bindings[1], (RelativeLayout) bindings[0], (ViewPager2) bindings[6],
                (ImageView) bindings[2], (CredentialTopHeaderBinding) bindings[4], (MyriadFontTextView) bindings[3]);
        // The tags were only needed by mapBindings to locate the views, so they are cleared once
        // the views are found.
        this.bsContent.setTag(null);
        this.bsRoot.setTag(null);
        this.ivPrevNavigation.setTag(null);
        setContainedBinding(this.rlNewCredentialHeader);
        this.tvAction.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings applies every value.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 16 is 0x10, which passes both masks in executeBindings (0x10 & 0x14 and 0x10 & 0x18
            // are nonzero), so every view is refreshed.
            mDirtyFlags = 16;
        }
        rlNewCredentialHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work still pending in the header also counts, because executeBindings runs it.
        if (rlNewCredentialHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.errorState == variableId) {
            setErrorState((CredentialErrorState) variable);
        }
        else if (BR.uiData == variableId) {
            setUiData((UIState) variable);
        }
        else if (BR.headerVis == variableId) {
            // The cast value is unboxed into an int, so a null variable throws
            // NullPointerException.
            setHeaderVis((Integer) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setErrorState(@Nullable CredentialErrorState ErrorState) {
        // Sets no dirty bit and requests no rebind, so this call by itself changes no view.
        this.mErrorState = ErrorState;
    }

    @Override
    public final void setUiData(@Nullable UIState UiData) {
        this.mUiData = UiData;
        synchronized (this) {
            // Picked up by the 0x14 mask, which re-reads all three UIState values.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.uiData);
        super.requestRebind();
    }

    @Override
    public final void setHeaderVis(int HeaderVis) {
        this.mHeaderVis = HeaderVis;
        synchronized (this) {
            // Only the 0x18 mask sees this bit, so a visibility change does not re-read uiData.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.headerVis);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so that the header binding observes the same lifecycle as this one.
        rlNewCredentialHeader.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(
            int localFieldId,
            Object object,
            int fieldId) {
        // Only local field 0 is handled; any other id reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeAll(fieldId);
        }
        return false;
    }

    private boolean onChangeAll(int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // Copying and clearing the flags under the lock means that a setter running during this
        // pass sets bits for the next pass instead of having them lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HeaderUIItem uiDataHeaderUIItem = null;
        UIState uiData = this.mUiData;
        int headerVis = this.mHeaderVis;
        // These stay 0 (View.VISIBLE) when uiData is null, so the nav icon and the action view
        // show while the header item is null.
        int uiDataBottomActionBtnVisibility = 0;
        int uiDataNavIconVisibility = 0;

        if ((dirtyFlags & 0x14L) != 0) {
            if (uiData != null) {
                // read uiData.headerUIItem
                uiDataHeaderUIItem = uiData.getHeaderUIItem();
                // read uiData.bottomActionBtnVisibility
                uiDataBottomActionBtnVisibility = uiData.getBottomActionBtnVisibility();
                // read uiData.navIconVisibility
                uiDataNavIconVisibility = uiData.getNavIconVisibility();
            }
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.ivPrevNavigation.setVisibility(uiDataNavIconVisibility);
            this.rlNewCredentialHeader.setHeaderUIData(uiDataHeaderUIItem);
            this.tvAction.setVisibility(uiDataBottomActionBtnVisibility);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            this.rlNewCredentialHeader.getRoot().setVisibility(headerVis);
        }
        // Runs after setHeaderUIData, so the header shows the new item in this same pass.
        executeBindingsOn(this.rlNewCredentialHeader);
    }
}
