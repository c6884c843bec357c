/*
 * Binds the global_search_main_item_view layout, which holds a title text and a nested
 * RecyclerView for sub-results. The layout takes one variable, a SearchResultUIConfig. Its setter
 * is abstract; the concrete binding stores the value in mUiConfig, and the getter simply returns
 * it. The inflate and bind overloads follow the usual pattern, where the short forms pass the
 * default component to the long forms.
 */
package com.selrelor.secureid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.callbacks.SearchResultUIConfig;

public abstract class GlobalSearchMainItemBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rvSearchResultsSub;

  @NonNull
  public final MyriadFontTextView tvTitle;

  /**
   * Holds the config last passed to setUiConfig, or null if none has been set. Its title is read
   * only during a binding pass.
   */
  protected SearchResultUIConfig mUiConfig;

  protected GlobalSearchMainItemBinding(Object _bindingComponent, View _root,
      RecyclerView rvSearchResultsSub, MyriadFontTextView tvTitle) {
    // No observable local fields are tracked, so changes inside a config object show up only after
    // setUiConfig is called again.
    super(_bindingComponent, _root, 0);
    this.rvSearchResultsSub = rvSearchResultsSub;
    this.tvTitle = tvTitle;
  }

  /**
   * Implementations must store the value and schedule a rebind so the title is refreshed.
   */
  public abstract void setUiConfig(@Nullable SearchResultUIConfig uiConfig);

  @Nullable
  public SearchResultUIConfig getUiConfig() {
    return mUiConfig;
  }

  @NonNull
  public static GlobalSearchMainItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GlobalSearchMainItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates under root, and attaches the view there only when attachToRoot is true.
    return ViewDataBinding.<GlobalSearchMainItemBinding>inflateInternal(inflater, R.layout.global_search_main_item_view, root, attachToRoot, component);
  }

  @NonNull
  public static GlobalSearchMainItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GlobalSearchMainItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller places the returned root, for example inside a
    // RecyclerView item.
    return ViewDataBinding.<GlobalSearchMainItemBinding>inflateInternal(inflater, R.layout.global_search_main_item_view, null, false, component);
  }

  public static GlobalSearchMainItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GlobalSearchMainItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast requires that the binding found for view belongs to this class.
    return (GlobalSearchMainItemBinding)bind(component, view, R.layout.global_search_main_item_view);
  }
}
