/*
 * Declares the abstract binding for the txns_list_item_layout layout, exposing nine views as final
 * public fields and holding one TransactionInfo variable. The component-free inflate and bind
 * methods forward to their component-taking overloads with DataBindingUtil.getDefaultComponent(),
 * and those cast what ViewDataBinding builds for this layout id. The subclass decides how
 * setTransaction refreshes the views, and getTransaction only returns the stored field.
 */
package com.selrelor.secureid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.daab.secureid.R;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.secureid.transactions.model.TransactionInfo;

public abstract class TxnsListItemLayoutBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView ivLogo;
    @NonNull
    public final RelativeLayout rlContent;
    @NonNull
    public final RelativeLayout rlMainContent;
    @NonNull
    public final RelativeLayout rlTxnStatus;
    @NonNull
    public final MyriadFontTextView tvTxnGrpTitle;
    @NonNull
    public final MyriadFontTextView tvTxnStatus;
    @NonNull
    public final MyriadFontTextView tvTxnSubTitle;
    @NonNull
    public final MyriadFontTextView tvTxnTime;
    @NonNull
    public final MyriadFontTextView tvTxnTitle;
    /**
     * Null until setTransaction runs, and the setter's annotation allows null.
     */
    protected TransactionInfo transaction;

    /**
     * The parameter order must match the order in which the subclass casts views from its bindings
     * array, because each view is assigned by position.
     */
    protected TxnsListItemLayoutBinding(Object _bindingComponent, View _root, AppCompatImageView ivLogo, RelativeLayout rlContent, RelativeLayout rlMainContent, RelativeLayout rlTxnStatus, MyriadFontTextView tvTxnGrpTitle, MyriadFontTextView tvTxnStatus, MyriadFontTextView tvTxnSubTitle, MyriadFontTextView tvTxnTime, MyriadFontTextView tvTxnTitle) {
        // No observable local fields are registered, so the subclass's onFieldChange never has a
        // field to handle.
        super(_bindingComponent, _root, 0);
        this.ivLogo = ivLogo;
        this.rlContent = rlContent;
        this.rlMainContent = rlMainContent;
        this.rlTxnStatus = rlTxnStatus;
        this.tvTxnGrpTitle = tvTxnGrpTitle;
        this.tvTxnStatus = tvTxnStatus;
        this.tvTxnSubTitle = tvTxnSubTitle;
        this.tvTxnTime = tvTxnTime;
        this.tvTxnTitle = tvTxnTitle;
    }

    public abstract void setTransaction(@Nullable final TransactionInfo transaction);

    @Nullable
    public TransactionInfo getTransaction() {
        return this.transaction;
    }

    @NonNull
    public static TxnsListItemLayoutBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        // With attachToRoot false the new view is not added to root, which only supplies layout
        // params.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TxnsListItemLayoutBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final Object component) {
        return (TxnsListItemLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.txns_list_item_layout, root, attachToRoot, component);
    }

    @NonNull
    public static TxnsListItemLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TxnsListItemLayoutBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final Object component) {
        // Without a parent, layout params declared on the root XML element are not resolved.
        return (TxnsListItemLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.txns_list_item_layout, null, false, component);
    }

    @NonNull
    public static TxnsListItemLayoutBinding bind(@NonNull final View view) {
        // Wraps an already inflated view of this layout using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TxnsListItemLayoutBinding bind(@NonNull final View view, @Nullable final Object component) {
        // Passes this layout id so ViewDataBinding can select the matching binding class for the
        // view.
        return (TxnsListItemLayoutBinding)bind(component, view, R.layout.txns_list_item_layout);
    }
}
