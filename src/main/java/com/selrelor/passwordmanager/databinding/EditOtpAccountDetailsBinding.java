/*
 * Declares the typed view holder for the edit_otp_account_details layout. It exposes the layout's
 * views as final fields and holds two bound variables: the TotpViewModel that receives button
 * clicks and the TotpAccount whose details are shown and edited. Instances come from inflate,
 * which inflates the layout, or from bind, which attaches to an existing view. Both return the
 * concrete subclass the data binding library pairs with the layout. The two setters are abstract
 * so that the subclass can flag which variable changed and schedule a rebind.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.totp.TotpViewModel;

@SuppressWarnings("unused")
public abstract class EditOtpAccountDetailsBinding extends ViewDataBinding {

    /**
     * This is the root container of the layout; the concrete binding takes it from slot 0.
     */
    public final RelativeLayout editOtpAccountDetailsContainer;
    /**
     * This editable field is filled by the concrete binding from the account display name, and its
     * text is written back to the account on each change.
     */
    public final EditText etUserDetails;
    public final ImageView ivTotpIssuerIcon;
    public final LinearLayout llTotpSelectedIssuerDetailsBg;
    public final RelativeLayout otpAccountIconContainer;
    public final MyriadFontTextView tvAccountDetailsHeading;
    public final MyriadFontTextView tvAppNameHeading;
    public final MyriadFontTextView tvTotpAppName;
    public final MyriadFontTextView tvTotpDelete;
    public final MyriadFontTextView tvTotpIssuerIcon;
    public final MyriadFontTextView tvTotpSave;
    public final MyriadFontTextView tvTotpUrl;

    /**
     * This is read only when a click arrives, so replacing it needs no UI refresh.
     */
    protected TotpViewModel viewModel;
    /**
     * This is the source of the displayed name and issuer; edits in etUserDetails are written into
     * this same object.
     */
    protected TotpAccount otpAccount;

    protected EditOtpAccountDetailsBinding(Object _bindingComponent, View _root,
            RelativeLayout editOtpAccountDetailsContainer, EditText etUserDetails, ImageView ivTotpIssuerIcon,
            LinearLayout llTotpSelectedIssuerDetailsBg, RelativeLayout otpAccountIconContainer,
            MyriadFontTextView tvAccountDetailsHeading, MyriadFontTextView tvAppNameHeading,
            MyriadFontTextView tvTotpAppName, MyriadFontTextView tvTotpDelete, MyriadFontTextView tvTotpIssuerIcon,
            MyriadFontTextView tvTotpSave, MyriadFontTextView tvTotpUrl) {
        // The 0 means no observable fields are tracked, so field listeners are never set up.
        super(_bindingComponent, _root, 0);
        this.editOtpAccountDetailsContainer = editOtpAccountDetailsContainer;
        this.etUserDetails = etUserDetails;
        this.ivTotpIssuerIcon = ivTotpIssuerIcon;
        this.llTotpSelectedIssuerDetailsBg = llTotpSelectedIssuerDetailsBg;
        this.otpAccountIconContainer = otpAccountIconContainer;
        this.tvAccountDetailsHeading = tvAccountDetailsHeading;
        this.tvAppNameHeading = tvAppNameHeading;
        this.tvTotpAppName = tvTotpAppName;
        this.tvTotpDelete = tvTotpDelete;
        this.tvTotpIssuerIcon = tvTotpIssuerIcon;
        this.tvTotpSave = tvTotpSave;
        this.tvTotpUrl = tvTotpUrl;
    }

    public TotpAccount getOtpAccount() {
        return otpAccount;
    }

    public TotpViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Implementations store the account and schedule a rebind that refreshes the displayed text.
     */
    public abstract void setOtpAccount(TotpAccount otpAccount);

    public abstract void setViewModel(TotpViewModel viewModel);

    @NonNull
    public static EditOtpAccountDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static EditOtpAccountDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, the parent only supplies layout parameters.
        return ViewDataBinding.inflateInternal(inflater, R.layout.edit_otp_account_details, root, attachToRoot, component);
    }

    @NonNull
    public static EditOtpAccountDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static EditOtpAccountDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.edit_otp_account_details, null, false, component);
    }

    /**
     * view must be the root of an edit_otp_account_details layout for the cast below to hold.
     */
    public static EditOtpAccountDetailsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static EditOtpAccountDetailsBinding bind(@NonNull View view, @Nullable Object component) {
        return (EditOtpAccountDetailsBinding)bind(component, view, R.layout.edit_otp_account_details);
    }
}
