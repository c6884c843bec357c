/*
 * The contract for a searchable setting row: display texts, id, row type, and whether it currently
 * applies.
 */
package com.selrelor.secureid.settings.item;

import com.selrelor.passwordmanager.callbacks.SearchResultItem;

public interface SettingItem extends SearchResultItem {
   String getTitle();
   String getSummary();
   String getId();
   SettingViewType getViewType();
   boolean isApplicableRightNow();
}
