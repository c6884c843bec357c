/*
 * Holds references to the views of a password search screen and a SearchViewModel variable, but
 * copies no data into the views. Construction collects eighteen views through mapBindings, fifteen
 * found by id and three by binding tag, and passes them all to the parent constructor. The dirty
 * flag only records that a first bind is pending. executeBindings just clears it, and setting the
 * view model marks nothing dirty.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.SearchViewModel;

public final class PasswordSearchBinding extends com.selrelor.passwordmanager.databinding.PasswordManagerSearchViewBinding {

    // Views With Ids
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array, filling slots 3 to 17. Slots 0 to 2 are
     * not listed, so those views are found through layout binding tags.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_search_bar_grey, 3);
        sViewsWithIds.put(R.id.rl_search_bar_white, 4);
        sViewsWithIds.put(R.id.search_view_password_manager, 5);
        sViewsWithIds.put(R.id.rv_more_apps, 6);
        sViewsWithIds.put(R.id.ll_options, 7);
        sViewsWithIds.put(R.id.rl_custom, 8);
        sViewsWithIds.put(R.id.iv_custom_app, 9);
        sViewsWithIds.put(R.id.tv_custom_app, 10);
        sViewsWithIds.put(R.id.rl_import, 11);
        sViewsWithIds.put(R.id.iv_import, 12);
        sViewsWithIds.put(R.id.tv_import, 13);
        sViewsWithIds.put(R.id.rl_restore, 14);
        sViewsWithIds.put(R.id.iv_restore, 15);
        sViewsWithIds.put(R.id.tv_restore, 16);
        sViewsWithIds.put(R.id.rv_my_apps, 17);
    }

    // dirty flag
    private long mDirtyFlags = -1L;

    public PasswordSearchBinding(DataBindingComponent bindingComponent, View root) {
        // 18 slots cover indices 0 to 17, matching the highest index 17 in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private PasswordSearchBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order, not the array index. For
        // example, slot 9 is passed first and slot 0 is passed twelfth.
        super(bindingComponent, root
            , (ImageView) bindings[9]
            , (ImageView) bindings[12]
            , (ImageView) bindings[15]
            , (LinearLayout) bindings[7]
            , (RelativeLayout) bindings[8]
            , (RelativeLayout) bindings[11]
            , (RelativeLayout) bindings[2]
            , (RelativeLayout) bindings[14]
            , (RelativeLayout) bindings[3]
            , (RelativeLayout) bindings[4]
            , (RelativeLayout) bindings[1]
            , (RelativeLayout) bindings[0]
            , (RecyclerView) bindings[6]
            , (RecyclerView) bindings[17]
            , (SearchView) bindings[5]
            , (MyriadFontTextView) bindings[10]
            , (MyriadFontTextView) bindings[13]
            , (MyriadFontTextView) bindings[16]
            );
        // Clears the binding tags on three of the views the parent now holds, once mapping no
        // longer needs them.
        this.rlLoading.setTag(null);
        this.rlSearchLoading.setTag(null);
        this.rlSearchView.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with 0x2, the only bit this binding uses, so the first
        // executeBindings runs.
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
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
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.searchViewModel == variableId) {
            setSearchViewModel((com.selrelor.passwordmanager.SearchViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setSearchViewModel(com.selrelor.passwordmanager.SearchViewModel searchViewModel) {
        // Only stores the view model. No dirty bit is set and no rebind is requested, and
        // executeBindings reads nothing from it.
        this.mSearchViewModel = searchViewModel;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        // Clearing the flag is the whole bind; after it, hasPendingBindings returns false until
        // invalidateAll runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
