/*
 * Converts between the plain JSON backup text and the local transaction store. A restore parses
 * the text and writes every parsed transaction. A backup first writes any transactions from the
 * earlier backup, then serializes everything stored locally.
 */
package com.selrelor.secureid.transactions.backup;

import android.content.Context;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.backup.PlainDataBackupHandler;
import com.selrelor.secureid.transactions.TransactionsRepo;
import com.selrelor.secureid.transactions.model.TransactionInfo;
import com.selrelor.secureid.transactions.model.TransactionJsonConverter;

import java.util.List;

public class TxnHistoryDataSource implements PlainDataBackupHandler {
    private static PlainDataBackupHandler instance;
    private static final String TAG = "b";

    private TxnHistoryDataSource() {}

    public static PlainDataBackupHandler getInstance() {
        if (instance == null) {
            instance = new TxnHistoryDataSource();
        }
        return instance;
    }

    /**
     * Returns true even when the text was empty or failed to parse, because the converter then
     * yields an empty or partial list rather than throwing.
     */
    @Override
    public boolean onPlainDataFetchedFromBackup(Context context, String plainData) {
        List<TransactionInfo> txnsFromBackup = TransactionJsonConverter.convertRawStorageStringToTxnList(plainData);
        TransactionsRepo.INSTANCE.getTransactionHistoryDao().addOrUpdateTransactions(txnsFromBackup);
        return true;
    }

    @Override
    public void getPlainDataForBackup(Context context, String savedPlainData, DataFetchCallback callback) {
        Logger.d(TAG, "getPlainDataForBackup");

        List<TransactionInfo> txnsFromBackup = TransactionJsonConverter.convertRawStorageStringToTxnList(savedPlainData);
        // An empty list, as from null or empty saved text, skips the write.
        if (!txnsFromBackup.isEmpty()) {
            Logger.d(TAG, "getPlainDataForBackup transactionsFromBackup: " + txnsFromBackup.size());
            TransactionsRepo.INSTANCE.getTransactionHistoryDao().addOrUpdateTransactions(txnsFromBackup);
        }

        // Read after the merge, so the returned text includes the transactions just written.
        String plainDataOfUserTxns = TransactionJsonConverter.getRawPlainStringOfLocalTxns();
        // The error argument is always null here.
        callback.onDataFetched(plainDataOfUserTxns, null);
    }
}
