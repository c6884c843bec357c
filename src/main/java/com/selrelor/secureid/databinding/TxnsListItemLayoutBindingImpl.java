/*
 * Implements the transaction list item binding, in which only the status label is driven by data.
 * setTransaction stores the value, sets bit 0x1 under the lock and requests a rebind, while
 * invalidateAll sets bit 0x2. executeBindings snapshots and clears both bits, reads the status
 * from the transaction and writes it to tvTxnStatus whenever either bit was set. The other eight
 * views are only located and handed to the base class.
 */
package com.selrelor.secureid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.daab.secureid.R;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.secureid.transactions.model.TransactionInfo;

public final class TxnsListItemLayoutBindingImpl extends TxnsListItemLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final RelativeLayout rootLayout;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.tv_txn_grp_title, 2);
        TxnsListItemLayoutBindingImpl.sViewsWithIds.put(R.id.rl_content, 3);
        TxnsListItemLayoutBindingImpl.sViewsWithIds.put(R.id.ivLogo, 4);
        TxnsListItemLayoutBindingImpl.sViewsWithIds.put(R.id.rl_main_content, 5);
        TxnsListItemLayoutBindingImpl.sViewsWithIds.put(R.id.tv_txn_title, 6);
        TxnsListItemLayoutBindingImpl.sViewsWithIds.put(R.id.tv_txn_sub_title, 7);
        TxnsListItemLayoutBindingImpl.sViewsWithIds.put(R.id.rl_txn_status, 8);
        TxnsListItemLayoutBindingImpl.sViewsWithIds.put(R.id.tv_txn_time, 9);
    }

    public TxnsListItemLayoutBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Ten slots: the root, the status label and the eight ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, TxnsListItemLayoutBindingImpl.sIncludes, TxnsListItemLayoutBindingImpl.sViewsWithIds));
    }

    private TxnsListItemLayoutBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root,
                (AppCompatImageView)bindings[4],
                (RelativeLayout)bindings[3],
                (RelativeLayout)bindings[5],
                (RelativeLayout)bindings[8],
                (MyriadFontTextView)bindings[2],
                (MyriadFontTextView)bindings[1],
                (MyriadFontTextView)bindings[7],
                (MyriadFontTextView)bindings[9],
                (MyriadFontTextView)bindings[6]);
        this.mDirtyFlags = -1L;
        (this.rootLayout = (RelativeLayout)bindings[0]).setTag((Object)null);
        // tvTxnStatus has its tag cleared like the root because it was located by its binding tag.
        this.tvTxnStatus.setTag((Object)null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 alone forces the status update on the next pass, even if no transaction was
            // ever set.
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
        // 32 matches the id passed to notifyPropertyChanged below; any other id returns false.
        if (32 == variableId) {
            this.setTransaction((TransactionInfo)variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setTransaction(@Nullable final TransactionInfo transaction) {
        this.transaction = transaction;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        super.notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(final int localFieldId, @Nullable final Object object, final int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        String transactionStatus = null;
        final TransactionInfo transaction = this.transaction;
        // A null transaction leaves transactionStatus null, so the label is still written, with
        // null, and a status left from an earlier transaction is replaced.
        if ((dirtyFlags & 0x3L) != 0x0L && transaction != null) {
            transactionStatus = transaction.getTransactionStatus();
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            // Example: after invalidateAll alone the flags are 0x2, and 0x2&0x3 is nonzero, so the
            // status is written even though setTransaction was never called.
            TextViewBindingAdapter.setText(this.tvTxnStatus, transactionStatus);
        }
    }
}
