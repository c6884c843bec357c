/*
 * Declares the abstract binding for the txn_details_sheet layout, exposing seven of its views as
 * public fields and holding one TransactionInfo variable. The static inflate and bind methods go
 * through their component-taking overloads with DataBindingUtil.getDefaultComponent(), then cast
 * what ViewDataBinding returns for this layout id. The subclass decides what setTxnInfo does, and
 * getTxnInfo only returns the stored field, which is null until it is set.
 */
package com.selrelor.secureid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.secureid.transactions.model.TransactionInfo;

public abstract class TxnDetailsSheetBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView ivLogo;
    @NonNull
    public final RelativeLayout rlTxnInfo;
    @NonNull
    public final RelativeLayout rootTxnDetailsSheet;
    @NonNull
    public final RecyclerView rvTxnInfo;
    @NonNull
    public final ScrollView svTxnDetails;
    @NonNull
    public final MyriadFontTextView tvTitle;
    @NonNull
    public final MyriadFontTextView tvTxnDetails;

    protected TransactionInfo txnInfo;

    /**
     * Takes the views in the order the subclass pulls them from its bindings array. The fields are
     * final, so these references stay fixed for the life of the binding.
     */
    protected TxnDetailsSheetBinding(Object _bindingComponent, View _root, AppCompatImageView ivLogo, RelativeLayout rlTxnInfo, RelativeLayout rootTxnDetailsSheet, RecyclerView rvTxnInfo, ScrollView svTxnDetails, MyriadFontTextView tvTitle, MyriadFontTextView tvTxnDetails) {
        // Zero observable local fields, so no change listeners are registered for this binding.
        super(_bindingComponent, _root, 0);
        this.ivLogo = ivLogo;
        this.rlTxnInfo = rlTxnInfo;
        this.rootTxnDetailsSheet = rootTxnDetailsSheet;
        this.rvTxnInfo = rvTxnInfo;
        this.svTxnDetails = svTxnDetails;
        this.tvTitle = tvTitle;
        this.tvTxnDetails = tvTxnDetails;
    }

    public abstract void setTxnInfo(@Nullable final TransactionInfo txnInfo);

    @Nullable
    public TransactionInfo getTxnInfo() {
        return this.txnInfo;
    }

    @NonNull
    public static TxnDetailsSheetBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        // With attachToRoot false the new view is not added to root; root only supplies layout
        // params.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TxnDetailsSheetBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final Object component) {
        return (TxnDetailsSheetBinding) ViewDataBinding.inflateInternal(inflater, R.layout.txn_details_sheet, root, attachToRoot, component);
    }

    @NonNull
    public static TxnDetailsSheetBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TxnDetailsSheetBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final Object component) {
        // No parent is given, so the inflated root gets no parent-derived layout params.
        return (TxnDetailsSheetBinding) ViewDataBinding.inflateInternal(inflater, R.layout.txn_details_sheet, null, false, component);
    }

    @NonNull
    public static TxnDetailsSheetBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TxnDetailsSheetBinding bind(@NonNull final View view, @Nullable final Object component) {
        // Builds the binding for a view already inflated from txn_details_sheet, passing this
        // layout id so the matching binding class is chosen.
        return (TxnDetailsSheetBinding)bind(component, view, R.layout.txn_details_sheet);
    }
}
