/*
 * Concrete binding for a search result group. Its only expression copies the config's title into
 * tvTitle. Bit 0x1 marks a new config and bit 0x2 marks "invalidate all". The 0x3 mask in
 * executeBindings reacts to either bit, so the title is re-read after a config change and after a
 * full invalidation.
 */
package com.selrelor.secureid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.callbacks.SearchResultUIConfig;

public final class GlobalSearchMainItemBindingImpl extends GlobalSearchMainItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the RecyclerView is mapped by id, to slot 2. The root takes slot 0, and tvTitle takes
    // slot 1 without an id entry here.
    sViewsWithIds.put(R.id.rv_search_results_sub, 2);
  }
  // dirty flags
  private long mDirtyFlags = -1L;
  // views
  @NonNull
  private final RelativeLayout rootLayout;

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // The field is read once, so a single pass uses one consistent config even if the setter runs
    // at the same time.
    SearchResultUIConfig uiConfig = mUiConfig;
    java.lang.String uiConfigTitle = null;

    // Example: after setUiConfig alone, the flags are 0x1, and 0x1 & 0x3 is non-zero, so the title
    // is read. After a pass with no changes, the flags are 0 and the text is left untouched.
    if ((dirtyFlags & 0x3L) != 0) {



          // A null config leaves uiConfigTitle null, so the title view receives null text.
          if (uiConfig != null) {
            // read uiConfig.title
            uiConfigTitle = uiConfig.getTitle();
          }
    }
    if ((dirtyFlags & 0x3L) != 0) {

        TextViewBindingAdapter.setText(this.tvTitle, uiConfigTitle);
    }
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Plain assignment sets only the invalidate bit; that is enough because the 0x3 mask
        // covers it.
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
  public final boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 34 is the variable id this class uses for uiConfig, which is also the id reported in
    // setUiConfig. Any other id is refused.
    if (34 == variableId) {
      setUiConfig((SearchResultUIConfig) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public final void setUiConfig(@Nullable SearchResultUIConfig UiConfig) {
    this.mUiConfig = UiConfig;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    // Tells observers of this binding that the uiConfig property changed, before the rebind is
    // scheduled.
    notifyPropertyChanged(34);
    super.requestRebind();
  }

  @Override
  public final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
    return false;
  }

  public GlobalSearchMainItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private GlobalSearchMainItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, (RecyclerView) bindings[2]
      , (MyriadFontTextView) bindings[1]
      );
    // Initialize
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Clears the tag mapBindings read from tvTitle, which is possible once the view has been
    // captured in the base field.
    this.tvTitle.setTag(null);
    setRootTag(root);
    // This runs after all fields are set, so the first scheduled pass sees both views.
    invalidateAll();
  }

}
