/*
 * Checked exception that keeps an optional underlying exception and an optional message in its own
 * fields instead of passing them to Exception, so getMessage and getCause stay null and callers
 * use the two getters.
 */
package com.selrelor.backup.exceptions;

public class BackupException extends Exception {
  private final Exception baseException;
  private final String errorMessage;

  public BackupException(Exception baseException, String errorMessage) {
    this.baseException = baseException;
    this.errorMessage = errorMessage;
  }

  public BackupException(String errorMessage) {
    this(null, errorMessage);
  }

  public BackupException(Exception baseException) {
    this(baseException, null);
  }

  public Exception getBaseException() {
    return baseException;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
