/*
 * Gives typed access to the toolbar and recycler view of the paired-devices list layout. The
 * static inflate methods create the layout's views through ViewDataBinding.inflateInternal and
 * return a binding for them, while bind wraps views that already exist. Overloads without a
 * component pass DataBindingUtil.getDefaultComponent() to their component-taking counterparts.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;


public abstract class ActivityPairedDevicesListBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar rlToolbar;

  @NonNull
  public final RecyclerView rvPairedDevicesList;

  protected ActivityPairedDevicesListBinding(Object _bindingComponent, View _root,
      Toolbar rlToolbar, RecyclerView rvPairedDevicesList) {
    // The 0 is the local field count, so the binding tracks no observable fields.
    super(_bindingComponent, _root, 0);
    this.rlToolbar = rlToolbar;
    this.rvPairedDevicesList = rvPairedDevicesList;
  }

  @NonNull
  public static ActivityPairedDevicesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPairedDevicesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated views are added to root; with false, root only supplies
    // layout parameters and may be null.
    return (ActivityPairedDevicesListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_paired_devices_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPairedDevicesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPairedDevicesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the views come back detached and without parent layout
    // parameters.
    return (ActivityPairedDevicesListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_paired_devices_list, null, false, component);
  }

  public static ActivityPairedDevicesListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPairedDevicesListBinding bind(@NonNull View view, @Nullable Object component) {
    // The view is matched against the activity_paired_devices_list layout id, and the resulting
    // ViewDataBinding is cast to this type.
    return (ActivityPairedDevicesListBinding)bind(component, view, R.layout.activity_paired_devices_list);
  }
}
