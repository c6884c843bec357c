/*
 * Restores and backs up the transaction history as one encrypted file named
 * TransactionHistoryGoogleDriveData. On restore it takes the first file it is given and asks the
 * file operations for that file's bytes. It decrypts them with the vault's transaction-history key
 * and hands the plain text to the data source to save. On backup it looks up the existing file by
 * name and decrypts it if present, then lets the data source merge it with local transactions. It
 * encrypts the merged text and returns it as a single BackupFile, and each step records a
 * DataHandlerState that getCurrentState reports.
 */
package com.selrelor.secureid.transactions.backup;

import android.content.Context;

import com.selrelor.logging.Logger;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.DataHandler;
import com.selrelor.backup.core.DataHandlerState;
import com.selrelor.passwordmanager.backup.PlainDataBackupHandler;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.backup.keys.VaultContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TxnHistoryBackupHandler implements DataHandler {

    /**
     * Returned by getID and passed as the calling id in every result this handler reports back
     * through a FileOperationCallback.
     */
    public static final String ID = "6";
    public static final String TAG = "a";
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Set only through updateState, which logs each change; read through getCurrentState.
     */
    private DataHandlerState state;
    private static DataHandler instance;
    private final PlainDataBackupHandler dataSource;

    private TxnHistoryBackupHandler() {
        state = DataHandlerState.STATE_IDLE;
        // The data source does the JSON conversion and the writes to the local transaction store;
        // this handler only fetches, decrypts, encrypts and passes the text along.
        this.dataSource = TxnHistoryDataSource.getInstance();
    }

    /**
     * Creates the handler on the first call and returns that same object on every later call.
     */
    public static DataHandler getInstance() {
        if (instance == null) {
            instance = new TxnHistoryBackupHandler();
        }

        return instance;
    }

    private void updateState(DataHandlerState state) {
        Logger.d(TAG, "updateState oldState: " + this.state  + " newState: " + state);
        this.state = state;
    }

    @Override
    public DataHandlerState getCurrentState() {
        // Reports idle if no state has been set.
        return state == null ? DataHandlerState.STATE_IDLE : state;
    }

    /**
     * Does nothing; handleRestore calls it with null and keeps the chosen file in a local variable
     * instead.
     */
    @Override
    public void setFileIdToBeRestored(String fileId) {

    }

    @Override
    public void handleRestore(List<BackupFile> files, DataHandler.FileOperations fileOperations, final DataHandler.RestoreCallback restoreCallback) {
        Logger.d(TAG, "handleRestore files: " + files);
        updateState(DataHandlerState.STATE_ANALYSING_FILES_RETRIEVED_BY_BACKUP_MANAGER);
        BackupFile fileToBeRestored = null;
        if (files != null && !files.isEmpty()) {
            fileToBeRestored = files.get(0);
        }
        setFileIdToBeRestored(null);
        final BackupFile finalFileToBeRestored = fileToBeRestored;
        if (finalFileToBeRestored != null) {
            List<BackupFile> filesToBeFetched = new ArrayList<>();
            filesToBeFetched.add(finalFileToBeRestored);

            updateState(DataHandlerState.STATE_WAITING_FOR_FILE_CONTENTS_FROM_BACKUP_MANAGER);
            // Success or failure of the restore is reported only from inside this callback.
            fileOperations.fetchFileContents(filesToBeFetched, new DataHandler.FileOperationCallback() {
                @Override
                public void handleFileContentsFetched(String callingClass, List<BackupFile> files, Exception e) {
                    Logger.d(TAG, "handleFileContentsFetched files: " +files + " e: " +e);

                    // No contents fetched counts as a failure, and the fetch exception e is not
                    // forwarded; a new IOException is sent instead.
                    if (files == null || files.isEmpty()) {
                        updateState(DataHandlerState.STATE_RESTORE_FAILURE);
                        restoreCallback.onErrorHandlingRestore(new IOException("couldnot read backup file content"), true);
                        return;
                    }

                    final BackupFile backupFile = files.get(0);
                    String fileContent = null;
                    if (backupFile.getFileBytes() != null && backupFile.getFileBytes().length > 0) {
                        // The bytes become text with the platform default charset, the same one
                        // dispatchBackupData uses when it turns the encrypted text into bytes, so
                        // both directions must keep matching.
                        String encryptedContent = new String(backupFile.getFileBytes());
                        String decryptionKey = VaultContent.getInstance().getTxnHistoryEncryptionKey();
                        fileContent = TextCipher.decryptText(encryptedContent, decryptionKey);

                        // The data source's boolean decides the outcome; the shown
                        // TxnHistoryDataSource returns true once it has written the transactions.
                        if (dataSource.onPlainDataFetchedFromBackup(AppController.getInstance(), fileContent)) {
                            updateState(DataHandlerState.STATE_RESTORE_SUCCESSFUL);
                            restoreCallback.onRestoreHandledSuccess();
                        } else {
                            updateState(DataHandlerState.STATE_RESTORE_FAILURE);
                            restoreCallback.onErrorHandlingRestore(new IOException("Error saving txn data from backup"), true);
                        }

                    } else {
                        // Null or zero-length bytes count as unreadable content.
                        updateState(DataHandlerState.STATE_RESTORE_FAILURE);
                        restoreCallback.onErrorHandlingRestore(new IOException("couldnot read backup file content"), true);
                    }
                }

                @Override
                public void handleFilesDeleted(List<BackupFile> files) {
                    Logger.d(TAG, "handleFilesDeleted files: " + files);
                }
            });
        } else {
            // Having nothing to restore is reported as success.
            updateState(DataHandlerState.STATE_RESTORE_SUCCESSFUL);
            restoreCallback.onRestoreHandledSuccess();
        }
    }

    @Override
    public void getFilesToBackup(Context context, final DataHandler.FileOperations fileOperations, final DataHandler.FileOperationCallback callback) {
        // merge the existing backup file (if any) with local transactions, then dispatch the result
        updateState(DataHandlerState.STATE_PREPARING_FILES_FOR_BACKUP);

        // Three outcomes follow. A file that is found is fetched and merged with local data, no
        // file and no error backs up local data alone, and no file with an error stops the backup
        // with that error.
        fileOperations.fetchFileWithName("TransactionHistoryGoogleDriveData", new DataHandler.FileOperationCallback() {
            @Override
            public void handleFileContentsFetched(String callingClass, List<BackupFile> files, Exception e) {
                if (files != null && !files.isEmpty()) {
                    fileOperations.fetchFileContents(files, new DataHandler.FileOperationCallback() {
                        @Override
                        public void handleFileContentsFetched(String callingClass, List<BackupFile> files, Exception e) {

                            // An error while fetching contents stops the backup and hands the
                            // error, with whatever files came back, to the caller.
                            if (e != null) {
                                updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
                                callback.handleFileContentsFetched(TxnHistoryBackupHandler.this.getID(), files, e);
                            } else {
                                BackupFile backupFile = null;
                                if (files != null && !files.isEmpty()) {
                                    backupFile = files.get(0);
                                }

                                // A missing file or missing bytes leave decryptedData null, which
                                // the data source reads as no saved transactions.
                                byte[] bytes = backupFile != null ? backupFile.getFileBytes() : null;
                                String decryptedData = null;
                                if (bytes != null) {
                                    String decryptionKey = VaultContent.getInstance().getTxnHistoryEncryptionKey();
                                    // Decrypts with the same key dispatchBackupData encrypts with,
                                    // so the earlier backup can be read back and merged.
                                    decryptedData = TextCipher.decryptText(new String(bytes), decryptionKey);
                                }

                                // The data source first writes the backed-up transactions into the
                                // local store, then reports all local transactions as JSON text,
                                // which dispatchBackupData encrypts.
                                dataSource.getPlainDataForBackup(context, decryptedData, (plainData, e1) -> {
                                        dispatchBackupData("TransactionHistoryGoogleDriveData", callback, plainData, e1);
                                });
                            }
                        }

                        @Override
                        public void handleFilesDeleted(List<BackupFile> files) {

                        }
                    });
                } else {
                    if (e == null) {
                        // Null tells the data source there is no earlier backup, so only local
                        // transactions are serialized.
                        String savedPlainData = null;
                        dataSource.getPlainDataForBackup(context, savedPlainData,(plainData, e1) -> {
                                dispatchBackupData("TransactionHistoryGoogleDriveData", callback, plainData, e1);
                        });
                    } else {
                        updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
                        callback.handleFileContentsFetched(TxnHistoryBackupHandler.this.getID(), null, e);
                    }
                }
            }

            @Override
            public void handleFilesDeleted(List<BackupFile> files) {

            }
        });
    }

    /**
     * Encrypts plainData with the vault's transaction-history key and hands it back as one
     * BackupFile, passing backupFileName as both of its first two constructor arguments. An
     * exception from the data source is forwarded instead, with a null file list.
     */
    private void dispatchBackupData(String backupFileName, DataHandler.FileOperationCallback callback, String plainData, Exception e) {
        Logger.d(TAG, "getPlainDataForBackup callback received");
        if (e == null) {
            String encryptionKey = VaultContent.getInstance().getTxnHistoryEncryptionKey();
            String encryptedContents = TextCipher.encryptText(plainData, encryptionKey);
            BackupFile backupFile = new BackupFile(backupFileName, backupFileName, encryptedContents.getBytes());
            List<BackupFile> files = new ArrayList<>();
            files.add(backupFile);
            updateState(DataHandlerState.STATE_DISPATCHED_FILES_FOR_BACKUP);
            callback.handleFileContentsFetched(TxnHistoryBackupHandler.this.getID(), files, null);
        } else {
            updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
            callback.handleFileContentsFetched(TxnHistoryBackupHandler.this.getID(), null, e);
        }
    }

    @Override
    public boolean doesFileBelongToThisHandler(BackupFile backupFile) {
        // Matches by name ignoring case, so TRANSACTIONHISTORYGOOGLEDRIVEDATA also belongs to this
        // handler.
        return "TransactionHistoryGoogleDriveData".equalsIgnoreCase(backupFile.getName());
    }

    @Override
    public String getID() {
        return ID;
    }
}
