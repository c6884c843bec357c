/*
 * Coordinates user-started and automatic backups and restores of the password data through the
 * backup manager and settings held in the core's backup config. backUp and restore each store two
 * flags: whether the run is automatic and whether to toast. They then start the operation with one
 * shared listener. That listener later reads the flags to decide whether to post true to the
 * loading LiveData and whether to show a result toast, and it posts false on completion or error.
 * Both calls overwrite the flags, so callbacks read whatever the most recent call set.
 */
package com.selrelor.passwordmanager.backup;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

import com.selrelor.backup.core.BackupConfiguration;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.BackupListener;
import com.selrelor.backup.core.BackupSettings;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.AppConfig;
import com.selrelor.passwordmanager.PasswordManagerCore;

import java.util.List;

public class BackupController {

    private static final String TAG = "pswd_mgr:  " + BackupController.class.getSimpleName();

    private static BackupController instance;

    private BackupController() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static BackupController getInstance() {
        if(instance == null) {
            instance = new BackupController();
        }
        return instance;
    }


    /**
     * Reads through the core on every call rather than caching, so it reflects whatever backup
     * config the core currently holds.
     */
    public com.selrelor.backup.core.BackupController getBackupManager() {
        return PasswordManagerCore.getInstance().getBackupConfig().getBackupManager();
    }

    public BackupSettings getBackupUIController() {
        return PasswordManagerCore.getInstance().getBackupConfig().getBackupUIController();
    }

    private boolean showToast = false;

    // BEGIN SHOW LOADING SECTION
    private MutableLiveData<Boolean> showLoadingLiveData = new MutableLiveData<>();

    /**
     * Observers get true when a non-automatic backup or a restore starts, and false when it
     * completes or fails. postValue lets the callbacks set it from any thread, and observers
     * receive it on the main thread.
     */
    public MutableLiveData<Boolean> getShowLoadingLiveData() {
        return showLoadingLiveData;
    }

    // END SHOW LOADING SECTION


    // BEGIN BACKUP RESTORE RELATED SECTION
    private BackupListener backupListener = new BackupListener() {
        @Override
        public void onStorageAccessGranted(Context context1, Account account, Exception e) {
            Logger.d(TAG, "onStorageAccessGranted");
        }

        @Override
        public void onBackUpOrRestoreStarted(boolean isBackUp) {
            Logger.d(TAG, "onBackUpOrRestoreStarted");
            // Automatic backups run without the loading screen; isAutoBackup holds whatever the
            // last backUp or restore call stored.
            if(!isAutoBackup) {
                showLoadingLiveData.postValue(true);
            }
        }

        @Override
        public void onBackUpOrRestoreProgress(boolean isBackUp) {
            Logger.d(TAG, "onBackUpOrRestoreProgress");
        }

        @Override
        public void onBackUpOrRestoreCompleted(boolean isBackUp, BackupConfiguration backupConfig, List<BackupFile> backupFileList) {
            Logger.d(TAG, "onBackUpOrRestoreCompleted");
            Application application = PasswordManagerCore.getInstance().getApplication();

            // The toast is optional, but the loading flag below is cleared whether or not it is
            // shown.
            if(showToast) {
                PasswordManagerCore.getInstance().getBackupConfig().getBackupUIController().showBackupOrRestoreToast(application, isBackUp, true);
            }
            showLoadingLiveData.postValue(false);
        }

        @Override
        public void onBackUpOrRestoreError(boolean isBackUp, Exception e) {
            Logger.e(TAG, "onBackUpOrRestoreError");
            // Errors only clear the loading flag; no toast is shown even when showToast was
            // requested.
            showLoadingLiveData.postValue(false);
        }
    };

    //@param isAutoBackUp whether to avoid showing loading screen
    //@param show toast after back up or restore is done


    private boolean isAutoBackup = false;
    /**
     * Returns true once the backup has been started, not finished; the outcome arrives later
     * through backupListener. The flags are stored before the checks, so they change even when
     * false is returned. For example, backUp(true, false) with auto backup switched off in the
     * settings returns false and starts nothing.
     */
    public boolean backUp(boolean isAutoBackup, boolean showToast){
        this.isAutoBackup = isAutoBackup;
        this.showToast = showToast;

        AppConfig.BackupConfig backupConfig = PasswordManagerCore.getInstance().getBackupConfig();

        if(backupConfig == null || (isAutoBackup && !backupConfig.getBackupUIController().isAutoBackupEnabled())) {
            return false;
        }

        // The same backup configuration goes both to the manager and to the listener factory,
        // which wraps backupListener with the common handling.
        backupConfig.getBackupManager().backupData(PasswordManagerCore.getInstance().getApplication(),
                backupConfig.getBackupUIController().getPswdMgrBackUpConfiguration(),
                backupConfig.getBackupUIController().getCommonBackupRestoreListener(
                        backupConfig.getBackupUIController().getPswdMgrBackUpConfiguration(),
                        backupListener));

        return true;
    }

    /**
     * Passes an activity result on to the backup manager; when no backup config exists the result
     * is ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, Intent data) {

        AppConfig.BackupConfig backupConfig = PasswordManagerCore.getInstance().getBackupConfig();
        if(backupConfig != null){
            backupConfig.getBackupManager().onActivityResult(requestCode, data, activity );
        }
    }

    //@param show toast after back up or restore is done
    public boolean restore(Context context, boolean showToast){
        // Restores are never treated as automatic, so the loading indicator is requested when one
        // starts.
        this.isAutoBackup = false;
        this.showToast = showToast;

        AppConfig.BackupConfig backupConfig = PasswordManagerCore.getInstance().getBackupConfig();
        if(backupConfig == null) {
            return false;
        }

        // Restore reads the default configuration rather than the one backUp uses, and it runs
        // with the caller's context instead of the application.
        backupConfig.getBackupManager().restoreData(context,
                backupConfig.getBackupUIController().getDefaultBackUpConfiguration(),
                backupConfig.getBackupUIController().getCommonBackupRestoreListener(
                        backupConfig.getBackupUIController().getDefaultBackUpConfiguration(),
                        backupListener));
        return true;
    }

    // END BACKUP RESTORE SECTION
}
