/*
 * Binds the filtered_txn_list_layout layout and exposes two of its views as public fields: a
 * placeholder view for the empty state and a RecyclerView. The inflate overloads build a new view
 * tree from the layout. The bind overloads wrap a view already inflated from that layout. The
 * shorter overloads pass the default binding component to the longer ones, which do the actual
 * work.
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

public abstract class FilteredTxnListBinding extends ViewDataBinding {
  @NonNull
  public final View emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  protected FilteredTxnListBinding(Object _bindingComponent, View _root, View emptyView,
      RecyclerView recyclerView) {
    // The 0 is the count of observable local fields, so changes to observed objects never mark
    // this binding dirty.
    super(_bindingComponent, _root, 0);
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static FilteredTxnListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form, using whatever default component DataBindingUtil
    // currently holds.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FilteredTxnListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout under root; root is used for layout parameters and receives the view
    // only when attachToRoot is true.
    return ViewDataBinding.<FilteredTxnListBinding>inflateInternal(inflater, R.layout.filtered_txn_list_layout, root, attachToRoot, component);
  }

  @NonNull
  public static FilteredTxnListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FilteredTxnListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller is responsible for adding the
    // returned root view to a hierarchy.
    return ViewDataBinding.<FilteredTxnListBinding>inflateInternal(inflater, R.layout.filtered_txn_list_layout, null, false, component);
  }

  public static FilteredTxnListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FilteredTxnListBinding bind(@NonNull View view, @Nullable Object component) {
    // Narrows the base-class result to this type, so any binding bind returns for the view must be
    // one of this class.
    return (FilteredTxnListBinding)bind(component, view, R.layout.filtered_txn_list_layout);
  }
}
