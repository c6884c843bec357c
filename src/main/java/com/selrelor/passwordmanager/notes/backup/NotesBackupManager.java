/*
 * Starts note backups and restores through the backup configuration held by PasswordManagerCore,
 * and turns the backup library's callbacks into a loading flag for the UI. backUp and restore set
 * the shared autoBackup and forceOverwrite fields. They then hand the work to the configured
 * backup manager, passing backupListener wrapped by the UI controller's common listener. The
 * listener reads autoBackup when a run starts, so a silent backup never raises the loading flag,
 * while completion and error always clear it. Activity results are forwarded unchanged to the same
 * backup manager.
 */
package com.selrelor.passwordmanager.notes.backup;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

import com.selrelor.logging.Logger;
import com.selrelor.backup.core.BackupConfiguration;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.BackupListener;
import com.selrelor.passwordmanager.AppConfig;
import com.selrelor.passwordmanager.PasswordManagerCore;

import java.util.List;

public class NotesBackupManager {

    private static String TAG = "b";

    private static NotesBackupManager instance;
    private boolean forceOverwrite = false;
    /**
     * Starts false. The listener updates it with postValue, so the update can come from any thread
     * and is delivered on the main thread.
     */
    private MutableLiveData<Boolean> showLoadingLiveData = new MutableLiveData<>(false);

    private NotesBackupManager()
    {}
    /**
     * Lazily creates the single instance on the first call and returns that same object
     * afterwards, so autoBackup and forceOverwrite are shared by every caller.
     */
    public static NotesBackupManager getInstance() {
        if(instance == null)
            instance = new NotesBackupManager();
        return instance;
    }

    public MutableLiveData<Boolean> getShowLoadingLiveData() {
        return showLoadingLiveData;
    }

    public void onActivityResult(Activity activity, int requestCode, Intent resultData) {
        Logger.i(TAG, "onActivityResult: " + requestCode);
        AppConfig.BackupConfig backupConfig = PasswordManagerCore.getInstance().getBackupConfig();
        // When no backup configuration is set, the result is dropped.
        if (backupConfig != null) {
            backupConfig.getBackupManager().onActivityResult(requestCode,resultData, activity);
        }
    }

    public boolean restore(Context context, boolean forceOverwrite) {
        // A restore always clears autoBackup, so the listener shows the loading flag for it.
        autoBackup = false;
        this.forceOverwrite = forceOverwrite;
        AppConfig.BackupConfig backupConfig = PasswordManagerCore.getInstance().getBackupConfig();
        if (backupConfig != null) {
            // Returns true once the request is handed off, not when the restore finishes; the
            // outcome arrives later through backupListener. Restore uses the default
            // configuration, while backUp uses the notes configuration.
            backupConfig.getBackupManager().restoreData(context, backupConfig.getBackupUIController().getDefaultBackUpConfiguration(), backupConfig.getBackupUIController().getCommonBackupRestoreListener(backupConfig.getBackupUIController().getDefaultBackUpConfiguration(), backupListener));
            return true;
        }
        return false;
    }
    public boolean backUp(boolean silent, boolean forceOverwrite) {
        this.autoBackup = silent;
        this.forceOverwrite = forceOverwrite;
        AppConfig.BackupConfig backupConfig = PasswordManagerCore.getInstance().getBackupConfig();
        // A silent call goes ahead only if the UI controller reports auto backup as enabled; a
        // non-silent call ignores that setting. Example: backUp(true, false) with auto backup off
        // returns false and starts nothing.
        if (backupConfig != null && (!silent || backupConfig.getBackupUIController().isAutoBackupEnabled()) ) {
            backupConfig.getBackupManager().backupData(PasswordManagerCore.getInstance().getApplication(), backupConfig.getBackupUIController().getNotesBackUpConfiguration(), backupConfig.getBackupUIController().getCommonBackupRestoreListener(backupConfig.getBackupUIController().getNotesBackUpConfiguration(), backupListener));
            return true;
        }
        return false;
    }

    /**
     * Read by backupListener when a run starts, and holds whatever backUp or restore last wrote.
     */
    private boolean autoBackup = false;
    private BackupListener backupListener = new BackupListener() {
        @Override
        public void onStorageAccessGranted(Context context, Account account, Exception e) {
            Logger.d(TAG, "onStorageAccessGranted");
        }

        @Override
        public void onBackUpOrRestoreStarted(boolean isBackup) {
            Logger.d(TAG, "onBackUpOrRestoreStarted");
            // Silent backups skip raising the flag, but completion and error still post false,
            // which leaves it false.
            if(!autoBackup)
                showLoadingLiveData.postValue(true);
        }

        @Override
        public void onBackUpOrRestoreProgress(boolean isBackup) {
            Logger.d(TAG, "onBackUpOrRestoreProgress");
        }

        @Override
        public void onBackUpOrRestoreCompleted(boolean isBackup, BackupConfiguration backupConfiguration, List<BackupFile> list) {
            Logger.d(TAG, "onBackUpOrRestoreCompleted");
            showLoadingLiveData.postValue(false);
        }

        @Override
        public void onBackUpOrRestoreError(boolean isBackup, Exception e) {
            Logger.e(TAG, "onBackUpOrRestoreError");
            showLoadingLiveData.postValue(false);
        }
    };

}
