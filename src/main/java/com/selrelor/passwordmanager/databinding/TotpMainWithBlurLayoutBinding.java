/*
 * Abstract binding for totp_main_with_blur_layout: it holds the included
 * SelectedOtpDetailsBinding, the outer RelativeLayout and the unblur text view, plus a nullable
 * TotpViewModel that the subclass stores through the abstract setViewModel. Inflate overloads end
 * in inflateInternal with R.layout.totp_main_with_blur_layout, and bind overloads cast the binding
 * for an existing view. Overloads without a component use DataBindingUtil.getDefaultComponent().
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

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.totp.TotpViewModel;

public abstract class TotpMainWithBlurLayoutBinding extends ViewDataBinding {
  @NonNull
  public final SelectedOtpDetailsBinding selectedOtpDetailsContainer;

  @NonNull
  public final RelativeLayout totpMainWithBlurContainer;

  @NonNull
  public final MyriadFontTextView tvTotpUnblur;

  /**
   * Null until setViewModel is called; the subclass also hands it on to the included binding.
   */
  protected TotpViewModel mViewModel;

  protected TotpMainWithBlurLayoutBinding(Object _bindingComponent, View _root,
      SelectedOtpDetailsBinding selectedOtpDetailsContainer,
      RelativeLayout totpMainWithBlurContainer, MyriadFontTextView tvTotpUnblur) {
    // Two observable local fields: in the subclass, slot 0 is the view model's mShowBlurView
    // LiveData and slot 1 is the included binding.
    super(_bindingComponent, _root, 2);
    this.selectedOtpDetailsContainer = selectedOtpDetailsContainer;
    this.totpMainWithBlurContainer = totpMainWithBlurContainer;
    this.tvTotpUnblur = tvTotpUnblur;
  }

  public abstract void setViewModel(@Nullable TotpViewModel viewModel);

  @Nullable
  public TotpViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static TotpMainWithBlurLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TotpMainWithBlurLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the view is added to root; otherwise root only supplies layout
    // parameters.
    return ViewDataBinding.<TotpMainWithBlurLayoutBinding>inflateInternal(inflater, R.layout.totp_main_with_blur_layout, root, attachToRoot, component);
  }

  @NonNull
  public static TotpMainWithBlurLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TotpMainWithBlurLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Creates the view with no parent and leaves it detached.
    return ViewDataBinding.<TotpMainWithBlurLayoutBinding>inflateInternal(inflater, R.layout.totp_main_with_blur_layout, null, false, component);
  }

  public static TotpMainWithBlurLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TotpMainWithBlurLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view inflated from this layout, cast to this type.
    return (TotpMainWithBlurLayoutBinding)bind(component, view, R.layout.totp_main_with_blur_layout);
  }
}
