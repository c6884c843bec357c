/*
 * Controls a bottom sheet, inflated into a caller's container, that holds an auto-backup switch
 * bound to a TotpViewModel. The constructor locks the sheet's drag behaviour and hides it, and
 * every hide also hides the anchor view. Toggling the switch either writes the auto-backup setting
 * or, when no backup account is set up or re-setup is required, asks for backup storage access
 * with backUpListener reporting the outcome. Both paths post to the view model's
 * refresh-backup-status LiveData, whose observer reads the stored setting back into the switch.
 */
package com.selrelor.passwordmanager.otp.ui;

import com.selrelor.passwordmanager.R;
import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrelor.logging.Logger;
import com.selrelor.backup.core.BackupConfiguration;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.BackupListener;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.databinding.TotpInfoSheetBinding;
import com.selrelor.passwordmanager.totp.TotpViewModel;
import com.selrelor.secureid.util.LockableBottomSheetBehavior;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.view.ViewVisibility;

import java.util.List;

class TotpInfoSheet {

    static final String TAG = "g";

    BottomSheetBehavior behavior;
    private final TotpInfoSheetBinding binding;
    private final TotpViewModel viewModel;

    View anchorView;

    private Context context;
    /**
     * Read once when the sheet is built, from the backup controller singleton; it is the
     * configuration handed over when storage access is requested from the switch.
     */
    private BackupConfiguration defaultBackUpConfig = BackupController.getInstance().getBackupUIController().getDefaultBackUpConfiguration();

    /**
     * Receives backup or restore events from the storage-access flow started by the switch;
     * postValue, unlike setValue, may be called off the main thread, and hide is posted to the
     * root view so it runs on the UI thread.
     */
    private BackupListener backUpListener = new BackupListener() {
        @Override
        public void onBackUpOrRestoreStarted(boolean isBackUp) {
            binding.getRoot().post(TotpInfoSheet.this::hide);
            viewModel.mShowLoadingIndicator.postValue(true);
        }

        @Override
        public void onBackUpOrRestoreCompleted(boolean isBackUp, BackupConfiguration config, List<BackupFile> files) {
            viewModel.mShowLoadingIndicator.postValue(false);
            // A completed run shows the success toast, while an error only clears the loading
            // indicator.
            BackupController.getInstance().getBackupUIController().showBackupOrRestoreToast(context, isBackUp, true);
        }

        @Override
        public void onBackUpOrRestoreError(boolean isBackUp, Exception error) {
            viewModel.mShowLoadingIndicator.postValue(false);
        }

        @Override
        public void onBackUpOrRestoreProgress(boolean isBackUp) {}

        @Override
        public void onStorageAccessGranted(Context context, Account account, Exception error) {}
    };

    private CompoundButton.OnCheckedChangeListener autoBackUpCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Without a backup account ID, or when re-setup is required, the setting is not
            // written: storage access is requested instead, and the refresh below makes the switch
            // return to the stored value.
            if (TextUtils.isEmpty(BackupController.getInstance().getBackupManager().getBackupAccountID(context)) ||
                    BackupController.getInstance().getBackupUIController().isReSetupRequired(context)) {

                BackupController.getInstance().getBackupManager().getAccessToBackupStorage(context,
                        null, BackupController.getInstance().getBackupUIController().getCommonBackupRestoreListener(
                                defaultBackUpConfig, backUpListener));
                viewModel.getRefreshBackupStatus().postValue(null);
                return;
            }

            // Only this branch persists the switch state.
            PasswordManagerCore.getInstance().getConfig().getContentProvider().setAutoBackUpEnabledValue(isChecked);
            viewModel.getRefreshBackupStatus().postValue(null);
        }
    };

    TotpInfoSheet(ViewGroup container, TotpViewModel viewModel, View anchorView, LifecycleOwner lifecycleOwner) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(container.getContext()),
                R.layout.totp_info_sheet, container, true);
        binding.setLifecycleOwner(lifecycleOwner);
        this.viewModel = viewModel;
        this.anchorView = anchorView;
        this.context = binding.getRoot().getContext();

        // BottomSheetBehavior.from needs the root view to be a CoordinatorLayout child with a
        // bottom sheet behaviour; the lock applies only when the layout supplies the lockable
        // subclass.
        behavior = BottomSheetBehavior.from(binding.getRoot());
        if (behavior instanceof LockableBottomSheetBehavior) {
            ((LockableBottomSheetBehavior) behavior).setLocked(true);
        }

        binding.setViewModel(viewModel);
        hide();

        // Fires for every refresh post on this view model, including those from the switch
        // listener, and resyncs the switch each time.
        viewModel.getRefreshBackupStatus().observe(lifecycleOwner, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                refreshAutoBackUpSwitch();
            }
        });
    }

    /**
     * allow sheet to be hidden or shown by gesture animation
     */
    final void setSheetHideable(boolean hideable) {
        Logger.i(TAG, "setHideable hideable - " + hideable);
        behavior.setHideable(hideable);
        // The lock is re-applied on every call, so it holds whether hideable is true or false.
        if (behavior instanceof LockableBottomSheetBehavior) {
            ((LockableBottomSheetBehavior) behavior).setLocked(true);
        }
    }

    final void hide() {
        Logger.d(TAG, "hide");
        // Hideable is set first because BottomSheetBehavior does not move a non-hideable sheet to
        // the hidden state.
        setSheetHideable(true);
        ViewVisibility.hide(anchorView);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    final void refreshAutoBackUpSwitch() {
        // The listener is detached while setChecked applies the stored value, so this programmatic
        // change does not run autoBackUpCheckedListener and start setup or write the setting
        // again.
        ViewUtils.setOnCheckedChangeListener(binding.switchGoogleBackup, null);
        binding.switchGoogleBackup.setChecked(PasswordManagerCore.getInstance().getConfig().
                getContentProvider().isAutoBackUpEnabled(binding.getRoot().getContext()));
        ViewUtils.setOnCheckedChangeListener(binding.switchGoogleBackup, autoBackUpCheckedListener);
    }

    public boolean onBackPressed() {
        Logger.d(TAG, "onBackPressed");
        // Returns true when the press was consumed by hiding the sheet from any other state, and
        // false so the caller can handle the press itself.
        if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            hide();
            return true;
        } else {
            return false;
        }
    }
}
