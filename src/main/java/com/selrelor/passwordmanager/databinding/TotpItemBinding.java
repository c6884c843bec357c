/*
 * Gives typed access to one TOTP account row: a selection icon, a circular account image and two
 * texts for issuer and user name. Two bindable variables, a TotpAccount entry and a
 * TotpSelectListener, have abstract setters that TotpItemBindingImpl implements. That subclass
 * fills the texts from the entry and forwards row clicks to the listener. Static inflate and bind
 * overloads resolve to ViewDataBinding.inflateInternal or bind with the totp_item layout id, using
 * DataBindingUtil's default component when none is given.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.credentialedit.TotpSelectListener;
import com.selrelor.passwordmanager.otp.model.TotpAccount;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class TotpItemBinding extends ViewDataBinding {

    /**
     * Not set by any binding expression in the subclass; only the two text views are filled from
     * the entry.
     */
    public final ImageView ivSlelected;
    public final CircleImageView ivTotpImage;
    public final MyriadFontTextView tvTotpIssuerName;
    public final MyriadFontTextView tvTotpUserName;

    @Bindable
    protected TotpAccount mTotpEntry;
    @Bindable
    protected TotpSelectListener mTotpSelectListener;

    /**
     * Receives the four views found in the row layout and stores each in its final field.
     */
    protected TotpItemBinding(Object component, View root, ImageView ivSlelected,
                              CircleImageView ivTotpImage, MyriadFontTextView tvTotpIssuerName,
                              MyriadFontTextView tvTotpUserName) {
        // Zero local observable fields: the row is refreshed only through its setters, not by
        // observing the entry.
        super(component, root, 0);
        this.ivSlelected = ivSlelected;
        this.ivTotpImage = ivTotpImage;
        this.tvTotpIssuerName = tvTotpIssuerName;
        this.tvTotpUserName = tvTotpUserName;
    }

    /**
     * Implemented by the subclass, which marks the texts dirty and schedules a rebind.
     */
    public abstract void setTotpEntry(@Nullable TotpAccount totpEntry);
    @Nullable
    public TotpAccount getTotpEntry() {
        return mTotpEntry;
    }

    /**
     * Implemented by the subclass; the stored listener is read at click time rather than during
     * binding.
     */
    public abstract void setTotpSelectListener(@Nullable TotpSelectListener totpSelectListener);
    @Nullable
    public TotpSelectListener getTotpSelectListener() {
        return mTotpSelectListener;
    }

    /**
     * With attachToRoot true the row is added to root; otherwise root only supplies layout
     * parameters.
     */
    @NonNull
    public static TotpItemBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TotpItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                          boolean attachToRoot, @Nullable Object component) {
        return (TotpItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.totp_item, root, attachToRoot, component);
    }

    @NonNull
    public static TotpItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TotpItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (TotpItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.totp_item, null, false, component);
    }

    /**
     * Binds an existing totp_item view; this suits reusing a view that was already inflated.
     */
    public static TotpItemBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TotpItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (TotpItemBinding) bind(component, view, R.layout.totp_item);
    }
}
