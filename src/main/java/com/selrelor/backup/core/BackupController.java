package com.selrelor.backup.core;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

/**
 * Entry point for backup, restore and storage access. Results arrive through the BackupListener
 * passed in rather than as return values.
 */
public interface BackupController {

  /**
   * Backup selected data using the backup configuration. Pass the listener which is fired by various
   * components of the backup process to relay all the necessary information to your context/view.
   *
   * @param context Context calling backup
   * @param configuration {@link BackupConfiguration} used to prepare files to backup.
   * @param listener {@link BackupListener} for listening to the responses.
   */
  void backupData(Context context, BackupConfiguration configuration, BackupListener listener);

  /**
   * Restore selected data from storage using the backup configuration. Pass the listener which is fired
   * by various components of the backup process to relay all the necessary information to your
   * context/view.
   *
   * @param context Context calling restore
   * @param configuration {@link BackupConfiguration} used to select the data to restore.
   * @param listener {@link BackupListener} for listening to the responses.
   */
  void restoreData(Context context, BackupConfiguration configuration, BackupListener listener);

  /**
   * Handle Activity Result coming from permission request's intent
   *  @param requestCode Request code supplied while firing the access request
   * @param data Intent result.
   * @param context Context
   */
  void onActivityResult(int requestCode, Intent data, Context context);

  /**
   * @param context Context
   * @return The account currently being used for backup or restore. If no account has been set,
   * then this returns null.
   */
  Account getCurrentUserAccountAsPerStorageManager(Context context);

  /**
   * @param context Context
   * @return The ID of the account being used for backup or restore
   * If no account is used, then null is returned
   */
  String getBackupAccountID(Context context);

  /**
   * The step the controller is at now, as a BackupState value.
   */
  BackupState getCurrentState();

  /**
   * Returns nothing; the file IDs come back through backupListener.
   */
  void retrieveMostRecentFileIDs(Context context, BackupConfiguration configuration, BackupListener backupListener);

  /**
   * account is an account name, unlike the Account objects used elsewhere. The outcome goes to
   * backupListener.
   */
  void getAccessToBackupStorage(Context context, String account, BackupListener backupListener);

  /**
   * Kept apart from the last successful backup time, since an attempt can fail.
   */
  String getLastBackUpTime(Context context);

  /**
   * Returned as a String; callers should not assume a particular format.
   */
  String getLastSuccessfulBackupTime(Context context);
}
