/*
 * Implements the backup manager's DataHandler for TOTP data as a singleton that tracks its
 * progress in currentState. For backup, getFilesToBackup asks the data provider for plain JSON on
 * a single-thread executor, then encrypts it with the configured TOTP key and returns it as one
 * timestamped BackupFile. For restore, handleRestore fetches the contents of the first offered
 * file, decrypts them with the same key and hands the text to the provider.
 * doesFileBelongToThisHandler claims files by an explicit id when one is set, otherwise by
 * file-name prefix.
 */
package com.selrelor.passwordmanager.backup.totp;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.DateTimeUtils;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.DataHandler;
import com.selrelor.backup.core.DataHandlerState;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.backup.PlainDataBackupHandler;
import com.selrelor.sync.util.TextCipher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TotpBackupHandler implements DataHandler {
    public static final String TAG = "a";
    /**
     * Returned by getID and sent with every dispatched file list so the caller can tell which
     * handler produced it.
     */
    public static final String ID = "2";

    /**
     * When non-empty, ownership checks compare file ids only and ignore names.
     */
    private String fileIdToBeRestored;
    private static TotpBackupHandler instance;
    /**
     * One shared single-thread executor, so backup preparation calls run one at a time in the
     * order requested.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    private DataHandlerState currentState = DataHandlerState.STATE_IDLE;
    private final PlainDataBackupHandler totpDataProvider;

    private TotpBackupHandler() {
        totpDataProvider = TotpBackupDataProvider.getInstance();
    }

    public static TotpBackupHandler getInstance() {
        if (instance == null) {
            instance = new TotpBackupHandler();
        }
        return instance;
    }

    private void updateState(DataHandlerState newState) {
        Logger.d(TAG, "updateState oldState: " + currentState + " newState: " + newState);
        currentState = newState;
    }

    @Override
    public DataHandlerState getCurrentState() {
        // Guards against a null state so callers always get a value, defaulting to idle.
        return currentState == null ? DataHandlerState.STATE_IDLE : currentState;
    }

    @Override
    public void setFileIdToBeRestored(String fileIdToBeRestored) {
        Logger.d(TAG, "setFileIdToBeRestored " + fileIdToBeRestored);
        this.fileIdToBeRestored = fileIdToBeRestored;
    }

    @Override
    public void handleRestore(List<BackupFile> files, FileOperations fileOperations, RestoreCallback callback) {
        Logger.d(TAG, "handleRestore files: " + files);
        updateState(DataHandlerState.STATE_ANALYSING_FILES_RETRIEVED_BY_BACKUP_MANAGER);

        // Only the first file is restored; any others in the list are ignored.
        BackupFile fileToRestore = files != null && !files.isEmpty() ? files.get(0) : null;
        // Cleared so later ownership checks fall back to the file-name prefix.
        setFileIdToBeRestored(null);

        if (fileToRestore != null) {
            List<BackupFile> filesRequired = new ArrayList<>();
            filesRequired.add(fileToRestore);

            updateState(DataHandlerState.STATE_WAITING_FOR_FILE_CONTENTS_FROM_BACKUP_MANAGER);

            fileOperations.fetchFileContents(filesRequired, new FileOperationCallback() {
                @Override
                public void handleFileContentsFetched(String handlerId, List<BackupFile> files, Exception e) {
                    Logger.d(TAG, "handleFileContentsFetched files: " + files + " e: " + e);
                    if (files != null && !files.isEmpty()) {
                        BackupFile backupFile = files.get(0);
                        // Missing or zero-length contents count as a failed restore, not an empty
                        // one.
                        if (backupFile.getFileBytes() != null && backupFile.getFileBytes().length > 0) {
                            // new String uses the platform default charset, matching the getBytes
                            // call used when the backup was written.
                            boolean success = totpDataProvider.onPlainDataFetchedFromBackup(PasswordManagerCore.getInstance().getApplication(), TextCipher.decryptText(new String(backupFile.getFileBytes()), getEncryptionKey()));
                            if (success) {
                                updateState(DataHandlerState.STATE_RESTORE_SUCCESSFUL);
                                callback.onRestoreHandledSuccess();
                            } else {
                                updateState(DataHandlerState.STATE_RESTORE_FAILURE);
                                callback.onErrorHandlingRestore(new IOException("Error saving totp data from backup"), true);
                            }
                        } else {
                            updateState(DataHandlerState.STATE_RESTORE_FAILURE);
                            callback.onErrorHandlingRestore(new IOException("couldnot read backup file content"), true);
                        }
                    } else {
                        updateState(DataHandlerState.STATE_RESTORE_FAILURE);
                        callback.onErrorHandlingRestore(new IOException("couldnot read backup file content"), true);
                    }
                }

                @Override
                public void handleFilesDeleted(List<BackupFile> list) {
                    Logger.d(TAG, "handleFilesDeleted files: " + list);
                }
            });
        } else {
            // With no file offered there is nothing to restore, and this is reported as success.
            updateState(DataHandlerState.STATE_RESTORE_SUCCESSFUL);
            callback.onRestoreHandledSuccess();
        }
    }

    private static String getEncryptionKey() {
        return PasswordManagerCore.getInstance().getConfig().getContentProvider().getTOTPEncryptionKey();
    }

    @Override
    public void getFilesToBackup(Context context, FileOperations fileOperations, FileOperationCallback callback) {
        // If prepareFilesForBackup throws, the failure listener reports the exception through
        // onPlainDataEncrypted with no file name or data.
        Tasks.call(executor, () -> prepareFilesForBackup(context, callback))
                .addOnFailureListener(executor, e -> onPlainDataEncrypted(null, callback, null, e));
    }

    private Object prepareFilesForBackup(Context context, FileOperationCallback callback) throws Exception {
        updateState(DataHandlerState.STATE_PREPARING_FILES_FOR_BACKUP);
        // The prefix here must match the one checked in doesFileBelongToThisHandler, or restored
        // files would not be claimed by name.
        String fileName = String.format("TOTPGdriveData_%s", DateTimeUtils.getCurrentTimeString());
        // The provider answers later, possibly on the main thread after a logo download, so
        // encryption and dispatch happen in the callback rather than here.
        totpDataProvider.getPlainDataForBackup(context, null, (s, exception) -> onPlainDataEncrypted(fileName, callback, s, exception));
        // The Task's result is not used; returning null only completes it.
        return null;
    }

    private void onPlainDataEncrypted(String fileName, FileOperationCallback callback, String s, Exception exception) {
        if (exception == null) {
            String encodedData = TextCipher.encryptText(s, getEncryptionKey());
            // The file name is passed for both of the first two constructor arguments.
            BackupFile backupFile = new BackupFile(fileName, fileName, encodedData.getBytes());
            List<BackupFile> files = new ArrayList<>();
            files.add(backupFile);
            updateState(DataHandlerState.STATE_DISPATCHED_FILES_FOR_BACKUP);
            callback.handleFileContentsFetched(getID(), files, null);
        } else {
            // Failure sends a null file list with the exception, so the caller gets no partial
            // file.
            updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
            callback.handleFileContentsFetched(getID(), null, exception);
        }
    }

    @Override
    public boolean doesFileBelongToThisHandler(BackupFile file) {
        if (!TextUtils.isEmpty(fileIdToBeRestored)) {
            return TextUtils.equals(file.getId(), fileIdToBeRestored);
        } else {
            // Case-insensitive prefix match, so "totpgdrivedata_x" and "TOTPGdriveData_x" are both
            // claimed.
            return file.getName().toLowerCase().startsWith("TOTPGdriveData_".toLowerCase());
        }
    }

    @Override
    public String getID() {
        return ID;
    }
}
