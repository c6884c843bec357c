/*
 * Supplies the display title and summary text for settings rows. Most keys use the text held on
 * SettingKey. Battery optimisation and transaction delay pick a string resource from the current
 * state given by SettingStateResolver. The battery summary also depends on whether Mac lock is in
 * use.
 */
package com.selrelor.secureid.settings;

import com.daab.secureid.R;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.maclock.MacLockManager;
import com.selrelor.secureid.settings.item.SettingKey;

public final class SettingsTextFormatter {

    private final static SettingsTextFormatter INSTANCE = new SettingsTextFormatter();

    private SettingsTextFormatter() { }

    public static SettingsTextFormatter getInstance() {
        return INSTANCE;
    }

    public String getTitle(SettingKey settingKey) {

        // Only battery optimisation has a state-dependent title; every other key falls through to
        // its own title.
        switch (settingKey) {
            case SETTING_BATTERY_OPTIMISATION: {
                int titleId;
                boolean isOn = isSettingOn(settingKey);
                if (isOn) {
                    titleId = R.string.pref_battery_optimisation_on_title;
                } else {
                    titleId = R.string.pref_battery_optimisation_off_title;
                }

                return AppController.getInstance().getString(titleId);
            }
        }
        return settingKey.getTitle();
    }

    private static boolean isSettingOn(SettingKey settingKey) {
        // A null, unknown state counts as off.
        return Boolean.TRUE.equals(
                SettingStateResolver.getInstance().getSettingState(settingKey));
    }

    public String getSummary(SettingKey settingKey) {

        int summaryId;

        // Cases that break choose a resource id, which is resolved at the end; the default case
        // returns SettingKey's own summary directly.
        switch (settingKey) {
            case SETTING_BATTERY_OPTIMISATION: {
                boolean isOn = isSettingOn(settingKey);

                if (isOn) {

                    // When the setting is on, Mac lock users get their own summary text.
                    if(MacLockManager.getInstance().isUsingMacLock()) {
                        summaryId = R.string.pref_battery_optimisation_summary_on_mac_lock;
                    } else {
                        summaryId = R.string.pref_battery_optimisation_summary_on;
                    }

                } else {
                    summaryId = R.string.pref_battery_optimisation_summary_off;
                }
                break;
            }
            case SETTING_TRANSACTION_DELAY : {
                boolean isOn = isSettingOn(settingKey);

                if (isOn) {
                    summaryId = R.string.pref_undo_summary_on_state;

                } else {
                    summaryId = R.string.pref_undo_summary_off_state;
                }
                break;
            }
            default: {
                return settingKey.getSummary();
            }
        }

        return AppController.getInstance().getString(summaryId);
    }

}
