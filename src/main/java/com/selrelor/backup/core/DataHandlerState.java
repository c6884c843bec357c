package com.selrelor.backup.core;

/**
 * Progress of a single handler. STATE_WAITING_FOR_USER_INPUT means a restore can stop and wait on
 * the user.
 */
public enum DataHandlerState {

  /**
   * Idle. Nothing has started or ended.
   */
  STATE_IDLE,
  /**
   * DataHandler is preparing files for backup.
   */
  STATE_PREPARING_FILES_FOR_BACKUP,
  /**
   * DataHandler can not dispatch files for backup.
   */
  STATE_CAN_NOT_DISPATCH_FILES_FOR_BACKUP,
  /**
   * DataHandler has dispatched files to the BackupManager.
   */
  STATE_DISPATCHED_FILES_FOR_BACKUP,
  /**
   * DataHandler is analysing files retrieved by the BackupManager.
   */
  STATE_ANALYSING_FILES_RETRIEVED_BY_BACKUP_MANAGER,
  /**
   * Waiting for file contents from backup manager
   */
  STATE_WAITING_FOR_FILE_CONTENTS_FROM_BACKUP_MANAGER,
  /**
   * Waiting for user input
   */
  STATE_WAITING_FOR_USER_INPUT,
  /**
   * Restoring.
   */
  STATE_RESTORING,
  /**
   * Restore Successful.
   */
  STATE_RESTORE_SUCCESSFUL,
  /**
   * Restore Failed.
   */
  STATE_RESTORE_FAILURE
}
