/*
 * Holds the views of the add_otp_manually_sheet layout as final fields, plus two nullable data
 * variables, an OTP account and a TOTP view model. The getters return the stored variables, but
 * their setters are abstract, so a concrete subclass must store the value and schedule the rebind.
 * The static inflate and bind overloads without a component argument pass DataBindingUtil's
 * default component to the overloads that take one. Those overloads call ViewDataBinding's inflate
 * or bind helpers for this layout and cast the result to this type.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.totp.TotpViewModel;
import com.selrelor.passwordmanager.otp.model.TotpAccount;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Abstract binding type: callers get it from the static factories below rather than constructing
 * it, and every view field is fixed at construction and marked non-null.
 */
public abstract class AddOtpManuallySheetBinding extends ViewDataBinding {
    @NonNull
    public final EditText etAccountNameManual;
    @NonNull
    public final EditText etAppNameManual;
    @NonNull
    public final EditText etSecretKeyManual;
    @NonNull
    public final CircleImageView ivOtpAccountIcon;
    @NonNull
    public final LinearLayout manualOtpEntryContent;
    @NonNull
    public final RelativeLayout manualOtpSheetContainer;
    @NonNull
    public final RelativeLayout otpAccountIconContainer;
    @NonNull
    public final MyriadFontTextView tvAddManually;
    @NonNull
    public final MyriadFontTextView tvDeleteManually;
    /**
     * Protected so the subclass's setter can write it; it stays null until setOtpAccount is
     * called, and getOtpAccount returns it as is.
     */
    @Nullable
    protected TotpAccount otpAccount;
    @Nullable
    protected TotpViewModel viewModel;

    protected AddOtpManuallySheetBinding(@Nullable Object _bindingComponent, @NonNull View _root,
            @NonNull EditText etAccountNameManual, @NonNull EditText etAppNameManual,
            @NonNull EditText etSecretKeyManual, @NonNull CircleImageView ivOtpAccountIcon,
            @NonNull LinearLayout manualOtpEntryContent,
            @NonNull RelativeLayout manualOtpSheetContainer, @NonNull
            RelativeLayout otpAccountIconContainer, @NonNull MyriadFontTextView tvAddManually,
            @NonNull MyriadFontTextView tvDeleteManually
    ) {
        // The trailing 0 is the count of local observable fields this binding tracks, so no
        // LiveData or observable slots are reserved at this level.
        super(_bindingComponent, _root, 0);
        this.etAccountNameManual = etAccountNameManual;
        this.etAppNameManual = etAppNameManual;
        this.etSecretKeyManual = etSecretKeyManual;
        this.ivOtpAccountIcon = ivOtpAccountIcon;
        this.manualOtpEntryContent = manualOtpEntryContent;
        this.manualOtpSheetContainer = manualOtpSheetContainer;
        this.otpAccountIconContainer = otpAccountIconContainer;
        this.tvAddManually = tvAddManually;
        this.tvDeleteManually = tvDeleteManually;
    }

    @Nullable
    public TotpAccount getOtpAccount() {
        return otpAccount;
    }

    /**
     * Abstract: the concrete binding decides how a new account is stored and when the layout is
     * rebound.
     */
    public abstract void setOtpAccount(@Nullable TotpAccount otpAccount);

    @Nullable
    public TotpViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(@Nullable TotpViewModel viewModel);

    @NonNull
    public static AddOtpManuallySheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument overload, using the process-wide default binding component.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AddOtpManuallySheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates the layout into root only when attachToRoot is true; root may be null, and the
        // cast assumes the layout produces this binding type.
        return ((AddOtpManuallySheetBinding) ViewDataBinding
                .inflateInternal(inflater, R.layout.add_otp_manually_sheet, root, attachToRoot,
                        component));
    }

    @NonNull
    public static AddOtpManuallySheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AddOtpManuallySheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a hierarchy itself.
        return ((AddOtpManuallySheetBinding) ViewDataBinding
                .inflateInternal(inflater, R.layout.add_otp_manually_sheet,
                        null, false, component));
    }

    @NonNull
    public static AddOtpManuallySheetBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AddOtpManuallySheetBinding bind(@NonNull View view,
            @Nullable Object component) {
        // Binds an already inflated view of this layout instead of inflating a new one; the layout
        // id lets the library pick the matching binding class.
        return (AddOtpManuallySheetBinding) bind(component, view, R.layout.add_otp_manually_sheet);
    }
}
