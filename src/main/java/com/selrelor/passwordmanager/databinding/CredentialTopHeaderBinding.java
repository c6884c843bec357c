package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.addcredential.HeaderUIItem;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Base for the credential screen's top header. It exposes five views as non-null fields and holds
 * one bindable HeaderUIItem.
 */
public abstract class CredentialTopHeaderBinding extends ViewDataBinding {
  @NonNull
  public final CircleImageView ivAppIcon;

  @NonNull
  public final ImageView ivEditAppUrl;

  @NonNull
  public final MyriadFontTextView tvAppName;

  @NonNull
  public final MyriadFontTextView tvLetsConfigure;

  @NonNull
  public final MyriadFontTextView tvMoreApps;

  @Bindable
  protected HeaderUIItem mHeaderUIData;

  protected CredentialTopHeaderBinding(Object _bindingComponent, View _root,
      CircleImageView ivAppIcon, ImageView ivEditAppUrl, MyriadFontTextView tvAppName,
      MyriadFontTextView tvLetsConfigure, MyriadFontTextView tvMoreApps) {
    // No observed local fields, so header changes arrive only through setHeaderUIData.
    super(_bindingComponent, _root, 0);
    this.ivAppIcon = ivAppIcon;
    this.ivEditAppUrl = ivEditAppUrl;
    this.tvAppName = tvAppName;
    this.tvLetsConfigure = tvLetsConfigure;
    this.tvMoreApps = tvMoreApps;
  }

  /**
   * The setter is abstract, so the concrete binding decides how a new header schedules a rebind.
   */
  public abstract void setHeaderUIData(@Nullable HeaderUIItem headerUIData);

  @Nullable
  public HeaderUIItem getHeaderUIData() {
    return mHeaderUIData;
  }

  @NonNull
  public static CredentialTopHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * receiving custom DataBindingComponents, if they are used to generate
   * BR and Binders classes as DataBindingComponents or adding methods with
   * @BindingAdapter annotation to the baseclasses in data binding build.
   * Prefer {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   *
   */
  @NonNull
  @Deprecated
  public static CredentialTopHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are passed through unchanged. With attachToRoot false, root only
    // supplies layout params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.new_credential_top_header, root, attachToRoot, component);
  }

  @NonNull
  public static CredentialTopHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach the result.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * receiving custom DataBindingComponents, if they are used to generate
   * BR and Binders classes as DataBindingComponents or adding methods with
   * @BindingAdapter annotation to the baseclasses in data binding build.
   * Prefer {@link #inflate(LayoutInflater)}
   *
   */
  @NonNull
  @Deprecated
  public static CredentialTopHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.new_credential_top_header, null, false, component);
  }

  public static CredentialTopHeaderBinding bind(@NonNull View view) {
    // Binds an already inflated view of this layout using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * receiving custom DataBindingComponents, if they are used to generate
   * BR and Binders classes as DataBindingComponents or adding methods with
   * @BindingAdapter annotation to the baseclasses in data binding build.
   * Prefer {@link #bind(View)}
   *
   */
  @Deprecated
  public static CredentialTopHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    return (CredentialTopHeaderBinding)bind(component, view, R.layout.new_credential_top_header);
  }
}
