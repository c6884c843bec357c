package com.selrelor.backup.core;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface to talk to the storage where the application's files are saved
 */
public interface StorageManager {

  /**
   * Search and return files with the given name
   *
   * @param name Name of file to search
   * @return List of all files matching the query
   */
  Task<ArrayList<BackupFile>> searchFilesByName(String name);


  /**
   * Read the file corresponding to the id provided from the backup folder
   * @param id id of the file to be read
   */
  Task<byte[]> readFile(String id);

  /**
   * Save all the files to the backup directory
   *
   * @param files Array of {@link BackupFile} for all the files to be saved to the backup directory
   */
  Task<List<BackupFile>> saveFiles(List<BackupFile> files);

  /**
   * Method to get a list of the files present in the given folder
   * @param notesBackupPathDirectoryUri uri path of the folder whose files need to be returned
   * @return List of the files present in the folder
   */
  Task<ArrayList<BackupFile>> filesList(String notesBackupPathDirectoryUri);

  /**
   * Permission to talk to the storage provider
   *
   * @param context application context
   * @param accountName account name of the last signed in account
   */
  Task<Boolean> getAccess(Context context, String accountName);

  /**
   * @param context Context
   * @return Currently logged in account for backup
   * @param requestCode Request Code
   * @param data Returned intent
   */
  Account onActivityResult(Context context, int requestCode, Intent data);

  /**
   * @param context Context
   * @return Returns the last logged in account, null if none
   */
  Account getLastSignedUser(Context context);

  /**
   * Clear access / Sign out so that next time the app can prompt for a different login
   */
  void revokeAccess(Context context);

  /**
   * Deletes by id, not by name, because several files can share a name, as the list returned by
   * searchFilesByName shows.
   */
  Task<Boolean> deleteFile(String id);

  /**
   * Saves a single file under the given name and id. Completion and errors arrive through the
   * returned Task, and a failure can be passed to handleException to decide whether to retry.
   */
  Task<Boolean> saveFile(String name, String id, byte[] fileBytes);

  /**
   * Method to check if an exception needs the API call to be retried or not
   *
   * @param e Exception to be checked
   * @return true if the API to be retried false otherwise
   */
  boolean handleException(Exception e);
}
