/*
 * Records which data types a backup or restore covers and whether backup history is updated, built
 * only through the nested Builder. build() hands back the instance the Builder keeps changing, so
 * later Builder calls still alter it.
 */
package com.selrelor.backup.core;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Specify which components you want to backup and whether you want to
 * update the backup history after backup or not
 */
public final class BackupConfiguration {

  /**
   * Insertion order is kept, and a type added twice is stored once.
   */
  final Set<DataType> dataTypes = new LinkedHashSet<>();

  /**
   * True unless the Builder sets otherwise.
   */
  boolean updateBackupHistory = true;

  private BackupConfiguration() {
    super();
  }

  public final Set<DataType> getBackupDataTypes() {
    return dataTypes;
  }

  public final boolean shouldUpdateBackupHistory() {
    return updateBackupHistory;
  }

  public static final class Builder {

    private final BackupConfiguration configuration;

    public Builder() {
      this.configuration = new BackupConfiguration();
    }

    public final Builder shouldUpdateBackupHistory(boolean shouldUpdateBackupHistory) {
      this.configuration.updateBackupHistory = shouldUpdateBackupHistory;
      return this;
    }

    public final Builder addDataType(DataType dataType) {
      this.configuration.dataTypes.add(dataType);
      return this;
    }

    public final BackupConfiguration build() {
      return configuration;
    }
  }
}
