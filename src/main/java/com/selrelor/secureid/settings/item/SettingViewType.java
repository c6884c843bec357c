/*
 * The row layouts a setting can use: plain, with a switch, or a switch plus backup extras.
 */
package com.selrelor.secureid.settings.item;

public enum SettingViewType
{
   SETTING_VIEW_NORMAL,
   SETTING_VIEW_SWITCH,
   SETTING_VIEW_BACKUP
}
