/*
 * Drives a bottom sheet for editing one TOTP account's details through data binding and a shared
 * TotpViewModel. show() first runs close() to clear any earlier session, then observes the view
 * model's current edit-account LiveData, seeds it with the account and expands the sheet; each
 * later LiveData value rebinds the layout and refreshes the issuer icon. close() makes the sheet
 * hideable, hides the overlay and keyboard, hides the sheet and calls reset(), which drops the
 * observer and clears the view model's edit data. The state callback gives the text field focus
 * when the sheet expands and removes it when the sheet hides.
 */
package com.selrelor.passwordmanager.otp.ui;

import com.selrelor.passwordmanager.R;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrelor.app.AppUtils;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.databinding.EditOtpAccountDetailsBinding;
import com.selrelor.passwordmanager.totp.TotpViewModel;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.secureid.util.LockableBottomSheetBehavior;
import com.selrelor.view.ViewVisibility;

public class EditOtpAccountSheet {
    private static final String TAG = "d";
    private BottomSheetBehavior bottomSheet;
    private EditOtpAccountDetailsBinding binding;
    private Context context;
    private TotpViewModel viewModel;
    private View overlayView;
    private LifecycleOwner lifecycleOwner;

    /**
     * Focus and keyboard follow the sheet's state rather than the show()/close() calls, so they
     * stay correct whatever moves the sheet.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            Logger.i(TAG, "onStateChanged newState - " + newState);
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                binding.etUserDetails.requestFocus();
                // Places the cursor after the existing text, e.g. a length of 5 puts it at index
                // 5.
                binding.etUserDetails.setSelection(binding.etUserDetails.length());
            }
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                binding.etUserDetails.clearFocus();
                AppUtils.hideKeyboard(binding.getRoot());
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    private Observer<TotpAccount> accountObserver = new Observer<TotpAccount>() {
        @Override
        public void onChanged(TotpAccount totpAccount) {
            Logger.i(TAG, "onChanged OtpAccountEntity");
            // Null values are ignored, leaving the currently bound account and icon as they were.
            if (totpAccount != null) {
                Logger.i(TAG, "onChanged OtpAccountEntity " + totpAccount.toString());
                binding.setOtpAccount(totpAccount);
                refreshAccountIcon(totpAccount);
            }

        }
    };


    /**
     * A null binding makes the sheet inflate its own layout and attach it to parentRoot, so
     * parentRoot must be non-null in that case; the behavior and context are then taken from
     * whichever binding is used.
     */
    public EditOtpAccountSheet(EditOtpAccountDetailsBinding binding, ViewGroup parentRoot, TotpViewModel viewModel, View overlayView, LifecycleOwner lifecycleOwner) {
        if (binding == null) {
            LayoutInflater inflater = LayoutInflater.from(parentRoot.getContext());
            this.binding = DataBindingUtil.inflate(inflater, R.layout.edit_otp_account_details, parentRoot, true);
        } else {
            this.binding = binding;
        }

        this.viewModel = viewModel;
        this.overlayView = overlayView;
        this.bottomSheet = BottomSheetBehavior.from(this.binding.editOtpAccountDetailsContainer);
        this.context = this.binding.getRoot().getContext();
        this.lifecycleOwner = lifecycleOwner;
        initViews();
    }

    /**
     * setLocked(true) is applied whether hideable is true or false, whenever the behavior is a
     * LockableBottomSheetBehavior.
     */
    private void applyHideableAndLock(boolean hideable) {
        Logger.i(TAG, "setHideable hideable - " + hideable);
        bottomSheet.setHideable(hideable);
        if (bottomSheet instanceof LockableBottomSheetBehavior) {
            ((LockableBottomSheetBehavior) bottomSheet).setLocked(true);
        }

    }

    public void initViews() {
        // Removing before adding keeps the callback registered only once, even if initViews() is
        // called again.
        bottomSheet.removeBottomSheetCallback(bottomSheetCallback);
        bottomSheet.addBottomSheetCallback(bottomSheetCallback);
        binding.etUserDetails.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Logger.i(TAG, "onEditorAction actionId - " + actionId + " event: " + keyEvent);
                // The keyboard's Done action saves by clicking the save view, after dropping focus
                // and hiding the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    binding.etUserDetails.clearFocus();
                    AppUtils.hideKeyboard(binding.etUserDetails);
                    binding.tvTotpSave.performClick();
                    return true;
                }
                return false;
            }
        });
        binding.etUserDetails.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Logger.i(TAG, "etUserDetails hasFocus - " + hasFocus);
            }
        });
    }

    public void refreshAccountIcon(TotpAccount otpAccount) {
        AccountIconHelper.setImageIcon(context, binding.ivTotpIssuerIcon, binding.tvTotpIssuerIcon, false, otpAccount);
    }

    public void show(TotpAccount otpAccount) {
        Logger.d(TAG, "show");
        // Closing first removes any observer and edit data left from an earlier show(), so only
        // the observer added below is registered.
        close();
        applyHideableAndLock(false);
        viewModel.getCurrentEditOtpAccountLiveData().observe(lifecycleOwner, accountObserver);
        // Observation starts before the account is set, so the observer also receives this value.
        viewModel.setEditOtpAccountDetails(otpAccount);
        // The account is also bound directly so the layout is filled without waiting for LiveData
        // delivery.
        binding.setOtpAccount(otpAccount);
        binding.setViewModel(viewModel);
        ViewVisibility.show(overlayView);
        binding.etUserDetails.setSelection(binding.etUserDetails.length());
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void reset() {
        viewModel.getCurrentEditOtpAccountLiveData().removeObserver(accountObserver);
        viewModel.resetEditOtpAccountData();
        binding.setOtpAccount(null);
    }

    public void close() {
        Logger.d(TAG, "close");
        // Hideable must be on before STATE_HIDDEN is requested, since BottomSheetBehavior does not
        // hide a non-hideable sheet.
        applyHideableAndLock(true);
        ViewVisibility.hide(overlayView);
        AppUtils.hideKeyboard(binding.getRoot());
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        reset();


    }

    public boolean onBackPressed() {
        Logger.d(TAG, "onBackPressed");
        boolean onBackPressHandled = false;
        // Any state other than hidden, such as expanded or settling, counts as open and is closed
        // here.
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            close();
            onBackPressHandled = true;

        }

        return onBackPressHandled;
    }
}
