package com.selrelor.backup.core;

/**
 * A backup component, known by its ID and paired with its DataHandler.
 */
public interface DataType {

  /**
   * @return Unique id for each dataType used for book-keeping
   */
  String getID();

  DataHandler getDataHandler();

}
