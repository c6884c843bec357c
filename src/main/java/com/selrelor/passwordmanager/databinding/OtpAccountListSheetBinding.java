/*
 * Holds typed references to the five views of the otp_account_list_sheet layout and declares no
 * variables. The static inflate overloads create a binding from that layout, and the bind
 * overloads attach one to an already inflated view. Each overload without a component argument
 * forwards the default component from DataBindingUtil.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;


public abstract class OtpAccountListSheetBinding extends ViewDataBinding {

    @NonNull
    public final ImageView ivTotpAccountsDirection;

    @NonNull
    public final RelativeLayout rlTotpAccountListBottomSheet;

    @NonNull
    public final RecyclerView rvOtpAccounts;

    @NonNull
    public final SearchView serchViewTotp;

    @NonNull
    public final View view;

    protected OtpAccountListSheetBinding(Object _bindingComponent, View _root
        , ImageView ivTotpAccountsDirection
        , RelativeLayout rlTotpAccountListBottomSheet
        , RecyclerView rvOtpAccounts
        , SearchView serchViewTotp
        , View view
    ) {
        // The trailing 0 says there are no observable fields to track.
        super(_bindingComponent, _root, 0);
        this.ivTotpAccountsDirection = ivTotpAccountsDirection;
        this.rlTotpAccountListBottomSheet = rlTotpAccountListBottomSheet;
        this.rvOtpAccounts = rvOtpAccounts;
        this.serchViewTotp = serchViewTotp;
        this.view = view;
    }

    @NonNull
    public static OtpAccountListSheetBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // This forwards to the four-argument overload with the default component, so callers need
        // no component of their own.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static OtpAccountListSheetBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // When attachToRoot is false, root only supplies layout parameters and the view is
        // returned unattached.
        return ViewDataBinding.<OtpAccountListSheetBinding>inflateInternal(inflater, R.layout.otp_account_list_sheet, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static OtpAccountListSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static OtpAccountListSheetBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // This passes a null parent and false, so the view is inflated without layout parameters
        // from any container.
        return ViewDataBinding.<OtpAccountListSheetBinding>inflateInternal(inflater, R.layout.otp_account_list_sheet, null, false, bindingComponent);
    }

    @NonNull
    public static OtpAccountListSheetBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static OtpAccountListSheetBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        // The result is cast to this type, so the view must come from otp_account_list_sheet.
        return (OtpAccountListSheetBinding)bind(bindingComponent, view, R.layout.otp_account_list_sheet);
    }

}
