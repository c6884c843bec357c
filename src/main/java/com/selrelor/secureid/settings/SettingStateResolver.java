/*
 * Works out, for each setting key, whether that setting applies right now and, if it does, its
 * current on/off value. A null result means the setting is hidden. When a key's gate passes (a Mac
 * lock in use, any auth method set up, a stored PIN, a backup account, fingerprint, autofill
 * availability), the stored preference is read. SettingKey.isApplicableRightNow treats any
 * non-null result as applicable. SettingViewHolder uses the same value to set its switch, so a
 * key's visibility and its switch position both come from this one method.
 */
package com.selrelor.secureid.settings;

import android.os.Build;
import android.text.TextUtils;

import com.selrelor.passwordmanager.autofill.AutofillServiceHelper;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.backup.BackupManager;
import com.selrelor.secureid.backup.BackupRestoreManager;
import com.selrelor.secureid.maclock.MacLockManager;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.settings.item.SettingKey;

public final class SettingStateResolver{
   /**
    * Eagerly created and stateless, so every caller shares the same instance without locking.
    */
   private static final SettingStateResolver INSTANCE = new SettingStateResolver();

   private SettingStateResolver()
   {
   }

   public static SettingStateResolver getInstance(){
      return INSTANCE;
   }

   /**
    * Returns the current state of a setting, or null when the setting does not apply right now.
    */
   public final Boolean getSettingState(SettingKey key){
      // Each case either returns or breaks to the final return null. CHANGE_PIN, FORGOT_PIN and
      // SIGN_IN_TO_BACKUP only ever yield true or null, never false, so for them the value only
      // signals that the setting applies.
      switch (key){
         case SETTING_MACLOCK_SOUND:
            if(MacLockManager.getInstance().isUsingMacLock())
            {
               return SettingsPrefs.getInstance().playSoundWhenMacIsLockedOrUnlocked(AppController.getInstance());
            }
            break;
         case SETTING_MACLOCK_VIBRATE:
            if(MacLockManager.getInstance().isUsingMacLock())
            {
               return SettingsPrefs.getInstance().shouldVibratePhoneOnLockStateChange(AppController.getInstance());
            }
            break;
         case SETTING_ASK_ME_EVERY_TIME:
            if(SettingsPrefs.isAnyAuthMethodSetUp())
            {
               return SettingsPrefs.getInstance().isTotpProtectionEnabled(AppController.getInstance());
            }
            break;
         case SETTING_TRANSACTION_DELAY:
            if(!MerchantPrefs.checkOnlyGuestUserSetup())
            {
               return SettingsPrefs.getInstance().isUndoSettingEnabled(AppController.getInstance());
            }
            break;
         case SETTING_SPEED_THROUGH:
            if(SettingsPrefs.isFingerprintSetUp(AppController.getInstance())) {
               return SettingsPrefs.getInstance().isSpeedThroughEnabled(AppController.getInstance());
            }
            break;
         case SETTING_CHANGE_PIN:
            if(!TextUtils.isEmpty(AppController.getInstance().getSetPin()))
            {
               return true;
            }
            break;
         case SETTING_FORGOT_PIN:
            if(!TextUtils.isEmpty(AppController.getInstance().getSetPin()) && !MerchantPrefs.checkOnlyGuestUserSetup())
            {
               return true;
            }
            break;
         // SIGN_IN_TO_BACKUP applies only while no backup account id is stored.
         // SETTING_AUTO_BACKUP below applies only when one is.
         case SIGN_IN_TO_BACKUP:
            if(TextUtils.isEmpty(BackupManager.getInstance().getBackupAccountID(AppController.getInstance())))
            {
               return true;
            }
            break;
         case SETTING_AUTO_BACKUP:
            if(!TextUtils.isEmpty(BackupManager.getInstance().getBackupAccountID(AppController.getInstance()))) {
               // When re-setup is required the switch reads false, but the setting still counts as
               // applicable because false is not null.
               if(BackupRestoreManager.getInstance().isReSetupRequired(AppController.getInstance()))
               {
                  return false;
               }
               boolean autoBackUpEnabled = SettingsPrefs.getInstance().isAutoBackUpEnabled(AppController.getInstance());
               // Reading a true value also writes it back through the setter, so this lookup has a
               // side effect on preferences.
               if(autoBackUpEnabled)
               {
                  SettingsPrefs.getInstance().setAutoBackUpEnabledValue(true, AppController.getInstance());
               }
               return autoBackUpEnabled;
            }
            break;
         case SETTING_ALLOW_SCREENSHOT:
            // Always applicable: it reads the boolean stored under the key's own id and defaults
            // to false.
            return SettingsPrefs.getBooleanPref(AppController.getInstance(),key.getId(), false);
         case SETTING_AUTO_CLEAR_CLIPBOARD:
            if(SettingsPrefs.isAnyAuthMethodSetUp()) {
               return SettingsPrefs.getInstance().isClearClipboardSettingEnabled(AppController.getInstance());
            }
            break;
         case SETTING_AUTOFILL:
            // The autofill check runs only on API level 26 or higher, where Android's autofill
            // framework exists. On older devices the setting is not applicable.
            if(SettingsPrefs.isAutofillAvailable(AppController.getInstance()) && Build.VERSION.SDK_INT >= 26) {
               return AutofillServiceHelper.hasEnabledAutofillServices(AppController.getInstance());
            }
            break;
         case SETTING_BATTERY_OPTIMISATION:
            if(SettingsPrefs.isBatteryOptimisationAvailable(AppController.getInstance())) {
               return SettingsPrefs.isBatteryOptimisationOn(AppController.getInstance());
            }
            break;
         // Every current SettingKey constant has its own case, so only a constant added without
         // one reaches here, and it is treated as not applicable.
         default:
            return null;
      }
      return null;
   }

}
