package com.selrelor.backup.core;

import android.content.Context;

import java.util.List;

/**
 * Backs up and restores the files of one data type. Work is asynchronous: file operations report
 * through FileOperationCallback, and restore results report through RestoreCallback.
 */
public interface DataHandler {

  /**
   * @return Unique identifier to keep a track of the handlers.
   */
  String getID();

  /**
   * Returns nothing; files to back up are handed over through fileOperations.
   */
  void getFilesToBackup(Context context, FileOperations fileOperations, FileOperationCallback fileOperationCallback);

  /**
   * The handler's own progress, kept apart from the controller's BackupState.
   */
  DataHandlerState getCurrentState();

  /**
   * Set the ID of the recently fetched file to be restored
   * @param id Id of the recent most file
   */
  public void setFileIdToBeRestored(String id);

  /**
   * Check if the backupFile belongs to this handler or not
   * @param file File to check
   * @return true if this file is of the type which is handled by this Data Handler
   * else false
   */
  public boolean doesFileBelongToThisHandler(BackupFile file);

  /**
   * Handle restore
   * @param currentBackupFileList current {@link BackupFile} files fetched from the storage
   * @param fileOperations Implementation for doing file operations
   * @param restoreCallback Interface that is fired when restore has been handled
   */
  void handleRestore(List<BackupFile> currentBackupFileList, FileOperations fileOperations,
      RestoreCallback restoreCallback);

  @SuppressWarnings("unused")
  interface FileOperations {

    void fetchFileWithName(String fileName, FileOperationCallback callback);
    void fetchFileContents(List<BackupFile> backupFiles, FileOperationCallback callback);

    void deleteFiles(List<BackupFile> backupFiles, FileOperationCallback callback);

  }

  interface FileOperationCallback {

    /**
     * Shared by both fetch operations; id identifies which request the result answers.
     */
    void handleFileContentsFetched(String id, List<BackupFile> backupFiles, Exception e);

    void handleFilesDeleted(List<BackupFile> backupFiles);

  }

  interface RestoreCallback {
    void onRestoreHandledSuccess();
    /**
     * An error can be reported without the restore failing; didRestoreFail says which case this
     * is.
     */
    void onErrorHandlingRestore(Exception e, boolean didRestoreFail);

  }
}
