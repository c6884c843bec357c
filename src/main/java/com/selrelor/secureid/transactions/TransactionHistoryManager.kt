/*
 * Turns approval push events into stored transaction history and decides when to start an
 * automatic backup afterwards. A save builds a TransactionInfo with TransactionInfoBuilder and
 * hands it to the DAO exposed by TransactionsRepo. A backup starts only when the DAO reports that
 * a record was written. The in-app helpers fix the status and approval data before delegating to
 * saveTxn.
 */
package com.selrelor.secureid.transactions

import com.selrelor.logging.Logger
import com.selrelor.secureid.app.AppController
import com.selrelor.secureid.app.pushnotifications.ApprovalPushData
import com.selrelor.secureid.backup.BackupManager
import com.selrelor.secureid.backup.BackupRestoreManager
import com.selrelor.secureid.secureid.ApprovalData
import com.selrelor.secureid.transactions.model.ApproveApiResInfo
import com.selrelor.secureid.transactions.model.TransactionStatus

object TransactionHistoryManager {
    /**
     * Does nothing unless auto backup is enabled. The transaction history backup configuration is
     * passed both to the backup call and to the listener built for it.
     */
    fun checkAndAttemptAutobackup() {
        if (BackupRestoreManager.getInstance().isAutoBackupEnabled) {
            BackupManager.getInstance().backupData(
                AppController.getInstance(),
                BackupRestoreManager.getInstance().txnHistoryBackUpConfiguration,
                BackupRestoreManager.getInstance().getCommonBackupRestoreListener(
                    BackupRestoreManager.getInstance().txnHistoryBackUpConfiguration,
                    null
                )
            )
        }
    }

    fun saveTxn(
        pushData: ApprovalPushData,
        approvalData: ApprovalData?,
        apiResponseInfo: ApproveApiResInfo?,
        txnStatus: TransactionStatus,
        shouldAttemptAutoBackup: Boolean = true
    ) {
        val txnBuilder = TransactionInfoBuilder()
        txnBuilder.mPushData = pushData
        txnBuilder.approvalResponse = approvalData
        txnBuilder.approveApiResInfo = apiResponseInfo
        txnBuilder.txnStatus = txnStatus
        val transactionInfo = txnBuilder.asTransactionInfo()
        if (transactionInfo != null) {
            // The caller flag is checked first. For ACCEPTED the push data can also opt out, while
            // other statuses follow the caller flag alone. Example: ACCEPTED with
            // isDoNotAttemptTxnAutoBackup true gives false even when shouldAttemptAutoBackup is
            // true.
            val shouldTryBackUp =
                shouldAttemptAutoBackup && if (txnStatus == TransactionStatus.ACCEPTED) {
                    !pushData.isDoNotAttemptTxnAutoBackup
                } else {
                    true
                }
            val isUpdated = TransactionsRepo.transactionHistoryDao
                .addOrUpdateTransaction(transactionInfo)
            Logger.d(
                "TransactionHistoryManager",
                "saveTxn: ${transactionInfo.transactionID} saved: $isUpdated"
            )
            // No backup starts when the DAO kept the existing record, so saving an unchanged
            // transaction again does not trigger another backup.
            if (shouldTryBackUp && isUpdated) {
                checkAndAttemptAutobackup()
            }
        } else {
            Logger.e("TransactionHistoryManager", "saveTxn null txn info")
        }
    }

    fun saveInAppApprovedTxn(
        pushData: ApprovalPushData,
        approvalMethod: String?,
        shouldAttemptAutoBackup: Boolean = true
    ) {
        // A null approvalMethod gives null approval data, so the stored record gets no approval
        // medium and no location, Wi-Fi, IP or undo fields.
        val approvalResponse = approvalMethod?.let { method ->
            ApprovalData().also { it.approvalMethod = method }
        }
        saveTxn(
            pushData,
            approvalResponse,
            null,
            TransactionStatus.ACCEPTED,
            shouldAttemptAutoBackup
        )
    }

    fun saveInAppRejectedTxn(pushData: ApprovalPushData, shouldAttemptAutoBackup: Boolean = true) =
        saveTxn(pushData, null, null, TransactionStatus.REJECTED, shouldAttemptAutoBackup)

    fun updateTxnStatus(
        txnId: Long,
        timeStamp: Long,
        status: TransactionStatus,
        shouldAttemptAutoBackup: Boolean = true
    ) {
        Logger.d("TransactionHistoryManager", "updateTxnStatus txnId: $txnId")
        // The DAO update always runs, even when no backup is wanted; a backup follows only a real
        // status change.
        if (TransactionsRepo.transactionHistoryDao
                .updateTxnStatus(txnId, timeStamp, status) && shouldAttemptAutoBackup
        ) {
            checkAndAttemptAutobackup()
        }
    }
}
