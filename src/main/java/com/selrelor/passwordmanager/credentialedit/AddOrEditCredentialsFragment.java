/*
 * Drives the screen for adding or editing one credential, with its form data-bound to an
 * AddCredentialViewModel. onCreateView inflates the binding, and onActivityCreated builds the view
 * model from that binding. onActivityCreated then wires the app-name suggestions, the bottom sheet
 * that lists TOTP accounts, the password visibility toggle, the delete confirmation and the
 * countdown for the linked TOTP code. Actions that need the user to authenticate first are started
 * here or in the view model. They then resume in onActivityResult, keyed by the "authenticate_for"
 * string they were started with. One CountDownTimer field is shared by every countdown start and
 * is cancelled in onPause.
 */
package com.selrelor.passwordmanager.credentialedit;

import com.selrelor.passwordmanager.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.passwordmanager.PasswordAuthManager;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.callbacks.DataUpdateCallback;
import com.selrelor.passwordmanager.databinding.AddCredentialsBinding;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.otp.model.TotpDaoProvider;
import com.selrelor.passwordmanager.pluginintegration.contracts.OnBackPressedListener;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.util.LockableBottomSheetBehavior;
import com.selrelor.passwordmanager.util.ResourceProvider;

import java.util.List;

public class AddOrEditCredentialsFragment extends Fragment implements OnBackPressedListener {

    /**
     * Log tag, and also the prefix for the per-instance fragment tags that getTag builds.
     */
    public static final String TAG = "pswd_mgr:  " +
            AddOrEditCredentialsFragment.class.getSimpleName();

    /**
     * Only one timer runs at a time: startTotpCountdown cancels the previous timer before
     * replacing it, and onPause cancels it so no ticks arrive while the screen is paused.
     */
    private CountDownTimer totpCountDownTimer;
    private LoadingIndicator loadingOverlay;
    private DataUpdateCallback<PasswordEntry> dataUpdateCallback;
    /**
     * These fields are package-private because the helper listeners in this package read and write
     * them directly. BottomSheetStateListener sets totpListAdapter and isBottomSheetExpanded, and
     * TotpSelectionListener sets selectedTotp.
     */
    AddCredentialsBinding binding;
    AddCredentialViewModel viewModel;
    boolean isBottomSheetExpanded;
    private BottomSheetBehavior bottomSheetBehavior;
    TotpListAdapter totpListAdapter;
    OtpAccount selectedTotp;

    /**
     * For example, getTag("x1") returns TAG + "_x1", so several instances of this fragment can be
     * told apart in the fragment manager.
     */
    public static String getTag(String fragmentInstanceId) {
        return TAG + "_" + fragmentInstanceId;
    }

    /**
     * The argument keys "credential_id" and "appDetails" also seed the view model's saved state on
     * first creation. An empty or absent credential id keeps the delete menu hidden.
     */
    public static AddOrEditCredentialsFragment getNewInstance(String credentialUid, AppDetailsEntity appDetailsEntity) {
        AddOrEditCredentialsFragment frag = new AddOrEditCredentialsFragment();
        Bundle args = new Bundle();
        args.putString("credential_id", credentialUid);
        args.putParcelable("appDetails", appDetailsEntity);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Can be called before or after onActivityCreated. The stored value is handed to the view
     * model there, and if the view model already exists it is forwarded at once.
     */
    public void setDataUpdateCallback(DataUpdateCallback<PasswordEntry> dataUpdateCallback) {
        this.dataUpdateCallback = dataUpdateCallback;
        if (null != viewModel) {
            viewModel.setDataUpdateCallback(dataUpdateCallback);
        }
    }

    /**
     * Stores the edited credential under "updated_credential", so a recreated fragment passes it
     * to the view model factory instead of the arguments. Needs viewModel, so it assumes
     * onActivityCreated has run.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable("updated_credential", (Parcelable) viewModel.credential);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        binding = DataBindingUtil.inflate(
                inflater, R.layout.add_credentails, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        Logger.i(TAG, "onCreateOptionsMenu");
        // Only an existing credential, one with a non-empty id, gets the delete menu.
        if (!TextUtils.isEmpty(getCredentialId())) {
            inflater.inflate(R.menu.credential_details_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Logger.d(TAG, "onOptionsItemSelected item: " + item);
        // Delete only raises the view model flag, and the observer below shows the dialog. Any
        // other item, such as the toolbar's up arrow, acts as a back press.
        if (item.getItemId() == R.id.menu_id_delete) {
            viewModel.showDeleteConfirmation.setValue(true);
        } else {
            getActivity().onBackPressed();
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        CommonUtils.initToolbar(binding.rlToolbar, getActivity()).setTitle("");

        loadingOverlay = new LoadingIndicator(binding.rlLoading, true);
        loadingOverlay.setBacKGroundColour(getResources().getColor(R.color.light_dark_black));

        // On first creation the arguments fill the saved state handle. After recreation it is
        // filled from the bundle written by onSaveInstanceState.
        SavedStateViewModelFactory factory = new SavedStateViewModelFactory(
                PasswordManagerCore.getInstance().getApplication(), this,
                savedInstanceState == null ? getArguments() : savedInstanceState);
        viewModel = ViewModelProviders.of(this, factory).get(AddCredentialViewModel.class);
        // Listener and callback are set before the binding gets the view model, so events raised
        // from the layout reach them.
        viewModel.listener = credentialEventListener;
        viewModel.setDataUpdateCallback(dataUpdateCallback);
        binding.setAddOrUpdateCredentialViewModel(viewModel);
        selectedTotp = viewModel.getLinkedOrMatchingTOTP(getCredentialId());
        if (selectedTotp != null) {
            selectedTotp.getCurrentOtp();
        }
        binding.setOtpEntry(selectedTotp);
        startTotpCountdown(selectedTotp);

        RelativeLayout totpListBottomSheet = binding.getRoot().findViewById(R.id.rl_totp_list);
        bottomSheetBehavior = BottomSheetBehavior.from(totpListBottomSheet);
        // Locking only applies when the layout uses the lockable behaviour subclass.
        if (bottomSheetBehavior instanceof LockableBottomSheetBehavior) {
            ((LockableBottomSheetBehavior) bottomSheetBehavior).setLocked(true);
        }
        // The callback builds or drops the TOTP list adapter and keeps isBottomSheetExpanded
        // current. The sheet starts hidden, and the view model opens and closes it through
        // sheetBehavior.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetStateListener(this, viewModel));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        viewModel.sheetBehavior = bottomSheetBehavior;

        AddOrEditCredentialsFragment fragment = this;
        // Changes to the stored TOTP accounts reach the list only while an adapter exists, which
        // is while the sheet is expanded.
        TotpDaoProvider.getInstance().getTotpDao().getAllAccountsLiveData().observe(this, fragment::updateTotpList);
        // Each edit of the app name starts a suggestion fetch.
        binding.etAppName.addTextChangedListener(new AppNameTextWatcher(fragment, viewModel));

        // A credential with an invisible password gets no end icon, so it cannot be unmasked.
        // Otherwise the password is masked, and touches on the Material toggle (found by its id)
        // go through onPasswordToggleTouch. If the toggle is not found, no touch gating is
        // installed.
        if (viewModel.credential.isInvisiblePassword()) {
            binding.tilPassword.setEndIconMode(TextInputLayout.END_ICON_NONE);
        } else {
            binding.etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            CheckableImageButton passwordToggleView = binding.tilPassword.findViewById(R.id.text_input_end_icon);
            Logger.d(TAG, "passwordToggleView : " + passwordToggleView);
            if (passwordToggleView != null) {
                passwordToggleView.setOnTouchListener(fragment::onPasswordToggleTouch);
            }
        }

        viewModel.getPasswordStrengthLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer passwordStrength) {
                binding.setPasswordStrength(passwordStrength);
            }
        });

        AddCredentialViewModel.getLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
            }
        });

        // A true value shows the confirmation dialog, and DeleteConfirmationListener decides
        // whether to delete or authenticate first.
        viewModel.getShowDeleteConfirmationDialogue().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isDeleteConfirmed) {
                if (isDeleteConfirmed) {
                    String title = AddCredentialViewModel.getDeleteTitle();
                    String desc = AddCredentialViewModel.getDeleteDescription();
                    int positiveClr = ResourceProvider.getInstance().getColor(R.color.colorAccent);
                    int negativeClr = ResourceProvider.getInstance().getColor(R.color.password_red);
                    AlertDialogs.showAlert(title, desc, getActivity(), true,
                            "Cancel", "Delete",
                            positiveClr, negativeClr,
                            new DeleteConfirmationListener(fragment));
                }
            }
        });

        // When the TOTP section is requested and no linked or matching account exists, the setup
        // view shows. Otherwise the current code shows and its countdown starts.
        viewModel.showTOTPView().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean shouldShowOtpDetails) {
                if (shouldShowOtpDetails) {
                    OtpAccount otpAccount = fragment.viewModel.getLinkedOrMatchingTOTP(getCredentialId());
                    if (null == otpAccount) {
                        binding.rlTotpSetup.setVisibility(View.VISIBLE);
                        binding.rlTotpCode.setVisibility(View.GONE);
                    } else {
                        binding.rlTotpCode.setVisibility(View.VISIBLE);
                        binding.rlTotpSetup.setVisibility(View.GONE);
                        String currentOtp = otpAccount.getCurrentOtp();
                        // The code is split in half with a space: "123456" becomes "123 456". An
                        // odd length puts the extra digit in the second half, so "1234567" becomes
                        // "123 4567".
                        binding.tvTotpCode.setText(currentOtp.substring(0, currentOtp.length() / 2)
                                + " " + currentOtp.substring(currentOtp.length() / 2));
                        startTotpCountdown(otpAccount);
                        binding.tvShowTotp.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Hands the fragment to the view model last, after every observer is registered.
        viewModel.setAddOrEditCredntialsFragment(this);
    }

    @Override
    public void onStart() {
        Logger.d(TAG, "onStart");
        super.onStart();
    }

    /**
     * A null adapter means the sheet is not expanded, and the update is dropped. The next
     * expansion reloads the list from the TOTP manager.
     */
    private void updateTotpList(List totpItems) {
        if (totpListAdapter != null) {
            totpListAdapter.updateTotpList(totpItems);
        }
    }

    /**
     * Save and delete both leave the screen by a back press. The getActivity check skips this when
     * the fragment is no longer attached.
     */
    private CredentialEventListener credentialEventListener = new CredentialEventListener() {
        @Override
        public void onCredentialSaved() {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }

        @Override
        public void startActivityForResult(Bundle data, int requestCode) {
        }

        @Override
        public void onCredentialDeleted() {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }

        // Passes this fragment as the host of the QR page that adds a TOTP account.
        @Override
        public void launchQrScannerToAddTotp() {
            if (getActivity() != null) {
                PasswordManagerCore.getInstance().getConfig().getContentProvider()
                        .launchQrPageToAddTotp(getActivity(), AddOrEditCredentialsFragment.this, false);
            }
        }
    };

    /**
     * Reacts only to ACTION_UP on the toggle. Returning false lets the default toggle run, and
     * returning true swallows the touch.
     */
    private boolean onPasswordToggleTouch(View v, MotionEvent event) {
        Logger.d(TAG, "setPasswordToggleAction onTouch v: " + v);
        if (! (v instanceof CheckableImageButton)) {
            return false;
        }

        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }

        boolean isPasswordToogleChecked = ((CheckableImageButton) v).isChecked();
        Logger.d(TAG, "isPasswordToogleChecked: " + isPasswordToogleChecked);
        // Only the hidden-to-visible direction (toggle not yet checked) is gated; hiding again
        // never asks for authentication.
        if (! isPasswordToogleChecked && viewModel.shouldAuthenticateUser()) {
            String authenticate_for = "authenticate_for_passsword_visibility";
            String description = "Do you want to see the password of"
                    + viewModel.credential.getAppDetailsEntity().getAppName() + "</b> ?";
            Bundle data = new Bundle();
            data.putString("short_description", description);
            data.putString("authenticate_for", authenticate_for);
            data.putBoolean("isInAppApproval", true);
            // Consume the touch (keep the password hidden) until the user has authenticated
            return !PasswordAuthManager.getInstance().authenticateUser(viewModel.formHost, authenticate_for,
                    viewModel.credential.getAppDetailsEntity().getAppName());
        }
        return false;
    }

    /**
     * Depth-first search in child order that returns the first CheckableImageButton found, or null
     * when the tree has none.
     */
    private CheckableImageButton findCheckableImageButton(ViewGroup root) {
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                CheckableImageButton checkableImageButton = findCheckableImageButton((ViewGroup) child);
                if (checkableImageButton != null) {
                    return checkableImageButton;
                }
            } else if (child instanceof CheckableImageButton) {
                return (CheckableImageButton) child;
            }
        }
        return null;
    }

    /**
     * A null account is a no-op that leaves any running timer untouched. For a 30-second period
     * with 12 seconds left, the bar max is 30 and the timer runs 12000 ms. It ticks every 100 ms,
     * setting the progress to the seconds remaining.
     */
    void startTotpCountdown(OtpAccount otpAccount) {
        if (otpAccount == null) {
            return;
        }
        final ProgressBar progressBarTotp = binding.progressBarTotp;
        progressBarTotp.setMax(otpAccount.getPeriodInSec());
        if (totpCountDownTimer != null) {
            totpCountDownTimer.cancel();
        }
        totpCountDownTimer = new CountDownTimer(otpAccount.getRemainingTimeInSec() * 1000, 100) {
            @Override
            public void onTick(long l) {
                progressBarTotp.setProgress(otpAccount.getRemainingTimeInSec());
            }

            @Override
            public void onFinish() {
                // Restarting at finish chains one timer per period until onPause or a new account
                // cancels it. The code is then refreshed for the new period.
                startTotpCountdown(otpAccount);
                String currentOtp = otpAccount.getCurrentOtp();
                binding.tvTotpCode.setText(currentOtp.substring(0, currentOtp.length()/2) + " " + currentOtp.substring(currentOtp.length()/2));
            }
        };
        totpCountDownTimer.start();
    }

    private String getCredentialId() {
        // Returns "" when there are no arguments. It can still return null when the arguments lack
        // "credential_id".
        return getArguments() == null ? "" : getArguments().getString("credential_id");
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        super.onResume();
        // Restarts the countdown that onPause cancelled for the account on screen, and refreshes
        // the code for the current period.
        startTotpCountdown(selectedTotp);
        // Refreshes the code because it may have changed while paused, when no timer was running.
        if (selectedTotp != null) {
            String currentOtp = selectedTotp.getCurrentOtp();
            binding.tvTotpCode.setText(currentOtp.substring(0, currentOtp.length()/2) + " " + currentOtp.substring(currentOtp.length()/2));
        }
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "AddOrEditCredentialsFragment onPause");
        if (totpCountDownTimer != null) {
            totpCountDownTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press: it is ignored while the loading overlay is
        // visible. If the TOTP sheet is expanded, back hides the sheet instead of leaving.
        // Otherwise the host handles it.
        if (null != binding && binding.rlLoading.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (isBottomSheetExpanded && bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        }
        return false;
    }

    /**
     * Runs after a successful authentication for password visibility. It performs the unmasking
     * that onPasswordToggleTouch held back, checking the toggle so its state matches the plain
     * text.
     */
    private void showPasswordVisible() {
        CheckableImageButton passwordToggleView = findCheckableImageButton(binding.tilPassword);
        if (passwordToggleView instanceof CheckableImageButton) {
            ((CheckableImageButton) passwordToggleView).setChecked(true);
        }
        binding.etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        // The authentication manager turns the request and result into the key the authentication
        // was started with. An empty value means there is nothing to resume.
        String authenticatedFor = PasswordManagerCore.getInstance().getAuthenticationManager()
                .onActionOfUserAuthentication(requestCode, resultCode, data);
        Logger.d(TAG, "authenticatedFor " + authenticatedFor);
        if (TextUtils.isEmpty(authenticatedFor)) {
            return;
        }

        // Each key resumes the action that asked for authentication. An unknown key does nothing.
        switch (authenticatedFor) {
            case "authenticate_for_passsword_visibility":
                showPasswordVisible();
                break;
            case "authenticate_to_link_totp":
                viewModel.setSheetExpanded(true);
                break;
            case "authenticate_for_credential_deletion":
                viewModel.deleteCredential();
                break;
            case "authenticate_for_copy_password":
                viewModel.copyPassword();
                break;
            case "authenticate_for_totp_visibility":
                viewModel.showTotpSection();
        }
    }
}
