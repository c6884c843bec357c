/*
 * Abstract binding for the otp_list_item_view row, which shows one TOTP account: an image, a
 * progress bar, the app name and a text label. It holds the row's five views plus an account and a
 * TotpViewModel, which a subclass assigns through the abstract setters. The static inflate and
 * bind overloads build or attach the binding for that layout, and the ones without a component use
 * DataBindingUtil's default.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.totp.TotpViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class OtpListItemViewBinding extends ViewDataBinding {

    /**
     * These hold whatever the subclass setters last stored; the getters below return them as they
     * are, which can be null.
     */
    protected TotpAccount mOtpAccount;

    protected TotpViewModel mViewModel;

    @NonNull
    public final CircleImageView ivTotpListImage;

    @NonNull
    public final ProgressBar progressBarTotp;

    @NonNull
    public final RelativeLayout rlTotpListImage;

    @NonNull
    public final MyriadFontTextView tvTotpAppName;

    @NonNull
    public final MyriadFontTextView tvTotpListImage;

    protected OtpListItemViewBinding(Object _bindingComponent, View _root
        , CircleImageView ivTotpListImage
        , ProgressBar progressBarTotp
        , RelativeLayout rlTotpListImage
        , MyriadFontTextView tvTotpAppName
        , MyriadFontTextView tvTotpListImage
    ) {
        // 0 means no observable fields are registered for change tracking.
        super(_bindingComponent, _root, 0);
        this.ivTotpListImage = ivTotpListImage;
        this.progressBarTotp = progressBarTotp;
        this.rlTotpListImage = rlTotpListImage;
        this.tvTotpAppName = tvTotpAppName;
        this.tvTotpListImage = tvTotpListImage;
    }

    /**
     * Both setters are abstract, so storing the value and scheduling a rebind is left to the
     * concrete binding.
     */
    public abstract void setOtpAccount(@Nullable TotpAccount otpAccount);
    public abstract void setViewModel(@Nullable TotpViewModel viewModel);
    @Nullable
    public TotpAccount getOtpAccount() {
      return mOtpAccount;
    }
    @Nullable
    public TotpViewModel getViewModel() {
      return mViewModel;
    }

    @NonNull
    public static OtpListItemViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards with the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static OtpListItemViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // When attachToRoot is true, the inflated row is added to root as well as returned.
        return ViewDataBinding.<OtpListItemViewBinding>inflateInternal(inflater, R.layout.otp_list_item_view, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static OtpListItemViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static OtpListItemViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // Inflates with no parent, so the row carries no container layout parameters until it is
        // added somewhere.
        return ViewDataBinding.<OtpListItemViewBinding>inflateInternal(inflater, R.layout.otp_list_item_view, null, false, bindingComponent);
    }

    @NonNull
    public static OtpListItemViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static OtpListItemViewBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        // The cast requires the view to have been inflated from otp_list_item_view.
        return (OtpListItemViewBinding)bind(bindingComponent, view, R.layout.otp_list_item_view);
    }

}
