/*
 * Implements the TOTP screen binding. The constructor maps seven view slots, clears the lookup
 * tags, registers the two included bindings as children and invalidates everything. Setters and
 * child-change callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later
 * reads and clears those bits, pushes the view model into both child bindings when needed, and
 * then runs the children's own pending bindings. Dirty bits: 0x1 no-accounts child, 0x2
 * main-with-blur child, 0x4 view model, and 0x8 a full invalidation with no variable behind it.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrelor.passwordmanager.BR;

public final class TotpFragmentBindingImpl extends TotpFragmentBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Seven slots in all; the view at slot 1 (totpMainContent) contains two included layouts
        // whose bindings land at slots 4 and 5, no-accounts first.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(1,
                new String[] {"totp_no_accounts_layout", "totp_main_with_blur_layout"},
                new int[] {4, 5},
                new int[] {R.layout.totp_no_accounts_layout,
                        R.layout.totp_main_with_blur_layout});

        // Views with an id but no binding tag are found by id and put at these slots: dark overlay
        // at 3, account list sheet container at 6.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.dark_overlay, 3);
        sViewsWithIds.put(R.id.account_list_sheet_container, 6);
    }

    public TotpFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root hierarchy and fills an Object[7] by slot; the private
        // constructor then casts each slot to its field type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private TotpFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order: 6 sheet container, 3 overlay, 2 loading root, 0 root coordinator, 1 main
        // content, 5 main-with-blur binding, 4 no-accounts binding.
        super(bindingComponent, root
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[6]
            , (android.view.View) bindings[3]
            , (android.widget.RelativeLayout) bindings[2]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.selrelor.passwordmanager.databinding.TotpMainWithBlurLayoutBinding) bindings[5]
            , (com.selrelor.passwordmanager.databinding.TotpNoAccountsLayoutBinding) bindings[4]
            );
        // Clears the binding tags that mapBindings used to find these views, so the tags do not
        // remain on them.
        this.homePageContentLoadingRoot.setTag(null);
        this.rootTotp.setTag(null);
        this.totpMainContent.setTag(null);
        // Registers the included bindings as children so lifecycle and rebind handling reach them
        // through this binding.
        setContainedBinding(totpMainWithBlurContainer);
        setContainedBinding(totpNoAccountsContainer);
        setRootTag(root);
        // Performs the first full invalidation, so the first executeBindings pass runs with bit
        // 0x8 set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets only 0x8, not every bit; executeBindings tests the mask 0xc (0x4 | 0x8), so a
            // full invalidation still forwards the current view model, even a null one, to both
            // children.
            mDirtyFlags = 0x8L;
        }
        totpNoAccountsContainer.invalidateAll();
        totpMainWithBlurContainer.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work if this binding or either child binding still has dirty state.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (totpNoAccountsContainer.hasPendingBindings()) {
            return true;
        }
        if (totpMainWithBlurContainer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than the view model, so a generic caller learns that the
        // layout has no such variable.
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
        // The field is stored before the dirty bit is set, so the pass triggered by the bit reads
        // the new value.
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        // Schedules executeBindings rather than running it now; several setter calls made before
        // the pass are handled by a single pass.
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the owner on so the children observe with the same lifecycle as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        totpNoAccountsContainer.setLifecycleOwner(lifecycleOwner);
        totpMainWithBlurContainer.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the no-accounts child and 1 the main-with-blur child; any other id
        // returns false and marks nothing.
        switch (localFieldId) {
            case 0 :
                return onTotpNoAccountsChanged(fieldId);
            case 1 :
                return onTotpMainWithBlurChanged(fieldId);
        }
        return false;
    }
    private boolean onTotpNoAccountsChanged(int fieldId) {
        // Only a change reported with fieldId BR._all sets bit 0x1 and returns true; any other
        // field id from that child is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onTotpMainWithBlurChanged(int fieldId) {
        // Same rule for the main-with-blur child, using bit 0x2.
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
        // Bits are copied and zeroed under the lock, so a setter that runs concurrently sets its
        // bit on the cleared value and causes a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.selrelor.passwordmanager.totp.TotpViewModel viewModel = mViewModel;
        // Example: after setViewModel only, dirtyFlags is 0x4 and 0x4 & 0xc is nonzero, so both
        // children get the model; after a child change alone, 0x1 & 0xc is 0 and nothing is
        // forwarded.
        if ((dirtyFlags & 0xcL) != 0) {

            totpMainWithBlurContainer.setViewModel(viewModel);
            totpNoAccountsContainer.setViewModel(viewModel);
        }
        // Runs the children's pending bindings now, after they have received the model,
        // no-accounts first.
        executeBindingsOn(totpNoAccountsContainer);
        executeBindingsOn(totpMainWithBlurContainer);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): totpNoAccounts
        flag 1 (0x2L): totpMainWithBlur
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
