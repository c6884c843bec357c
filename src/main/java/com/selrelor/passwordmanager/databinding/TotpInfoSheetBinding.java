/*
 * Gives typed access to the TOTP info bottom sheet layout: an OK button, a header image, several
 * relative layouts, a backup switch and three MyriadFontTextView texts. The only bindable variable
 * is a TotpViewModel, whose setter is left to TotpInfoSheetBindingImpl; that class uses the model
 * only when the OK button is clicked. Static inflate and bind overloads resolve to
 * ViewDataBinding.inflateInternal or bind with the totp_info_sheet layout id. The versions without
 * a component argument use DataBindingUtil's default component.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.totp.TotpViewModel;

public abstract class TotpInfoSheetBinding extends ViewDataBinding {

    public final Button buttonOkTotpInfo;
    public final ImageView ivHeader;
    public final RelativeLayout llTotpInfo;
    public final RelativeLayout rlBottomActions;
    public final RelativeLayout rlSwGoogleBack;
    public final SwitchCompat switchGoogleBackup;
    public final RelativeLayout totpInfoBottomSheetContainer;
    public final MyriadFontTextView totpInfoContent;
    public final MyriadFontTextView tvTotpGoogleBackup;
    public final MyriadFontTextView tvTotpInfoHeading;

    @Bindable
    protected TotpViewModel mViewModel;

    /**
     * Receives the ten views found in the inflated sheet and stores each into its final field.
     */
    protected TotpInfoSheetBinding(Object component, View root, Button buttonOkTotpInfo,
                                   ImageView ivHeader,
                                   RelativeLayout llTotpInfo, RelativeLayout rlBottomActions,
                                   RelativeLayout rlSwGoogleBack, SwitchCompat switchGoogleBackup,
                                   RelativeLayout totpInfoBottomSheetContainer,
                                   MyriadFontTextView totpInfoContent,
                                   MyriadFontTextView tvTotpGoogleBackup,
                                   MyriadFontTextView tvTotpInfoHeading) {
        // Zero local observable fields: nothing in this layout is observed for changes, which
        // matches the subclass's onFieldChange always returning false.
        super(component, root, 0);
        this.buttonOkTotpInfo = buttonOkTotpInfo;
        this.ivHeader = ivHeader;
        this.llTotpInfo = llTotpInfo;
        this.rlBottomActions = rlBottomActions;
        this.rlSwGoogleBack = rlSwGoogleBack;
        this.switchGoogleBackup = switchGoogleBackup;
        this.totpInfoBottomSheetContainer = totpInfoBottomSheetContainer;
        this.totpInfoContent = totpInfoContent;
        this.tvTotpGoogleBackup = tvTotpGoogleBackup;
        this.tvTotpInfoHeading = tvTotpInfoHeading;
    }

    /**
     * Implemented by the subclass, which stores the model for the OK button's click callback to
     * read.
     */
    public abstract void setViewModel(@Nullable TotpViewModel viewModel);
    @Nullable
    public TotpViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * With attachToRoot true the inflated sheet is added to root; otherwise root only supplies
     * layout parameters.
     */
    @NonNull
    public static TotpInfoSheetBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TotpInfoSheetBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup root, boolean attachToRoot,
                                               @Nullable Object component) {
        return (TotpInfoSheetBinding) ViewDataBinding.inflateInternal(inflater, R.layout.totp_info_sheet, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the root view gets no layout parameters from a container.
     */
    @NonNull
    public static TotpInfoSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TotpInfoSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable
            Object component) {
        return (TotpInfoSheetBinding) ViewDataBinding.inflateInternal(inflater, R.layout.totp_info_sheet, null, false, component);
    }

    /**
     * Binds an already inflated totp_info_sheet view rather than inflating a new one.
     */
    public static TotpInfoSheetBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Casts the result of ViewDataBinding.bind to this type.
     */
    @Deprecated
    public static TotpInfoSheetBinding bind(@NonNull View view, @Nullable Object component) {
        return (TotpInfoSheetBinding) bind(component, view, R.layout.totp_info_sheet);
    }
}
