/*
 * Concrete binding for the filtered transaction list layout. It declares no variables and observes
 * no fields, so a binding pass has nothing to copy into views and only clears the dirty state. The
 * constructor maps the view tree into a three-slot array: slot 0 is the root layout, and slots 1
 * and 2 hold the empty view and the RecyclerView, which are handed to the base fields.
 */
package com.selrelor.secureid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;

public final class FilteredTxnListBindingImpl extends FilteredTxnListBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Each entry maps a view id to its slot in the array that mapBindings fills.
    sViewsWithIds.put(R.id.empty_view, 1);
    sViewsWithIds.put(R.id.recyclerView, 2);
  }
  // dirty flags
  private long mDirtyFlags = -1L;
  // views
  @NonNull
  private final RelativeLayout rootLayout;

  @Override
  public final void executeBindings() {
    synchronized(this) {
        // With no expressions to evaluate, the only work is to reset the flags so
        // hasPendingBindings turns false.
        mDirtyFlags = 0;
    }
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // 0x1 is the one bit this binding uses to mean "rebind everything".
        mDirtyFlags = 0x1L;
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
  public final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
    // There are no observed fields, so no change is ever reported as requiring a rebind.
    return false;
  }

  @Override
  public final boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  public FilteredTxnListBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // The 3 must match the number of slots used above: the root plus the two id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FilteredTxnListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, (View) bindings[1]
      , (RecyclerView) bindings[2]
      );
    // Initialize
    this.rootLayout = (RelativeLayout) bindings[0];
    // Clears the tag that mapBindings read from the root layout. setRootTag then records this
    // binding on the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Runs last, once all fields are set, to schedule the first binding pass.
    invalidateAll();
  }

}
