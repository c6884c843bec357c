/*
 * Runs backups and restores as chains of asynchronous steps over the storage manager. Each run
 * first asks for storage access with the saved account id; if a sign-in screen opens, the rest of
 * the run is parked until onActivityResult brings the answer. The run then walks the
 * configuration's data types one index at a time and moves on only when the current handler or
 * storage task reports back. Backup saves each handler's files and collects what storage returns.
 * Restore lists the stored files once and gives each handler the ones it claims. One state field
 * records progress, and preferences record the account and the run times.
 */
package com.selrelor.secureid.backup;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.selrelor.backup.core.BackupConfiguration;
import com.selrelor.backup.core.BackupController;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.BackupListener;
import com.selrelor.backup.core.BackupState;
import com.selrelor.backup.core.DataHandler;
import com.selrelor.backup.core.DataType;
import com.selrelor.backup.core.StorageManager;
import com.selrelor.backup.exceptions.BackupException;
import com.selrelor.backup.exceptions.BackupNotFoundException;
import com.selrelor.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The backup engine: runs the data handlers of a configuration one after another over the
 * storage of {@link BackupRestoreManager#getStorageManager()}. Listener calls arrive on the main
 * thread.
 */
public class BackupManager implements BackupController {
    private static final String TAG = "d";
    private static final String PREF_BACKUP_ACCOUNT_ID = "pref_key_backup_account_id";
    private static final String PREF_LAST_BACKUP_TIME = "pref_key_last_backup_time";
    private static final String PREF_LAST_SUCCESSFUL_BACKUP_TIME = "pref_key_last_successful_backup_time";
    /**
     * Created lazily by getInstance and kept for the life of the process, so every caller shares
     * the same pending listener, parked run and state.
     */
    private static BackupManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Has one thread, so the blocking read and delete loops of fileOperations run off the caller's
     * thread, one job after another in submission order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Written by updateState at each step and read only by getCurrentState and the log line; no
     * branch in this class depends on it.
     */
    private BackupState state = BackupState.STATE_IDLE;
    /**
     * Listener of the latest getAccessToBackupStorage call. A newer call replaces it, and
     * onAccessResult hands it one result and then clears it.
     */
    private BackupListener accessListener;
    /** The rest of a run that waits for the sign-in screen withAccess opened: null on access, else the error. */
    private AccessStep signInStep;

    private BackupManager() {
    }

    /**
     * Synchronized so that two threads making the first call at once still end up with a single
     * instance.
     */
    public static synchronized BackupManager getInstance() {
        if (instance == null) {
            instance = new BackupManager();
        }
        return instance;
    }

    /**
     * Looked up again on each use rather than cached, so every step uses whatever storage manager
     * BackupRestoreManager holds at that moment.
     */
    private static StorageManager storage() {
        return BackupRestoreManager.getInstance().getStorageManager();
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context so every caller reaches the same default preferences,
        // whichever context it passes in.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private void updateState(BackupState newState) {
        Logger.d(TAG, "updateState oldState: " + state + " newState: " + newState);
        state = newState;
    }

    @Override
    public BackupState getCurrentState() {
        return state;
    }

    @Override
    public Account getCurrentUserAccountAsPerStorageManager(Context context) {
        return storage().getLastSignedUser(context);
    }

    @Override
    public String getBackupAccountID(Context context) {
        // Written only in onAccessResult from the granted account's name; null until access has
        // been granted once.
        return prefs(context).getString(PREF_BACKUP_ACCOUNT_ID, null);
    }

    @Override
    public String getLastBackUpTime(Context context) {
        // Epoch milliseconds stored as a string. Null if no backup has been started yet.
        return prefs(context).getString(PREF_LAST_BACKUP_TIME, null);
    }

    @Override
    public String getLastSuccessfulBackupTime(Context context) {
        // Written only once every data type of a backup has been handled, so it can lag behind the
        // last backup time.
        return prefs(context).getString(PREF_LAST_SUCCESSFUL_BACKUP_TIME, null);
    }

    @Override
    public void getAccessToBackupStorage(Context context, String account, BackupListener backupListener) {
        updateState(BackupState.STATE_WAITING_FOR_STORAGE_ACCESS);
        accessListener = backupListener;
        // There are four outcomes. A failed task reports its exception. TRUE reports the last
        // signed-in user. FALSE with a non-Activity context is a refusal. FALSE with an Activity
        // context does nothing yet: the answer arrives later through onActivityResult.
        storage().getAccess(context, account).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                onAccessResult(context, null, task.getException());
            } else if (Boolean.TRUE.equals(task.getResult())) {
                onAccessResult(context, storage().getLastSignedUser(context), null);
            } else if (!(context instanceof Activity)) {
                onAccessResult(context, null, new BackupException("Storage access not granted"));
            }
            // else the sign-in screen is open; its result comes through onActivityResult
        });
    }

    @Override
    public void onActivityResult(int requestCode, Intent data, Context context) {
        // The storage manager turns the sign-in result into an account. Null counts as a refusal
        // and becomes a BackupException, so callers always get either an account or an error.
        Account account = storage().onActivityResult(context, requestCode, data);
        onAccessResult(context, account, account == null ? new BackupException("Storage access not granted") : null);
    }

    private void onAccessResult(Context context, Account account, Exception e) {
        // The steps run in this order: record the state, save the account name, answer the access
        // listener, then resume any parked run.
        updateState(account != null ? BackupState.STATE_STORAGE_ACCESS_GRANTED : BackupState.STATE_STORAGE_ACCESS_NOT_GRANTED);
        if (account != null) {
            prefs(context).edit().putString(PREF_BACKUP_ACCOUNT_ID, account.name).apply();
        }
        // Both pending callbacks are cleared before they are called. A new access request started
        // from inside one of them therefore stays pending and is not wiped out afterwards.
        BackupListener listener = accessListener;
        accessListener = null;
        if (listener != null) {
            listener.onStorageAccessGranted(context, account, e);
        }
        AccessStep step = signInStep;
        signInStep = null;
        if (step != null) {
            // The parked run gets null when an account came back and otherwise the error, which
            // makes it either continue or fail.
            step.run(account != null ? null : e);
        }
    }

    /**
     * Opens the storage for the saved backup account, then runs the step; a refusal ends the run.
     * When the sign-in screen opens, the run waits for its result.
     */
    private void withAccess(Context context, boolean isBackup, BackupListener listener, Runnable step) {
        updateState(BackupState.STATE_WAITING_FOR_STORAGE_ACCESS);
        // Uses the saved account id, which is null if access was never granted; what getAccess
        // does with null is up to the storage manager.
        storage().getAccess(context, getBackupAccountID(context)).addOnCompleteListener(task -> {
            if (task.isSuccessful() && Boolean.TRUE.equals(task.getResult())) {
                updateState(BackupState.STATE_STORAGE_ACCESS_GRANTED);
                step.run();
            } else if (task.isSuccessful() && context instanceof Activity) {
                signInStep = e -> {
                    if (e == null) {
                        step.run();
                    } else {
                        fail(isBackup, listener, e);
                    }
                };
            } else {
                updateState(BackupState.STATE_STORAGE_ACCESS_NOT_GRANTED);
                // A task that succeeded with FALSE carries no exception, so a generic refusal
                // error is made up for the listener.
                fail(isBackup, listener, task.getException() != null ? task.getException() : new BackupException("Storage access not granted"));
            }
        });
    }

    private void fail(boolean isBackup, BackupListener listener, Exception e) {
        // Posted to the main thread so the failure state and the error callback happen there. The
        // listener may be null.
        mainHandler.post(() -> {
            updateState(BackupState.STATE_BACKUP_RESTORE_FAILURE);
            if (listener != null) {
                listener.onBackUpOrRestoreError(isBackup, e);
            }
        });
    }

    @Override
    public void backupData(Context context, BackupConfiguration configuration, BackupListener listener) {
        // Called at once, on the caller's thread, before storage access has been asked for.
        listener.onBackUpOrRestoreStarted(true);
        // Recorded before access is requested, so this time also marks backups that later fail.
        prefs(context).edit().putString(PREF_LAST_BACKUP_TIME, String.valueOf(System.currentTimeMillis())).apply();
        withAccess(context, true, listener, () -> backupNext(context, configuration, listener,
                new ArrayList<>(configuration.getBackupDataTypes()), 0, new ArrayList<>()));
    }

    /**
     * Handles the type at index and then calls itself with index + 1 from the handler or save
     * callback, reusing the same savedFiles list. Example: with types [A, B], where A returns two
     * files and B returns none, A's files are saved, savedFiles gets the two results from storage,
     * B is skipped, and at index 2 success is posted with those two files.
     */
    private void backupNext(Context context, BackupConfiguration configuration, BackupListener listener,
                            List<DataType> types, int index, List<BackupFile> savedFiles) {
        // Also ends a run at once when the configuration has no types.
        if (index >= types.size()) {
            mainHandler.post(() -> {
                updateState(BackupState.STATE_BACKUP_RESTORE_SUCCESS);
                prefs(context).edit().putString(PREF_LAST_SUCCESSFUL_BACKUP_TIME, String.valueOf(System.currentTimeMillis())).apply();
                listener.onBackUpOrRestoreCompleted(true, configuration, savedFiles);
            });
            return;
        }
        updateState(BackupState.STATE_WAITING_FOR_CONTENT_FROM_DATA_HANDLER);
        // Passes fileOperations so the handler can look up and read files already in storage while
        // it builds its list; FileCallback ignores delete reports.
        types.get(index).getDataHandler().getFilesToBackup(context, fileOperations, new FileCallback() {
            @Override
            public void handleFileContentsFetched(String id, List<BackupFile> files, Exception e) {
                if (e != null) {
                    fail(true, listener, e);
                } else if (files == null || files.isEmpty()) {
                    // Nothing to save for this type, so the next index is posted to the main
                    // thread instead of being called from inside the handler's callback.
                    mainHandler.post(() -> backupNext(context, configuration, listener, types, index + 1, savedFiles));
                } else {
                    mainHandler.post(() -> {
                        updateState(BackupState.STATE_WRITING_TO_BACKUP_STORAGE);
                        listener.onBackUpOrRestoreProgress(true);
                        // What gets collected is the list storage returns from the save, not the
                        // handler's own list.
                        storage().saveFiles(files).addOnCompleteListener(task -> {
                            if (!task.isSuccessful()) {
                                // A failed save ends the run. Nothing in this class removes files
                                // already saved for earlier types.
                                fail(true, listener, task.getException());
                            } else {
                                savedFiles.addAll(task.getResult());
                                backupNext(context, configuration, listener, types, index + 1, savedFiles);
                            }
                        });
                    });
                }
            }
        });
    }

    @Override
    public void restoreData(Context context, BackupConfiguration configuration, BackupListener listener) {
        listener.onBackUpOrRestoreStarted(false);
        // Runs in this order: access, then one listing of the storage, then a pass over the types
        // that hands each handler its share of that listing.
        withAccess(context, false, listener, () -> listFiles(listener, files -> {
            updateState(BackupState.STATE_DISPATCHING_CONTENT_TO_DATA_HANDLER);
            listener.onBackUpOrRestoreProgress(false);
            // Every step gets the full listing and filters it again for its own handler.
            restoreNext(configuration, listener, new ArrayList<>(configuration.getBackupDataTypes()), 0, files, new ArrayList<>());
        }));
    }

    /**
     * The files in the storage, newest first as the storage lists them; an empty storage ends the
     * run with {@link BackupNotFoundException}.
     */
    private void listFiles(BackupListener listener, FilesStep step) {
        updateState(BackupState.STATE_READING_BACKUP_STORAGE);
        storage().filesList(null).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                fail(false, listener, task.getException());
            } else if (task.getResult() == null || task.getResult().isEmpty()) {
                // A null or empty listing counts as no backup at all and ends the restore before
                // any handler is called.
                fail(false, listener, new BackupNotFoundException());
            } else {
                updateState(BackupState.STATE_PARSING_BACKUP_STORAGE);
                step.run(task.getResult());
            }
        });
    }

    /**
     * Keeps the listing order. A file that two handlers claim goes to both, and a handler that
     * claims nothing gets an empty list.
     */
    private static List<BackupFile> filesOf(DataHandler handler, List<BackupFile> files) {
        List<BackupFile> handlerFiles = new ArrayList<>();
        for (BackupFile file : files) {
            if (handler.doesFileBelongToThisHandler(file)) {
                handlerFiles.add(file);
            }
        }
        return handlerFiles;
    }

    private void restoreNext(BackupConfiguration configuration, BackupListener listener, List<DataType> types,
                             int index, List<BackupFile> files, List<BackupFile> restoredFiles) {
        if (index >= types.size()) {
            mainHandler.post(() -> {
                updateState(BackupState.STATE_BACKUP_RESTORE_SUCCESS);
                listener.onBackUpOrRestoreCompleted(false, configuration, restoredFiles);
            });
            return;
        }
        DataHandler handler = types.get(index).getDataHandler();
        List<BackupFile> handlerFiles = filesOf(handler, files);
        // Counted before the handler answers. Files of a handler whose error is tolerated
        // therefore stay in the reported list.
        restoredFiles.addAll(handlerFiles);
        updateState(BackupState.STATE_WAITING_FOR_DATA_HANDLER_RESPONSE);
        // Called even with an empty list, so every handler in the configuration gets a restore
        // call.
        handler.handleRestore(handlerFiles, fileOperations, new DataHandler.RestoreCallback() {
            @Override
            public void onRestoreHandledSuccess() {
                mainHandler.post(() -> restoreNext(configuration, listener, types, index + 1, files, restoredFiles));
            }

            @Override
            public void onErrorHandlingRestore(Exception e, boolean didRestoreFail) {
                Logger.e(TAG, "onErrorHandlingRestore handler: " + handler.getID() + " e: " + e + " failed: " + didRestoreFail);
                // An error that does not mark the restore as failed is only logged and then
                // handled like a success, so the run goes on to the next type.
                if (didRestoreFail) {
                    fail(false, listener, e);
                } else {
                    onRestoreHandledSuccess();
                }
            }
        });
    }

    @Override
    public void retrieveMostRecentFileIDs(Context context, BackupConfiguration configuration, BackupListener backupListener) {
        // For each type, takes the first file its handler claims, in listing order. Example:
        // listing [a2, b1, a1] with types A and B gives [a2, b1]; a type with no file is left out.
        withAccess(context, false, backupListener, () -> listFiles(backupListener, files -> {
            List<BackupFile> mostRecent = new ArrayList<>();
            for (DataType type : configuration.getBackupDataTypes()) {
                List<BackupFile> handlerFiles = filesOf(type.getDataHandler(), files);
                if (!handlerFiles.isEmpty()) {
                    mostRecent.add(handlerFiles.get(0));
                }
            }
            updateState(BackupState.STATE_BACKUP_RESTORE_SUCCESS);
            // Unlike backup and restore, completion here is called directly from the listing
            // callback and is not posted.
            backupListener.onBackUpOrRestoreCompleted(false, configuration, mostRecent);
        }));
    }

    private interface AccessStep {
        void run(Exception e);
    }

    private interface FilesStep {
        void run(List<BackupFile> files);
    }

    /**
     * Backup only asks for file contents, so delete reports are dropped.
     */
    private abstract static class FileCallback implements DataHandler.FileOperationCallback {
        @Override
        public void handleFilesDeleted(List<BackupFile> backupFiles) {
        }
    }

    /**
     * Storage calls the data handlers make; results come back on the main thread.
     */
    private final DataHandler.FileOperations fileOperations = new DataHandler.FileOperations() {
        @Override
        public void fetchFileWithName(String fileName, DataHandler.FileOperationCallback callback) {
            // The name search can return near matches, so only exact, case-insensitive name
            // matches are kept. On failure the list stays null and the task's exception is passed
            // on.
            storage().searchFilesByName(fileName).addOnCompleteListener(task -> {
                List<BackupFile> named = null;
                if (task.isSuccessful()) {
                    named = new ArrayList<>();
                    for (BackupFile file : task.getResult()) {
                        if (fileName.equalsIgnoreCase(file.getName())) {
                            named.add(file);
                        }
                    }
                }
                callback.handleFileContentsFetched(fileName, named, task.getException());
            });
        }

        @Override
        public void fetchFileContents(List<BackupFile> backupFiles, DataHandler.FileOperationCallback callback) {
            // Reads the files one at a time on the executor, blocking on each read. The first read
            // that throws fails the whole task, and then the callback gets the original list,
            // without contents, along with the exception.
            Task<List<BackupFile>> read = Tasks.call(executor, () -> {
                List<BackupFile> fetched = new ArrayList<>();
                for (BackupFile file : backupFiles) {
                    byte[] bytes = Tasks.await(storage().readFile(file.getId()));
                    fetched.add(new BackupFile(file.getName(), file.getId(), bytes));
                }
                return fetched;
            });
            // Passes null as the id, where fetchFileWithName passes the file name.
            read.addOnCompleteListener(task -> callback.handleFileContentsFetched(null,
                    task.isSuccessful() ? task.getResult() : backupFiles, task.getException()));
        }

        @Override
        public void deleteFiles(List<BackupFile> backupFiles, DataHandler.FileOperationCallback callback) {
            Task<List<BackupFile>> delete = Tasks.call(executor, () -> {
                List<BackupFile> deleted = new ArrayList<>();
                for (BackupFile file : backupFiles) {
                    // Only deletes that return TRUE are counted. If any delete throws, the
                    // callback gets an empty list, even though earlier deletes may already have
                    // happened.
                    if (Boolean.TRUE.equals(Tasks.await(storage().deleteFile(file.getId())))) {
                        deleted.add(file);
                    }
                }
                return deleted;
            });
            delete.addOnCompleteListener(task -> callback.handleFilesDeleted(task.isSuccessful() ? task.getResult() : new ArrayList<>()));
        }
    };
}
