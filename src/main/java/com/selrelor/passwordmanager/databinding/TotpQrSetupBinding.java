package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.addcredential.CredentialAdapter;
import com.selrelor.passwordmanager.addcredential.CredentialErrorState;
import com.selrelor.passwordmanager.addcredential.UIState;

/**
 * Base for the TOTP QR setup layout. It exposes the layout's views as non-null fields and holds
 * the three bindable variables, while the concrete binding supplies the setters.
 */
public abstract class TotpQrSetupBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final RelativeLayout rlScanQr;

  @NonNull
  public final MyriadFontTextView tvScanQr;

  @NonNull
  public final MyriadFontTextView tvSkip;

  @NonNull
  public final MyriadFontTextView tvTotpDesription;

  @Bindable
  protected UIState mUiState;

  @Bindable
  protected CredentialErrorState mErrorState;

  @Bindable
  protected CredentialAdapter.TotpViewHolder.TotpActionListener mCallback;

  protected TotpQrSetupBinding(Object _bindingComponent, View _root,
      ImageView ivScan, RelativeLayout relativeLayout, RelativeLayout rlScanQr,
      MyriadFontTextView tvScanQr, MyriadFontTextView tvSkip, MyriadFontTextView tvTotpDesription) {
    // Zero observed local fields, so nothing in this layout is watched for changes.
    super(_bindingComponent, _root, 0);
    this.ivScan = ivScan;
    this.relativeLayout = relativeLayout;
    this.rlScanQr = rlScanQr;
    this.tvScanQr = tvScanQr;
    this.tvSkip = tvSkip;
    this.tvTotpDesription = tvTotpDesription;
  }

  /**
   * The setter is abstract, so the concrete binding decides whether a new value schedules a
   * rebind.
   */
  public abstract void setUiState(@Nullable UIState uiState);

  @Nullable
  public UIState getUiState() {
    return mUiState;
  }

  public abstract void setErrorState(@Nullable CredentialErrorState errorState);

  @Nullable
  public CredentialErrorState getErrorState() {
    return mErrorState;
  }

  public abstract void setCallback(@Nullable CredentialAdapter.TotpViewHolder.TotpActionListener callback);

  @Nullable
  public CredentialAdapter.TotpViewHolder.TotpActionListener getCallback() {
    return mCallback;
  }

  @NonNull
  public static TotpQrSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component; the four-argument overload does the inflation.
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
  public static TotpQrSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are passed through unchanged. With attachToRoot false, root only
    // supplies layout params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.new_credential_setup_totp_qr, root, attachToRoot, component);
  }

  @NonNull
  public static TotpQrSetupBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static TotpQrSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.new_credential_setup_totp_qr, null, false, component);
  }

  public static TotpQrSetupBinding bind(@NonNull View view) {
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
  public static TotpQrSetupBinding bind(@NonNull View view, @Nullable Object component) {
    return (TotpQrSetupBinding)bind(component, view, R.layout.new_credential_setup_totp_qr);
  }
}
