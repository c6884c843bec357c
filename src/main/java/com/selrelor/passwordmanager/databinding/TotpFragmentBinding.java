/*
 * Gives typed access to the TOTP screen layout: two coordinator layouts, a dark overlay, two
 * relative layouts, and two child bindings for included no-accounts and main-with-blur layouts.
 * One bindable variable, a TotpViewModel, is set through an abstract setter that
 * TotpFragmentBindingImpl implements by passing the model on to both child bindings. The static
 * inflate and bind overloads resolve to ViewDataBinding.inflateInternal or bind with the
 * totp_fragment layout id. The component-less overloads pass DataBindingUtil's default component.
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
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.totp.TotpViewModel;

public abstract class TotpFragmentBinding extends ViewDataBinding {

    public final CoordinatorLayout accountListSheetContainer;
    public final View darkOverlay;
    public final RelativeLayout homePageContentLoadingRoot;
    public final CoordinatorLayout rootTotp;
    public final RelativeLayout totpMainContent;
    /**
     * These two fields are bindings of included layouts rather than views, and they receive this
     * binding's view model during executeBindings.
     */
    public final TotpMainWithBlurLayoutBinding totpMainWithBlurContainer;
    public final TotpNoAccountsLayoutBinding totpNoAccountsContainer;

    @Bindable
    protected TotpViewModel mViewModel;

    protected TotpFragmentBinding(Object component, View root, CoordinatorLayout
            accountListSheetContainer, View darkOverlay,
                                  RelativeLayout homePageContentLoadingRoot,
                                  CoordinatorLayout rootTotp, RelativeLayout totpMainContent,
                                  TotpMainWithBlurLayoutBinding totpMainWithBlurContainer,
                                  TotpNoAccountsLayoutBinding totpNoAccountsContainer) {

        // Two local observable fields; in TotpFragmentBindingImpl slots 0 and 1 correspond to the
        // no-accounts and main-with-blur child bindings, reported through onFieldChange.
        super(component, root, 2);
        this.accountListSheetContainer = accountListSheetContainer;
        this.darkOverlay = darkOverlay;
        this.homePageContentLoadingRoot = homePageContentLoadingRoot;
        this.rootTotp = rootTotp;
        this.totpMainContent = totpMainContent;
        this.totpMainWithBlurContainer = totpMainWithBlurContainer;
        this.totpNoAccountsContainer = totpNoAccountsContainer;
    }

    /**
     * Implemented by the subclass, which marks the view model dirty and schedules a rebind that
     * forwards it to both included bindings.
     */
    public abstract void setViewModel(@Nullable TotpViewModel viewModel);
    @Nullable
    public TotpViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * With attachToRoot true the inflated view is added to root; otherwise root only supplies
     * layout parameters.
     */
    @NonNull
    public static TotpFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TotpFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root, boolean attachToRoot,
                                              @Nullable Object component) {

        return (TotpFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.totp_fragment, root, attachToRoot, component);
    }

    @NonNull
    public static TotpFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TotpFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object
            component) {
        return (TotpFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.totp_fragment, null, false, component);
    }

    /**
     * Binds an already inflated totp_fragment view instead of creating a new one.
     */
    public static TotpFragmentBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TotpFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        return (TotpFragmentBinding) bind(component, view, R.layout.totp_fragment);
    }
}
