/*
 * Callback for a tap and for a long press on a transaction, each receiving that transaction.
 */
package com.selrelor.secureid.transactions.ui;

import com.selrelor.secureid.transactions.model.TransactionInfo;

public interface TxnClickListener {
    void onTxnClicked(TransactionInfo transaction);
    void onTxnLongClicked(TransactionInfo transaction);
}
