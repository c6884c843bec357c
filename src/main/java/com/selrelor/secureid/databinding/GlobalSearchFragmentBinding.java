/*
 * Binds the global_search_fragment layout, which holds a top bar with a back icon and a
 * SearchView, a horizontally scrolling quick-action row, a recents label, a message text and the
 * main results RecyclerView. The user-profile quick action is exposed as a nested
 * QuickActionItemBinding rather than a plain view. The layout takes one variable, a
 * SearchFragment.SearchActions callback. Its setter is abstract and is supplied by the concrete
 * binding, which also reads the stored field when a quick action is tapped. The inflate and bind
 * overloads follow the usual pattern, where the short forms pass the default component to the long
 * forms.
 */
package com.selrelor.secureid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.secureid.search.SearchFragment;

public abstract class GlobalSearchFragmentBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final HorizontalScrollView rlQuickActions;

  @NonNull
  public final RelativeLayout rlTopBar;

  /**
   * An included row's binding, not a view; its own views are reached through getRoot and its
   * setters.
   */
  @NonNull
  public final QuickActionItemBinding rlUserProfile;

  @NonNull
  public final RecyclerView rvSearchResultsMain;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final MyriadFontTextView tvMessage;

  @NonNull
  public final MyriadFontTextView tvRecents;

  /**
   * Holds the callback last passed to the setter. It is null until one is set, and clicks read it
   * at the time they happen.
   */
  protected SearchFragment.SearchActions mQuickActionCallback;

  protected GlobalSearchFragmentBinding(Object _bindingComponent, View _root,
      AppCompatImageView ivBack, HorizontalScrollView rlQuickActions, RelativeLayout rlTopBar,
      QuickActionItemBinding rlUserProfile, RecyclerView rvSearchResultsMain,
      SearchView searchView, MyriadFontTextView tvMessage, MyriadFontTextView tvRecents) {
    // One observable local field slot is reserved; the concrete binding's onFieldChange handles
    // slot 0.
    super(_bindingComponent, _root, 1);
    this.ivBack = ivBack;
    this.rlQuickActions = rlQuickActions;
    this.rlTopBar = rlTopBar;
    this.rlUserProfile = rlUserProfile;
    this.rvSearchResultsMain = rvSearchResultsMain;
    this.searchView = searchView;
    this.tvMessage = tvMessage;
    this.tvRecents = tvRecents;
  }

  /**
   * Implementations must store the value in mQuickActionCallback and schedule a rebind.
   */
  public abstract void setQuickActionCallback(@Nullable SearchFragment.SearchActions quickActionCallback);

  @Nullable
  public SearchFragment.SearchActions getQuickActionCallback() {
    return mQuickActionCallback;
  }

  @NonNull
  public static GlobalSearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GlobalSearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates global_search_fragment under root; the view is attached only when attachToRoot is
    // true.
    return ViewDataBinding.<GlobalSearchFragmentBinding>inflateInternal(inflater, R.layout.global_search_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static GlobalSearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GlobalSearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller must add the returned root to a hierarchy itself.
    return ViewDataBinding.<GlobalSearchFragmentBinding>inflateInternal(inflater, R.layout.global_search_fragment, null, false, component);
  }

  public static GlobalSearchFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GlobalSearchFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast requires that the binding found for view belongs to this class.
    return (GlobalSearchFragmentBinding)bind(component, view, R.layout.global_search_fragment);
  }
}
