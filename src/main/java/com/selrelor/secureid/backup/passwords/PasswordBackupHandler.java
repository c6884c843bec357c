/*
 * Backs up and restores password-manager data as one file encrypted with the password key held in
 * the shared VaultContent. getFilesToBackup runs startBackup on a single worker thread.
 * startBackup asks the password helper for its plain data, and onPlainDataReady encrypts the data
 * into a time-stamped file, or turns any encryption failure into a callback error. handleRestore
 * fetches the first offered file, decrypts it with the same key and hands the text to the helper
 * to save. setFileIdToBeRestored can pin the file to claim by id, and each restore clears that
 * pin.
 */
package com.selrelor.secureid.backup.passwords;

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
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.backup.keys.VaultContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PasswordBackupHandler implements DataHandler {

    public static final String TAG = "a";

    /**
     * Created on the first getInstance call. The constructor is private, so this is the only
     * instance.
     */
    private static PasswordBackupHandler instance;
    /**
     * One worker thread, so backups of this handler do not overlap.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * When set, ownership is decided by this id rather than by the name prefix.
     */
    private String fileId;
    private DataHandlerState state = DataHandlerState.STATE_IDLE;
    /**
     * Taken from the password manager's data repository once at construction, and used for both
     * backup and restore.
     */
    private final PlainDataBackupHandler passwordHelper;
    public static final String ID = "4";


    private PasswordBackupHandler() {
        this.passwordHelper = PasswordManagerCore.getInstance().getDataRepo().getBackupHelper();
    }

    public static PasswordBackupHandler getInstance() {
        if (instance == null) {
            instance = new PasswordBackupHandler();
        }

        return instance;
    }
    private void updateState(DataHandlerState newState) {
        Logger.d(TAG, "updateState oldState: " + this.state + " newState: " + newState);
        this.state = newState;
    }

    @Override
    public DataHandlerState getCurrentState() {
        // A null state is reported as idle.
        return this.state == null ? DataHandlerState.STATE_IDLE : this.state;
    }

    @Override
    public void setFileIdToBeRestored(final String fileId) {
        Logger.d(TAG, "setFileIdToBeRestored " + fileId);
        this.fileId = fileId;
    }

    @Override
    public void handleRestore(final List<BackupFile> files,
                              final FileOperations fileOperations,
                              final RestoreCallback restoreCallback) {
        Logger.d(TAG, "handleRestore files: " + files);

        updateState(DataHandlerState.STATE_ANALYSING_FILES_RETRIEVED_BY_BACKUP_MANAGER);
        BackupFile file = files != null && !files.isEmpty() ? files.get(0) : null;

        // Cleared before fetching, so later ownership checks use the name prefix again.
        setFileIdToBeRestored(null);

        if (file != null) {
            List<BackupFile> filesToFetch = new ArrayList<>();
            filesToFetch.add(file);

            updateState(DataHandlerState.STATE_WAITING_FOR_FILE_CONTENTS_FROM_BACKUP_MANAGER);
            fileOperations.fetchFileContents(filesToFetch, new FileOperationCallback() {
                @Override
                public void handleFileContentsFetched(String dataHandlerId, List<BackupFile> files, Exception error) {
                    Logger.d(TAG, "handleFileContentsFetched files: " + files + " e: " + error);

                    // The error argument is only logged. A missing or empty result, or a file with
                    // no bytes, is reported as a read failure.
                    if (files != null && !files.isEmpty()) {
                        BackupFile backupFile = files.get(0);
                        if (backupFile.getFileBytes() != null && backupFile.getFileBytes().length > 0) {
                            // Decrypts with the password key from the vault currently loaded,
                            // which has to match the key used when the file was written.
                            String decryptedInput = TextCipher.decryptText(new String(backupFile.getFileBytes()), VaultContent.getInstance().getPswdMgrEncryptionKey());
                            // The helper's boolean result decides between the success and failure
                            // callbacks.
                            boolean success = passwordHelper.onPlainDataFetchedFromBackup(AppController.getInstance(), decryptedInput);
                            if (success) {
                                updateState(DataHandlerState.STATE_RESTORE_SUCCESSFUL);
                                restoreCallback.onRestoreHandledSuccess();
                            } else {
                                updateState(DataHandlerState.STATE_RESTORE_FAILURE);
                                restoreCallback.onErrorHandlingRestore(new IOException("Error saving pswd mgr data from backup"), true);
                            }
                        } else {
                            updateState(DataHandlerState.STATE_RESTORE_FAILURE);
                            restoreCallback.onErrorHandlingRestore(new IOException("couldnot read backup file content"), true);
                        }
                    } else {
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
            // With no file offered, the restore succeeds without touching stored data.
            updateState(DataHandlerState.STATE_RESTORE_SUCCESSFUL);
            restoreCallback.onRestoreHandledSuccess();
        }
    }

    @Override
    public void getFilesToBackup(final Context context,
                                 final FileOperations fileOperations,
                                 final FileOperationCallback callback) {
        // Runs on this handler's single-thread executor, so its backups run one at a time. An
        // exception thrown by startBackup is reported to the callback as a failed dispatch.
        Tasks.call(executor, () -> startBackup(context, callback))
                .addOnFailureListener(executor, error -> {
                    updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
                    callback.handleFileContentsFetched(getID(), null, error);
                });
    }

    private Object startBackup(Context context,
                               final FileOperationCallback callback) throws Exception {
        updateState(DataHandlerState.STATE_PREPARING_FILES_FOR_BACKUP);
        // The prefix is what doesFileBelongToThisHandler recognises, and the current time string
        // is appended to it.
        final String fileName = "PasswordManagerGoogledriveData_" + DateTimeUtils.getCurrentTimeString();


        // The helper replies through the lambda, so startBackup returns null at once, and only
        // exceptions thrown before this call reach the failure listener.
        passwordHelper.getPlainDataForBackup(context, null,
                (plainData, e) -> onPlainDataReady(fileName, callback, plainData, e));
        return null;
    }

    private void onPlainDataReady(final String fileName,
                                  final FileOperationCallback callback,
                                  String plainData, Exception e) {
        // Stays null unless encryption succeeds. Any exception from encryptText or getBytes
        // replaces e, so exactly one of the two callback branches below runs.
        byte[] entryBytes = null;
        if (e == null) {
            try {
                String entryString = TextCipher.encryptText(plainData, VaultContent.getInstance().getPswdMgrEncryptionKey());
                // The bytes use the default charset, matching new String(bytes) on restore.
                entryBytes = entryString.getBytes();
            } catch (Exception ex) {
                e = ex;
            }
        }
        if (e == null) {
            // Name and id are both the file name.
            BackupFile file = new BackupFile(fileName, fileName, entryBytes);
            List<BackupFile> files = new ArrayList<>();
            files.add(file);

            updateState(DataHandlerState.STATE_DISPATCHED_FILES_FOR_BACKUP);
            callback.handleFileContentsFetched(this.getID(), files, null);
        } else {
            updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
            callback.handleFileContentsFetched(this.getID(), null, e);
        }
    }

    @Override
    public boolean doesFileBelongToThisHandler(BackupFile file) {
        // An id pinned for restore overrides the name check.
        if (!TextUtils.isEmpty(this.fileId)) {
            return TextUtils.equals(file.getId(), this.fileId);
        }

        // Case-insensitive prefix match, so a file named passwordmanagergoogledrivedata_x is
        // claimed.
        return file.getName().toLowerCase().startsWith("PasswordManagerGoogledriveData_".toLowerCase());
    }

    @Override
    public String getID() {
        return ID;
    }
}
