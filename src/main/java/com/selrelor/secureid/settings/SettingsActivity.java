/*
 * Runs the app's settings screen: the activity hosts one PreferenceFragmentCompat that inflates
 * its entries from an XML resource, then on every resume adds or removes entries depending on
 * whether each SettingKey is applicable right now. Every click or toggle is handed to
 * SettingsActionHandler together with the hosting activity. Activity results reach the activity,
 * which forwards them to the fragment; the fragment lets SettingsActionHandler process them first
 * and then re-reads the matching switch from SettingStateResolver. Backup and restore progress
 * comes back through the fragment's BackupListener, which the activity exposes as a
 * BackupListenerHost; it drives a loading indicator and refreshes the backup-related entries.
 */
package com.selrelor.secureid.settings;

import static com.selrelor.secureid.settings.item.SettingKey.SETTING_ALLOW_SCREENSHOT;
import static com.selrelor.secureid.settings.item.SettingKey.SETTING_ASK_ME_EVERY_TIME;
import static com.selrelor.secureid.settings.item.SettingKey.SETTING_AUTOFILL;
import static com.selrelor.secureid.settings.item.SettingKey.SETTING_AUTO_BACKUP;
import static com.selrelor.secureid.settings.item.SettingKey.SETTING_AUTO_CLEAR_CLIPBOARD;
import static com.selrelor.secureid.settings.item.SettingKey.SETTING_BATTERY_OPTIMISATION;
import static com.selrelor.secureid.settings.item.SettingKey.SETTING_CHANGE_PIN;
import static com.selrelor.secureid.settings.item.SettingKey.SETTING_FORGOT_PIN;
import static com.selrelor.secureid.settings.item.SettingKey.SETTING_SPEED_THROUGH;
import static com.selrelor.secureid.settings.item.SettingKey.SETTING_TRANSACTION_DELAY;
import static com.selrelor.secureid.settings.item.SettingKey.SIGN_IN_TO_BACKUP;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.ActivityUtils;
import com.selrelor.backup.core.BackupConfiguration;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.BackupListener;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.app.ScreenshotManager;
import com.selrelor.secureid.backup.BackupRestoreManager;
import com.selrelor.secureid.settings.item.SettingKey;

import java.util.List;

/**
 * Activity shell around SettingsFragment; it owns the toolbar, closes on any options item, and
 * passes results and the backup listener through to the fragment.
 */
public class SettingsActivity extends AppCompatActivity implements SettingsActionHandler.BackupListenerHost
{
    public static final String TAG = "SettingsActivity";
    /**
     * Assigned in onCreate, either to a new fragment or to the one the FragmentManager restored;
     * onActivityResult and getBackupRestoreListener dereference it, so they rely on onCreate
     * having run first.
     */
    SettingsFragment fragment;

    /**
     * Plain launch with no result expected by the caller.
     */
    public static void startActivity(Activity context)
    {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Launch for a result: the fragment's onActivityResult calls setResult in its clipboard and
     * TOTP protection branches, and that result code is what the caller receives under reqCode.
     */
    public static void startActivityForRes(Activity context, int reqCode)
    {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivityForResult(intent, reqCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        CommonUtils.initToolbar(ViewUtils.findToolbar(this, R.id.toolbar), this).setTitle("");

        // Display the fragment as the main content.
        if (savedInstanceState == null)
        {
            // A new fragment is added only on first creation; after recreation the FragmentManager
            // has already re-attached the old one to R.id.settings_fragment, so adding again would
            // stack a second copy, and the else branch looks the restored one up instead.
            fragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_fragment, fragment)
                    .commit();
        }
        else
            fragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded explicitly so the fragment's onActivityResult, which lets
        // SettingsActionHandler handle the result and then refreshes the affected switch, runs for
        // results delivered to this activity.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Any item (the toolbar's back arrow) closes the screen
        this.finish();
        // finish only schedules the close, so the superclass still runs and its return value is
        // passed on.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public BackupListener getBackupRestoreListener()
    {
        // The listener is a field of the fragment, so backup callbacks act directly on the
        // fragment's preferences and loading indicator.
        return fragment.backUpRestoreListener;
    }

    /**
     * Preference references are looked up once in onCreate; onResume then removes entries whose
     * SettingKey is not applicable and attaches listeners to the rest, while the update methods
     * create the auth-apps and general entries on demand. Each click or change calls
     * SettingsActionHandler.handleSettingClicked with the hosting activity.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
    {
        /**
         * Removing an entry from the screen does not clear these fields, so later calls such as
         * setOnPreferenceClickListener still act on the detached object without error.
         */
        Preference batteryOptimisationPref;
        Preference resetPinPref;
        Preference forgotPinPref;
        Preference signInToRestorePref;
        Preference appVersionPref;
        CustomSwitchPreference soundPref;
        CustomSwitchPreference vibratePref;
        CustomSwitchPreference undoPref;
        CustomSwitchPreference askMeEveryTimePref;
        CustomSwitchPreference autoClearClipboardPref;
        CustomSwitchPreference speedThroughPref;
        CustomSwitchPreference allowScreenshotPref;
        /**
         * Filled by updateAutoBackupPreference from the auth-apps category or created in
         * updateBackUpPreference; it stays null while no such entry exists.
         */
        BackUpSwitchPreference autoBackupPref;
        /**
         * Created in onCreate before updateAutoBackupPreference runs, because that method hands it
         * to the backup switch; the listener below shows it when a backup or restore starts and
         * hides it on completion or error.
         */
        LoadingIndicator loadingDialog;

        /**
         * Each callback that touches views first returns when ActivityUtils.isCallbackExpired
         * reports true for the current activity; the storage-access and progress callbacks only
         * log.
         */
        private final BackupListener backUpRestoreListener = new BackupListener()
        {
            @Override
            public final void onStorageAccessGranted(Context context, Account acc, Exception e)
            {
                Logger.d(TAG, "onStorageAccessGranted");
            }

            @Override
            public final void onBackUpOrRestoreStarted(boolean isForBackUp)
            {
                Logger.d(TAG, "onBackUpOrRestoreStarted isForBackUp: " + isForBackUp);
                if (ActivityUtils.isCallbackExpired(getActivity())) return;

                loadingDialog.show();
            }

            @Override
            public final void onBackUpOrRestoreProgress(boolean isForBackUp)
            {
                Logger.d(TAG, "onBackUpOrRestoreProgress isForBackUp: " + isForBackUp);
            }

            @Override
            public final void onBackUpOrRestoreCompleted(boolean isForBackUp, BackupConfiguration backupConfig, List<BackupFile> backupFiles)
            {
                Logger.d(TAG, "onBackUpOrRestoreCompleted isForBackUp: " + isForBackUp);
                if (ActivityUtils.isCallbackExpired(getActivity())) return;

                loadingDialog.hide();

                // After the operation the sign-in, backup, ask-me-every-time and clipboard entries
                // are re-evaluated so their presence and checked state follow the settings as they
                // now stand.
                updateSignInToRestorePreference();
                // If the backup switch does not exist yet, updateBackUpPreference runs the full
                // lookup-or-create path; otherwise only its checked state is re-read from
                // SettingStateResolver and its view redrawn.
                if(autoBackupPref == null)
                    updateBackUpPreference();
                else
                {
                    autoBackupPref.setChecked(isSettingEnabled(SETTING_AUTO_BACKUP));
                    autoBackupPref.updateView();
                }

                updateAskMeEveryTimePreference();
                updateAutoClearClipboardPreference();
            }

            @Override
            public final void onBackUpOrRestoreError(boolean isForBackUp, @NonNull Exception e)
            {
                Logger.e(TAG, "onBackUpOrRestoreError isForBackUp: " + isForBackUp + " e: " + e.getLocalizedMessage());
                if (ActivityUtils.isCallbackExpired(getActivity())) return;

                loadingDialog.hide();
            }
        };

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
            // Preferences are loaded in onCreate
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // PreferenceFragmentCompat's super.onCreate sets up the PreferenceManager and calls
            // onCreatePreferences, which is empty here, so the XML is inflated at this point and
            // must come after super.
            addPreferencesFromResource(R.xml.app_settings_main);
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            // All lookups run on the freshly inflated screen before onResume removes anything, so
            // each field holds its preference even if it is detached later.
            batteryOptimisationPref = preferenceScreen.findPreference(getString(R.string.pref_battery_optimisation_key));
            resetPinPref = preferenceScreen.findPreference(getString(R.string.pref_reset_pin_key));
            soundPref = preferenceScreen.findPreference(getString(R.string.pref_sound_key));
            vibratePref = preferenceScreen.findPreference(getString(R.string.pref_vibrate_key));
            undoPref = preferenceScreen.findPreference(getString(R.string.pref_undo_key));
            soundPref.setSummary(getText(R.string.pref_sound_summary));
            speedThroughPref = preferenceScreen.findPreference(getString(R.string.pref_speed_through_key));
            forgotPinPref = preferenceScreen.findPreference(getString(R.string.pref_forgot_pin_key));
            askMeEveryTimePref = preferenceScreen.findPreference(getString(R.string.pref_apps_security_key));
            allowScreenshotPref = preferenceScreen.findPreference(getString(R.string.pref_allow_screenshots_key));
            autoClearClipboardPref = preferenceScreen.findPreference(getString(R.string.pref_auto_clear_clipboard_key));
            signInToRestorePref = preferenceScreen.findPreference(getString(R.string.pref_totp_sign_in_to_restore_key));

            // Must exist before updateAutoBackupPreference on the next line, which passes it to
            // the backup switch.
            loadingDialog = new LoadingIndicator(getActivity());
            updateAutoBackupPreference();

            // Built in code rather than in the XML so its summary is the version string read at
            // runtime; it is appended to the screen root, after all categories, not inside one.
            appVersionPref = new Preference(getActivity());
            appVersionPref.setKey(getString(R.string.pref_app_version_key));
            appVersionPref.setLayoutResource(R.layout.settings_non_expandable_preference);
            appVersionPref.setTitle(R.string.pref_app_version_title);
            appVersionPref.setSummary(CommonUtils.getAppVersion(getActivity()));

            getPreferenceScreen().addPreference(appVersionPref);
            // The fragment is passed as owner of the subscription; each notified value is written
            // into the screenshot switch by updateScreenshotPreference.
            ScreenshotManager.getInstance().getAllowScreenshotSettingChangeNotifier().observe(this, this::updateScreenshotPreference);
        }

        private void updateScreenshotPreference(Boolean enabled)
        {
            // Returns early when the callback is reported as expired, so a notification arriving
            // after the screen has closed does not touch the switch.
            if (ActivityUtils.isCallbackExpired(getActivity())) return;
            Logger.d(TAG, "AllowScreenshotSettingChangeNotifier mAllowScreenCapture.setChecked: " + enabled);
            allowScreenshotPref.setChecked(enabled);
        }

        @Override
        public void onDestroy()
        {
            // Clears BackupRestoreManager's current listener so no later backup callback is routed
            // to this fragment once it is destroyed.
            BackupRestoreManager.getInstance().setCurrentBackupRestoreListener(null);

            super.onDestroy();
        }

        @Override
        public void onResume()
        {
            // Runs on every return to the screen, so entries are re-evaluated after the user comes
            // back from a PIN flow or another activity; repeated removals do nothing because
            // removePreferenceByKey skips keys that are no longer found.
            super.onResume();
            Logger.d(TAG, "Settings fragment onResume ");

            SettingKey batteryOptimisationKey = SETTING_BATTERY_OPTIMISATION;
            SettingsPrefs.getInstance();
            // When MacLock is not in use the whole maclock category, with every entry inside it,
            // is taken off the screen.
            if(!SettingsPrefs.isUsingMacLock())
            {
                PreferenceCategory maclockCategory =
                        (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.pref_key_category_maclock));
                if(maclockCategory != null) {
                    try {
                        boolean isRemoved = getPreferenceScreen().removePreference(maclockCategory);
                        Logger.d(TAG, "isRemoved: " + isRemoved);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Only the removal depends on applicability; the title, summary and click listener
            // below are set on the battery entry in both cases.
            if (!batteryOptimisationKey.isApplicableRightNow())
            {
                PreferenceCategory preferenceCategory =
                        (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.pref_key_category_general));

                if (preferenceCategory != null)
                {
                    removePreferenceByKey(preferenceCategory, batteryOptimisationKey.getId());
                }
            }
            // Title and summary are rebuilt from SettingsTextFormatter on every resume.
            batteryOptimisationPref.setTitle(SettingsTextFormatter.getInstance().getTitle(batteryOptimisationKey));
            batteryOptimisationPref.setSummary(SettingsTextFormatter.getInstance().getSummary(batteryOptimisationKey));
            batteryOptimisationPref.setOnPreferenceClickListener(preference -> onBatteryOptimisationClicked(batteryOptimisationKey, preference));
            

            SettingKey resetPinKey = SETTING_CHANGE_PIN;
            // The click listener is attached only when the key is applicable; otherwise the entry
            // is removed from the general category.
            if (!resetPinKey.isApplicableRightNow())
            {
                PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.pref_key_category_general));
                if (preferenceCategory != null)
                    removePreferenceByKey(preferenceCategory, resetPinKey.getId());
            }
            else
            {
                resetPinPref.setOnPreferenceClickListener(preference -> onResetPinClicked(resetPinKey, preference));
            }


            SettingKey speedThrowKey = SETTING_SPEED_THROUGH;
            if (!speedThrowKey.isApplicableRightNow())
            {
                PreferenceCategory preferenceCategory =
                        (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.pref_key_category_general));

                if (preferenceCategory != null)
                    removePreferenceByKey(preferenceCategory, speedThrowKey.getId());

            }
            else
            {
                // From Android 8.0 (O) on, the speed-through title is allowed to wrap over several
                // lines.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    speedThroughPref.setSingleLineTitle(false);
            }

            // The transaction-delay key governs undoPref: when applicable, its summary comes from
            // the formatter and each change goes through onSpeedThroughChanged.
            SettingKey delayTimeKey = SETTING_TRANSACTION_DELAY;
            if (!delayTimeKey.isApplicableRightNow())
            {
                PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.pref_key_category_general));
                if (preferenceCategory != null)
                    removePreferenceByKey(preferenceCategory, delayTimeKey.getId());
            }
            else
            {
                undoPref.setSummary(SettingsTextFormatter.getInstance().getSummary(delayTimeKey));
                undoPref.setOnPreferenceChangeListener((preference, newValue) -> onSpeedThroughChanged(delayTimeKey, preference, newValue));
            }

            SettingKey forgotPinKey = SETTING_FORGOT_PIN;
            if (!forgotPinKey.isApplicableRightNow())
            {
                PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.pref_key_category_general));
                if (preferenceCategory != null)
                    removePreferenceByKey(preferenceCategory, forgotPinKey.getId());
            }
            else
            {
                forgotPinPref.setOnPreferenceClickListener(preference -> onForgotPinClicked(forgotPinKey, preference));
            }

            // These refreshes run after the fixed entries; updateAskMeEveryTimePreference,
            // updateAutoClearClipboardPreference and updateAutofillPreference may create their
            // categories, while updateBackUpPreference only acts on an auth-apps category that
            // already exists.
            updateBackUpPreference();
            updateSignInToRestorePreference();
            updateAskMeEveryTimePreference();
            allowScreenshotPref.setOnPreferenceChangeListener(this::onAllowScreenshotChanged);
            updateAutoClearClipboardPreference();
            updateAutofillPreference();
        }

        private boolean onBatteryOptimisationClicked(SettingKey resetPinKey, Preference preference)
        {
            SettingsActionHandler.getInstance().handleSettingClicked(resetPinKey, getActivity());
            // Returning true marks the click as consumed, so the preference does no further click
            // handling of its own.
            return true;
        }

        /**
         * A null state from the resolver counts as disabled; for example a key with no stored
         * state gives an unchecked switch.
         */
        private static boolean isSettingEnabled(@NonNull com.selrelor.secureid.settings.item.SettingKey settingKey)
        {
            Boolean enabled = SettingStateResolver.getInstance().getSettingState(settingKey);
            return enabled != null && enabled;
        }

        private boolean onResetPinClicked(@NonNull com.selrelor.secureid.settings.item.SettingKey resetPinKey, Preference preference)
        {
            Logger.d(TAG, "onPreferenceClick of mResetPinPref");
            SettingsActionHandler.getInstance().handleSettingClicked(resetPinKey, getActivity());
            return true;
        }

        private boolean onForgotPinClicked(@NonNull com.selrelor.secureid.settings.item.SettingKey forgotPinKey, Preference preference)
        {
            Logger.d(TAG, "onPreferenceClick of mResetPinPref");
            SettingsActionHandler.getInstance().handleSettingClicked(forgotPinKey, getActivity());
            return true;
        }

        private boolean onSpeedThroughChanged(@NonNull com.selrelor.secureid.settings.item.SettingKey delayTimeKey, Preference preference, Object newValue)
        {
            // The change is accepted by returning true, and the summary is re-read after the
            // handler so it shows the delay the handler has just applied.
            SettingsActionHandler.getInstance().handleSettingClicked(delayTimeKey, getActivity());
            undoPref.setSummary(SettingsTextFormatter.getInstance().getSummary(delayTimeKey));
            return true;
        }

        /**
         * Returns the existing auth-apps category or appends a new one, with the maclock heading
         * layout, to the end of the screen, so repeated calls never create a second category with
         * the same key.
         */
        private PreferenceCategory getOrCreateAuthAppsCategory()
        {
            PreferenceCategory preferenceCategory = findAuthAppsCategory();
            if (preferenceCategory == null)
            {
                preferenceCategory = new PreferenceCategory(getActivity());
                preferenceCategory.setKey(getString(R.string.pref_key_category_auth_apps));
                preferenceCategory.setLayoutResource(R.layout.maclock_settings_heading);
                preferenceCategory.setTitle(R.string.pref_title_category_totp);
                getPreferenceScreen().addPreference(preferenceCategory);
            }
            return preferenceCategory;
        }

        /**
         * Same lookup-or-append pattern as the auth-apps category, keyed by the general category
         * key.
         */
        private PreferenceCategory getOrCreateGeneralCategory()
        {
            PreferenceCategory preferenceCategory = findGeneralCategory();
            if (preferenceCategory == null)
            {
                preferenceCategory = new PreferenceCategory(getActivity());
                preferenceCategory.setKey(getString(R.string.pref_key_category_general));
                preferenceCategory.setLayoutResource(R.layout.maclock_settings_heading);
                preferenceCategory.setTitle(R.string.pref_title_category_general);
                getPreferenceScreen().addPreference(preferenceCategory);
            }
            return preferenceCategory;
        }

        private PreferenceCategory findGeneralCategory()
        {
            return (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.pref_key_category_general));
        }

        private PreferenceCategory findAuthAppsCategory()
        {
            return (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.pref_key_category_auth_apps));
        }

        /**
         * When applicable, the autofill switch is found in or added to the auth-apps category and
         * then re-checked from the stored state; when not applicable it is removed by key. The
         * switch exists only as a local here, so each call, including the one after
         * RC_ENABLE_AUTOFILL_SERVICE, re-reads it.
         */
        private void updateAutofillPreference()
        {
            PreferenceCategory preferenceCategory = findAuthAppsCategory();
            SettingKey autofillKey = SETTING_AUTOFILL;
            SwitchPreference autofillPref = null;
            if(autofillKey.isApplicableRightNow())
            {
                if(preferenceCategory == null)
                    preferenceCategory = getOrCreateAuthAppsCategory();
                autofillPref = preferenceCategory.findPreference(autofillKey.getId());
                if (autofillPref == null)
                {
                    autofillPref = new CustomSwitchPreference(getActivity());
                    autofillPref.setKey(autofillKey.getId());
                    autofillPref.setLayoutResource(R.layout.settings_non_expandable_preference);
                    autofillPref.setTitle(SettingsTextFormatter.getInstance().getTitle(autofillKey));
                    autofillPref.setSummary(SettingsTextFormatter.getInstance().getSummary(autofillKey));
                    preferenceCategory.addPreference(autofillPref);
                }
            }
            else
            {
                removePreferenceByKey(preferenceCategory.getKey(), autofillKey.getId());
            }
            if(autofillPref != null)
            {
                autofillPref.setChecked(isSettingEnabled(autofillKey));
                autofillPref.setOnPreferenceChangeListener((preference, newValue) -> onAutofillChanged(autofillKey, preference, newValue));
            }
        }

        /**
         * Returns the handler's answer, so the switch flips only when handleSettingClicked returns
         * true and otherwise keeps its previous state.
         */
        private boolean onAutofillChanged(@NonNull com.selrelor.secureid.settings.item.SettingKey key, Preference preference, Object newValue)
        {
            return SettingsActionHandler.getInstance().handleSettingClicked(key, getActivity());
        }

        /**
         * The listener is attached to the field, which holds either the entry found in onCreate
         * under the apps-security key or one created here; a found statusPref is not copied into
         * the field.
         */
        private void updateAskMeEveryTimePreference()
        {
            PreferenceCategory preferenceCategory = findGeneralCategory();
            SettingKey askMeEveryTimeKey = SETTING_ASK_ME_EVERY_TIME;
            if (askMeEveryTimeKey.isApplicableRightNow())
            {
                if (preferenceCategory == null)
                    preferenceCategory = getOrCreateGeneralCategory();
                CustomSwitchPreference statusPref = preferenceCategory.findPreference(askMeEveryTimeKey.getId());
                if (statusPref == null)
                {
                    statusPref = new CustomSwitchPreference(getActivity());
                    statusPref.setKey(askMeEveryTimeKey.getId());
                    statusPref.setLayoutResource(R.layout.settings_non_expandable_preference);
                    statusPref.setTitle(SettingsTextFormatter.getInstance().getTitle(askMeEveryTimeKey));
                    statusPref.setSummary(SettingsTextFormatter.getInstance().getSummary(askMeEveryTimeKey));
                    preferenceCategory.addPreference(statusPref);
                    askMeEveryTimePref = statusPref;
                }
            }
            else
            {
                if (preferenceCategory != null)
                    removePreferenceByKey(preferenceCategory, askMeEveryTimeKey.getId());

                if (preferenceCategory != null)
                    SettingsPrefs.getInstance();
            }
            if (askMeEveryTimePref != null)
            {
                askMeEveryTimePref.setOnPreferenceChangeListener((preference, newValue) -> onAskMeEveryTimeChanged(askMeEveryTimeKey, preference, newValue));
            }
        }

        private boolean onAskMeEveryTimeChanged(@NonNull com.selrelor.secureid.settings.item.SettingKey key, Preference preference, Object newValue)
        {
            Logger.d(TAG, "updateSecureAccessPreference - newValue: " + newValue.toString());
            // As with autofill, the toggle takes effect only when the handler returns true.
            return SettingsActionHandler.getInstance().handleSettingClicked(key, getActivity());
        }
        private boolean onAllowScreenshotChanged(Preference preference, Object newValue)
        {
            Logger.d(TAG, "updateSecureAccessPreference - newValue: " + newValue.toString());
            // Uses the fixed screenshot key; the switch is later corrected either by the notifier
            // observed in onCreate or by the RC_SET_PIN_ALLOW_SCREEN_CAPTURE branch of
            // onActivityResult.
            return SettingsActionHandler.getInstance().handleSettingClicked(SETTING_ALLOW_SCREENSHOT, getActivity());
        }

        /**
         * Same lookup-or-create flow as ask-me-every-time but in the auth-apps category; removal
         * uses the entry found inside that category rather than a screen-wide key search.
         */
        private void updateAutoClearClipboardPreference()
        {
            PreferenceCategory preferenceCategory = findAuthAppsCategory();
            SettingKey autoClearClipboardKey = SETTING_AUTO_CLEAR_CLIPBOARD;
            if (autoClearClipboardKey.isApplicableRightNow())
            {
                if (preferenceCategory == null)
                    preferenceCategory = getOrCreateAuthAppsCategory();
                CustomSwitchPreference pref = preferenceCategory.findPreference(autoClearClipboardKey.getId());
                if (pref == null)
                {
                    pref = new CustomSwitchPreference(getActivity());
                    pref.setKey(autoClearClipboardKey.getId());
                    pref.setLayoutResource(R.layout.settings_non_expandable_preference);
                    pref.setTitle(SettingsTextFormatter.getInstance().getTitle(autoClearClipboardKey));
                    pref.setSummary(SettingsTextFormatter.getInstance().getSummary(autoClearClipboardKey));
                    preferenceCategory.addPreference(pref);
                    autoClearClipboardPref = pref;
                }
            }
            else
            {
                if (preferenceCategory != null)
                {
                    SwitchPreference autoClearPref = preferenceCategory.findPreference(autoClearClipboardKey.getId());
                    if (autoClearPref != null)
                        removePreferenceFromCategory(preferenceCategory, autoClearPref);
                }
                SettingsPrefs.getInstance();
            }

            if (autoClearClipboardPref != null)
            {
                autoClearClipboardPref.setOnPreferenceChangeListener((preference, newValue) -> onAutoClearClipboardChanged(autoClearClipboardKey, preference, newValue));
            }
        }

        private boolean onAutoClearClipboardChanged(@NonNull com.selrelor.secureid.settings.item.SettingKey autoClearClipboardKey, Preference preference, Object newValue)
        {
            Logger.d(TAG, "updateSecureAccessPreference - newValue: " + newValue.toString());
            return SettingsActionHandler.getInstance().handleSettingClicked(autoClearClipboardKey, getActivity());
        }

        /**
         * Re-reads the backup switch from the auth-apps category and hands it the loading
         * indicator; it returns the category, or null when none exists, in which case the field
         * keeps whatever value it had.
         */
        private PreferenceCategory updateAutoBackupPreference()
        {
            PreferenceCategory preferenceCategory = findAuthAppsCategory();
            SettingKey autoBackupKey = SETTING_AUTO_BACKUP;
            if (preferenceCategory != null)
            {
                autoBackupPref = preferenceCategory.findPreference(autoBackupKey.getId());
                if (autoBackupPref != null)
                    autoBackupPref.setLoadingIndicator(loadingDialog);
            }
            return preferenceCategory;
        }

        /**
         * Never creates the auth-apps category: with no category nothing happens. When applicable,
         * a missing switch is built with the loading indicator, then its checked state, change
         * listener and view are refreshed on every call.
         */
        private void updateBackUpPreference()
        {
            Logger.d(TAG, "updateBackUpPreference");
            PreferenceCategory preferenceCategory = updateAutoBackupPreference();
            SettingKey autoBackupKey = SETTING_AUTO_BACKUP;

            if (preferenceCategory != null)
            {
                if (!autoBackupKey.isApplicableRightNow())
                {
                    if(autoBackupPref != null)
                        removePreferenceFromCategory(preferenceCategory, autoBackupPref);
                }
                else
                {
                    if(autoBackupPref == null)
                    {
                        Logger.d(TAG, "addding from inflater");
                        autoBackupPref = new BackUpSwitchPreference(getActivity(), loadingDialog);
                        autoBackupPref.setLayoutResource(R.layout.settings_non_expandable_preference);
                        autoBackupPref.setKey(autoBackupKey.getId());
                        autoBackupPref.setTitle(SettingsTextFormatter.getInstance().getTitle(autoBackupKey));
                        autoBackupPref.setSummary(SettingsTextFormatter.getInstance().getSummary(autoBackupKey));
                        preferenceCategory.addPreference(autoBackupPref);
                    }
                    autoBackupPref.setChecked(isSettingEnabled(autoBackupKey));
                    autoBackupPref.setOnPreferenceChangeListener((preference, newValue) -> onAutoBackupChanged(autoBackupKey, preference, newValue));
                    autoBackupPref.updateView();
                }
            }
        }

        private boolean onAutoBackupChanged(@NonNull com.selrelor.secureid.settings.item.SettingKey autoBackupKey, Preference preference, Object newValue)
        {
            SettingsActionHandler.getInstance().handleSettingClicked(autoBackupKey, getActivity());
            // Returns true whatever the handler does, so the switch always takes the new value;
            // the real state is written back later by onBackUpOrRestoreCompleted.
            return true;
        }

        private void updateSignInToRestorePreference()
        {
            SettingKey signInToBackupKey = SIGN_IN_TO_BACKUP;
            // Only the removal depends on applicability; the click listener is attached to the
            // field in both cases.
            if (!signInToBackupKey.isApplicableRightNow())
            {
                PreferenceCategory preferenceCategory = findAuthAppsCategory();
                if (preferenceCategory != null)
                {
                    Logger.d(TAG, "updateSigninToRestorePref - preferenceCategory is not null");
                    removePreferenceByKey(preferenceCategory, signInToBackupKey.getId());
                }


            }
            signInToRestorePref.setOnPreferenceClickListener(preference -> onSignInToRestoreClicked(signInToBackupKey, preference));
        }

        private boolean onSignInToRestoreClicked(@NonNull com.selrelor.secureid.settings.item.SettingKey signInToBackupKey, Preference preference)
        {
            SettingsActionHandler.getInstance().handleSettingClicked(signInToBackupKey, getActivity());
            // Returning false reports the click as not consumed, so the preference's own click
            // handling still runs after the handler.
            return false;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            Logger.d(TAG, "onActivityResult SettingsFragment requestCode: " + requestCode + " ,result code: " + resultCode);
            // The handler's result is only logged; the refresh below runs for the listed request
            // codes whether or not it handled them.
            boolean result = SettingsActionHandler.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
            if (result) Logger.d(TAG, "Result handled by SettingActionHandler");

            // Refresh the preference that belongs to the finished request, whatever its result code
            if (requestCode == SettingsActionHandler.RC_SETTINGS_UPDATE_AUTOCLEAR_CLIPBOARD || requestCode == SettingsActionHandler.RC_SET_PIN_AUTOCLEAR_CLIPBOARD)
            {
                autoClearClipboardPref.setChecked(isSettingEnabled(SETTING_AUTO_CLEAR_CLIPBOARD));
                autoClearClipboardPref.updateView();
                // The result code is passed on to whoever started this activity with
                // startActivityForRes. Only this branch and the TOTP protection branch do this.
                getActivity().setResult(resultCode);
            }
            else if(requestCode == SettingsActionHandler.RC_ENABLE_AUTOFILL_SERVICE)
            {
                // Re-evaluates presence and checked state, since the autofill service may have
                // been enabled or declined on the system screen.
                updateAutofillPreference();
            }
            else if (requestCode == SettingsActionHandler.RC_SET_PIN_TOTP_PROTECTION || requestCode == SettingsActionHandler.RC_SETTINGS_UPDATE_TOTP_PROTECTION)
            {
                askMeEveryTimePref.setChecked(isSettingEnabled(SETTING_ASK_ME_EVERY_TIME));
                askMeEveryTimePref.updateView();
                getActivity().setResult(resultCode);
            }
            else if (requestCode == SettingsActionHandler.RC_SET_PIN_ALLOW_SCREEN_CAPTURE)
            {
                // Screenshot results are only reflected in the switch and, unlike the clipboard
                // and TOTP branches, are not passed back through setResult.
                allowScreenshotPref.setChecked(isSettingEnabled(SETTING_ALLOW_SCREENSHOT));
                allowScreenshotPref.updateView();
            }
        }

        /**
         * Looks the category up among the screen's entries by key and delegates to the overload
         * below, which ignores a null category.
         */
        private void removePreferenceFromCategory(String preferenceCategoryKey, Preference preference)
        {
            PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen().findPreference(preferenceCategoryKey);
            removePreferenceFromCategory(preferenceCategory, preference);
        }

        /**
         * removePreference only detaches a direct child, returning false otherwise; the result is
         * logged and any exception is printed instead of propagated.
         */
        private static void removePreferenceFromCategory(PreferenceCategory preferenceCategory, Preference preference)
        {
            if(preferenceCategory != null)
            {
                try {
                    boolean isRemoved = preferenceCategory.removePreference(preference);
                    Logger.d(TAG, "isRemoved: " + isRemoved);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * findPreference searches the whole screen, so the entry is found even if it sits in
         * another category; removal then targets only the named category, and nothing is removed
         * if the entry is not its direct child.
         */
        private void removePreferenceByKey(String preferenceCategorKey, String preferenceKey)
        {
            Preference preference = findPreference(preferenceKey);
            if(preference != null)
                removePreferenceFromCategory(preferenceCategorKey, preference);
        }

        /**
         * Same as the key-based overload but with the category object already in hand.
         */
        private void removePreferenceByKey(PreferenceCategory preferenceCategory, String preferenceKey)
        {
            Preference preference = findPreference(preferenceKey);
            if(preference != null)
                removePreferenceFromCategory(preferenceCategory, preference);
        }
    }
}
