/*
 * Implements the transaction details sheet binding by locating its views and tracking a single
 * invalidation bit. The constructor maps seven slots from the root, hands them to the abstract
 * base and then invalidates, which schedules one binding pass. setTxnInfo only stores the value,
 * and executeBindings only clears mDirtyFlags without touching any view, so a TransactionInfo set
 * here changes nothing on screen through this class.
 */
package com.selrelor.secureid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.secureid.transactions.model.TransactionInfo;

public final class TxnDetailsSheetBindingImpl extends TxnDetailsSheetBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.sv_txn_details, 1);
        TxnDetailsSheetBindingImpl.sViewsWithIds.put(R.id.tv_txn_details, 2);
        TxnDetailsSheetBindingImpl.sViewsWithIds.put(R.id.rl_txn_info, 3);
        TxnDetailsSheetBindingImpl.sViewsWithIds.put(R.id.ivLogo, 4);
        TxnDetailsSheetBindingImpl.sViewsWithIds.put(R.id.tvTitle, 5);
        TxnDetailsSheetBindingImpl.sViewsWithIds.put(R.id.rv_txn_info, 6);
    }

    public TxnDetailsSheetBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Seven slots: the root plus the six ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, TxnDetailsSheetBindingImpl.sIncludes, TxnDetailsSheetBindingImpl.sViewsWithIds));
    }

    private TxnDetailsSheetBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root,
                (AppCompatImageView)bindings[4],
                (RelativeLayout)bindings[3],
                (RelativeLayout)bindings[0],
                (RecyclerView)bindings[6],
                (ScrollView)bindings[1],
                (MyriadFontTextView)bindings[5],
                (MyriadFontTextView)bindings[2]);
        this.mDirtyFlags = -1L;
        // The root is the only slot not found by id, so it is the only view whose binding tag is
        // cleared.
        this.rootTxnDetailsSheet.setTag((Object)null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 2 is the only bit this class sets; hasPendingBindings stays true until
            // executeBindings zeroes it.
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public final boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        if (33 == variableId) {
            // Any id other than 33 returns false, and an argument that is not a TransactionInfo
            // throws ClassCastException.
            this.setTxnInfo((TransactionInfo)variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setTxnInfo(@Nullable final TransactionInfo txnInfo) {
        // Unlike the setters in the other bindings, this one sets no dirty bit and requests no
        // rebind.
        this.txnInfo = txnInfo;
    }

    @Override
    public final boolean onFieldChange(final int localFieldId, @Nullable final Object object, final int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
}
