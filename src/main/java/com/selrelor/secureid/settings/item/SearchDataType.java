/*
 * A single-value enum that tags search results as settings, with one fixed id.
 */
package com.selrelor.secureid.settings.item;

import com.selrelor.passwordmanager.callbacks.Identifiable;

public enum SearchDataType implements Identifiable {
   SEARCH_DATA_TYPE_SETTINGS;

   @Override
   public final String getId() {
      return "data_type_settings";
   }
}
