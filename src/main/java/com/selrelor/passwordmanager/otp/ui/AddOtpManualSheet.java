/*
 * Runs a bottom sheet where the user enters or edits an OTP account by hand. Opening and closing
 * go through show() and close(), and both call reset(). reset() detaches the two LiveData
 * observers and clears the view model's edit data, so a later show() starts empty and never
 * observes twice. While the sheet is open, edit-account changes rebind the form and error messages
 * appear as toasts. A sheet callback moves focus and the keyboard as the sheet expands or hides.
 */
package com.selrelor.passwordmanager.otp.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrelor.logging.Logger;
import com.selrelor.app.AppUtils;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.databinding.AddOtpManuallySheetBinding;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.totp.TotpViewModel;
import com.selrelor.secureid.util.LockableBottomSheetBehavior;
import com.selrelor.view.ViewVisibility;

public class AddOtpManualSheet {

    private final AddOtpManuallySheetBinding binding;
    private final TotpViewModel viewModel;
    /**
     * Taken from the root view, so the root must sit in a CoordinatorLayout with a bottom sheet
     * behavior; BottomSheetBehavior.from rejects any other view.
     */
    private BottomSheetBehavior sheetBehavior;
    private static final String TAG = "a";
    private Context context;
    private View overlayView ;
    private LifecycleOwner lifecycleOwner;

    public AddOtpManualSheet(AddOtpManuallySheetBinding binding, ViewGroup container, TotpViewModel viewModel
            , View overlayView, LifecycleOwner lifecycleOwner) {
        // With no binding passed in, the layout is inflated and attached to the container, so the
        // container must not be null in that case.
        if(binding == null){
            this.binding = DataBindingUtil.inflate(LayoutInflater.from(container.getContext()),
                    R.layout.add_otp_manually_sheet,
                    container,
                    true);
        }else{
            this.binding = binding;
        }
        this.viewModel = viewModel;
        this.overlayView = overlayView;
        this.binding.setViewModel(viewModel);
        sheetBehavior = BottomSheetBehavior.from(this.binding.getRoot());
        context = this.binding.getRoot().getContext();
        this.lifecycleOwner = lifecycleOwner;
        // The observer and callback fields are instance initializers, so they already exist when
        // initViews calls close() and registers the callback.
        initViews();
    }

    /**
     * close() allows hiding before it moves to STATE_HIDDEN, and show() blocks it before it
     * expands the sheet.
     */
    private void setHideable(boolean isHideable) {
        Logger.i(TAG, "setHideable hideable - " + isHideable);
        sheetBehavior.setHideable(isHideable);
        if (sheetBehavior instanceof LockableBottomSheetBehavior) {
            ((LockableBottomSheetBehavior) sheetBehavior).setLocked(true);
        }
    }

    public void initViews() {

            // The sheet starts hidden, with no observers attached and the edit data reset.
            close();
            // Removing before adding keeps a single registration if the public initViews is called
            // again.
            sheetBehavior.removeBottomSheetCallback(sheetCallback);
            sheetBehavior.addBottomSheetCallback(sheetCallback);
            binding.etAccountNameManual.setOnEditorActionListener(
                    (textView, i, keyEvent) -> onAccountNameEditorAction(textView, i, keyEvent));
    }

    private boolean onAccountNameEditorAction(TextView textView
            , int actionId, KeyEvent keyEvent) {
        // A soft keyboard may report the Done action with a null KeyEvent; that case is not
        // handled here and returns false.
        if ((keyEvent != null && (keyEvent.getAction() == KeyEvent.ACTION_UP))
                && (actionId == EditorInfo.IME_ACTION_DONE)) {
            // Done on the account name field runs the same handler as tapping the add button, and
            // returning true consumes the event.
            binding.tvAddManually.performClick();
            return true;
        }
        return false;
    }

    /**
     * Rebinds the form and its icon whenever the edited account changes; null values are ignored.
     */
    private Observer<TotpAccount> otpAccountObserver = new Observer<TotpAccount>() {
        @Override
        public void onChanged(TotpAccount otpAccount) {
            Logger.i(TAG,"onChanged OtpAccountEntity");
            if(otpAccount != null){
                Logger.i(TAG,"onChanged OtpAccountEntity " + otpAccount.toString());
               binding.setOtpAccount(otpAccount);

                AccountIconHelper.setImageIcon(context,
                        binding.ivOtpAccountIcon, null, false, otpAccount);
            }
        }
    };




    public void show(TotpAccount totpAccount) {
        // make sure to reset everything so that no old data may be present
        reset();
        setHideable(false);
        viewModel.setEditOtpAccountDetails(totpAccount);
        // Attached after the edit details are set, and detached again in reset(); LiveData
        // delivers its current value once the owner is active.
        viewModel.getCurrentEditOtpAccountLiveData().observe(lifecycleOwner,otpAccountObserver);
        viewModel.getAddNewAccountErrorMsg().observe(lifecycleOwner, errorMsgObserver);

        // Binds the passed account at once, without waiting for the observer to fire.
        binding.setOtpAccount(totpAccount);
        binding.setViewModel(viewModel);

        ViewVisibility.show(overlayView);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Safe to call when nothing is observed, because removeObserver ignores observers that are not
     * registered.
     */
    public void reset() {
            viewModel.getCurrentEditOtpAccountLiveData().removeObserver(otpAccountObserver);
            viewModel.getAddNewAccountErrorMsg().removeObserver(errorMsgObserver);
            viewModel.resetEditOtpAccountData();
    }


    public void close() {
        setHideable(true);
        ViewVisibility.hide(overlayView);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Observers are detached after the state change, so this call does not depend on the
        // sheet-hidden callback.
        reset();
    }


    private Observer<String> errorMsgObserver = new Observer<String>() {
        @Override
        public void onChanged(String errorMsg) {
            if (!TextUtils.isEmpty(errorMsg)) {
                // Null and empty messages are skipped, so a cleared error shows no toast.
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    };



    private BottomSheetBehavior.BottomSheetCallback sheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        // Expanding puts the cursor in the secret key field.
                        binding.etSecretKeyManual.requestFocus();
                    }
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // On hide, focus is cleared and the keyboard closed, so no field in the
                        // hidden sheet keeps input.
                        View currentFocus = binding.getRoot().findFocus();
                        if(currentFocus != null){
                            currentFocus.clearFocus();
                        }
                        AppUtils.hideKeyboard(binding.getRoot());
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            };

    public boolean onBackPressed() {
        Logger.d(TAG,"onBackPressed");
        // Back closes the sheet in any visible state and is consumed; once hidden, back is passed
        // on.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            close();
            return true;
        } else {
            return false;
        }
    }
}
