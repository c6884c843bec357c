/*
 * Defines a predicate over transactions, paired with a display title.
 */
package com.selrelor.secureid.transactions.ui

import com.selrelor.secureid.transactions.model.TransactionInfo

abstract class TxnFilter {
    abstract fun filter(txnToFilter: TransactionInfo): Boolean
    abstract val title: CharSequence
}
