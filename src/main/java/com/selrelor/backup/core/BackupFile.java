package com.selrelor.backup.core;

import com.selrelor.app.FileUtils;

import java.io.File;

/**
 * Abstraction to hold a system file in memory.
 * The Name and ID attributes should correspond to the System File.
 * Hence a file created from this DataModel should have:
 *
 * FILE.name == DataModel.name
 * FILE.path == DataModel.id
 */
public final class BackupFile {

  private String name;
  private String id;

  /**
   * Stays null when the object is built from a name and id only.
   */
  private byte[] fileBytes = null;

  /**
   * Reads the whole file into memory during construction.
   */
  public BackupFile(File file) {
    this.name = file.getName();
    this.id = file.getAbsolutePath();
    fileBytes = FileUtils.getBytesFromFile(file);
  }

  public BackupFile(String name, String id) {
    this.name = name;
    this.id = id;
  }

  public BackupFile(String name, String id, byte[] contents) {
    this.name = name;
    this.id = id;
    this.fileBytes = contents;
  }

  /**
   * May be null, and returns the internal array rather than a copy.
   */
  public final byte[] getFileBytes() {
    return fileBytes;
  }

  public final String getName() {
    return name;
  }

  public final String getId() {
    return id;
  }

  @Override
  public final String toString() {
    return "{ Name: " + getName() + " id: " + getId() + " }";
  }
}
