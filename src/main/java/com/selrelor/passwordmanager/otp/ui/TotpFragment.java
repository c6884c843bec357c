/*
 * Hosts the TOTP screen and wires a TotpViewModel to a set of bottom sheets for the account list,
 * account editing, info and manual entry. The view model calls back through the TotpNavigator
 * field, which creates each sheet lazily and shows or closes it. Sheets attach either to this
 * fragment's own layout or to activity views whose ids arrive as arguments, with -1 meaning the
 * fragment's own views are used. LiveData from the view model and BackupController toggles the
 * loading overlay and the account list sheet. Activity results deliver a picked image, a PIN
 * outcome or an add-account choice to the view model or navigator, and back presses go to the
 * sheets in a fixed order.
 */
package com.selrelor.passwordmanager.otp.ui;

import com.selrelor.passwordmanager.R;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.app.FileUtils;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordAuthManager;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.databinding.TotpFragmentBinding;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.totp.TotpNavigator;
import com.selrelor.passwordmanager.totp.TotpViewModel;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.pluginintegration.contracts.OnBackPressedListener;
import com.selrelor.view.ViewVisibility;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class TotpFragment extends Fragment implements OnBackPressedListener {
    private static final String TAG = "pswd_mgr:  " + TotpFragment.class.getSimpleName();
    /**
     * Request code checked in onActivityResult for the add-account result, which carries the
     * chosen action in the "action_to_be_performed" extra.
     */
    public static final int RC_ADD_TOTP = 5;
    private LoadingIndicator loadingOverlay;
    TotpFragmentBinding binding;
    /**
     * Activity view ids taken from the arguments, each -1 when absent; they are read in
     * onActivityCreated, so the navigator and overlay code depend on that having run.
     */
    int overlayViewId;
    private int defRootViewId;
    private int otpListRootViewId;
    private TotpViewModel viewModel;
    private EditOtpAccountSheet editSheet;
    private TotpInfoSheet totpInfoSheet;
    private TotpAccountListSheet accountListSheet;
    private AddOtpManualSheet manualSheet;
    private TotpMainBinder otpListPresenter;
    ViewGroup parentRoot = null;

    /**
     * Stores the three view ids in the arguments so they are read back in onActivityCreated and
     * survive re-creation of the fragment.
     */
    public static TotpFragment newInstance(int defRootViewId, int otpListRootViewId, int overlayViewId) {
        TotpFragment instance = new TotpFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("def_root_view_id", defRootViewId);
        bundle.putInt("otp_list_sheet_root_view_id", otpListRootViewId);
        bundle.putInt("overlay_view_id", overlayViewId);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Without arguments all three ids fall back to -1, and every sheet uses the fragment's own
     * layout.
     */
    public static TotpFragment newInstance() {
        return new TotpFragment();
    }

    /**
     * Handed to the view model in onActivityCreated; each show method builds its sheet only once
     * per view, because onDestroyView nulls the sheets.
     */
    private TotpNavigator navigator = new TotpNavigator() {
        @Override
        public void showTotpInfoView() {
            if (totpInfoSheet == null) {
                ViewGroup mainViewGroup = (ViewGroup) binding.getRoot();
                // A supplied root id puts the sheet in the activity's view instead of the
                // fragment's root; the overlay is chosen the same way.
                if (TotpFragment.this.defRootViewId != -1)
                    mainViewGroup = (ViewGroup) getActivity().findViewById(TotpFragment.this.defRootViewId);
                totpInfoSheet = new TotpInfoSheet(mainViewGroup, viewModel, TotpFragment.this.overlayViewId != -1 ? getActivity().findViewById(TotpFragment.this.overlayViewId) : binding.darkOverlay, TotpFragment.this);
            }
            Logger.d(TotpInfoSheet.TAG, "show");
            // The sheet is made non-hideable while shown, and its auto-backup switch is refreshed
            // before it expands.
            totpInfoSheet.setSheetHideable(false);
            ViewVisibility.show(totpInfoSheet.anchorView);
            totpInfoSheet.refreshAutoBackUpSwitch();
            totpInfoSheet.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        @Override
        public void showEditTotpView(OtpAccount account) {
            if (editSheet == null) {
                ViewGroup mainViewGroup = (ViewGroup) binding.getRoot();
                if (TotpFragment.this.defRootViewId != -1)
                    mainViewGroup = (ViewGroup) getActivity().findViewById(TotpFragment.this.defRootViewId);
                editSheet = new EditOtpAccountSheet(null, mainViewGroup, viewModel, TotpFragment.this.overlayViewId != -1 ? getActivity().findViewById(TotpFragment.this.overlayViewId) : binding.darkOverlay, TotpFragment.this);
            }
            // The cast requires the account passed by the view model to be a TotpAccount.
            editSheet.show((TotpAccount) account);
        }

        @Override
        public void closeTotpInfoView() {
            if (totpInfoSheet != null) {
                totpInfoSheet.hide();
            }
        }

        @Override
        public void closeEditTotpView() {
            if (editSheet != null) {
                editSheet.close();
            }
        }

        @Override
        public void showAddTotpManuallyView() {
            Logger.i(TAG, "showAddTotpManuallyView");
            if (manualSheet == null) {
                ViewGroup mainViewGroup = (ViewGroup) binding.getRoot();
                if (TotpFragment.this.defRootViewId != -1)
                    mainViewGroup = (ViewGroup) getActivity().findViewById(TotpFragment.this.defRootViewId);
                manualSheet = new AddOtpManualSheet(null, mainViewGroup, viewModel, TotpFragment.this.overlayViewId != -1 ? getActivity().findViewById(TotpFragment.this.overlayViewId) : binding.darkOverlay, TotpFragment.this);
            }
            // A fresh empty TotpAccount is passed each time, so manual entry starts blank.
            manualSheet.show(new TotpAccount());
        }

        @Override
        public void closeAddTotpManuallyView() {
            Logger.i(TAG, "closeAddTotpManuallyView");
            if (manualSheet != null) {
                manualSheet.close();
            }
        }


        @Override
        public void openImageChooser() {
            Intent intent = new Intent();
            intent.setType("image/*");
            // OPEN_DOCUMENT is used so that persistable permission can be taken on the result URI
            // in onActivityResult; request code 4 is the one checked there.
            intent.setAction("android.intent.action.OPEN_DOCUMENT");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 4);
        }

        @Override
        public void showConfirmationDialogToDelete(OtpAccount otpAccount) {
            Activity activity = getActivity();
            // No dialog is shown for a null account or when the fragment has no activity.
            if (otpAccount != null && activity != null) {
                AlertDialogs.showAlert(activity.getString(R.string.delete_title), String.format(activity.getString(R.string.text_would_you_like_to_remove), otpAccount.getIssuerName()), activity, false, "Cancel", "Delete", activity.getResources().getColor(R.color.colorAccent), activity.getResources().getColor(R.color.red_disconnectedd), confirmed -> onDeleteConfirmed(confirmed));
            }
        }

        // Only a confirmed answer reaches the view model; Cancel does nothing.
        private void onDeleteConfirmed(boolean confirmed) {
            if (confirmed)
                viewModel.onDeleteOtpAccountConfirmed();
        }

        @Override
        public void launchPinAuthScreen() {
            // A true return reports success at once; otherwise the outcome is expected in
            // onActivityResult under RC_COMMON_PSWD_MGR.
            if (PasswordAuthManager.getInstance().authenticateUser(TotpFragment.this, "authenticate_for_unlock_totp_main", null))
                viewModel.onPinAuthResult(true);
        }

        @Override
        public void launchQrToAddNewOtpAccount() {
            PasswordManagerCore.getInstance().getConfig().getContentProvider().launchQrPageToAddTotp(getActivity(), TotpFragment.this, true);
        }
    };


    private void setLoadingVisible(Boolean visible) {
        if (visible)
            loadingOverlay.show();
        else
            loadingOverlay.hide();
    }


    private void onOtpListVisibilityChanged(Boolean visible) {
        showOrHideAccountsListSheet(visible);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // The sheets hold bindings of the destroyed view, so they are dropped here and recreated
        // lazily on next use.
        Logger.d(TAG, "onDestroyView");
        accountListSheet = null;
        manualSheet = null;
        editSheet = null;
        totpInfoSheet = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        Logger.d(TAG, "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        Logger.d(TAG, "onAttachFragment");
        super.onAttachFragment(childFragment);
    }

    private void showOrHideAccountsListSheet(boolean show) {
        Logger.i(TAG, "showOrHideAccountsListSheet show - " + show);
        // Showing happens only while resumed; onResume repeats the call when an external list root
        // id is set.
        if (show && isResumed()) {
            if (accountListSheet == null) {
                Logger.d(TAG, "initAccountListSheet initializing" + " parentRoot: " + parentRoot);
                // The list attaches to the fragment's container unless an activity root id was
                // given.
                ViewGroup listParentView = binding.accountListSheetContainer;
                if (otpListRootViewId != -1) {
                    View view = getActivity().findViewById(otpListRootViewId);
                    listParentView = (ViewGroup) view;
                }
                accountListSheet = new TotpAccountListSheet(null,  //inflate reqd
                        listParentView,
                        viewModel,
                        TotpFragment.this);
            } else {
                Logger.d(TAG, "initAccountListSheet already initialized");
                // A reused sheet restarts its progress bar.
                accountListSheet.startProgressBar();
            }
            Logger.d(TotpAccountListSheet.TAG, "show curr state: " + accountListSheet.sheetBehavior.getState() + " vis: " + accountListSheet.binding.getRoot().getVisibility());
            accountListSheet.binding.getRoot().setVisibility(View.VISIBLE);
            // Only a hidden sheet is moved to collapsed, so an expanded list stays expanded.
            if (accountListSheet.sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                Logger.d(TotpAccountListSheet.TAG, "show setting collapsed state");
                accountListSheet.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            accountListSheet.setHideable(false);
        } else if (accountListSheet != null) {
            accountListSheet.hide();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");
        // The root is not attached to the container here; the fragment manager adds the returned
        // view.
        binding = DataBindingUtil.inflate(inflater, R.layout.totp_fragment, container, false);
        return binding.getRoot();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment, so each new fragment instance gets its own.
        viewModel = ViewModelProviders.of(this).get(TotpViewModel.class);
        viewModel.setNavigator(navigator);
        binding.setViewModel(viewModel);

        Bundle args = getArguments();
        if (args != null) {
            defRootViewId = args.getInt("def_root_view_id", -1);
            otpListRootViewId = args.getInt("otp_list_sheet_root_view_id", -1);
            overlayViewId = args.getInt("overlay_view_id", -1);
        } else {
            defRootViewId = -1;
            otpListRootViewId = -1;
            overlayViewId = -1;
        }
        Logger.i(TAG, "parseArgs mDefRootViewId: " + defRootViewId + " mOtpListRootViewId: " + otpListRootViewId + " mOverlayViewId: " + overlayViewId);

        // A tap on the overlay first lets an open sheet close through onBackPressed; the overlay
        // itself is hidden only when no sheet handled it.
        View.OnClickListener darkOverlayClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackPressed())
                    return;

                if (TotpFragment.this.overlayViewId != -1 && getActivity().findViewById(TotpFragment.this.overlayViewId) != null) {
                    ViewVisibility.hide(getActivity().findViewById(TotpFragment.this.overlayViewId));
                } else {
                    ViewVisibility.hide(binding.darkOverlay);
                }
            }
        };

        // The listener goes on the activity's overlay when the id resolves to a view, and
        // otherwise on the fragment's own overlay; unlike the navigator, this also falls back when
        // the id does not resolve.
        if (overlayViewId != -1 && getActivity().findViewById(overlayViewId) != null)
            getActivity().findViewById(overlayViewId).setOnClickListener(darkOverlayClick);
        else
            binding.darkOverlay.setOnClickListener(darkOverlayClick);

        loadingOverlay = new LoadingIndicator(binding.homePageContentLoadingRoot, true);
        loadingOverlay.setBacKGroundColour(getContext().getResources().getColor(R.color.light_dark_black));
        otpListPresenter = new TotpMainBinder(binding, viewModel, this);
        // Observers are bound to the fragment rather than its view, so they last until the
        // fragment is destroyed.
        viewModel.mShowLoadingIndicator.observe(this, visible -> setLoadingVisible(visible));
        viewModel.mShowOtpAccountListView.observe(this, visible -> onOtpListVisibilityChanged(visible));
        // Backup operations drive the same loading overlay as the view model.
        BackupController.getInstance().getShowLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean showLoading) {
                if (showLoading) {
                    loadingOverlay.show();
                } else {
                    loadingOverlay.hide();
                }
            }
        });

    }


    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        super.onResume();
        if (otpListRootViewId != -1) {
            // LiveData delivers values once the fragment is started, before it is resumed, so
            // showOrHideAccountsListSheet may have skipped showing; the current value is applied
            // again here.
            Boolean showOtpListView = viewModel.mShowOtpAccountListView.getValue();
            showOrHideAccountsListSheet(showOtpListView);
        }
        // Posting null signals observers of the backup status to refresh each time the fragment
        // resumes.
        viewModel.getRefreshBackupStatus().postValue(null);
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    // Only the read and write grant bits of the returned intent are kept for
                    // takePersistableUriPermission.
                    final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Uri passwordImageUri = data.getData();
                    ContentResolver resolver = getActivity().getContentResolver();
                    try {
                        // A failure to keep the permission is ignored, and the image is still read
                        // now.
                        resolver.takePersistableUriPermission(passwordImageUri, takeFlags);
                    } catch (Exception e) {

                    }
                    String imageSize = FileUtils.getFileSizeFromUri(passwordImageUri, getContext());
                    // The size string is parsed as an int and compared with the limit 100410;
                    // anything larger is refused before the image is opened.
                    if (Integer.parseInt(imageSize) > 100410) {
                        Toast.makeText(getContext(), R.string.custom_image_size_exceeded, Toast.LENGTH_SHORT).show();
                    } else {
                        // failed starts true, so the error toast appears on a null stream, a
                        // missing file or a false result from handleOnImageChosen.
                        boolean failed = true;
                        try {
                            InputStream inputStream = resolver.openInputStream(passwordImageUri);
                            if (inputStream != null) {
                                failed = !viewModel.handleOnImageChosen(inputStream);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (failed)
                                Toast.makeText(getContext(), R.string.error_cannot_save_custom_image, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else if (requestCode == PasswordAuthManager.RC_COMMON_PSWD_MGR) {
            // Any result other than RESULT_OK is passed to the view model as a failed
            // authentication.
            boolean authResult = resultCode == Activity.RESULT_OK;
            viewModel.onPinAuthResult(authResult);

        } else if (requestCode == RC_ADD_TOTP && resultCode == Activity.RESULT_OK && data != null) {
            String action = data.getStringExtra("action_to_be_performed");
            // The extra selects either manual key entry or a restore through BackupController;
            // other values are ignored.
            if (TextUtils.equals("enter_totp_secret_key", action)) {
                navigator.showAddTotpManuallyView();
            } else if (TextUtils.equals("restore_totp_from_google_drive", action)) {
                BackupController.getInstance().restore(getActivity(), true);
            }
        }
    }


    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
        // The list sheet is hidden on pause only when a default root id was supplied.
        if (defRootViewId != -1 && accountListSheet != null)
            accountListSheet.hide();
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        Logger.d(TAG, "onBackPressed");
        Logger.i(TAG, "onBackPressed mOtpAccountListSheet: " + accountListSheet +
                " mEditAccountDetailsSheet: " + editSheet
                + " mTotpInfoSheet: " + totpInfoSheet
                + " mManualOtpAccountSheet: " + manualSheet);
        boolean onBackPressHandled;
        // Sheets are asked in the order edit, manual entry, info, list; the first that handles the
        // press stops the rest, so an open edit sheet closes before the list.
        onBackPressHandled = editSheet != null && editSheet.onBackPressed();
        if (!onBackPressHandled) {
            onBackPressHandled = manualSheet != null && manualSheet.onBackPressed();
            if (!onBackPressHandled) {
                onBackPressHandled = totpInfoSheet != null && totpInfoSheet.onBackPressed();
                if (!onBackPressHandled) {
                    onBackPressHandled = accountListSheet != null && accountListSheet.onBackPressed();
                }
            }
        }

        return onBackPressHandled;
    }

}
