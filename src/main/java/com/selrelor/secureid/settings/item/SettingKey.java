/*
 * Lists the settings that search can return. Each constant resolves its id, title and summary from
 * app resources once, when the enum is first loaded. Whether a constant applies is delegated to
 * SettingStateResolver, so a key is offered only while that resolver returns a non-null state. Its
 * SettingViewType decides how the result row is drawn.
 */
package com.selrelor.secureid.settings.item;

import android.content.res.Resources;

import com.daab.secureid.R;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.settings.SettingStateResolver;

public enum SettingKey implements SettingItem
{
   SETTING_CHANGE_PIN(R.string.pref_reset_pin_key,R.string.pref_reset_pin_title, R.string.pref_reset_pin_summary,SettingViewType.SETTING_VIEW_NORMAL),
   SETTING_FORGOT_PIN(R.string.pref_forgot_pin_key,R.string.pref_forgot_pin_title_v2, R.string.pref_forgot_pin_summary_v2,SettingViewType.SETTING_VIEW_NORMAL),
   /**
    * The summary resource id is 0, so this key's summary is the empty string.
    */
   SETTING_TRANSACTION_DELAY(R.string.pref_undo_key,R.string.pref_undo_title,0, SettingViewType.SETTING_VIEW_SWITCH),
   SETTING_SPEED_THROUGH(R.string.pref_speed_through_key,R.string.pref_speed_through_title, R.string.pref_speed_through_summary,SettingViewType.SETTING_VIEW_SWITCH),
   SETTING_MACLOCK_SOUND(R.string.pref_sound_key,R.string.pref_sound_title, R.string.pref_sound_summary,SettingViewType.SETTING_VIEW_SWITCH),
   SETTING_MACLOCK_VIBRATE(R.string.pref_vibrate_key,R.string.pref_vibrate_title, R.string.pref_vibrate_summary,SettingViewType.SETTING_VIEW_SWITCH),
   SETTING_ASK_ME_EVERY_TIME(R.string.pref_apps_security_key,R.string.pref_apps_security_title, R.string.pref_apps_security_summary_v2,SettingViewType.SETTING_VIEW_SWITCH),
   SETTING_ALLOW_SCREENSHOT(R.string.pref_allow_screenshots_key,R.string.pref_allow_screenshots_title, R.string.pref_allow_screenshots_summary_new,SettingViewType.SETTING_VIEW_SWITCH),
   SETTING_AUTO_CLEAR_CLIPBOARD(R.string.pref_auto_clear_clipboard_key,R.string.pref_auto_clear_clipboard_title, R.string.pref_auto_clear_clipboard_summary,SettingViewType.SETTING_VIEW_SWITCH),
   SETTING_AUTOFILL(R.string.pref_autofill_service_key,R.string.pref_autofill_service_title, R.string.pref_autofill_service_summary,SettingViewType.SETTING_VIEW_SWITCH),
   /**
    * Uses the short constructor, which supplies the battery optimisation key and empty title and
    * summary.
    */
   SETTING_BATTERY_OPTIMISATION(SettingViewType.SETTING_VIEW_NORMAL),
   SIGN_IN_TO_BACKUP(R.string.pref_totp_sign_in_to_restore_key,R.string.pref_totp_sign_in_to_restore_title, R.string.pref_totp_sign_in_to_restore_summary,SettingViewType.SETTING_VIEW_NORMAL),
   SETTING_AUTO_BACKUP(R.string.pref_totp_google_auto_backup_key,R.string.text_automatic_backup_title, R.string.text_automatic_backup_summary,SettingViewType.SETTING_VIEW_BACKUP);

   private final String title;
   private final String summary;
   private final String id;
   private final SettingViewType viewType;
   /**
    * This instance field is initialised before the constructor body uses it. It needs
    * AppController's instance to exist when the enum class is first loaded.
    */
   Resources resources = AppController.getInstance().getResources();

   SettingKey(SettingViewType viewType)
   {
      // The two zeros become empty strings in the main constructor.
      this(R.string.pref_battery_optimisation_key,0, 0, viewType);
   }

   // A resource id of 0 stands for an empty text
   SettingKey(int idResId,int titleResId, int summaryResId, SettingViewType viewType)
   {
      id = (idResId == 0) ? "" : resources.getString(idResId);
      title = (titleResId == 0) ? "" : resources.getString(titleResId);
      summary = (summaryResId == 0) ? "" : resources.getString(summaryResId);
      this.viewType = viewType;
   }

   @Override
   public final String getTitle()
   {
      return title;
   }

   @Override
   public final String getSummary() {return summary;}

   @Override
   public final String getId() {
      return id;
   }

   @Override
   public final SettingViewType getViewType()
   {
      return viewType;
   }

   @Override
   public final boolean isApplicableRightNow()
   {
      // Recomputed on every call, so the answer follows preference and account changes without any
      // caching.
      return SettingStateResolver.getInstance().getSettingState(this) != null;
   }
}
