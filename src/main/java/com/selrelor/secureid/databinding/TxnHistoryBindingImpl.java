/*
 * Concrete binding for the transaction history screen. It has no variables of its own, so its work
 * is to keep the included sheet binding in step with it. Running the bindings, invalidating,
 * checking for pending work and setting the lifecycle owner are each passed on to sheet. The root
 * CoordinatorLayout sits in slot 0 and holds a RelativeLayout in slot 1, and the included sheet is
 * inside that root.
 */
package com.selrelor.secureid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.daab.secureid.R;
import com.google.android.material.tabs.TabLayout;

public final class TxnHistoryBindingImpl extends TxnHistoryBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The 8 matches the slot count given to mapBindings. The one include is declared under slot 0
    // and goes into slot 2.
    sIncludes = new ViewDataBinding.IncludedLayouts(8);
    sIncludes.setIncludes(0, 
            new String[] {"txn_details_sheet"},
            new int[] {2},
            new int[] {R.layout.txn_details_sheet});
    // Views with ids take slots 3 to 7, filling the eight slots together with slots 0 to 2.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 3);
    sViewsWithIds.put(R.id.tab_layout, 4);
    sViewsWithIds.put(R.id.swipeView, 5);
    sViewsWithIds.put(R.id.view_pager, 6);
    sViewsWithIds.put(R.id.bg_overlay, 7);
  }
  // dirty flags
  private long mDirtyFlags = -1L;
  // views
  @NonNull
  private final CoordinatorLayout coordinatorRoot;
  @NonNull
  private final RelativeLayout rootLayout;

  @Override
  public final void executeBindings() {
    synchronized(this) {
        // There are no expressions of its own, so the flags are cleared and the sheet's own pass
        // runs next.
        mDirtyFlags = 0;
    }
    executeBindingsOn(sheet);
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // 0x2 is the "invalidate all" bit; 0x1 is reserved for changes to local field 0.
        mDirtyFlags = 0x2L;
    }
    sheet.invalidateAll();
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the sheet counts as pending for the whole screen.
    if (sheet.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The sheet is given the same owner, so it observes with the screen's lifecycle.
    sheet.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
    // A change to field id 0 in local slot 0 sets 0x1. executeBindings tests no bit, so this only
    // keeps the binding pending until the next pass.
    switch (localFieldId) {
      case 0 :
        return markDirty(fieldId);
    }
    return false;
  }
  private boolean markDirty(int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public final boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  public TxnHistoryBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // The 8 must equal the slot count used by IncludedLayouts above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private TxnHistoryBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, (RelativeLayout) bindings[7]
      , (TxnDetailsSheetBinding) bindings[2]
      , (SwipeRefreshLayout) bindings[5]
      , (TabLayout) bindings[4]
      , (Toolbar) bindings[3]
      , (ViewPager2) bindings[6]
      );
    // Initialize
    this.coordinatorRoot = (CoordinatorLayout) bindings[0];
    this.coordinatorRoot.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[1];
    this.rootLayout.setTag(null);
    // Marks sheet as contained in this binding, so its rebind requests are handled with this
    // parent's pass.
    setContainedBinding(sheet);
    setRootTag(root);
    // This must follow the assignment of sheet, because invalidateAll also calls
    // sheet.invalidateAll.
    invalidateAll();
  }

}
