/*
 * Supplies the app's backup settings to a shared backup controller: which data types each kind of
 * backup covers, which storage to use, and one listener that sits between the controller and
 * whichever screen started the job. Callers register their configuration and listener through
 * getCommonBackupRestoreListener, and the shared listener forwards each event to that registered
 * listener. Granting storage access starts a restore, and the end of that restore starts a backup.
 * A backup that produced files under a configuration that asks for history is passed to the
 * history manager instead of finishing through the shared listener.
 */
package com.selrelor.secureid.backup;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.backup.core.BackupConfiguration;
import com.selrelor.backup.core.BackupController;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.BackupListener;
import com.selrelor.backup.core.BackupSettings;
import com.selrelor.backup.core.StorageManager;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.backup.history.BackupHistoryManager;
import com.selrelor.secureid.settings.SettingsPrefs;
import com.selrelor.secureid.util.ToastUtils;

import java.net.UnknownHostException;
import java.util.List;

public class BackupRestoreManager implements BackupSettings {
    private static final String TAG = "b";
    private static BackupRestoreManager instance;
    private final BackupController dataBackupper;
    private final BackupConfiguration defaultConfiguration;
    /**
     * Set by getCommonBackupRestoreListener. When it is null, a restore started by a
     * storage-access grant uses defaultConfiguration instead.
     */
    private BackupConfiguration currentConfiguration;
    /**
     * Receives the events that commonListener forwards. It may be null, and every forward checks
     * for that.
     */
    private BackupListener currentListener;
    /**
     * A single listener is handed to the controller for all jobs. It adds the restore-then-backup
     * chaining and the history step, and passes everything else on to currentListener.
     */
    private final BackupListener commonListener = new BackupListener() {
        // True from the moment a storage-access grant starts a restore until that restore
        // completes, so that only that restore is followed by a backup.
        private boolean restorePending = false;

        @Override
        public final void onStorageAccessGranted(Context context, Account account, Exception e) {
            Logger.d(TAG, "onStorageAccessGranted e: " + e);
            // A null account means access was not granted, so nothing is restored and the listener
            // is only told of the result.
            if (account != null) {
                restorePending = true;
                dataBackupper.restoreData(context, currentConfiguration == null ? defaultConfiguration : currentConfiguration, this);
            }
            if (currentListener != null) {
                currentListener.onStorageAccessGranted(context, account, e);
            }
        }

        @Override
        public final void onBackUpOrRestoreStarted(boolean isForBackUp) {
            Logger.d(TAG, "onBackUpOrRestoreStarted isForBackUp; " + isForBackUp);
            if (currentListener != null) {
                currentListener.onBackUpOrRestoreStarted(isForBackUp);
            }
        }

        @Override
        public final void onBackUpOrRestoreProgress(boolean isForBackUp) {
            Logger.d(TAG, "onBackUpOrRestoreProgress isForBackUp; " + isForBackUp);
            if (currentListener != null) {
                currentListener.onBackUpOrRestoreProgress(isForBackUp);
            }
        }

        @Override
        public final void onBackUpOrRestoreCompleted(boolean isForBackUp, BackupConfiguration configuration, List<BackupFile> files) {
            Logger.d(TAG, "onBackUpOrRestoreCompleted isForBackUp; " + isForBackUp);
            boolean cbkRequired = true;
            // a restore started on storage access is followed by a backup
            if (!isForBackUp && restorePending) {
                // Cleared here so that a restore started separately later does not chain another
                // backup.
                restorePending = false;
                // The backup uses the configuration the restore completed with. The listener is
                // still told below that the restore completed.
                dataBackupper.backupData(AppController.getInstance(), configuration, this);
            }
            // For example, a backup that produced two files under a configuration that updates
            // history is recorded by the history manager, which receives currentListener. The
            // direct completion callback below is then skipped.
            if (isForBackUp && files != null && !files.isEmpty() && configuration.shouldUpdateBackupHistory()) {
                BackupHistoryManager.getInstance().addNewEntryToBackupHistory(files, currentListener);
                cbkRequired = false;
            }
            if (cbkRequired && currentListener != null) {
                // The files are not passed on; the listener gets null in their place.
                currentListener.onBackUpOrRestoreCompleted(isForBackUp, configuration, null);
            }
        }

        @Override
        public final void onBackUpOrRestoreError(boolean isForBackUp, Exception e) {
            Logger.e(TAG, "onBackUpOrRestoreError isForBackUp; " + isForBackUp + " e: " + e);
            // A failed host lookup is shown to the user as a connection problem before the error
            // is forwarded.
            if (e instanceof UnknownHostException) {
                ToastUtils.longToast("Please check your internet connection");
            }
            if (currentListener != null) {
                currentListener.onBackUpOrRestoreError(isForBackUp, e);
            }
        }
    };

    /**
     * The default configuration covers five types and leaves out user identity and backup history.
     */
    private BackupRestoreManager() {
        dataBackupper = BackupManager.getInstance();
        defaultConfiguration = new BackupConfiguration.Builder()
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_VAULT)
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_AUTHENTICATOR_APPS)
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_PASSWORD_MANAGER)
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_TXN_HISTORY)
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_SECURE_NOTES)
                .build();
    }

    /**
     * Creates the single instance lazily on the first call, without locking.
     */
    public static BackupRestoreManager getInstance() {
        if (instance == null) {
            instance = new BackupRestoreManager();
        }
        return instance;
    }

    @Override
    public StorageManager getStorageManager() {
        return GoogleDriveStorage.getInstance();
    }

    /**
     * Compares the account the storage manager reports with the backup account id that
     * BackupManager has stored.
     */
    @Override
    public boolean isReSetupRequired(Context context) {
        Account account = BackupManager.getInstance().getCurrentUserAccountAsPerStorageManager(context);
        // For example, signed in as a@x with a@x stored gives false. A different account, or no
        // account while an id is stored, gives true.
        boolean isReSetupRequired = !TextUtils.equals(account != null ? account.name : "", BackupManager.getInstance().getBackupAccountID(context));
        Logger.d(TAG, "isReSetupRequired - isReSetupRequired: " + isReSetupRequired);
        return isReSetupRequired;
    }

    /**
     * Stores the job's configuration and listener, replacing any earlier ones, and returns the
     * shared listener to hand to the controller. A second job registered before the first ends
     * takes over the first job's remaining events.
     */
    @Override
    public BackupListener getCommonBackupRestoreListener(BackupConfiguration configuration, BackupListener listener) {
        currentConfiguration = configuration;
        currentListener = listener;
        return commonListener;
    }

    @Override
    public void setCurrentBackupRestoreListener(BackupListener listener) {
        currentListener = listener;
    }

    @Override
    public BackupConfiguration getDefaultBackUpConfiguration() {
        return defaultConfiguration;
    }

    /**
     * This is the default set without transaction history, and a new object is built on each call.
     */
    public BackupConfiguration getBackUpConfigurationsWhichUsesHistory() {
        return new BackupConfiguration.Builder()
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_VAULT)
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_PASSWORD_MANAGER)
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_AUTHENTICATOR_APPS)
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_SECURE_NOTES)
                .build();
    }

    /**
     * Holds the same three types as getPswdMgrBackUpConfiguration, and each call builds a new
     * object.
     */
    @Override
    public BackupConfiguration getTOTPBackUpConfiguration() {
        return new BackupConfiguration.Builder()
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_VAULT)
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_PASSWORD_MANAGER)
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_AUTHENTICATOR_APPS)
                .build();
    }

    @Override
    public BackupConfiguration getPswdMgrBackUpConfiguration() {
        return new BackupConfiguration.Builder()
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_VAULT)
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_PASSWORD_MANAGER)
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_AUTHENTICATOR_APPS)
                .build();
    }

    /**
     * Turns history updates off, so a finished backup of this set skips the history manager and
     * reports straight to the listener.
     */
    @Override
    public BackupConfiguration getTxnHistoryBackUpConfiguration() {
        return new BackupConfiguration.Builder()
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_VAULT)
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_TXN_HISTORY)
                .shouldUpdateBackupHistory(false)
                .build();
    }

    @Override
    public BackupConfiguration getNotesBackUpConfiguration() {
        return new BackupConfiguration.Builder()
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_VAULT)
                .addDataType(BackupDataType.BACKUP_DATA_TYPE_SECURE_NOTES)
                .build();
    }

    @Override
    public boolean isAutoBackupEnabled() {
        return SettingsPrefs.getInstance().isAutoBackUpEnabled(AppController.getInstance());
    }

    @Override
    public void showBackupOrRestoreToast(Context context, boolean isBackUp, boolean showToast) {
        // Nothing is shown when showToast is false. Otherwise the success message matches whether
        // a backup or a restore ran.
        if (showToast) {
            ToastUtils.shortToast(isBackUp ? R.string.backup_success : R.string.restore_success);
        }
    }
}
