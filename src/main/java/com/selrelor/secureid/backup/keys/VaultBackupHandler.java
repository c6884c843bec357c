/*
 * Backs up and restores the one encrypted vault file that holds the per-feature encryption keys,
 * through the backup framework's DataHandler callbacks. On restore it takes the first file
 * offered, fetches its bytes and loads them into the shared VaultContent, then adds any required
 * key that is missing. On backup it first looks the stored vault up by name. If none exists, it
 * uploads a freshly generated vault. Otherwise it downloads the stored vault, adds missing keys to
 * it and uploads the result, and it refuses to overwrite a stored vault that cannot be read. Each
 * step records a DataHandlerState that getCurrentState exposes.
 */
package com.selrelor.secureid.backup.keys;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.selrelor.logging.Logger;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.DataHandler;
import com.selrelor.backup.core.DataHandlerState;
import com.selrelor.backup.exceptions.BackupException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class VaultBackupHandler implements DataHandler {

    public static final String TAG = "a";

    private static VaultBackupHandler instance;
    /**
     * One worker thread, so the startBackup calls submitted by getFilesToBackup run one after
     * another rather than overlapping.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Last state given to updateState. It starts idle, and nothing in this class checks it before
     * acting.
     */
    private DataHandlerState state = DataHandlerState.STATE_IDLE;

    private VaultBackupHandler() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on each later
     * call.
     */
    public static VaultBackupHandler getInstance() {
        if (instance == null) {
            instance = new VaultBackupHandler();
        }

        return instance;
    }

    void updateState(DataHandlerState newState) {
        Logger.d(TAG, "updateState oldState: " + this.state + " newState: " + newState);
        this.state = newState;
    }

    @Override
    public DataHandlerState getCurrentState() {
        // A null state is reported as idle.
        return this.state == null ? DataHandlerState.STATE_IDLE : this.state;
    }

    /**
     * Left empty because the vault is matched by its file name, not by an id.
     */
    @Override
    public void setFileIdToBeRestored(final String fileId) {

    }

    @Override
    public void handleRestore(final List<BackupFile> files,
                              final FileOperations fileOperations,
                              final RestoreCallback restoreCallback) {
        Logger.d(TAG, "handleRestore files: " + files);

        updateState(DataHandlerState.STATE_ANALYSING_FILES_RETRIEVED_BY_BACKUP_MANAGER);
        // Only the first file is used. A null or empty list goes to the else branch, which
        // rebuilds the vault from nothing.
        BackupFile file = files != null && !files.isEmpty() ? files.get(0) : null;

        if (file != null) {
            List<BackupFile> filesToFetch = new ArrayList<>();
            filesToFetch.add(file);

            updateState(DataHandlerState.STATE_WAITING_FOR_FILE_CONTENTS_FROM_BACKUP_MANAGER);
            fileOperations.fetchFileContents(filesToFetch, new FileOperationCallback() {
                @Override
                public void handleFileContentsFetched(String dataHandlerId, List<BackupFile> files, Exception error) {
                    if (error != null) {
                        updateState(DataHandlerState.STATE_RESTORE_FAILURE);
                        restoreCallback.onErrorHandlingRestore(new BackupException(error), false);
                    } else {
                        updateState(DataHandlerState.STATE_RESTORING);

                        // An empty result gives a null file here, and restoreVaultContent then
                        // treats it like a missing vault and generates fresh keys.
                        BackupFile f = files != null && !files.isEmpty() ? files.get(0) : null;
                        byte[] content = f == null ? null : f.getFileBytes();

                        // Loading must happen before the success state and callback, so that other
                        // handlers see the restored keys when they are told the vault is done.
                        restoreVaultContent(f);

                        updateState(DataHandlerState.STATE_RESTORE_SUCCESSFUL);
                        restoreCallback.onRestoreHandledSuccess();
                    }
                }

                @Override
                public void handleFilesDeleted(List<BackupFile> files) {

                }
            });
        } else {
            // With no backed-up vault, the shared content is emptied and new random keys are
            // generated for every feature, and the restore still reports success.
            restoreVaultContent(null);
            updateState(DataHandlerState.STATE_RESTORE_SUCCESSFUL);
            restoreCallback.onRestoreHandledSuccess();
        }
    }

    /**
     * Replaces the shared VaultContent with the decrypted file, then adds random keys for
     * whichever of the four feature keys are absent or empty. The bytes are read with the platform
     * default charset, matching the getBytes() used when the vault is written. A null file or null
     * bytes gives an empty vault, and a payload that fails to parse also becomes empty inside
     * setEncryptedContent.
     */
    static void restoreVaultContent(BackupFile f) {
        String content = null;
        if (f != null && f.getFileBytes() != null) {
            content = new String(f.getFileBytes());
        }

        VaultContent.getInstance().setEncryptedContent(content);
        VaultContent.getInstance().setRequiredVaultKeys();
    }

    @Override
    public void getFilesToBackup(final Context context,
                                 final FileOperations fileOperations,
                                 final FileOperationCallback callback) {
        // Runs on this handler's single-thread executor, one backup at a time. An exception thrown
        // there is reported to the callback as a failed dispatch.
        Tasks.call(executor, () -> startBackup(fileOperations, callback, context))
                .addOnFailureListener(executor, error -> {
                    updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
                    callback.handleFileContentsFetched(getID(), null, error);
                });
    }

    private Object startBackup(final FileOperations fileOperations,
                               final FileOperationCallback callback,
                               Context context) throws Exception {
        updateState(DataHandlerState.STATE_PREPARING_FILES_FOR_BACKUP);
        // Looks the vault up by its fixed name. The answer arrives later in this callback, so
        // startBackup returns null before anything is dispatched, and only exceptions thrown
        // before that point reach the failure listener.
        fileOperations.fetchFileWithName(VaultCrypto.getVaultFileName(), new FileOperationCallback() {
            @Override
            public void handleFileContentsFetched(String dataHandlerId, List<BackupFile> files, Exception error) {
                // An empty result with no error means no vault is stored yet. An empty result with
                // an error is passed on as a failed dispatch.
                if (files == null || files.isEmpty()) {
                    if (error == null) {
                        // This resets the in-memory vault and generates a whole new key set, so
                        // keys held in memory beforehand are not carried into this first upload.
                        restoreVaultContent(null);
                        // The name and the id are both the fixed vault name. The bytes are the
                        // current keys as JSON, encrypted with the vault key.
                        BackupFile accountsFile = new BackupFile(VaultCrypto.getVaultFileName(),
                                VaultCrypto.getVaultFileName(),
                                VaultContent.getInstance().toEncryptedContent().getBytes());
                        List<BackupFile> updatedfiles = new ArrayList<>();
                        updatedfiles.add(accountsFile);

                        updateState(DataHandlerState.STATE_DISPATCHED_FILES_FOR_BACKUP);
                        callback.handleFileContentsFetched(getID(), updatedfiles, null);
                    } else {
                        updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
                        callback.handleFileContentsFetched(getID(), null, error);
                    }
                } else {
                    // A stored vault exists, so its contents are downloaded before anything is
                    // uploaded.
                    fileOperations.fetchFileContents(files, new FileOperationCallback() {
                        @Override
                        public void handleFileContentsFetched(String dataHandlerId, List<BackupFile> files, Exception error) {
                            if (error != null) {
                                updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
                                callback.handleFileContentsFetched(getID(), files, error);
                            } else {
                                BackupFile file = files != null && !files.isEmpty() ? files.get(0) : null;
                                byte[] content = file == null ? null : file.getFileBytes();
                                // A stored vault that does not decrypt is kept: the run fails
                                // instead of uploading new keys over it.
                                if (content != null && VaultContent.fromEncryptedVaultString(new String(content)) == null) {
                                    updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
                                    callback.handleFileContentsFetched(getID(), null, new BackupException("Stored vault could not be read"));
                                    return;
                                }

                                // Loading the stored vault first keeps its existing keys and only
                                // adds the ones it lacks, before the merged vault is re-encrypted
                                // below.
                                restoreVaultContent(file);

                                BackupFile accountsFile = new BackupFile(VaultCrypto.getVaultFileName(),
                                        VaultCrypto.getVaultFileName(),
                                        VaultContent.getInstance().toEncryptedContent().getBytes());
                                List<BackupFile> updatedfiles = new ArrayList<>();
                                updatedfiles.add(accountsFile);

                                updateState(DataHandlerState.STATE_DISPATCHED_FILES_FOR_BACKUP);
                                callback.handleFileContentsFetched(getID(), updatedfiles, null);
                            }
                        }

                        @Override
                        public void handleFilesDeleted(List<BackupFile> files) {

                        }
                    });
                }
            }

            @Override
            public void handleFilesDeleted(List<BackupFile> files) {

            }
        });
        return null;
    }

    @Override
    public boolean doesFileBelongToThisHandler(BackupFile file) {
        // Case-insensitive, so a file named vault_data is claimed just as VAULT_DATA is.
        return VaultCrypto.getVaultFileName().equalsIgnoreCase(file.getName());
    }

    @Override
    public String getID() {
        return ID;
    }

    /**
     * Returned by getID and sent as the dataHandlerId in every callback this handler makes.
     */
    public static final String ID = "1";
}
