/*
 * Backup exception for a missing backup; the no-argument form supplies a fixed default message,
 * and the other forms pass their arguments straight up.
 */
package com.selrelor.backup.exceptions;

public class BackupNotFoundException extends BackupException {
  public BackupNotFoundException () {
    this("No Backup found");
  }

  public BackupNotFoundException (String errorMessage) {
    super(errorMessage);
  }

  public BackupNotFoundException (Exception baseException, String errorMessage) {
    super(baseException, errorMessage);
  }
}
