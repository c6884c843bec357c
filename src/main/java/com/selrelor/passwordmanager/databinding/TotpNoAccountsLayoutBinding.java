/*
 * Abstract binding for totp_no_accounts_layout: it holds the info icon, a transparent content
 * layout and the outer container, plus a nullable TotpViewModel that subclasses store through the
 * abstract setViewModel. Inflate overloads end in inflateInternal with
 * R.layout.totp_no_accounts_layout. Bind overloads cast the binding for an already inflated view,
 * and DataBindingUtil.getDefaultComponent() is used when no component is given.
 */
package com.selrelor.passwordmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.totp.TotpViewModel;

public abstract class TotpNoAccountsLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivTotpInfo;

  @NonNull
  public final RelativeLayout rlTotpTransparentContent;

  @NonNull
  public final RelativeLayout totpNoAccountsContainer;

  /**
   * Null until setViewModel runs; the subclass reads it when a click arrives.
   */
  protected TotpViewModel mViewModel;

  protected TotpNoAccountsLayoutBinding(Object _bindingComponent, View _root,
      ImageView ivTotpInfo, RelativeLayout rlTotpTransparentContent,
      RelativeLayout totpNoAccountsContainer) {
    // Zero observable local fields, so nothing here registers change listeners.
    super(_bindingComponent, _root, 0);
    this.ivTotpInfo = ivTotpInfo;
    this.rlTotpTransparentContent = rlTotpTransparentContent;
    this.totpNoAccountsContainer = totpNoAccountsContainer;
  }

  public abstract void setViewModel(@Nullable TotpViewModel viewModel);

  @Nullable
  public TotpViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static TotpNoAccountsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TotpNoAccountsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the view to root; false uses root only for layout parameters.
    return ViewDataBinding.<TotpNoAccountsLayoutBinding>inflateInternal(inflater, R.layout.totp_no_accounts_layout, root, attachToRoot, component);
  }

  @NonNull
  public static TotpNoAccountsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TotpNoAccountsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent: the view is created detached.
    return ViewDataBinding.<TotpNoAccountsLayoutBinding>inflateInternal(inflater, R.layout.totp_no_accounts_layout, null, false, component);
  }

  public static TotpNoAccountsLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TotpNoAccountsLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view inflated from R.layout.totp_no_accounts_layout, cast to this
    // type.
    return (TotpNoAccountsLayoutBinding)bind(component, view, R.layout.totp_no_accounts_layout);
  }
}
