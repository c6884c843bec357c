/*
 * Declares the views, the two included sheet bindings and the PasswordManagerViewModel variable of
 * the fragment_password_manager_main layout, and leaves setViewModel to a subclass. Every inflate
 * and bind entry point resolves to that layout id through ViewDataBinding. The overloads without a
 * component fill in DataBindingUtil's default component. The included sheets are exposed as their
 * own binding types, so callers reach the sheets' views through those bindings rather than through
 * this class.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.selrelor.passwordmanager.PasswordManagerViewModel;

public abstract class PasswordManagerMainBinding extends ViewDataBinding {
  @NonNull
  public final CoordinatorLayout accountListSheetContainerMain;

  /**
   * This is a nested binding for an included layout, not a plain view. It keeps its own variables
   * and dirty state.
   */
  @NonNull
  public final AddCredHostBottomSheetBinding addNewCredSheet;

  @NonNull
  public final View darkOverlayMain;

  @NonNull
  public final FloatingActionButton fabSearchCredentials;

  @NonNull
  public final CoordinatorLayout mainFragmentContainer;

  @NonNull
  public final RelativeLayout rlFabSearchCredentials;

  /**
   * The OTP account list sheet is also a nested binding, reached through its own binding type.
   */
  @NonNull
  public final OtpAccountListSheetBinding rlTotpAccountListBottomSheet;

  @NonNull
  public final View tabBgView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Holds the last view model passed to setViewModel. It is null until one is set, and
   * getViewModel returns it unchanged.
   */
  protected PasswordManagerViewModel mViewModel;

  protected PasswordManagerMainBinding(Object _bindingComponent, View _root,
      CoordinatorLayout accountListSheetContainerMain,
      AddCredHostBottomSheetBinding addNewCredSheet, View darkOverlayMain,
      FloatingActionButton fabSearchCredentials, CoordinatorLayout mainFragmentContainer,
      RelativeLayout rlFabSearchCredentials, OtpAccountListSheetBinding rlTotpAccountListBottomSheet,
      View tabBgView, TabLayout tabLayout, ViewPager2 viewPager) {
    // Two observable local fields are declared, which matches the two change cases the subclass
    // handles in onFieldChange.
    super(_bindingComponent, _root, 2);
    this.accountListSheetContainerMain = accountListSheetContainerMain;
    this.addNewCredSheet = addNewCredSheet;
    this.darkOverlayMain = darkOverlayMain;
    this.fabSearchCredentials = fabSearchCredentials;
    this.mainFragmentContainer = mainFragmentContainer;
    this.rlFabSearchCredentials = rlFabSearchCredentials;
    this.rlTotpAccountListBottomSheet = rlTotpAccountListBottomSheet;
    this.tabBgView = tabBgView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  /**
   * Implementations store the model and schedule a rebind.
   */
  public abstract void setViewModel(@Nullable PasswordManagerViewModel viewModel);

  @Nullable
  public PasswordManagerViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PasswordManagerMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default binding component and delegates to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes a binding component and is deprecated. Use
   * {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
   */
  @NonNull
  @Deprecated
  public static PasswordManagerMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because this layout id resolves to a binding of this type.
    return (PasswordManagerMainBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_password_manager_main, root, attachToRoot, component);
  }

  @NonNull
  public static PasswordManagerMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes a binding component and is deprecated. Use {@link #inflate(LayoutInflater)}.
   */
  @NonNull
  @Deprecated
  public static PasswordManagerMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root
    // itself.
    return (PasswordManagerMainBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_password_manager_main, null, false, component);
  }

  public static PasswordManagerMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes a binding component and is deprecated. Use {@link #bind(View)}.
   */
  @Deprecated
  public static PasswordManagerMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_password_manager_main for the cast to succeed.
    return (PasswordManagerMainBinding)bind(component, view, R.layout.fragment_password_manager_main);
  }
}
