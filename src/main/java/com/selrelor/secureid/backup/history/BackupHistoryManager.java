/*
 * Coordinates backup history with BackupManager: fetching the history list, appending an entry for
 * newly created backup files, and restoring an older version by its file IDs. Each public call
 * records its pending request in fields, then starts a backup or restore with the one shared
 * listener. When the operation completes or fails, that listener acts on those fields, forwards
 * the event to the caller's listener and clears it. Each new call overwrites the pending fields,
 * so only one request of each kind can be outstanding at a time.
 */
package com.selrelor.secureid.backup.history;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.backup.core.BackupConfiguration;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.BackupListener;
import com.selrelor.passwordmanager.backup.totp.TotpBackupHandler;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.backup.BackupDataType;
import com.selrelor.secureid.backup.BackupManager;
import com.selrelor.secureid.backup.BackupRestoreManager;
import com.selrelor.secureid.backup.notes.NotesBackupHandler;
import com.selrelor.secureid.backup.passwords.PasswordBackupHandler;
import com.selrelor.secureid.backup.history.ui.BackupHistoryAdapter;
import com.selrelor.secureid.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BackupHistoryManager {
    public static final String TAG = "b";
    public static final boolean ENABLE_BACKUP_HISTORY = true;
    private static BackupHistoryManager instance;
    /**
     * Names only the history data type, so the backups and restores started with it deal with the
     * history file.
     */
    private final BackupConfiguration historyConfiguration = new BackupConfiguration.Builder()
            .addDataType(BackupDataType.BACKUP_DATA_TYPE_BACKUP_HISTORY).build();
    /**
     * Set by retrieveBackupHistory and cleared once the history or a failure has been delivered.
     */
    private BackupHistoryCallback historyCallback;
    /**
     * The caller's listener for the current operation; each completion or error is forwarded to
     * it, after which it is cleared.
     */
    private BackupListener currentBackupRestoreListener;
    /**
     * Set by restoreBackupVersion; after a successful restore its timestamp is saved and the field
     * is cleared.
     */
    private BackupHistoryEntry versionToRestore;

    private final BackupListener backupRestoreListener = new BackupListener() {
        @Override
        public final void onStorageAccessGranted(Context context, Account account, Exception exception) {
            Logger.d(TAG, "onStorageAccessGranted account: " + account + " e: " + exception);
        }

        @Override
        public final void onBackUpOrRestoreStarted(boolean isForBackUp) {
            Logger.d(TAG, "onBackUpOrRestoreStarted isForBackUp: " + isForBackUp);
            if (currentBackupRestoreListener != null) {
                currentBackupRestoreListener.onBackUpOrRestoreStarted(isForBackUp);
            }
        }

        @Override
        public final void onBackUpOrRestoreProgress(boolean isForBackUp) {
            Logger.d(TAG, "onBackUpOrRestoreProgress isForBackUp: " + isForBackUp);
            if (currentBackupRestoreListener != null) {
                currentBackupRestoreListener.onBackUpOrRestoreProgress(isForBackUp);
            }
        }

        @Override
        public final void onBackUpOrRestoreCompleted(boolean isForBackUp, BackupConfiguration backupConfiguration, List<BackupFile> files) {
            Logger.d(TAG, "onBackUpOrRestoreCompleted isForBackUp: " + isForBackUp + " files: " + (files == null ? "null" : files.toString()));
            // A pending history fetch takes precedence on restore completion; a pending version
            // restore records its timestamp only when no history fetch is waiting.
            if (!isForBackUp) {
                if (historyCallback != null) {
                    // History came back empty. With no files, the listener asks BackupManager for
                    // the most recent file IDs of the configurations that use history. A later
                    // completion that carries files then creates the first entry from them and
                    // backs it up.
                    if (BackupHistoryDataHandler.getInstance().fetchedBackupHistory.isEmpty()) {
                        if (files == null || files.isEmpty()) {
                            Logger.d(TAG, "retrieveLatestBackupFileIDs");
                            BackupManager.getInstance().retrieveMostRecentFileIDs(AppController.getInstance(), BackupRestoreManager.getInstance().getBackUpConfigurationsWhichUsesHistory(), backupRestoreListener);
                        } else {
                            Logger.i(TAG, "createNewBackupHistoryFile files: " + files.toString());
                            addNewEntryToBackupHistory(files, currentBackupRestoreListener);
                        }
                    } else {
                        // History was found, so it is delivered newest first as parsed, and the
                        // fetch is finished.
                        historyCallback.onBackupHistoryFetched(BackupHistoryDataHandler.getInstance().fetchedBackupHistory);
                        historyCallback = null;
                    }
                } else if (versionToRestore != null) {
                    Logger.d(TAG, "saveRecentlyRestoredVersionTimestamp version: " + versionToRestore);
                    // Stored under the preference key that getRecentlyRestoredVersionTimestamp
                    // reads.
                    PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).edit().putLong("pref_key_recently_restored_version_timestamp", versionToRestore.getBackupTimeStamp()).apply();
                    ToastUtils.shortToast(AppController.getInstance().getString(R.string.restore_from_history_success_msg, BackupHistoryAdapter.getDisplayTimestamp(versionToRestore.getBackupTimeStamp())));
                    versionToRestore = null;
                }
            } else if (historyCallback != null && BackupHistoryDataHandler.getInstance().newHistoryEntry != null) {
                List<BackupHistoryEntry> list = new ArrayList<>();
                list.add(BackupHistoryDataHandler.getInstance().newHistoryEntry);
                historyCallback.onBackupHistoryFetched(list);
                historyCallback = null;
                BackupHistoryDataHandler.getInstance().newHistoryEntry = null;
            }
            // Forwarded after the history handling above, then cleared so the caller is not told
            // about later operations.
            if (currentBackupRestoreListener != null) {
                Logger.d(TAG, "onBackUpOrRestoreCompleted currentBackupRestoreListener non null");
                currentBackupRestoreListener.onBackUpOrRestoreCompleted(isForBackUp, backupConfiguration, files);
            } else {
                Logger.d(TAG, "onBackUpOrRestoreCompleted currentBackupRestoreListener is null");
            }
            currentBackupRestoreListener = null;
        }

        @Override
        public final void onBackUpOrRestoreError(boolean isForBackUp, Exception exception) {
            Logger.d(TAG, "onBackUpOrRestoreError isForBackUp: " + isForBackUp + " exception: " + exception);
            // Any error ends every pending request: the history callback gets the failure, and the
            // version restore and the pending entry are dropped, so the next history backup does
            // not append an entry for the failed operation.
            if (historyCallback != null) {
                historyCallback.onFailure(exception);
            }
            historyCallback = null;
            versionToRestore = null;
            BackupHistoryDataHandler.getInstance().newHistoryEntry = null;
            if (currentBackupRestoreListener != null) {
                currentBackupRestoreListener.onBackUpOrRestoreError(isForBackUp, exception);
            }
            currentBackupRestoreListener = null;
        }
    };

    private BackupHistoryManager() {
    }

    public static BackupHistoryManager getInstance() {
        if (instance == null) {
            instance = new BackupHistoryManager();
        }
        return instance;
    }

    /**
     * Each file is matched against the password, TOTP and notes handlers in that order; files of
     * other types are ignored, and if two files match one type the later ID wins. The timestamp is
     * the moment of creation in epoch millis.
     */
    private static BackupHistoryEntry createBackupHistoryEntry(List<BackupFile> files) {
        BackupHistoryEntry backupHistoryEntry = new BackupHistoryEntry();
        backupHistoryEntry.setTimeStamp(System.currentTimeMillis());
        for (BackupFile file : files) {
            if (PasswordBackupHandler.getInstance().doesFileBelongToThisHandler(file)) {
                backupHistoryEntry.setPswdsFileId(file.getId());
            } else if (TotpBackupHandler.getInstance().doesFileBelongToThisHandler(file)) {
                backupHistoryEntry.setTotpFileId(file.getId());
            } else if (NotesBackupHandler.getInstance().doesFileBelongToThisHandler(file)) {
                backupHistoryEntry.setNotesFileId(file.getId());
            }
        }
        return backupHistoryEntry;
    }

    /**
     * A null entry clears the target file ID in all three handlers by passing "".
     */
    private static void setFileIdsToBeRestored(BackupHistoryEntry backupHistoryEntry) {
        PasswordBackupHandler.getInstance().setFileIdToBeRestored(backupHistoryEntry == null ? "" : backupHistoryEntry.getPswdsBackupFileId());
        TotpBackupHandler.getInstance().setFileIdToBeRestored(backupHistoryEntry == null ? "" : backupHistoryEntry.getTotpBackupFileId());
        NotesBackupHandler.getInstance().setFileIdToBeRestored(backupHistoryEntry == null ? "" : backupHistoryEntry.getNotesFileId());
    }

    public void retrieveBackupHistory(Context context, BackupHistoryCallback callback) {
        Logger.d(TAG, "retrieveBackupHistory");
        historyCallback = callback;
        // Clears IDs left by an earlier restoreBackupVersion call before the history restore runs.
        setFileIdsToBeRestored(null);
        BackupManager.getInstance().restoreData(context, historyConfiguration, backupRestoreListener);
    }

    /**
     * The list must be non-null, because it is logged before any check. An entry is stored and a
     * history backup started only when at least one file belongs to the password, TOTP or notes
     * handler; otherwise any pending entry is cleared. Example: files only of another type give an
     * entry with three empty IDs, so nothing is backed up.
     */
    public void addNewEntryToBackupHistory(List<BackupFile> newlyCreatedFiles, BackupListener listener) {
        Logger.d(TAG, "addNewEntryToBackupHistory newlyCreatedFiles: " + newlyCreatedFiles.toString());
        if (!newlyCreatedFiles.isEmpty()) {
            BackupHistoryEntry entry = createBackupHistoryEntry(newlyCreatedFiles);
            if (TextUtils.isEmpty(entry.getPswdsBackupFileId()) && TextUtils.isEmpty(entry.getTotpBackupFileId()) && TextUtils.isEmpty(entry.getNotesFileId())) {
                BackupHistoryDataHandler.getInstance().newHistoryEntry = null;
            } else {
                BackupHistoryDataHandler.getInstance().newHistoryEntry = entry;
                currentBackupRestoreListener = listener;
                Logger.d(TAG, "triggerBackup");
                // The file handler's getFilesToBackup reads newHistoryEntry through the data
                // handler, so it must be set before this call.
                BackupManager.getInstance().backupData(AppController.getInstance(), historyConfiguration, backupRestoreListener);
            }
        } else {
            BackupHistoryDataHandler.getInstance().newHistoryEntry = null;
        }
    }

    /**
     * Points each data handler at the version's file IDs, then runs a normal restore with the
     * default configuration; success is recorded in the completion handler.
     */
    public void restoreBackupVersion(Context context, BackupHistoryEntry version, BackupListener listener) {
        Logger.d(TAG, "restoreBackupVersion version: " + version);
        currentBackupRestoreListener = listener;
        versionToRestore = version;
        setFileIdsToBeRestored(version);
        BackupManager.getInstance().restoreData(context, BackupRestoreManager.getInstance().getDefaultBackUpConfiguration(), backupRestoreListener);
    }

    /**
     * Returns -1 until a version restore has completed at least once.
     */
    public long getRecentlyRestoredVersionTimestamp() {
        return PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).getLong("pref_key_recently_restored_version_timestamp", -1);
    }

    public interface BackupHistoryCallback {

        void onBackupHistoryFetched(List<BackupHistoryEntry> backupHistory);

        void onFailure(Exception exception);
    }
}
