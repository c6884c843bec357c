package com.selrelor.backup.core;

import android.content.Context;

/**
 * Application-supplied policy for the backup core: which StorageManager to use, which
 * configuration each kind of data uses, and how the user is told of results. The configuration
 * getters may return a stored instance, and its data type set is live, so callers should not
 * change what they get back.
 */
public interface BackupSettings {

  /**
   * @return Instance of {@link StorageManager} used for retrieving a storage in the user's personal
   * drive to save the content to
   */
  StorageManager getStorageManager();

  /**
   * @param context Context
   * @return Whether it is required for the user to re-login or update its credentials.
   */
  boolean isReSetupRequired(final Context context);

  /**
   * @return Whether auto backup is enabled in the application or not
   */
  boolean isAutoBackupEnabled();

  /**
   * Registers the listener for the run in progress. How it combines with the application's default
   * listener is decided by getCommonBackupRestoreListener.
   */
  void setCurrentBackupRestoreListener(BackupListener backupRestoreListener);

  /**
   * @param configuration             BackupConfiguration of the call
   * @param userBackupRestoreListener UserBackUpRestoreListener which initiated the call
   * @return BackupListener which will be used for performing backup restore tasks.
   */
  BackupListener getCommonBackupRestoreListener(BackupConfiguration configuration,
      BackupListener userBackupRestoreListener);

  /**
   * Return/Create the default backup configuration which will be used if one is not supplied by the
   * application.
   *
   * @return Default {@link BackupConfiguration}
   */
  BackupConfiguration getDefaultBackUpConfiguration();

  /**
   * Return/Create the BackupConfiguration to fetch passwords from the app
   *
   * @return {@link BackupConfiguration} for fetching passwords.
   */
  BackupConfiguration getPswdMgrBackUpConfiguration();

  /**
   * Return/Create the BackupConfiguration to fetch TOTP from the app
   *
   * @return {@link BackupConfiguration} for fetching TOTP.
   */
  BackupConfiguration getTOTPBackUpConfiguration();

  /**
   * Return/Create the BackupConfiguration to fetch notes from the app
   *
   * @return {@link BackupConfiguration} for fetching Notes.
   */
  BackupConfiguration getNotesBackUpConfiguration();

  /**
   * Return/Create the BackupConfiguration to fetch transaction history from the app
   *
   * @return {@link BackupConfiguration} for fetching transaction history.
   */
  BackupConfiguration getTxnHistoryBackUpConfiguration();

  /**
   * Shows a toast after backup or restore is completed.
   *
   * @param context Context to create Toast
   * @param isBackup If the backup or restore toast needs to be displayed
   * @param isSuccess Whether the backup or restore was successful
   */
  void showBackupOrRestoreToast(Context context, boolean isBackup, boolean isSuccess);
}
