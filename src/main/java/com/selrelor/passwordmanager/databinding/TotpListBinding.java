/*
 * Abstract binding for the totp_list layout: it holds the container RelativeLayout, heading text
 * view, RecyclerView and add button as final fields, and a nullable AddCredentialViewModel that
 * subclasses store through the abstract setter. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.totp_list, and both bind overloads cast the
 * binding for an already inflated view. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.selrelor.passwordmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.credentialedit.AddCredentialViewModel;

public abstract class TotpListBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton fabAddTotp;

  @NonNull
  public final RelativeLayout rlTotpList;

  @NonNull
  public final RecyclerView rvTotpList;

  @NonNull
  public final MyriadFontTextView tvTotpHeading;

  /**
   * Null until setAddOrUpdateCredentialViewModel is called; the subclass writes it and the getter
   * below returns it unchanged.
   */
  protected AddCredentialViewModel mAddOrUpdateCredentialViewModel;

  protected TotpListBinding(Object _bindingComponent, View _root,
      FloatingActionButton fabAddTotp, RelativeLayout rlTotpList, RecyclerView rvTotpList,
      MyriadFontTextView tvTotpHeading) {
    // Zero observable local fields: nothing in this layout is observed, so no field-change
    // listeners are registered.
    super(_bindingComponent, _root, 0);
    this.fabAddTotp = fabAddTotp;
    this.rlTotpList = rlTotpList;
    this.rvTotpList = rvTotpList;
    this.tvTotpHeading = tvTotpHeading;
  }

  /**
   * The subclass stores the model here and marks itself dirty; a null argument is accepted.
   */
  public abstract void setAddOrUpdateCredentialViewModel(
      @Nullable AddCredentialViewModel addOrUpdateCredentialViewModel);

  @Nullable
  public AddCredentialViewModel getAddOrUpdateCredentialViewModel() {
    return mAddOrUpdateCredentialViewModel;
  }

  @NonNull
  public static TotpListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TotpListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.<TotpListBinding>inflateInternal(inflater, R.layout.totp_list, root, attachToRoot, component);
  }

  @NonNull
  public static TotpListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TotpListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and false: the view is created detached and gets no parent layout parameters.
    return ViewDataBinding.<TotpListBinding>inflateInternal(inflater, R.layout.totp_list, null, false, component);
  }

  public static TotpListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TotpListBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or creates the binding for a view inflated from R.layout.totp_list and casts it to
    // this type.
    return (TotpListBinding)bind(component, view, R.layout.totp_list);
  }
}
