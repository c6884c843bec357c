/*
 * Shows one TOTP account in the global search results with its code, a countdown bar and an icon,
 * and keeps them live while the row is on screen. Two main-thread Handler loops do this: one
 * updates the progress every second, the other redisplays the code, each rescheduling itself until
 * the row detaches, the lifecycle is destroyed or the code becomes protected. The protectOtp flag
 * in the binding gates both loops and the shown code; tapping a protected row goes through the
 * auth screen launcher, tapping an unprotected one reports the selection and copies the code.
 */
package com.selrelor.passwordmanager.search.totp;

import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.AppConfig;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.binding.BindingAdapters;
import com.selrelor.passwordmanager.databinding.TotpAppsGlobalSearchResItemBinding;
import com.selrelor.passwordmanager.totp.ClipboardCopier;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.otp.ui.AccountIconHelper;
import com.selrelor.passwordmanager.globalsearch.SearchDataType;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;

public class TotpAppsSearchResultViewHolder extends SearchResultViewHolder<TotpAccount> {

    private static final String TAG = "glbl_srch: " + TotpAppsSearchResultViewHolder.class.getSimpleName();

    private TotpAppsGlobalSearchResItemBinding binding;
    private Handler progressHandler;
    private Handler otpRefreshHandler;

    /**
     * Taken from the item's context when that is a LifecycleOwner, otherwise null; with null the
     * loops never see a destroyed state, and only detaching or protection stops them.
     */
    private final LifecycleOwner lifecycleOwner;

    TotpAppsSearchResultViewHolder(@NonNull TotpAppsGlobalSearchResItemBinding binding) {
        super(binding.getRoot());
        Logger.d(TAG, "TotpAppsSearchResultVH constructor");
        this.binding = binding;
        if (binding.getRoot().getContext() instanceof LifecycleOwner) {
            this.lifecycleOwner = (LifecycleOwner) binding.getRoot().getContext();
        } else {
            this.lifecycleOwner = null;
        }
        Logger.d(TAG, "TotpAppsSearchResultVH constructor mLifecycleOwner; " + lifecycleOwner);
    }

    /**
     * Cancels any pending tick before posting a new one, so the repeated calls from populateData,
     * attach and clicks never leave two progress loops running; while the code is protected
     * nothing is posted and the loop stops.
     */
    private void scheduleProgressUpdate() {
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        if (!binding.getProtectOtp()) {
            progressHandler = new Handler();
            progressHandler.postDelayed(this::updateProgress, 1000);
        }
    }

    private void updateProgress() {
        Logger.d(TAG, "setRefreshProgressHandler postDelayed " + getAppName());
        if (isLifecycleDestroyed()) {
            return;
        }
        if (binding.getOtpAccount() != null) {
            // Progress is the seconds left against the max set to the period in populateData, so
            // with a 30 s period and 12 s left the bar shows 12 of 30.
            binding.progressBarTotp.setProgress(binding.getOtpAccount().getRemainingTimeInSec());
        }
        scheduleProgressUpdate();
    }

    private void scheduleOtpRefresh() {
        if (otpRefreshHandler != null) {
            otpRefreshHandler.removeCallbacksAndMessages(null);
            otpRefreshHandler = null;
        }
        if (!binding.getProtectOtp()) {
            otpRefreshHandler = new Handler();
            // The delay is derived from the seconds remaining in the current code; the account is
            // read from the binding, so setOtpAccount must have run before this is called.
            otpRefreshHandler.postDelayed(this::refreshOtp, binding.getOtpAccount().getRemainingTimeInSec() * 100);
        }
    }

    private void refreshOtp() {
        Logger.d(TAG, "setRefreshOtpHandler postDelayed " + getAppName());
        if (isLifecycleDestroyed()) {
            return;
        }
        displayOtp();
        scheduleOtpRefresh();
    }


    private boolean isLifecycleDestroyed() {
        return lifecycleOwner != null && Lifecycle.State.DESTROYED.equals(lifecycleOwner.getLifecycle().getCurrentState());
    }

    private void displayOtp() {
        // A masked code is shown while the user still has to authenticate
        String otp = binding.getProtectOtp() ? "000000" : binding.getOtpAccount().getCurrentOtp();
        BindingAdapters.setDisplayOtp(binding.tvTotpCode, otp);
    }

    private static boolean shouldProtectOtp() {
        AppConfig.AppCallbacks appCallbacks = PasswordManagerCore.getInstance().getConfig().getContentProvider();
        // Codes are protected only when the security setting is on and no authenticated session is
        // alive; with the setting off they are shown directly.
        return appCallbacks.isSecuritySettingEnabled() && !appCallbacks.isAuthSessionAlive();
    }

    private String getAppName() {
        return "" + binding.tvTotpAppName.getText();
    }

    @Override
    public void onViewAttachedToWindow() {
        Logger.d(TAG, "onViewAttachedToWindow " + getAppName());
        scheduleRefreshes();
    }

    @Override
    public void onViewDetachedFromWindow() {
        Logger.d(TAG, "onViewDetachedFromWindow " + getAppName());
        if (otpRefreshHandler != null) {
            otpRefreshHandler.removeCallbacksAndMessages(null);
            otpRefreshHandler = null;
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
    }

    private void scheduleRefreshes() {
        scheduleProgressUpdate();
        scheduleOtpRefresh();
    }

    @Override
    public void populateData(final TotpAccount otpAccount) {
        Logger.d(TAG, "populateData " + getAppName());
        binding.setOtpAccount(otpAccount);
        binding.setProtectOtp(shouldProtectOtp());
        displayOtp();
        binding.progressBarTotp.setMax(otpAccount.getPeriodInSec());
        scheduleRefreshes();
        AccountIconHelper.setImageIcon(binding.getRoot().getContext(), binding.ivTotpListImage, binding.tvTotpListImage, true, otpAccount);
        binding.getRoot().setOnClickListener(view -> onItemClick(otpAccount, view));
    }

    private void onItemClick(TotpAccount totpAccount, View view) {
        if (binding.getProtectOtp()) {
            Logger.d(TAG, "onClick setting setProtectOtp to false");
            if (authScreenLauncher != null) {
                // Only when the launcher returns false is the code unmasked here and both loops
                // restarted; otherwise the row stays masked, and with no launcher set the tap has
                // no effect.
                if (!authScreenLauncher.launchAuthScreenForUserApproval(111)) {
                    binding.setProtectOtp(false);
                    scheduleProgressUpdate();
                    scheduleOtpRefresh();
                }
            }
        } else {
            Logger.d(TAG, "onClick setting setProtectOtp to true");
            // Protection is recomputed rather than left off, so the row masks again if the auth
            // session has lapsed; both loops are then rescheduled to match the new state.
            binding.setProtectOtp(shouldProtectOtp());
            scheduleProgressUpdate();
            scheduleOtpRefresh();

            if (mSearchResultItemSelectedListener != null) {
                mSearchResultItemSelectedListener.onSearchResultItemSelected(SearchDataType.SEARCH_DATA_TYPE_TOTP_APPS, totpAccount.getId());
            }
            ClipboardCopier.checkAndCopyToClipboard(binding.getOtpAccount().getCurrentOtp());
        }
    }
}
