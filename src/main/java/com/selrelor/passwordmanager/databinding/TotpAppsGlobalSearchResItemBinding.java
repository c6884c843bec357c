package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract binding for totp_apps_global_search_res_item. It exposes its ten views and holds
 * protectOtp and the OtpAccount; subclasses implement the setters and bind them.
 */
public abstract class TotpAppsGlobalSearchResItemBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.ImageView ivCopyTotp;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView ivTotpListImage;
    @NonNull
    public final android.widget.ProgressBar progressBarTotp;
    @NonNull
    public final android.widget.RelativeLayout rlStart;
    @NonNull
    public final android.widget.RelativeLayout rlTotpListImage;
    @NonNull
    public final com.github.mmin18.widget.RealtimeBlurView totpBlurView;
    @NonNull
    public final com.selrelor.andorid.util.MyriadFontTextView tvSelectedTotpAccountName;
    @NonNull
    public final com.selrelor.andorid.util.MyriadFontTextView tvTotpAppName;
    @NonNull
    public final com.selrelor.andorid.util.MyriadFontTextView tvTotpCode;
    @NonNull
    public final com.selrelor.andorid.util.MyriadFontTextView tvTotpListImage;
    /**
     * Stays false until setProtectOtp is called.
     */
    protected boolean protectOtp;
    /**
     * Stays null until setOtpAccount is called, and the setter accepts null.
     */
    protected com.selrelor.passwordmanager.model.OtpAccount otpAccount;
    protected TotpAppsGlobalSearchResItemBinding(Object _bindingComponent, View _root
        , android.widget.ImageView ivCopyTotp
        , de.hdodenhof.circleimageview.CircleImageView ivTotpListImage
        , android.widget.ProgressBar progressBarTotp
        , android.widget.RelativeLayout rlStart
        , android.widget.RelativeLayout rlTotpListImage
        , com.github.mmin18.widget.RealtimeBlurView totpBlurView
        , com.selrelor.andorid.util.MyriadFontTextView tvSelectedTotpAccountName
        , com.selrelor.andorid.util.MyriadFontTextView tvTotpAppName
        , com.selrelor.andorid.util.MyriadFontTextView tvTotpCode
        , com.selrelor.andorid.util.MyriadFontTextView tvTotpListImage
    ) {
        // 0 means this layout registers no observable local fields, so only the setters trigger
        // rebinds.
        super(_bindingComponent, _root, 0);
        this.ivCopyTotp = ivCopyTotp;
        this.ivTotpListImage = ivTotpListImage;
        this.progressBarTotp = progressBarTotp;
        this.rlStart = rlStart;
        this.rlTotpListImage = rlTotpListImage;
        this.totpBlurView = totpBlurView;
        this.tvSelectedTotpAccountName = tvSelectedTotpAccountName;
        this.tvTotpAppName = tvTotpAppName;
        this.tvTotpCode = tvTotpCode;
        this.tvTotpListImage = tvTotpListImage;
    }
    public abstract void setProtectOtp(boolean protectOtp);
    /**
     * Returns the stored value, which only the subclass's setter writes.
     */
    public boolean getProtectOtp() {
        return protectOtp;
    }
    public abstract void setOtpAccount(@Nullable com.selrelor.passwordmanager.model.OtpAccount otpAccount);
    @Nullable
    public com.selrelor.passwordmanager.model.OtpAccount getOtpAccount() {
        return otpAccount;
    }


    /** Inflates the layout in {@code totp_apps_global_search_res_item.xml}.
     *
     * @param inflater The LayoutInflater used to inflate the XML
     * @param root The parent view group
     * @param attachToRoot Whether the inflated view is attached to root
     * @return the ViewDataBinding
     */
    @NonNull
    public static TotpAppsGlobalSearchResItemBinding inflate(@NonNull android.view.LayoutInflater inflater,
                                                            android.view.ViewGroup root,
                                                            boolean attachToRoot) {
        // Uses the app-wide default binding component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /** Inflates the layout in {@code totp_apps_global_search_res_item.xml}.
     *
     * @param inflater The LayoutInflater used to inflate the XML
     * @param root The parent view group
     * @param attachToRoot Whether the inflated view is attached to root
     * @param bindingComponent The binding component for this layout
     * @return the ViewDataBinding
     */
    @NonNull
    @Deprecated
    public static TotpAppsGlobalSearchResItemBinding inflate(@NonNull android.view.LayoutInflater inflater,
                                                            android.view.ViewGroup root,
                                                            boolean attachToRoot,
                                                            Object bindingComponent) {
        // With attachToRoot false, root only supplies layout parameters, and the inflated view is
        // not added to it.
        return (TotpAppsGlobalSearchResItemBinding) ViewDataBinding.inflateInternal(inflater, com.selrelor.passwordmanager.R.layout.totp_apps_global_search_res_item, root, attachToRoot, bindingComponent);
    }
    /** Inflates the layout in {@code totp_apps_global_search_res_item.xml}.
     *
     * @param inflater The LayoutInflater used to inflate the XML
     * @return the ViewDataBinding
     */
    @NonNull
    public static TotpAppsGlobalSearchResItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Inflates without a parent, so the inflated root gets no layout parameters from a
        // container.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /** Inflates the layout in {@code totp_apps_global_search_res_item.xml}.
     *
     * @param inflater The LayoutInflater used to inflate the XML
     * @param bindingComponent The binding component for this layout
     * @return the ViewDataBinding
     */
    @NonNull
    @Deprecated
    public static TotpAppsGlobalSearchResItemBinding inflate(@NonNull android.view.LayoutInflater inflater,
                                                            Object bindingComponent) {
        return (TotpAppsGlobalSearchResItemBinding) ViewDataBinding.inflateInternal(inflater, com.selrelor.passwordmanager.R.layout.totp_apps_global_search_res_item,
                null, false, bindingComponent);
    }
    /** Binds a new instance of the layout in {@code totp_apps_global_search_res_item.xml} to the provided root. */
    @NonNull
    public static TotpAppsGlobalSearchResItemBinding bind(@NonNull View root) {
        // Uses the app-wide default binding component.
        return bind(root, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /** Binds a new instance of the layout in {@code totp_apps_global_search_res_item.xml} to the provided root.
     * @param root Root view to bind
     * @param bindingComponent The binding component for this layout
     * @return the binding layout for {@code root}
     */
    @Deprecated
    public static TotpAppsGlobalSearchResItemBinding bind(@NonNull View root, Object bindingComponent) {
        // The layout id selects which binding class is created for root.
        return (TotpAppsGlobalSearchResItemBinding) bind(bindingComponent, root, com.selrelor.passwordmanager.R.layout.totp_apps_global_search_res_item);
    }


}
