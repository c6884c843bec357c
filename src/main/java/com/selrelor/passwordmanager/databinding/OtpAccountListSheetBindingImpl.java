/*
 * Concrete binding for the OTP account list sheet. It finds the sheet's views through a static
 * id-to-index table, passes them to the parent's final fields and keeps only a dirty flag. No
 * variables exist, so executeBindings just clears the flag.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;


public final class OtpAccountListSheetBindingImpl extends OtpAccountListSheetBinding {
    
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each child id maps to a slot in the bindings array. Slot 0 is left for the root
        // RelativeLayout, which mapBindings finds by its tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view, 1);
        sViewsWithIds.put(R.id.serch_view_totp, 2);
        sViewsWithIds.put(R.id.rv_otp_accounts, 3);
        sViewsWithIds.put(R.id.iv_totp_accounts_direction, 4);
    }

    public OtpAccountListSheetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the root at index 0 plus the four ids listed above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private OtpAccountListSheetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings
            ) {
        // The arguments are in the parent constructor's order, not index order: index 4 is the
        // direction icon, 0 the root, 3 the list, 2 the search view and 1 the plain view.
        super(bindingComponent, root, (ImageView) bindings[4]
            , (RelativeLayout) bindings[0]
            , (RecyclerView) bindings[3]
            , (SearchView) bindings[2]
            , (View) bindings[1]
            );
        // Only the root's tag is cleared, because the other views were found by id, not by tag.
        this.rlTotpAccountListBottomSheet.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value makes hasPendingBindings report true until the next
            // executeBindings.
            mDirtyFlags = 0x1L;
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
    public void executeBindings() {
        // With nothing bound, a rebind only clears the flag.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    @Override
    public boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Every variable id is reported as set, though nothing is stored.
            return variableSet;
    }

}
