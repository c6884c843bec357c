/*
 * A switch preference for automatic backup. When its row is bound, it fills in extra content:
 * actions to back up now, browse backup history or sign in, plus the last backup time and the
 * backup account. It also tints the switch. populateViews does the filling and wires each action
 * to a static handler. Two handlers call BackupHistoryManager and one calls BackupManager. Backup
 * and history retrieval only act while the auto-backup setting applies right now. Which actions
 * are visible depends on whether BackupRestoreManager reports that setup must be redone.
 */
package com.selrelor.secureid.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;

import com.daab.secureid.R;
import com.selrelor.andorid.util.ActivityUtils;
import com.selrelor.andorid.util.DateTimeUtils;
import com.selrelor.backup.core.BackupConfiguration;
import com.selrelor.backup.core.BackupListener;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.backup.BackupManager;
import com.selrelor.secureid.backup.BackupRestoreManager;
import com.selrelor.secureid.backup.history.BackupHistoryEntry;
import com.selrelor.secureid.backup.history.BackupHistoryManager;
import com.selrelor.secureid.backup.history.ui.BackupHistoryActivity;
import com.selrelor.secureid.settings.item.SettingKey;
import com.selrelor.secureid.util.ToastUtils;
import com.selrelor.view.ViewVisibility;

import java.util.ArrayList;
import java.util.List;

public class BackUpSwitchPreference extends CustomSwitchPreference {
    final static String TAG = BackUpSwitchPreference.class.getSimpleName();
    /**
     * May be null; every use checks it, so the preference works without an indicator.
     */
    private LoadingIndicator loadingIndicator;

    public BackUpSwitchPreference(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public BackUpSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used when the preference is built in code with an activity and an indicator, rather than
     * inflated from XML.
     */
    public BackUpSwitchPreference(Activity activity, LoadingIndicator loadingIndicator) {
        super(activity);
        setLoadingIndicator(loadingIndicator);
    }

    public static void setSwitchColor(CompoundButton switchButton) {
        Context context = switchButton.getContext();
        // ColorStateList picks the first state set that matches. The empty set after the unchecked
        // entry therefore acts as the checked default.
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{}
        };
        final ColorStateList thumbColors = new ColorStateList(
                states,
                new int[]{
                        ContextCompat.getColor(context, R.color.setting_disabled_swith_thumb_color),
                        ContextCompat.getColor(context, R.color.colorAccent)}
        );

        final ColorStateList trackColors = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}},
                new int[]{
                        ContextCompat.getColor(context, R.color.setting_disabled_switch_track_color),
                        ContextCompat.getColor(context, R.color.setting_enabled_switch_track_color)}
        );
        // Only Switch and SwitchCompat are tinted; any other CompoundButton is just invalidated.
        // Below API 21, neither branch tints.
        if (switchButton instanceof Switch) {
            Switch switchView = (Switch) switchButton;
            // Tint setters on the view itself need API 23. On 21 and 22 the thumb and track
            // drawables are tinted directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                switchView.setThumbTintList(thumbColors);
                switchView.setTrackTintList(trackColors);
                switchView.setTrackTintMode(PorterDuff.Mode.OVERLAY);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                switchView.getThumbDrawable().setTintList(thumbColors);
                switchView.getTrackDrawable().setTintList(trackColors);
                switchView.getTrackDrawable().setTintMode(PorterDuff.Mode.OVERLAY);
            }
        } else if (switchButton instanceof androidx.appcompat.widget.SwitchCompat) {
            androidx.appcompat.widget.SwitchCompat switchView = (androidx.appcompat.widget.SwitchCompat) switchButton;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                switchView.setThumbTintList(thumbColors);
                switchView.setTrackTintList(trackColors);
                switchView.setTrackTintMode(PorterDuff.Mode.OVERLAY);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                switchView.getThumbDrawable().setTintList(thumbColors);
                switchView.getTrackDrawable().setTintList(trackColors);
                switchView.getTrackDrawable().setTintMode(PorterDuff.Mode.OVERLAY);
            }
        }
        // Forces a redraw so the new tints show at once.
        switchButton.invalidate();
    }

    /**
     * Does nothing unless the auto-backup setting applies right now. The indicator is shown before
     * the asynchronous fetch and hidden in either callback, but only while the view's context is
     * still live.
     */
    private static void onRetrieveHistoryClick(View view,
                                               BackupConfiguration backupConfiguration, BackupListener backupListener, LoadingIndicator loadingIndicator, View v) {
        if (!SettingKey.SETTING_AUTO_BACKUP.isApplicableRightNow()) {
            return;
        }
        if (loadingIndicator != null)
            loadingIndicator.show();
        BackupHistoryManager.getInstance().retrieveBackupHistory(view.getContext(), new BackupHistoryManager.BackupHistoryCallback() {
            @Override
            public void onBackupHistoryFetched(final List<BackupHistoryEntry> entries) {
                Logger.d(TAG, "onBackupHistoryFetched");
                // Skips all UI work once the screen that started the fetch is gone.
                if (ActivityUtils.isCallbackExpired(view.getContext()))
                    return;
                if (loadingIndicator != null)
                    loadingIndicator.hide();
                // A null or empty history hides the indicator and opens nothing.
                if (entries == null || entries.isEmpty()) {
                    Logger.d(TAG, "onBackupHistoryFetched empty");
                } else {
                    Logger.d(TAG, "onBackupHistoryFetched versions: " + entries.toString());
                    // The context must be an Activity and the list an ArrayList for these casts to
                    // hold.
                    BackupHistoryActivity.startActivity((Activity) view.getContext(), ((ArrayList<BackupHistoryEntry>) entries));
                }
            }

            @Override
            public void onFailure(final Exception e) {
                // The error toast is shown before the expiry check, so it appears even if the
                // screen is gone.
                ToastUtils.shortToast(R.string.error_restoring);
                e.printStackTrace();
                if (ActivityUtils.isCallbackExpired(view.getContext()))
                    return;
                if (loadingIndicator != null)
                    loadingIndicator.hide();
            }
        });
    }

    /**
     * Starts a backup only when the auto-backup setting applies; the outcome goes to the shared
     * backupListener.
     */
    private static void onBackupClick(View view, BackupConfiguration backupConfiguration,
                                      BackupListener backupListener, View v) {
        if (SettingKey.SETTING_AUTO_BACKUP.isApplicableRightNow()) {
            BackupManager.getInstance().backupData(view.getContext(), backupConfiguration, backupListener);
        }
    }


    /**
     * Unlike backup and history, restore runs with no applicability check.
     */
    private static void onRestoreClick(View view, BackupConfiguration backupConfiguration,
                                       BackupListener backupListener, View v) {
        BackupManager.getInstance().restoreData(view.getContext(), backupConfiguration, backupListener);
    }

    public void setLoadingIndicator(LoadingIndicator loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    /**
     * Views are populated before tinting, and the switch is found by a depth-first search of the
     * row.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final View view = holder.itemView;
        populateViews(view, loadingIndicator);
        // Set Switch color
        final CompoundButton switchButton = findCompoundButton((ViewGroup) view);
        if (null != switchButton) {
            setSwitchColor(switchButton);
        }
    }

    /**
     * Static so it can fill any row that carries these ids. Each lookup may return null, and a
     * missing view is skipped rather than failing.
     */
    public static void populateViews(View view, LoadingIndicator loadingIndicator) {
        RelativeLayout relativeLayout = ViewUtils.findRelativeLayout(view, R.id.rL_additional_content);
        // Inflating only into an empty container keeps a rebind from stacking a second copy of the
        // extra content.
        if (relativeLayout != null && relativeLayout.getChildCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(relativeLayout.getContext());
            inflater.inflate(R.layout.autobackup_setting_additional_content_layout, relativeLayout);
        }
        TextView restoreNowView = view.findViewById(R.id.tv_restore_now);

        // The listener and configuration are fetched once per bind and captured by all three click
        // handlers.
        BackupListener backupListener = SettingsActionHandler.getInstance().getDefaultBackupRestoreListener(view.getContext());
        BackupConfiguration backupConfiguration = BackupRestoreManager.getInstance().getDefaultBackUpConfiguration();
        if (restoreNowView != null) {
            restoreNowView.setOnClickListener(v -> {
                onRetrieveHistoryClick(view, backupConfiguration, backupListener, loadingIndicator, v);
            });
        }

        TextView backupNowView = view.findViewById(R.id.tv_backup_now);

        if (backupNowView != null) {
            backupNowView.setOnClickListener(v -> {
                onBackupClick(view, backupConfiguration, backupListener, v);
            });
        }
        TextView signInView = view.findViewById(R.id.tv_sign_in);
        if (signInView != null) {
            signInView.setOnClickListener(v -> {
                onRestoreClick(view, backupConfiguration, backupListener, v);
            });
        }
        // When setup must be redone, only the sign-in action shows. Otherwise backup and restore
        // show and sign-in is hidden.
        if (BackupRestoreManager.getInstance().isReSetupRequired(view.getContext())) {
            ViewVisibility.hide(new View[]{backupNowView, restoreNowView});
            ViewVisibility.show(signInView);
        } else {
            ViewVisibility.hide(signInView);
            ViewVisibility.show(new View[]{backupNowView, restoreNowView});
        }

        TextView lastBackedUptimeView = view.findViewById(R.id.tv_last_backed_up_time);
        if (lastBackedUptimeView == null) {
            // Fall back to the summary view when the layout has no dedicated time view
            lastBackedUptimeView = view.findViewById(android.R.id.summary);
        }
        if (lastBackedUptimeView != null) {
            final String lastBackUpTimeStamp = BackupManager.getInstance().getLastSuccessfulBackupTime(view.getContext());
            TextView titleLastBackedUp  = view.findViewById(R.id.tv_last_backed_up_title);
            // An empty stored time hides both the title and the time view.
            if (TextUtils.isEmpty(lastBackUpTimeStamp)) {
                ViewVisibility.hide(new View[]{titleLastBackedUp,lastBackedUptimeView});
            } else {
                ViewVisibility.show(new View[]{titleLastBackedUp,lastBackedUptimeView});
                // The stored value must be a decimal number. It is parsed before the try, so only
                // the formatting calls have a fallback.
                long timeStampLong = Long.parseLong(lastBackUpTimeStamp);
                String elapsedTimeString;
                try {
                    elapsedTimeString = DateTimeUtils.getElapsedTimeString(timeStampLong);
                } catch (Exception e) {
                    elapsedTimeString = DateTimeUtils.getTimeDisplayString(timeStampLong, "MMM dd yyyy, HH:mm");
                }
                lastBackedUptimeView.setText(elapsedTimeString);
            }
        }
        final String signInAccount = BackupManager.getInstance().getBackupAccountID(view.getContext());
        // The account view is only set when an account ID exists; otherwise it keeps whatever text
        // it had.
        if (!TextUtils.isEmpty(signInAccount)) {
            TextView backupAccountView = view.findViewById(R.id.tv_backup_account);
            ViewUtils.setText(backupAccountView, signInAccount);
        }
    }
}
