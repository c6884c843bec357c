/*
 * Binds the more_apps_grid_view layout. The constructor resolves the root and the loading
 * container by tag and the RecyclerView by id, then requests a full bind. The view model setter
 * only stores its reference, and executeBindings updates no views. Every visible change in this
 * layout is therefore left to the code that holds the binding.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.credentials.MoreAppsViewModel;

public final class MoreAppsGridViewBindingImpl extends MoreAppsGridViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The RecyclerView lands in slot 2 by id; root (slot 0) and the loading container (slot 1)
        // are found by tag.
        sViewsWithIds.put(R.id.rv_more_apps, 2);
    }

    /**
     * Starts at -1, invalidateAll sets it to 0x2, and executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final CoordinatorLayout rootLayout;

    public MoreAppsGridViewBindingImpl(@NonNull final DataBindingComponent bindingComponent,
     @NonNull View root) {
        // Three slots: root, loading container and RecyclerView.
        this(bindingComponent, root
         , mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private MoreAppsGridViewBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull View root
            , Object[] bindings) {
        super(bindingComponent, root, (RelativeLayout) bindings[1],
         (RecyclerView) bindings[2]);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Only tagged views need their lookup tags cleared; the RecyclerView was found by id.
        this.rlLoading.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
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
        if (BR.moreAppsViewModel == variableId) {
            setMoreAppsViewModel((MoreAppsViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setMoreAppsViewModel(@Nullable MoreAppsViewModel moreAppsViewModel) {
        // No dirty bit is set and no rebind is requested, because no binding step reads the view
        // model; the reference is only returned by getMoreAppsViewModel.
        this.moreAppsViewModel = moreAppsViewModel;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, @Nullable Object object,
     int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Resetting the flags is the whole pass, so hasPendingBindings returns false after the
            // first bind.
            mDirtyFlags = 0;
        }
    }
}
