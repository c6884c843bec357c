/*
 * Backs up and restores the single history file named "BackupHistoryFileData" for the backup core,
 * and delegates the JSON content to BackupHistoryDataHandler. A backup runs on a private
 * single-thread executor: it looks up the existing file by name, fetches its contents, lets the
 * store append the pending entry, and returns the merged bytes through the callback. A restore
 * takes the first supplied file, fetches its bytes and passes them to the store as text. The
 * stages of both paths are recorded in state, which getCurrentState reports.
 */
package com.selrelor.secureid.backup.history;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.selrelor.logging.Logger;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.DataHandler;
import com.selrelor.backup.core.DataHandlerState;
import com.selrelor.backup.exceptions.BackupException;
import com.selrelor.passwordmanager.backup.PlainDataBackupHandler;
import com.selrelor.secureid.app.AppController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackupHistoryFileHandler implements DataHandler {

    /**
     * Identifier passed with every file callback from this handler and returned by getID.
     */
    public static final String ID = "5";
    public static final String TAG = "c";
    private static BackupHistoryFileHandler instance;
    /**
     * The shared singleton, so history merged or restored here is the same data
     * BackupHistoryManager reads.
     */
    final PlainDataBackupHandler store = BackupHistoryDataHandler.getInstance();
    /**
     * Runs prepareFilesForBackup calls one at a time, in the order getFilesToBackup was called.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Starts idle; each stage of backup and restore overwrites it through updateState.
     */
    private DataHandlerState state = DataHandlerState.STATE_IDLE;

    private BackupHistoryFileHandler() {
    }

    public static BackupHistoryFileHandler getInstance() {
        if (instance == null) {
            instance = new BackupHistoryFileHandler();
        }
        return instance;
    }

    final void updateState(DataHandlerState newState) {
        Logger.d(TAG, "updateState oldState: " + this.state + " newState: " + newState);
        this.state = newState;
    }

    @Override
    public void handleRestore(List<BackupFile> filesToBeRestored, FileOperations fileOperations, RestoreCallback callback) {
        // Only the first file is restored; any further files in the list are ignored.
        updateState(DataHandlerState.STATE_ANALYSING_FILES_RETRIEVED_BY_BACKUP_MANAGER);
        BackupFile restoreFile = null;
        if (filesToBeRestored != null && !filesToBeRestored.isEmpty()) {
            restoreFile = filesToBeRestored.get(0);
        }
        if (restoreFile != null) {
            List<BackupFile> list = new ArrayList<>();
            list.add(restoreFile);
            updateState(DataHandlerState.STATE_WAITING_FOR_FILE_CONTENTS_FROM_BACKUP_MANAGER);
            fileOperations.fetchFileContents(list, new FileOperationCallback() {
                @Override
                public final void handleFileContentsFetched(String dataHandlerID, List<BackupFile> files, Exception e) {
                    // On a fetch error the stored history is reset to empty before the failure is
                    // reported, so the manager sees no history from this attempt.
                    if (e != null) {
                        store.onPlainDataFetchedFromBackup(AppController.getInstance(), "");
                        updateState(DataHandlerState.STATE_RESTORE_FAILURE);
                        callback.onErrorHandlingRestore(new BackupException(e), false);
                    } else {
                        updateState(DataHandlerState.STATE_RESTORING);
                        // A missing list or missing bytes still counts as success with empty
                        // history, which leads the manager onto its empty-history path.
                        if (files != null && !files.isEmpty()) {
                            BackupFile file = files.get(0);
                            if (file.getFileBytes() != null) {
                                store.onPlainDataFetchedFromBackup(AppController.getInstance(), new String(file.getFileBytes()));
                            } else {
                                store.onPlainDataFetchedFromBackup(AppController.getInstance(), "");
                            }
                        } else {
                            store.onPlainDataFetchedFromBackup(AppController.getInstance(), "");
                        }
                        updateState(DataHandlerState.STATE_RESTORE_SUCCESSFUL);
                        callback.onRestoreHandledSuccess();
                    }
                }

                @Override
                public final void handleFilesDeleted(List<BackupFile> list) {
                }
            });
        } else {
            // Having no history file at all is a success, not an error: the store is emptied and
            // the restore completes, so the manager can build a first entry.
            store.onPlainDataFetchedFromBackup(AppController.getInstance(), "");
            updateState(DataHandlerState.STATE_RESTORE_SUCCESSFUL);
            callback.onRestoreHandledSuccess();
        }
    }

    /**
     * Turns the store's merge result into the backup dispatch. Non-empty text becomes one file
     * named "BackupHistoryFileData". An error with no text is passed on as a failure. Empty text
     * with no error dispatches an empty list, which happens when no entry is pending and no
     * history exists yet.
     */
    private void proceedWithUpdatedHistory(FileOperationCallback callback, String updatedHistory, Exception exception) {
        Logger.d(TAG, "proceedWithHistoryContents updatedHistory: " + updatedHistory + " e: " + exception);
        if (!TextUtils.isEmpty(updatedHistory)) {
            // Encoded with the platform default charset, matching the new String(bytes) decoding
            // used on restore.
            BackupFile backupHistoryFile = new BackupFile("BackupHistoryFileData", "BackupHistoryFileData", updatedHistory.getBytes());
            List<BackupFile> list = new ArrayList<>();
            list.add(backupHistoryFile);
            updateState(DataHandlerState.STATE_DISPATCHED_FILES_FOR_BACKUP);
            callback.handleFileContentsFetched(getID(), list, null);
        } else if (exception != null) {
            Logger.e(TAG, "proceedWithHistoryContents e: " + exception.getLocalizedMessage());
            updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
            callback.handleFileContentsFetched(getID(), null, exception);
        } else {
            updateState(DataHandlerState.STATE_DISPATCHED_FILES_FOR_BACKUP);
            callback.handleFileContentsFetched(getID(), new ArrayList<>(), null);
        }
    }

    @Override
    public void getFilesToBackup(Context context, FileOperations fileOperations, FileOperationCallback callback) {
        // Runs the preparation on a single-thread executor, off the caller's thread. An exception
        // thrown there is reported to the callback as a failed dispatch.
        Tasks.call(executor, () -> prepareFilesForBackup(fileOperations, callback, context))
                .addOnFailureListener(executor, error -> {
                    // Reached when prepareFilesForBackup throws; the state and the callback match
                    // the other cannot-dispatch paths.
                    updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
                    callback.handleFileContentsFetched(getID(), null, error);
                });
    }

    /**
     * Runs on the executor, and the lookup by name has three outcomes. If files are found, their
     * contents are fetched and merged. If there are no files and no error, the entry is merged
     * into empty history, so the first history file is created. If there is an error, the failure
     * is reported. Returns null only to satisfy Tasks.call; the real result goes through callback.
     */
    private Object prepareFilesForBackup(FileOperations fileOperations, FileOperationCallback callback, Context context) throws Exception {
        updateState(DataHandlerState.STATE_PREPARING_FILES_FOR_BACKUP);
        fileOperations.fetchFileWithName("BackupHistoryFileData", new FileOperationCallback() {
            @Override
            public final void handleFileContentsFetched(String dataHandlerID, List<BackupFile> files, Exception e) {
                if (files != null && !files.isEmpty()) {
                    Logger.d(TAG, "getFilesToBackup handleFileContentsFetched file exists");
                    // Only the first fetched file is read below, even if the lookup returned
                    // several with this name.
                    fileOperations.fetchFileContents(files, new FileOperationCallback() {
                        @Override
                        public final void handleFileContentsFetched(String fileOperationId1, List<BackupFile> fetchedFiles, Exception fetchException) {
                            if (fetchException != null) {
                                updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
                                callback.handleFileContentsFetched(getID(), fetchedFiles, fetchException);
                            } else {
                                BackupFile backupHistoryFile = null;
                                if (fetchedFiles != null && !fetchedFiles.isEmpty()) {
                                    backupHistoryFile = fetchedFiles.get(0);
                                }
                                // A null file or null bytes counts as empty history, so the store
                                // starts a new "backupHistory" array.
                                String historyContents = (backupHistoryFile == null || backupHistoryFile.getFileBytes() == null) ? "" : new String(backupHistoryFile.getFileBytes());
                                Logger.d(TAG, "proceedWithHistoryContents historyContents: " + historyContents);
                                store.getPlainDataForBackup(context, historyContents, (updatedHistory, updateException) -> proceedWithUpdatedHistory(callback, updatedHistory, updateException));
                            }
                        }

                        @Override
                        public final void handleFilesDeleted(List<BackupFile> list) {
                        }
                    });
                } else if (e == null) {
                    Logger.d(TAG, "getFilesToBackup handleFileContentsFetched file doesn't exist");
                    String historyContents = "";
                    Logger.d(TAG, "proceedWithHistoryContents historyContents: " + historyContents);
                    store.getPlainDataForBackup(context, historyContents, (updatedHistory, updateException) -> proceedWithUpdatedHistory(callback, updatedHistory, updateException));
                } else {
                    e.printStackTrace();
                    Logger.d(TAG, "getFilesToBackup handleFileContentsFetched e: " + e.getLocalizedMessage());
                    updateState(DataHandlerState.STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP);
                    callback.handleFileContentsFetched(getID(), null, e);
                }
            }

            @Override
            public final void handleFilesDeleted(List<BackupFile> list) {
            }
        });
        return null;
    }

    @Override
    public boolean doesFileBelongToThisHandler(BackupFile file) {
        // Matches case-insensitively, so a file named "backuphistoryfiledata" is also claimed by
        // this handler.
        return "BackupHistoryFileData".equalsIgnoreCase(file.getName());
    }

    @Override
    public DataHandlerState getCurrentState() {
        return state == null ? DataHandlerState.STATE_IDLE : state;
    }

    @Override
    public void setFileIdToBeRestored(String id) {
    }

    @Override
    public String getID() {
        return ID;
    }
}
