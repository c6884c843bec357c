/*
 * Binds the activity_txn_history layout. It exposes a toolbar, a TabLayout, a SwipeRefreshLayout,
 * a ViewPager2 and a background overlay layout. It also exposes the included txn_details_sheet as
 * a nested TxnDetailsSheetBinding named sheet. The layout declares no variables. The inflate
 * overloads create a new view tree, and the bind overloads wrap an existing one. The short forms
 * pass the default component to the long forms.
 */
package com.selrelor.secureid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.daab.secureid.R;
import com.google.android.material.tabs.TabLayout;

public abstract class TxnHistoryBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout bgOverlay;

  /**
   * This is a binding for the included sheet layout, not a view; the sheet's views are reached
   * through it.
   */
  @NonNull
  public final TxnDetailsSheetBinding sheet;

  @NonNull
  public final SwipeRefreshLayout swipeView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  protected TxnHistoryBinding(Object _bindingComponent, View _root, RelativeLayout bgOverlay,
      TxnDetailsSheetBinding sheet, SwipeRefreshLayout swipeView, TabLayout tabLayout,
      Toolbar toolbar, ViewPager2 viewPager) {
    // One observable local field slot is reserved; the concrete binding handles slot 0 in
    // onFieldChange.
    super(_bindingComponent, _root, 1);
    this.bgOverlay = bgOverlay;
    this.sheet = sheet;
    this.swipeView = swipeView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @NonNull
  public static TxnHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TxnHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates under root, and attaches the view there only when attachToRoot is true.
    return ViewDataBinding.<TxnHistoryBinding>inflateInternal(inflater, R.layout.activity_txn_history, root, attachToRoot, component);
  }

  @NonNull
  public static TxnHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TxnHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, which suits a screen that calls setContentView with the returned
    // root.
    return ViewDataBinding.<TxnHistoryBinding>inflateInternal(inflater, R.layout.activity_txn_history, null, false, component);
  }

  public static TxnHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TxnHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast requires that the binding found for view belongs to this class.
    return (TxnHistoryBinding)bind(component, view, R.layout.activity_txn_history);
  }
}
