/*
 * Backs up and restores secure notes as one file encrypted with the notes key from the shared
 * VaultContent. For a backup, startBackup runs on a single worker thread and asks the notes
 * provider for its plain data. onPlainDataReady then encrypts that data into a time-stamped file
 * and hands it back through the callback. For a restore, the handler fetches the first offered
 * file, decrypts it with the same key and passes the text to the provider to save. A file id set
 * through setFileIdToBeRestored narrows which file the handler claims, until the next restore
 * clears it.
 */
package com.selrelor.secureid.backup.notes;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.DateTimeUtils;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.DataHandler;
import com.selrelor.backup.core.DataHandlerState;
import com.selrelor.passwordmanager.backup.PlainDataBackupHandler;
import com.selrelor.passwordmanager.backup.totp.TotpBackupHandler;
import com.selrelor.passwordmanager.notes.backup.NotesBackupProvider;
import com.selrelor.passwordmanager.notes.data.NotesStore;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.backup.keys.VaultContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class NotesBackupHandler implements DataHandler {

    public static final String TAG = TotpBackupHandler.class.getSimpleName();

    private static NotesBackupHandler instance;
    /**
     * One worker thread, so the startBackup calls of this instance run one after another.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * When set, doesFileBelongToThisHandler matches by this id instead of by name prefix.
     */
    private String fileId;
    private DataHandlerState state = DataHandlerState.STATE_IDLE;
    /**
     * Provider that both produces the plain notes text for a backup and saves the text read from a
     * restore.
     */
    private final PlainDataBackupHandler notesHelper;
    public static final String ID = "7";

    /**
     * This constructor is public, unlike getInstance's shared object, so extra instances with
     * their own state, id and executor can be created.
     */
    public NotesBackupHandler() {
        notesHelper = NotesBackupProvider.getInstance();
    }
    public static NotesBackupHandler getInstance() {
        if (instance == null) {
            instance = new NotesBackupHandler();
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

        // Clearing the id here means later ownership checks fall back to the name prefix.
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
                    // no bytes, is what counts as a failure.
                    if (files != null && !files.isEmpty()) {
                        BackupFile backupFile = files.get(0);
                        if (backupFile.getFileBytes() != null && backupFile.getFileBytes().length > 0) {
                            // The bytes are read with the default charset, matching getBytes() in
                            // onPlainDataReady. The key comes from whatever vault is loaded at
                            // this moment, and it must be the same notes key that encrypted the
                            // file.
                            String decryptedInput = TextCipher.decryptText(new String(backupFile.getFileBytes()), VaultContent.getInstance().getNotesEncryptionKey());
                            boolean success = notesHelper.onPlainDataFetchedFromBackup(AppController.getInstance(), decryptedInput);
                            if (success) {
                                updateState(DataHandlerState.STATE_RESTORE_SUCCESSFUL);
                                restoreCallback.onRestoreHandledSuccess();
                            } else {
                                updateState(DataHandlerState.STATE_RESTORE_FAILURE);
                                restoreCallback.onErrorHandlingRestore(new IOException("Error saving notes data from backup"), true);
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
            // No file offered counts as success, and nothing is handed to the provider.
            updateState(DataHandlerState.STATE_RESTORE_SUCCESSFUL);
            restoreCallback.onRestoreHandledSuccess();
        }
    }

    @Override
    public void getFilesToBackup(final Context context,
                                 final FileOperations fileOperations,
                                 final FileOperationCallback callback) {
        // Runs on this handler's single-thread executor. An exception thrown inside startBackup is
        // reported to the callback as a failed dispatch. The notes store is made first here, on
        // the main thread, as its LiveData can only be observed there.
        NotesStore.getInstance(context);
        Tasks.call(executor, () -> startBackup(context, callback))
                .addOnFailureListener(executor, error -> {
                    updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
                    callback.handleFileContentsFetched(getID(), null, error);
                });
    }

    private Object startBackup(Context context,
                               final FileOperationCallback callback) throws Exception {
        updateState(DataHandlerState.STATE_PREPARING_FILES_FOR_BACKUP);
        // The prefix is what doesFileBelongToThisHandler matches, and the current time string is
        // appended to it.
        final String fileName = "SecureNotesGoogledriveData_" + DateTimeUtils.getCurrentTimeString();


        // The provider answers through the lambda, possibly later, so startBackup returns null
        // before the file is dispatched.
        notesHelper.getPlainDataForBackup(context, null,
                (plainData, e) -> onPlainDataReady(fileName, callback, plainData, e));
        return null;
    }

    private void onPlainDataReady(final String fileName,
                                  final FileOperationCallback callback,
                                  String plainData, Exception e) {
        if (e == null) {
            // Encrypts with the notes key. The file name is also used as its id.
            String entryString = TextCipher.encryptText(plainData, VaultContent.getInstance().getNotesEncryptionKey());
            BackupFile file = new BackupFile(fileName, fileName, entryString.getBytes());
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
        // An id chosen for restore takes precedence over the name check.
        if (!TextUtils.isEmpty(this.fileId)) {
            return TextUtils.equals(file.getId(), this.fileId);
        }

        // Case-insensitive prefix match, so a file named SECURENOTESGOOGLEDRIVEDATA_x is claimed.
        return file.getName().toLowerCase().startsWith("SecureNotesGoogledriveData_".toLowerCase());
    }

    @Override
    public String getID() {
        return ID;
    }
}
