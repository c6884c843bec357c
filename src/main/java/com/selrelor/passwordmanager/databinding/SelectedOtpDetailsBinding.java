/*
 * Abstract binding for the selected_otp_details layout, which shows details of one TOTP account.
 * It holds final references to sixteen views passed in by a subclass constructor, plus two
 * bindable variables: a TotpViewModel and the selected TotpAccount. Each variable has an abstract
 * setter and a plain getter. Static inflate and bind overloads produce an instance either by
 * inflating the layout or by wrapping an existing view, and overloads without a component pass
 * DataBindingUtil's default.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.mmin18.widget.RealtimeBlurView;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.totp.TotpViewModel;
import com.selrelor.passwordmanager.otp.model.TotpAccount;

public abstract class SelectedOtpDetailsBinding extends ViewDataBinding {

    /**
     * Set only through the abstract setViewModel. getViewModel just returns it, so it stays null
     * until a subclass stores a value.
     */
    protected TotpViewModel mViewModel;

    /**
     * Like mViewModel, it is null until setSelectedOtpAccount stores a value, and
     * getSelectedOtpAccount returns the field as is.
     */
    protected TotpAccount mSelectedOtpAccount;

    /**
     * The view fields are public and final: each is assigned once in the constructor, and callers
     * reach the views directly through them.
     */
    public final RelativeLayout content;

    public final ImageView ivBackUpIcon;

    public final ImageView ivSelectedTotpAccountIcon;

    public final ImageButton ivTotpDetailsViewCopy;

    public final ImageButton ivTotpDetailsViewPlusIcon;

    public final ImageView ivTotpInfo;

    public final RelativeLayout rlTotpBottomOptions;

    public final RelativeLayout selectedAccountTotpCodeContainer;

    public final RelativeLayout selectedOtpDetailsContainer;

    public final RealtimeBlurView totpBlurView;

    public final RelativeLayout totpSelectedAccountDetailsHeader;

    public final MyriadFontTextView tvSelectedTotpAccountIcon;

    public final MyriadFontTextView tvSelectedTotpAccountIssuer;

    public final MyriadFontTextView tvSelectedTotpAccountName;

    public final MyriadFontTextView tvSelectedTotpAccountTokenTitle;

    public final MyriadFontTextView tvTotpDetailsViewCodeFirst;

    protected SelectedOtpDetailsBinding(Object _bindingComponent, View _root, RelativeLayout content,
            ImageView ivBackUpIcon, ImageView ivSelectedTotpAccountIcon, ImageButton ivTotpDetailsViewCopy,
            ImageButton ivTotpDetailsViewPlusIcon, ImageView ivTotpInfo, RelativeLayout rlTotpBottomOptions,
            RelativeLayout selectedAccountTotpCodeContainer, RelativeLayout selectedOtpDetailsContainer,
            RealtimeBlurView totpBlurView, RelativeLayout totpSelectedAccountDetailsHeader,
            MyriadFontTextView tvSelectedTotpAccountIcon, MyriadFontTextView tvSelectedTotpAccountIssuer,
            MyriadFontTextView tvSelectedTotpAccountName, MyriadFontTextView tvSelectedTotpAccountTokenTitle,
            MyriadFontTextView tvTotpDetailsViewCodeFirst) {
        // The 2 makes ViewDataBinding reserve two slots for observable local fields, so a subclass
        // can register up to two observed objects.
        super(_bindingComponent, _root, 2);
        // Each argument is stored as given. Which view fills which field depends entirely on the
        // argument order the subclass uses.
        this.content = content;
        this.ivBackUpIcon = ivBackUpIcon;
        this.ivSelectedTotpAccountIcon = ivSelectedTotpAccountIcon;
        this.ivTotpDetailsViewCopy = ivTotpDetailsViewCopy;
        this.ivTotpDetailsViewPlusIcon = ivTotpDetailsViewPlusIcon;
        this.ivTotpInfo = ivTotpInfo;
        this.rlTotpBottomOptions = rlTotpBottomOptions;
        this.selectedAccountTotpCodeContainer = selectedAccountTotpCodeContainer;
        this.selectedOtpDetailsContainer = selectedOtpDetailsContainer;
        this.totpBlurView = totpBlurView;
        this.totpSelectedAccountDetailsHeader = totpSelectedAccountDetailsHeader;
        this.tvSelectedTotpAccountIcon = tvSelectedTotpAccountIcon;
        this.tvSelectedTotpAccountIssuer = tvSelectedTotpAccountIssuer;
        this.tvSelectedTotpAccountName = tvSelectedTotpAccountName;
        this.tvSelectedTotpAccountTokenTitle = tvSelectedTotpAccountTokenTitle;
        this.tvTotpDetailsViewCodeFirst = tvTotpDetailsViewCodeFirst;
    }

    /**
     * Left to the subclass, which decides how storing a new view model schedules a rebind.
     */
    public abstract void setViewModel(TotpViewModel viewModel);

    public TotpViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Also left to the subclass, so the effect of changing the selected account on the views is
     * defined there.
     */
    public abstract void setSelectedOtpAccount(TotpAccount selectedOtpAccount);

    public TotpAccount getSelectedOtpAccount() {
        return mSelectedOtpAccount;
    }

    /**
     * Inflates selected_otp_details with the default binding component, attaching it to root only
     * when attachToRoot is true.
     */
    public static SelectedOtpDetailsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SelectedOtpDetailsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // inflateInternal inflates R.layout.selected_otp_details and returns its binding. The cast
        // assumes that binding is a SelectedOtpDetailsBinding.
        return (SelectedOtpDetailsBinding)ViewDataBinding.<SelectedOtpDetailsBinding>inflateInternal(inflater, R.layout.selected_otp_details, root, attachToRoot, component);
    }

    public static SelectedOtpDetailsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SelectedOtpDetailsBinding inflate(LayoutInflater inflater, Object component) {
        // A null parent with false gives an unattached view, so no parent supplies its layout
        // parameters.
        return (SelectedOtpDetailsBinding)ViewDataBinding.<SelectedOtpDetailsBinding>inflateInternal(inflater, R.layout.selected_otp_details, null, false, component);
    }

    public static SelectedOtpDetailsBinding bind(View view) {
        // For a view already inflated from selected_otp_details; bind attaches the binding for
        // this layout to that view.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SelectedOtpDetailsBinding bind(View view, Object component) {
        // As with inflate, the cast assumes the binding registered for this layout is a
        // SelectedOtpDetailsBinding.
        return (SelectedOtpDetailsBinding)bind(component, view, R.layout.selected_otp_details);
    }
}
