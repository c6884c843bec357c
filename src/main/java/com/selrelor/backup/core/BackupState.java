package com.selrelor.backup.core;

/**
 * Controller-level steps of a backup or restore. One success value and one failure value cover
 * both directions, so only the listener's isBackup flag tells them apart.
 */
public enum BackupState {
  /**
   * Idle. Nothing has started or ended.
   */
  STATE_IDLE,
  /**
   * Waiting for storage access from storage manager.
   */
  STATE_WAITING_FOR_STORAGE_ACCESS,
  /**
   * Storage Access Granted.
   */
  STATE_STORAGE_ACCESS_GRANTED,
  /**
   * Storage Access Not Granted.
   */
  STATE_STORAGE_ACCESS_NOT_GRANTED,
  /**
   * Started reading from backup storage.
   */
  STATE_READING_BACKUP_STORAGE,
  /**
   * Finished reading from backup storage and started parsing the data.
   */
  STATE_PARSING_BACKUP_STORAGE,
  /**
   * Files parsed and BackupManager sending its list to the DataHandler's.
   */
  STATE_DISPATCHING_CONTENT_TO_DATA_HANDLER,
  /**
   * Files dispatched and waiting for DataHandler's response.
   */
  STATE_WAITING_FOR_DATA_HANDLER_RESPONSE,
  /**
   * DataHandler has asked for contents.
   */
  STATE_WAITING_FOR_CONTENT_FROM_DATA_HANDLER,
  /**
   * Started Writing to backup storage.
   */
  STATE_WRITING_TO_BACKUP_STORAGE,
  /**
   * Backup Restore Success.
   */
  STATE_BACKUP_RESTORE_SUCCESS,
  /**
   * Backup Restore Failure.
   */
  STATE_BACKUP_RESTORE_FAILURE
}
