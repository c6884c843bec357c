/*
 * Holds the views of the add_credentails layout as public final fields, plus three bound
 * variables: a view model, an int password strength and an OTP account. Callers get an instance
 * from one of the static inflate or bind factories, which go through ViewDataBinding. They then
 * supply variables through the abstract setters, which a concrete subclass implements. The getters
 * only return the protected fields that those setters are expected to fill. Each view reference is
 * set once by the constructor and stays fixed for the life of the binding.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.credentialedit.AddCredentialViewModel;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.util.GIAutoCompleteEditText;
import com.selrelor.passwordmanager.util.GITextInputEditText;

public abstract class AddCredentialsBinding extends ViewDataBinding {
    @NonNull
    public final GIAutoCompleteEditText etAppName;
    @NonNull
    public final GITextInputEditText etAppUrl;
    @NonNull
    public final TextInputEditText etPassword;
    @NonNull
    public final GITextInputEditText etUsername;
    @NonNull
    public final ImageView ivAppImage;
    @NonNull
    public final ImageView ivCopyPassword;
    @NonNull
    public final ImageView ivCopyUsername;
    @NonNull
    public final ProgressBar progressBarTotp;
    @NonNull
    public final RelativeLayout rlAppImageName;
    @NonNull
    public final RelativeLayout rlLoading;
    @NonNull
    public final Toolbar rlToolbar;
    @NonNull
    public final RelativeLayout rlTotp;
    @NonNull
    public final RelativeLayout rlTotpCode;
    @NonNull
    public final RelativeLayout rlTotpSetup;
    @NonNull
    public final RelativeLayout rlUserName;
    @NonNull
    public final RelativeLayout rlUserName1;
    @NonNull
    public final TextInputLayout tilAppUrl;
    @NonNull
    public final TextInputLayout tilPassword;
    @NonNull
    public final TextInputLayout tilUsername;
    @NonNull
    public final MyriadFontTextView tvAddAuthenticatorApps;
    @NonNull
    public final MyriadFontTextView tvAuthenticatorApp;
    @NonNull
    public final MyriadFontTextView tvPasswordStrength;
    @NonNull
    public final MyriadFontTextView tvSave;
    @NonNull
    public final MyriadFontTextView tvSetupTotp;
    @NonNull
    public final MyriadFontTextView tvShowTotp;
    @NonNull
    public final MyriadFontTextView tvTotpCode;
    @NonNull
    public final MyriadFontTextView tvUserDetails;
    @NonNull
    public final MyriadFontTextView tvWebsiteDetails;
    // variables
    protected AddCredentialViewModel mAddOrUpdateCredentialViewModel;
    /**
     * Starts at 0, and getPasswordStrength returns 0 until a setter stores a value; this class
     * places no range on it.
     */
    protected int passwordStrength;
    protected OtpAccount mOtpEntry;

    /**
     * Views are assigned by position. Several parameters share a type, such as the nine
     * RelativeLayout-typed ones, so a caller that swaps two of them compiles but wires the wrong
     * views to the fields.
     */
    protected AddCredentialsBinding(Object bindingComponent, View root,
            GIAutoCompleteEditText etAppName,
            GITextInputEditText etAppUrl,
            TextInputEditText etPassword,
            GITextInputEditText etUsername,
            ImageView ivAppImage,
            ImageView ivCopyPassword,
            ImageView ivCopyUsername,
            ProgressBar progressBarTotp,
            RelativeLayout rlAppImageName,
            RelativeLayout rlLoading,
            Toolbar rlToolbar,
            RelativeLayout rlTotp,
            RelativeLayout rlTotpCode,
            RelativeLayout rlTotpSetup,
            RelativeLayout rlUserName,
            RelativeLayout rlUserName1,
            TextInputLayout tilAppUrl,
            TextInputLayout tilPassword,
            TextInputLayout tilUsername,
            MyriadFontTextView tvAddAuthenticatorApps,
            MyriadFontTextView tvAuthenticatorApp,
            MyriadFontTextView tvPasswordStrength,
            MyriadFontTextView tvSave,
            MyriadFontTextView tvSetupTotp,
            MyriadFontTextView tvShowTotp,
            MyriadFontTextView tvTotpCode,
            MyriadFontTextView tvUserDetails,
            MyriadFontTextView tvWebsiteDetails) {
        // The 3 tells ViewDataBinding how many local observable-field slots to reserve for this
        // binding.
        super(bindingComponent, root, 3);
        this.etAppName = etAppName;
        this.etAppUrl = etAppUrl;
        this.etPassword = etPassword;
        this.etUsername = etUsername;
        this.ivAppImage = ivAppImage;
        this.ivCopyPassword = ivCopyPassword;
        this.ivCopyUsername = ivCopyUsername;
        this.progressBarTotp = progressBarTotp;
        this.rlAppImageName = rlAppImageName;
        this.rlLoading = rlLoading;
        this.rlToolbar = rlToolbar;
        this.rlTotp = rlTotp;
        this.rlTotpCode = rlTotpCode;
        this.rlTotpSetup = rlTotpSetup;
        this.rlUserName = rlUserName;
        this.rlUserName1 = rlUserName1;
        this.tilAppUrl = tilAppUrl;
        this.tilPassword = tilPassword;
        this.tilUsername = tilUsername;
        this.tvAddAuthenticatorApps = tvAddAuthenticatorApps;
        this.tvAuthenticatorApp = tvAuthenticatorApp;
        this.tvPasswordStrength = tvPasswordStrength;
        this.tvSave = tvSave;
        this.tvSetupTotp = tvSetupTotp;
        this.tvShowTotp = tvShowTotp;
        this.tvTotpCode = tvTotpCode;
        this.tvUserDetails = tvUserDetails;
        this.tvWebsiteDetails = tvWebsiteDetails;
    }

    /**
     * The getter below reads mAddOrUpdateCredentialViewModel, so an implementation must store the
     * value there for getAddOrUpdateCredentialViewModel to see it.
     */
    public abstract void setAddOrUpdateCredentialViewModel(@Nullable AddCredentialViewModel addOrUpdateCredentialViewModel);

    public AddCredentialViewModel getAddOrUpdateCredentialViewModel() {
        return mAddOrUpdateCredentialViewModel;
    }

    /**
     * getPasswordStrength reads the passwordStrength field, so an implementation must write the
     * new value to it.
     */
    public abstract void setPasswordStrength(int passwordStrength);

    public int getPasswordStrength() {
        return passwordStrength;
    }

    /**
     * getOtpEntry reads mOtpEntry, so an implementation must store the value there; null clears
     * it.
     */
    public abstract void setOtpEntry(@Nullable OtpAccount otpEntry);

    public OtpAccount getOtpEntry() {
        return mOtpEntry;
    }

    /**
     * Uses the default binding component and delegates to the four-argument overload; with
     * attachToRoot true, the inflated view is added to root.
     */
    public static AddCredentialsBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates R.layout.add_credentails and casts the result. If that layout resolves to a binding
     * of another type, the cast throws ClassCastException.
     */
    @Deprecated
    public static AddCredentialsBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (AddCredentialsBinding) ViewDataBinding
                .inflateInternal(inflater, R.layout.add_credentails, root, attachToRoot, bindingComponent);
    }

    /**
     * Delegates with the default component; the overload below passes a null parent and false, so
     * the caller must add getRoot() to a view tree itself.
     */
    public static AddCredentialsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Same as above but with an explicit binding component; no parent is used, so layout params
     * are not resolved against one.
     */
    @Deprecated
    public static AddCredentialsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (AddCredentialsBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.add_credentails, null, false, bindingComponent);
    }

    /**
     * For a view that is already inflated from add_credentails; uses the default binding
     * component.
     */
    public static AddCredentialsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AddCredentialsBinding bind(@NonNull View view,
            @Nullable Object bindingComponent) {
        // The layout id is passed so the base bind can match the view to this layout before the
        // result is cast.
        return (AddCredentialsBinding) bind(bindingComponent, view,
                R.layout.add_credentails);
    }
}
