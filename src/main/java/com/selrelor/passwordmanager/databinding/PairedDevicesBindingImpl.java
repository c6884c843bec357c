/*
 * Binds the paired-devices list layout, which has views but no variables and no observed data. A
 * bind pass therefore has nothing to update and only clears its pending flag.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;


public final class PairedDevicesBindingImpl extends ActivityPairedDevicesListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_toolbar, 1);
        // The view with id rl_toolbar goes to slot 1 and rv_paired_devices_list to slot 2. Slot 0
        // is the root, found through its binding tag.
        sViewsWithIds.put(R.id.rv_paired_devices_list, 2);
    }

    private final RelativeLayout rlToolbar;

    // bit 0: initial bind
    private long pendingFlags = -1;

    public PairedDevicesBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three view slots, matching the highest index, 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PairedDevicesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (Toolbar) bindings[1]
                , (RecyclerView) bindings[2]
        );
        // Slot 0, the root view, is kept here. The base class receives slots 1 and 2 as its
        // Toolbar and RecyclerView.
        this.rlToolbar = (RelativeLayout) bindings[0];
        this.rlToolbar.setTag(null);
        setRootTag(root);
        // Sets bit 0, so hasPendingBindings reports true until the first executeBindings.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Bit 0 only records that a bind pass is owed. No view update depends on it.
            pendingFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No LiveData or observable is registered, so no field change can arrive for this binding.
        return false;
    }

    @Override
    public final void executeBindings() {
        // nothing is bound in this layout; only clear the pending flags
        synchronized(this) {
            pendingFlags = 0;
        }
    }
}
