package com.selrelor.backup.core;

import android.accounts.Account;
import android.content.Context;

import java.util.List;

/**
 * Callbacks for a backup or restore run. The same listener serves both directions, which is why
 * most callbacks carry isBackup. onStorageAccessGranted also fires when access fails, with e set,
 * so check e before using lastAccount.
 */
public interface BackupListener {

  /**
   * Called once Storage Access has been granted to performing a backup/restore
   * calls.
   *
   * @param context      Context requesting storage access.
   * @param lastAccount  Last Signed in account.
   * @param e            An exception if storage access failed.
   */
  void onStorageAccessGranted(Context context, Account lastAccount, Exception e);

  /**
   * Backup/Restore has been started. Fired when the backup/restore call is made.
   *
   * @param isBackup True if this is also a backup call.
   */
  void onBackUpOrRestoreStarted(boolean isBackup);

  /**
   * Backup/Restore is in progress. Fired when the data has been fetched and is being written
   * to the storage. Anything like dispatching content to data handles etc is still in progress.
   *
   * @param isBackup    True if this is also a backup call.
   */
  void onBackUpOrRestoreProgress(boolean isBackup);

  /**
   * Backup/Restore completed successfully!
   *
   * @param isBackup             True if this was a backup call
   * @param configuration        BackupConfiguration containing the data types which where backed up
   * @param mostRecentBackupList List of the most recent files
   */
  void onBackUpOrRestoreCompleted(boolean isBackup,
                                  BackupConfiguration configuration,
                                  List<BackupFile> mostRecentBackupList);

  /**
   * Backup/Restore Failure.
   *
   * @param isBackup       True if this was a backup call.
   * @param e              The exception which was responsible for backup/restore
   *                       failure.
   */
  void onBackUpOrRestoreError(boolean isBackup, Exception e);
}
