/*
 * Debug-only screen that shows app, device and lock settings, lists stored merchant entries in a
 * table with a logout button per row, and lets the user change a push flag, custom coordinates and
 * a debug interval, or view and share logs. The static launchers open it only while AppController
 * reports debug mode running. onCreate binds the views, fills them from the prefs and managers,
 * and registers listeners. The save handlers then write through MacLockManager and AppController.
 * The merchant logout and clear-data actions end the screen with RESULT_OK.
 */
package com.selrelor.secureid.app;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.maclock.MacLockManager;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.settings.SettingsPrefs;
import com.selrelor.secureid.util.LocationFetcher;
import com.selrelor.sync.callback.SyncClient;
import com.selrelor.view.ViewVisibility;

import java.util.ArrayList;

public final class AppConfigDetailsActivity extends AppCompatActivity {
    /**
     * Log tag for every Logger call in this class.
     */
    static final String TAG = AppConfigDetailsActivity.class.getSimpleName();
    private TextView setUpBaseUrlText;
    private TextView userMobileText;
    private TextView userEmailText;
    private TextView appLabelText;
    private TextView setupDeviceIdText;
    private TextView deviceIdText;
    private TextView appVersionText;
    private TextView deviceNameText;
    private TextView baseUrlText;
    private TextView analyticsText;
    private TextView batteryWhitelistText;
    private TextView playSoundText;
    private TextView pinUnlockText;
    private TextView macLockServiceText;
    /**
     * Receives one TableRow per stored merchant, or a single placeholder row, built in onCreate.
     */
    private TableLayout tableLayout;
    /**
     * Mirrors the static AppConstants.shouldDisablePush flag in both directions.
     */
    private SwitchCompat disablePushSwitch;
    private SwitchCompat customLocationSwitch;
    /**
     * Shown only while the stored custom-location flag is true; holds the coordinate inputs.
     */
    LinearLayout mockLocationLayout;
    EditText customLatitudeInput;
    EditText customLongitudeInput;
    private EditText debugHoursInput;
    private EditText debugMinutesInput;
    /**
     * The labels of both save buttons switch between "save" after any edit and "saved"/"Saved"
     * after a save, so the label tells whether the inputs have been stored.
     */
    Button saveMockLocationButton;
    Button saveDebugTimeButton;
    private Button shareLogButton;


    /**
     * Does nothing but log an error when debug mode is not running, so the caller gets no screen
     * at all.
     */
    public static void startActivity(Activity c) {
        if (AppController.getInstance().isDebugModeRunning()) {
            Intent i = new Intent(c, AppConfigDetailsActivity.class);
            c.startActivity(i);
        } else {
            Logger.e(TAG, "startActivity debug mode not running");
        }
    }

    /**
     * Same debug-mode gate as startActivity. Merchant logout and clearAppData finish with
     * RESULT_OK, which tells this caller that stored merchant data changed; leaving any other way
     * sets no result.
     */
    public static void startActivityForResult(Activity c,
                                              int requestCode) {
        if (AppController.getInstance().isDebugModeRunning()) {
            Intent i = new Intent(c, AppConfigDetailsActivity.class);
            c.startActivityForResult(i, requestCode);
        } else {
            Logger.e(TAG, "startActivityForResult debug mode not running");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any of the view lookups below can find their views.
        setContentView(R.layout.app_config_details_activity);

        /* Retrieve views */
        analyticsText = ViewUtils.findTextView(this, R.id.tv_google_analytics);
        deviceIdText = ViewUtils.findTextView(this, R.id.tv_device_id);
        appVersionText = ViewUtils.findTextView(this, R.id.tv_app_version);
        deviceNameText = ViewUtils.findTextView(this, R.id.tv_device_name);
        baseUrlText = ViewUtils.findTextView(this, R.id.tv_base_url);
        appLabelText = ViewUtils.findTextView(this, R.id.tv_app_label);
        setUpBaseUrlText = ViewUtils.findTextView(this, R.id.tv_set_up_base_url);
        userMobileText = ViewUtils.findTextView(this, R.id.tv_user_mobile);
        userEmailText = ViewUtils.findTextView(this, R.id.tv_user_email);
        setupDeviceIdText = ViewUtils.findTextView(this, R.id.tv_setup_device_id);
        tableLayout = findViewById(R.id.table_layout);
        disablePushSwitch = findViewById(R.id.switchDisablePush);
        batteryWhitelistText = ViewUtils.findTextView(this, R.id.tv_whitelisted_for_battery_optimization);
        playSoundText = ViewUtils.findTextView(this, R.id.tv_play_sound_when_mac_is_locked_or_unlocked);
        pinUnlockText = ViewUtils.findTextView(this, R.id.tv_secureid_pin_to_unlock_mac);
        macLockServiceText = ViewUtils.findTextView(this, R.id.tv_is_mac_lock_service_running);
        customLocationSwitch = findViewById(R.id.switchCustomLocation);
        customLongitudeInput = ViewUtils.findEditText(this, R.id.et_custom_longitude);
        customLatitudeInput = ViewUtils.findEditText(this, R.id.et_custom_latitude);
        mockLocationLayout = findViewById(R.id.ll_mock_location);
        debugHoursInput = ViewUtils.findEditText(this, R.id.et_custom_time_in_hrs);
        debugMinutesInput = ViewUtils.findEditText(this, R.id.et_custom_time_in_mins);
        saveMockLocationButton = ViewUtils.findButton(this, R.id.button_save_mock_location);
        saveDebugTimeButton = ViewUtils.findButton(this, R.id.button_save_debug_time);
        shareLogButton = ViewUtils.findButton(this, R.id.btn_share_log_data);
        // A long press shares several log files at once, unlike onShareLogFile, which passes false
        // for the second flag.
        if (shareLogButton != null) {
            shareLogButton.setOnLongClickListener(this::onShareLogLongClick);
        }
        // Each of the four watchers resets both save labels on any edit, whichever group the field
        // belongs to, so editing the time also marks the location as unsaved. Programmatic setText
        // calls fire them too.
        debugMinutesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                saveDebugTimeButton.setText("save");
                saveMockLocationButton.setText("save");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        debugHoursInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                saveDebugTimeButton.setText("save");
                saveMockLocationButton.setText("save");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        customLongitudeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                saveDebugTimeButton.setText("save");
                saveMockLocationButton.setText("save");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        customLatitudeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                saveDebugTimeButton.setText("save");
                saveMockLocationButton.setText("save");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This action group is always hidden on this screen.
        ViewVisibility.hide(findViewById(R.id.ll_safetynet_actions));

        AppController appObj = AppController.getInstance();
        /* Initialize views */
        try {
            ViewUtils.setText(appVersionText, CommonUtils.getAppVersion(appObj));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewUtils.setText(deviceNameText, Build.MODEL);
        ViewUtils.setText(appLabelText, getResources().getString(R.string.app_name));
        if (!TextUtils.isEmpty(AppConstants.BASE_URL)) {
            ViewUtils.setText(setUpBaseUrlText, AppConstants.ApiUrls.BASE_URL);
        }
        // The device id is read from the encrypted prefs with "" as the default and shown only
        // when non-empty.
        if (!TextUtils.isEmpty(AppController.getInstance().getEncryptSharedPrefsObj().getString(SyncClient.PREF_KEY_DEVID, ""))) {
            ViewUtils.setText(setupDeviceIdText, AppController.getInstance().getEncryptSharedPrefsObj().getString(SyncClient.PREF_KEY_DEVID, ""));
        }
        ViewUtils.setText(analyticsText, "YOUR_GOOGLE_ANALYTICS_ID");

        // Visibility follows the stored custom-location flag, not the switch, which is hidden
        // below.
        int visibilityForCustomLoc = MacLockManager.getInstance().shouldUseCustomLocation() ? View.VISIBLE : View.GONE;
        mockLocationLayout.setVisibility(visibilityForCustomLoc);
        // The initial state is set before the listener is attached, so this setChecked cannot fire
        // the listener and write the value back.
        disablePushSwitch.setChecked(AppConstants.shouldDisablePush);

        disablePushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean disable) {
                // Only changes the in-memory static flag; this handler makes no save call.
                AppConstants.shouldDisablePush = disable;
            }
        });

        // The switch is hidden, but it is still initialised from the stored value before its
        // listener is attached, in the same order as the push switch.
        customLocationSwitch.setVisibility(View.GONE);
        customLocationSwitch.setChecked(MacLockManager.getInstance().shouldUseCustomLocation());

        customLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Persists the flag, then shows or hides the coordinate inputs to match.
                MacLockManager.getInstance().saveShoulduseCustomLocationValue(b);

                int visibility = b ? View.VISIBLE : View.GONE;
                mockLocationLayout.setVisibility(visibility);
            }
        });

        // Inverted: if the app can still ask to be whitelisted, it is not whitelisted yet, so true
        // from canAskUserToAddAppToWhiteList shows "NO".
        boolean whitelisted = !AppController.getInstance().canAskUserToAddAppToWhiteList();
        batteryWhitelistText.setText(getResources().getString(R.string.app_whitelisted_for_battery_optimization, whitelisted ? "YES" : "NO"));


        boolean playSound = SettingsPrefs.getInstance().playSoundWhenMacIsLockedOrUnlocked(this);
        playSoundText.setText(getResources().getString(R.string.play_sound_when_mac_is_locked_or_unlocked, playSound ? "YES" : "NO"));

        boolean askPinToUnlockMac = MacLockManager.getInstance().askSecureIdPinToUnlockMac();
        pinUnlockText.setText(getResources().getString(R.string.secureid_pin_to_unlock_mac, askPinToUnlockMac ? "YES" : "NO"));

        boolean isMacLockListenerServiceRunning = MacLockManager.getInstance().getMacLockMainServiceApi().isMacLockServiceRunning(this);
        // Also inverted, so a running service shows "YES".
        macLockServiceText.setText(getResources().getString(R.string.is_mac_lock_service_running, (!isMacLockListenerServiceRunning) ? "NO" : "YES"));

        // The merchant table is built only when at least one merchant id is stored; with none, the
        // table gets no rows.
        if (MerchantPrefs.getMerchantIdList() != null && !MerchantPrefs.getMerchantIdList().isEmpty()) {
            ArrayList<String> deviceIdList = MerchantPrefs.getDeviceIdList();
            ArrayList<String> merchantBaseUrlsList = MerchantPrefs.getMerchantBaseUrlsList();
            ArrayList<String> mobileNoList = MerchantPrefs.getMobileNoList();
            ArrayList<String> emailIdList = MerchantPrefs.getEmailIdList();
            ArrayList<String> merchantIdList = MerchantPrefs.getMerchantIdList();
            ArrayList<String> userIdList = MerchantPrefs.getUserIdList();
            try {
                // With no base URLs, one placeholder row of six "Not Available" cells is added,
                // with no logout button.
                if (merchantBaseUrlsList == null || merchantBaseUrlsList.size() == 0) {
                    TableRow tr = new TableRow(this);

                    TextView merchantView = new TextView(this);
                    merchantView.setText("Not Available");
                    merchantView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                    merchantView.setTextSize(12);
                    merchantView.setPadding(0, 0, 15, 0);

                    TextView baseUrlView = new TextView(this);
                    baseUrlView.setText("Not Available");
                    baseUrlView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                    baseUrlView.setTextSize(12);
                    baseUrlView.setPadding(0, 0, 15, 0);

                    TextView deviceIdView = new TextView(this);
                    deviceIdView.setText("Not Available");
                    deviceIdView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                    deviceIdView.setTextSize(12);
                    deviceIdView.setPadding(0, 0, 15, 0);

                    TextView userIdView = new TextView(this);
                    userIdView.setText("Not Available");
                    userIdView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                    userIdView.setTextSize(12);
                    userIdView.setPadding(0, 0, 15, 0);

                    TextView emailIdView = new TextView(this);
                    emailIdView.setText("Not Available");
                    emailIdView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                    emailIdView.setTextSize(12);
                    emailIdView.setPadding(0, 0, 15, 0);

                    TextView mobileNoView = new TextView(this);
                    mobileNoView.setText("Not Available");
                    mobileNoView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                    mobileNoView.setTextSize(12);
                    mobileNoView.setPadding(0, 0, 15, 0);

                    // The cell order (merchant, mobile, device id, user id, base URL, email)
                    // matches the loop branch below, so placeholder and real rows line up.
                    tr.addView(merchantView);
                    tr.addView(mobileNoView);
                    tr.addView(deviceIdView);
                    tr.addView(userIdView);
                    tr.addView(baseUrlView);
                    tr.addView(emailIdView);

                    tableLayout.addView(tr);
                } else {
                    // The size of the base URL list drives the loop, and the other five lists are
                    // read at the same index, so they must be parallel. If one is shorter, get
                    // throws. The catch below then stops the table, and only the rows added so far
                    // stay.
                    for (int i = 0; i < merchantBaseUrlsList.size(); i++) {
                        TableRow tr = new TableRow(this);

                        TextView merchantView = new TextView(this);
                        merchantView.setText(merchantIdList.get(i));
                        merchantView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                        merchantView.setTextSize(12);
                        merchantView.setPadding(0, 0, 15, 0);

                        TextView baseUrlView = new TextView(this);
                        baseUrlView.setText(merchantBaseUrlsList.get(i));
                        baseUrlView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                        baseUrlView.setTextSize(12);
                        baseUrlView.setPadding(0, 0, 15, 0);

                        TextView deviceIdView = new TextView(this);
                        deviceIdView.setText(deviceIdList.get(i));
                        deviceIdView.setGravity(Gravity.CENTER);
                        deviceIdView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                        deviceIdView.setTextSize(12);
                        deviceIdView.setPadding(0, 0, 15, 0);

                        TextView userIdView = new TextView(this);
                        userIdView.setText(userIdList.get(i));
                        userIdView.setGravity(Gravity.CENTER);
                        userIdView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                        userIdView.setTextSize(12);
                        userIdView.setPadding(0, 0, 15, 0);

                        TextView emailIdView = new TextView(this);
                        emailIdView.setText(emailIdList.get(i));
                        emailIdView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                        emailIdView.setTextSize(12);
                        emailIdView.setPadding(0, 0, 15, 0);

                        TextView mobileNoView = new TextView(this);
                        mobileNoView.setText(mobileNoList.get(i));
                        mobileNoView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                        mobileNoView.setTextSize(12);
                        mobileNoView.setPadding(0, 0, 15, 0);

                        Button merchantLogout = new Button(this);
                        merchantLogout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                        merchantLogout.setText("Logout");
                        merchantLogout.setTextSize(12);
                        merchantLogout.setBackgroundColor(getResources().getColor(R.color.rectangle_6_color));
                        merchantLogout.setTextColor(getResources().getColor(R.color.white));
                        // The view id carries the merchant id for the logout listener, which turns
                        // it back into a string. For example, "1024" becomes id 1024 and then
                        // "1024" again. The merchant id must therefore parse as an int, or
                        // NumberFormatException ends table building here.
                        merchantLogout.setId(Integer.parseInt(merchantIdList.get(i)));
                        merchantLogout.setOnClickListener(merchantLogoutListener);

                        tr.addView(merchantView);
                        tr.addView(mobileNoView);
                        tr.addView(deviceIdView);
                        tr.addView(userIdView);
                        tr.addView(baseUrlView);
                        tr.addView(emailIdView);
                        tr.addView(merchantLogout);

                        tr.setPadding(0, 0, 0, 5);
                        tableLayout.addView(tr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only when both stored coordinates are empty is the current location fetched to pre-fill
        // the inputs. If just one is empty, the stored values are shown, with one field blank.
        if (TextUtils.isEmpty(MacLockManager.getInstance().getCustomLatitude()) && TextUtils.isEmpty(MacLockManager.getInstance().getCustomLongitude())) {
            LocationFetcher fetcher = new LocationFetcher(this, new LocationFetcher.LocationResultCallback() {
                @Override
                public void onResult(Location location) {
                    Logger.d(TAG, "location in AppConfigDetails: " + location);
                    if (location != null) {
                        // Only pre-fills the inputs; nothing is stored until onSaveMockLocation
                        // runs. The "" + prefix turns the double into text.
                        customLatitudeInput.setText("" + location.getLatitude());
                        customLongitudeInput.setText("" + location.getLongitude());
                    }
                }
            });
            fetcher.init(true, false, -1l);
        } else {
            // These setText calls, and those for the debug time below, fire the text watchers, so
            // both save labels start as "save".
            customLatitudeInput.setText(MacLockManager.getInstance().getCustomLatitude(), null);
            customLongitudeInput.setText(MacLockManager.getInstance().getCustomLongitude(), null);
        }
        debugHoursInput.setText(AppController.getInstance().getCustomDebugHours());
        debugMinutesInput.setText(AppController.getInstance().getCustomDebugMinutes());

        // Initializing Tool Bar
        CommonUtils.initToolbar(ViewUtils.findToolbar(this, R.id.toolbar), this);
    }

    /**
     * Recovers the merchant id from the button's view id, removes it from the stored list, then
     * finishes with RESULT_OK. The table is not rebuilt in place; the caller is expected to react
     * to the result.
     */
    private View.OnClickListener merchantLogoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String merchantId = String.valueOf(v.getId());
            MerchantPrefs.removeMerchantIdFromList(merchantId);
            AppConfigDetailsActivity.this.setResult(Activity.RESULT_OK);
            AppConfigDetailsActivity.this.finish();
        }

    };

    /**
     * Returning true consumes the long press, so the button's normal click does not also run.
     */
    private boolean onShareLogLongClick(View v) {
        onShareMultipleLogFiles();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes all merchants and clears the encrypted preferences.
     */
    public void clearAppData(View view) {
        // Merchants are removed before the encrypted prefs are cleared. The setup device id shown
        // above comes from those prefs.
        MerchantPrefs.removeAllMerchants(this);
        AppController appObj = AppController.getInstance();
        appObj.getEncryptSharedPrefsObj().clearSharedPrefsData();
        setResult(Activity.RESULT_OK);
        finish();
    }


    public void onViewLogFile(View view) {
        // The three log actions differ only in the two booleans: view is false,false, share one is
        // true,false, and share several is true,true.
        AppController.getInstance().shareOrViewDebugLogsFile(this, false, false);
    }

    public void onShareLogFile(View view) {
        AppController.getInstance().shareOrViewDebugLogsFile(this, true, false);
    }

    public void onShareMultipleLogFiles() {
        AppController.getInstance().shareOrViewDebugLogsFile(this, true, true);
    }

    public void showDialogueToWhiteListApp(View v) {
        AppController.getInstance().showBatteryOptimisationSettings(this);
    }

    public void onSaveMockLocation(View view) {
        // Stores the raw input strings without parsing them. Empty fields are saved as empty,
        // which onCreate later treats as having no custom location.
        MacLockManager.getInstance().saveCustomLatitudeLongitudeValue(this, customLatitudeInput.getText().toString(), customLongitudeInput.getText().toString());
        saveMockLocationButton.setText("saved");
    }

    public void onSaveDebugTime(View view) {
        // Both fields must hold digits when non-empty, since they reach parseInt.
        String minutes = debugMinutesInput.getText().toString();
        String hrs = debugHoursInput.getText().toString();

        // When both fields are empty or zero, minutes default to "30". For example, hours "" and
        // minutes "0" save as hours "0", minutes "30". Hours "2" with minutes "" skips the
        // default, because && short-circuits, and saves minutes "0".
        if ((TextUtils.isEmpty(hrs) || (Integer.parseInt(hrs) == 0)) && (TextUtils.isEmpty(minutes) || (Integer.parseInt(minutes) == 0))) {
            minutes = "30";
            // Writing the default back fires the watcher, which resets the label to "save", so the
            // "Saved" label must be set after this.
            debugMinutesInput.setText(minutes);
        }

        // Empty fields are sent as "0" so AppController always receives numeric text.
        hrs = TextUtils.isEmpty(hrs) ? "0" : hrs;
        minutes = TextUtils.isEmpty(minutes) ? "0" : minutes;

        AppController.getInstance().saveDebugModeInterval(this, hrs, minutes);
        saveDebugTimeButton.setText("Saved");
    }
}
