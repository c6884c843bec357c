/*
 * Storage contract for transaction history records: it reads all records or one by ID, and its
 * writes return a Boolean reporting whether anything was stored.
 */
package com.selrelor.secureid.transactions

import com.selrelor.secureid.transactions.model.TransactionInfo
import com.selrelor.secureid.transactions.model.TransactionStatus

interface TransactionHistoryDao {
    fun getSavedTransactions(): List<TransactionInfo>

    fun addOrUpdateTransaction(newTransaction: TransactionInfo): Boolean
    fun addOrUpdateTransactions(transactions: List<TransactionInfo>): Boolean
    fun updateTxnStatus(
        txnId: Long,
        timeStamp: Long,
        status: TransactionStatus
    ): Boolean

    fun getSavedTransactionById(transactionId: Long): TransactionInfo?
}
