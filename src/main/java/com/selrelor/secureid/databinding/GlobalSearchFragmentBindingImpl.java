/*
 * Concrete binding for the global search screen. On a full bind, it fills seven included
 * quick_action_item_layout rows with an icon, a label string and a click listener. Each listener
 * is an IndexedClickListener carrying a small id, and taps come back through
 * _internalCallbackOnClick. That method calls the matching SearchActions method on the callback
 * currently stored. The dirty bits are 0x4 for "invalidate all", 0x2 for "callback changed" and
 * 0x1 for "local field 0 changed". executeBindings, invalidateAll, hasPendingBindings and
 * setLifecycleOwner each forward to all seven nested row bindings, so the rows stay in step with
 * this parent.
 */
package com.selrelor.secureid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.secureid.search.SearchFragment;
import com.selrelor.secureid.view.listener.IndexedClickListener;

public final class GlobalSearchFragmentBindingImpl extends GlobalSearchFragmentBinding implements IndexedClickListener.ClickCallback {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The 16 matches the slot count passed to mapBindings. setIncludes(1, ...) says the seven
    // included rows sit inside the view in slot 1, the LinearLayout, and fill slots 2 to 8 in
    // order.
    sIncludes = new ViewDataBinding.IncludedLayouts(16);
    sIncludes.setIncludes(1, 
            new String[] {"quick_action_item_layout", "quick_action_item_layout", "quick_action_item_layout", "quick_action_item_layout", "quick_action_item_layout", "quick_action_item_layout", "quick_action_item_layout"},
            new int[] {2, 3, 4, 5, 6, 7, 8},
            new int[] {R.layout.quick_action_item_layout,
                R.layout.quick_action_item_layout,
                R.layout.quick_action_item_layout,
                R.layout.quick_action_item_layout,
                R.layout.quick_action_item_layout,
                R.layout.quick_action_item_layout,
                R.layout.quick_action_item_layout});
    // The views with ids take slots 9 to 15. Together with the root in slot 0 and the row
    // container in slot 1, that makes all 16 slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tvMessage, 9);
    sViewsWithIds.put(R.id.rlTopBar, 10);
    sViewsWithIds.put(R.id.ivBack, 11);
    sViewsWithIds.put(R.id.searchView, 12);
    sViewsWithIds.put(R.id.rlQuickActions, 13);
    sViewsWithIds.put(R.id.tv_recents, 14);
    sViewsWithIds.put(R.id.rv_search_results_main, 15);
  }
  // dirty flags
  private long mDirtyFlags = -1L;
  // views
  @NonNull
  private final RelativeLayout rootLayout;
  /**
   * Row slots are addAccount 2, userProfile 3, settings 4, qrScan 5, myApps 6, myNotes 7 and eSign
   * 8. Each row's click id is one less than its slot.
   */
  @NonNull
  private final QuickActionItemBinding addAccountItem;
  @NonNull
  private final QuickActionItemBinding eSignItem;
  @NonNull
  private final QuickActionItemBinding myAppsItem;
  @NonNull
  private final QuickActionItemBinding myNotesItem;
  @NonNull
  private final LinearLayout quickActionsLayout;
  @NonNull
  private final QuickActionItemBinding qrScanItem;
  @NonNull
  private final QuickActionItemBinding settingsItem;
  // listeners
  @Nullable
  private final OnClickListener myNotesClickListener;
  @Nullable
  private final OnClickListener qrScanClickListener;
  @Nullable
  private final OnClickListener userProfileClickListener;
  @Nullable
  private final OnClickListener eSignClickListener;
  @Nullable
  private final OnClickListener myAppsClickListener;
  @Nullable
  private final OnClickListener settingsClickListener;
  @Nullable
  private final OnClickListener addAccountClickListener;

  @Override
  public final void executeBindings() {
    // The flags are copied and cleared under the lock. A setter that runs after the copy sets its
    // bit again and schedules another pass, so its change is not lost.
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // Only the 0x4 bit from invalidateAll fills the rows. Setting the callback (0x2) does not need
    // to, because the listeners read mQuickActionCallback at click time, not at bind time.
    if ((dirtyFlags & 0x4L) != 0) {
        this.addAccountItem.setDrawableResId(R.drawable.add);
        this.addAccountItem.getRoot().setOnClickListener(addAccountClickListener);
        this.addAccountItem.setActionTextResId((int) R.string.title_add_account);
        this.settingsItem.setDrawableResId(R.drawable.settings);
        this.settingsItem.getRoot().setOnClickListener(settingsClickListener);
        this.settingsItem.setActionTextResId((int) R.string.title_settings);
        this.qrScanItem.setDrawableResId(R.drawable.qrscan);
        this.qrScanItem.getRoot().setOnClickListener(qrScanClickListener);
        this.qrScanItem.setActionTextResId((int) R.string.title_scan_qr);
        this.myAppsItem.setDrawableResId(R.drawable.ic_keys);
        this.myAppsItem.getRoot().setOnClickListener(myAppsClickListener);
        this.myAppsItem.setActionTextResId((int) R.string.title_my_apps);
        this.myNotesItem.setDrawableResId(R.drawable.ic_baseline_sticky_note_2_24);
        this.myNotesItem.getRoot().setOnClickListener(myNotesClickListener);
        this.myNotesItem.setActionTextResId((int) R.string.my_notes);
        this.eSignItem.setDrawableResId(R.drawable.ic_esign_padding);
        this.eSignItem.getRoot().setOnClickListener(eSignClickListener);
        this.eSignItem.setActionTextResId((int) R.string.e_sign_screen_title);
        this.rlUserProfile.setDrawableResId(R.drawable.user_profile);
        this.rlUserProfile.getRoot().setOnClickListener(userProfileClickListener);
        this.rlUserProfile.setActionTextResId((int) R.string.title_my_profile);
    }
    // The nested bindings run on every pass, whatever the flags, so drawable and text values set
    // just above reach their views in the same pass.
    executeBindingsOn(addAccountItem);
    executeBindingsOn(rlUserProfile);
    executeBindingsOn(settingsItem);
    executeBindingsOn(qrScanItem);
    executeBindingsOn(myAppsItem);
    executeBindingsOn(myNotesItem);
    executeBindingsOn(eSignItem);
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Plain assignment replaces any 0x1 or 0x2 bits with 0x4, which is the only bit
        // executeBindings tests.
        mDirtyFlags = 0x4L;
    }
    // Each row is invalidated too, so it rebinds its own views even if its values did not change.
    addAccountItem.invalidateAll();
    rlUserProfile.invalidateAll();
    settingsItem.invalidateAll();
    qrScanItem.invalidateAll();
    myAppsItem.invalidateAll();
    myNotesItem.invalidateAll();
    eSignItem.invalidateAll();
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    // The screen counts as pending if its own flags are set or if any one of the seven rows has
    // pending work.
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (addAccountItem.hasPendingBindings()) {
        return true;
    }
    if (rlUserProfile.hasPendingBindings()) {
        return true;
    }
    if (settingsItem.hasPendingBindings()) {
        return true;
    }
    if (qrScanItem.hasPendingBindings()) {
        return true;
    }
    if (myAppsItem.hasPendingBindings()) {
        return true;
    }
    if (myNotesItem.hasPendingBindings()) {
        return true;
    }
    if (eSignItem.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public final boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 25 is the variable id this class uses for the quick-action callback; the setter below
    // reports the same id. Any other id is refused.
    if (25 == variableId) {
      setQuickActionCallback((SearchFragment.SearchActions) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public final void setQuickActionCallback(@Nullable SearchFragment.SearchActions QuickActionCallback) {
    this.mQuickActionCallback = QuickActionCallback;
    synchronized(this) {
        // executeBindings never tests 0x2, but the non-zero value keeps hasPendingBindings true
        // until the next pass clears it.
        mDirtyFlags |= 0x2L;
    }
    // Notifies property observers of this binding, using the same id that setVariable accepts.
    notifyPropertyChanged(25);
    super.requestRebind();
  }

  @Override
  public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // Nested rows get the same owner, so any observation they do follows the same lifecycle as
    // this screen.
    super.setLifecycleOwner(lifecycleOwner);
    addAccountItem.setLifecycleOwner(lifecycleOwner);
    rlUserProfile.setLifecycleOwner(lifecycleOwner);
    settingsItem.setLifecycleOwner(lifecycleOwner);
    qrScanItem.setLifecycleOwner(lifecycleOwner);
    myAppsItem.setLifecycleOwner(lifecycleOwner);
    myNotesItem.setLifecycleOwner(lifecycleOwner);
    eSignItem.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
    // Only local slot 0 exists, matching the count of 1 in the base constructor. A change to field
    // id 0 sets 0x1, and every other id is ignored.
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

  public GlobalSearchFragmentBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // The 16 must equal the slot count given to IncludedLayouts above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }

  private GlobalSearchFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // rlUserProfile comes from slot 3 and is assigned by the base constructor; the other six rows
    // are assigned below.
    super(bindingComponent, root, (AppCompatImageView) bindings[11]
      , (HorizontalScrollView) bindings[13]
      , (RelativeLayout) bindings[10]
      , (QuickActionItemBinding) bindings[3]
      , (RecyclerView) bindings[15]
      , (SearchView) bindings[12]
      , (MyriadFontTextView) bindings[9]
      , (MyriadFontTextView) bindings[14]
      );
    // Initialize
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.addAccountItem = (QuickActionItemBinding) bindings[2];
    setContainedBinding(this.addAccountItem);
    this.eSignItem = (QuickActionItemBinding) bindings[8];
    setContainedBinding(this.eSignItem);
    this.myAppsItem = (QuickActionItemBinding) bindings[6];
    setContainedBinding(this.myAppsItem);
    this.myNotesItem = (QuickActionItemBinding) bindings[7];
    setContainedBinding(this.myNotesItem);
    this.quickActionsLayout = (LinearLayout) bindings[1];
    // The tag read by mapBindings is cleared on the row container, just as it is on the root.
    this.quickActionsLayout.setTag(null);
    this.qrScanItem = (QuickActionItemBinding) bindings[5];
    setContainedBinding(this.qrScanItem);
    this.settingsItem = (QuickActionItemBinding) bindings[4];
    setContainedBinding(this.settingsItem);
    // Registers the profile row through the inherited field, so all seven rows are registered as
    // contained bindings.
    setContainedBinding(rlUserProfile);
    setRootTag(root);
    // listeners
    this.myNotesClickListener = new IndexedClickListener(this, 6);
    this.qrScanClickListener = new IndexedClickListener(this, 4);
    this.userProfileClickListener = new IndexedClickListener(this, 2);
    this.eSignClickListener = new IndexedClickListener(this, 7);
    this.myAppsClickListener = new IndexedClickListener(this, 5);
    this.settingsClickListener = new IndexedClickListener(this, 3);
    this.addAccountClickListener = new IndexedClickListener(this, 1);
    // This must run after every row field is assigned, because invalidateAll calls invalidateAll
    // on each row.
    invalidateAll();
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
    // Example: tapping the My Notes row fires the listener built with id 6. Case 6 then calls
    // launchMyNotes on the stored callback.
    switch (sourceId) {
      case 6: {
        // The field is read once into a local, and the null check skips the call, so a tap before
        // any callback is set does nothing.
        SearchFragment.SearchActions quickActionCallback = mQuickActionCallback;
        // quickActionCallback != null
        boolean quickActionCallbackJavaLangObjectNull = false;
        quickActionCallbackJavaLangObjectNull = (quickActionCallback) != (null);
        if (quickActionCallbackJavaLangObjectNull) {
            quickActionCallback.launchMyNotes();
        }
        break;
      }
      case 4: {
        SearchFragment.SearchActions quickActionCallback = mQuickActionCallback;
        // quickActionCallback != null
        boolean quickActionCallbackJavaLangObjectNull = false;
        quickActionCallbackJavaLangObjectNull = (quickActionCallback) != (null);
        if (quickActionCallbackJavaLangObjectNull) {
            quickActionCallback.launchQrScreen();
        }
        break;
      }
      case 2: {
        SearchFragment.SearchActions quickActionCallback = mQuickActionCallback;
        // quickActionCallback != null
        boolean quickActionCallbackJavaLangObjectNull = false;
        quickActionCallbackJavaLangObjectNull = (quickActionCallback) != (null);
        if (quickActionCallbackJavaLangObjectNull) {
            quickActionCallback.launchUserProfile();
        }
        break;
      }
      case 7: {
        SearchFragment.SearchActions quickActionCallback = mQuickActionCallback;
        // quickActionCallback != null
        boolean quickActionCallbackJavaLangObjectNull = false;
        quickActionCallbackJavaLangObjectNull = (quickActionCallback) != (null);
        if (quickActionCallbackJavaLangObjectNull) {
            quickActionCallback.launchESign();
        }
        break;
      }
      case 5: {
        SearchFragment.SearchActions quickActionCallback = mQuickActionCallback;
        // quickActionCallback != null
        boolean quickActionCallbackJavaLangObjectNull = false;
        quickActionCallbackJavaLangObjectNull = (quickActionCallback) != (null);
        if (quickActionCallbackJavaLangObjectNull) {
            quickActionCallback.launchMyApps();
        }
        break;
      }
      case 3: {
        SearchFragment.SearchActions quickActionCallback = mQuickActionCallback;
        // quickActionCallback != null
        boolean quickActionCallbackJavaLangObjectNull = false;
        quickActionCallbackJavaLangObjectNull = (quickActionCallback) != (null);
        if (quickActionCallbackJavaLangObjectNull) {
            quickActionCallback.launchSettings();
        }
        break;
      }
      case 1: {
        SearchFragment.SearchActions quickActionCallback = mQuickActionCallback;
        // quickActionCallback != null
        boolean quickActionCallbackJavaLangObjectNull = false;
        quickActionCallbackJavaLangObjectNull = (quickActionCallback) != (null);
        if (quickActionCallbackJavaLangObjectNull) {
            quickActionCallback.addAccount();
        }
        break;
      }
      // Unknown ids fall through without effect.
      default:
        break;
    }
  }

}
