/*
 * Backs the add/edit credential screen. The constructor loads the stored entry by id from saved
 * state, or builds a blank or app-prefilled one, and keeps a separate working copy that the form
 * edits. Saving compares the two copies as JSON, validates the working copy through
 * CredentialValidator, writes it through the DAO and starts a backup, then notifies the listener
 * and the data callback. Copy, TOTP and delete actions are gated on the security setting and the
 * auth manager. The listener and sheetBehavior fields are used without null checks by the QR and
 * sheet actions, so they must be assigned before those run.
 */
package com.selrelor.passwordmanager.credentialedit;

import com.selrelor.passwordmanager.R;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrelor.app.GIClipboardImpl;
import com.selrelor.passwordmanager.AppConfig;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.callbacks.DataUpdateCallback;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.CredentialDataRepo;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.andorid.util.PasswordStrengthUtils;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordAuthManager;
import com.selrelor.passwordmanager.util.ResourceProvider;

public class AddCredentialViewModel extends AndroidViewModel {

    private final static String LOG_TAG = "pswd_mgr:  " +
            AddCredentialViewModel.class.getSimpleName();
    /**
     * One validation message per form field. Each is set only when a save attempt fails
     * validation, and a null value clears that field's error.
     */
    private MutableLiveData<String> appNameError = new MutableLiveData<>();
    private MutableLiveData<String> appUrlError = new MutableLiveData<>();
    private MutableLiveData<String> userNameError = new MutableLiveData<>();
    private boolean loadingShown = false;
    private boolean pendingSave = false;
    private String emptyText = "";
    /**
     * While a save runs, this is registered on the backup controller's loading LiveData. The first
     * value this view model ever receives only sets loadingShown and returns. LiveData delivers
     * the current value on registration when one is set, so that initial value is skipped.
     */
    private Observer<Boolean> loadingObserver = showLoading -> {
        Logger.e(LOG_TAG, "loadingObserver onChanged - " + showLoading);
        if (!loadingShown) {
            loadingShown = true;
            return;
        }
        showLoading.booleanValue();
    };
    CredentialEventListener listener;
    AddOrEditCredentialsFragment formHost;
    MutableLiveData<Boolean> showDeleteConfirmation = new MutableLiveData<>();
    /**
     * The working copy bound to the form. originalCredential holds the loaded or initial state, so
     * saveCredential can tell whether anything changed.
     */
    UserCredential credential;
    BottomSheetBehavior sheetBehavior;
    private PasswordEntry originalCredential;
    private CredentialDataRepo credentialDb;
    private int passwordStrength;
    private MutableLiveData<Integer> passwordStrengthLive;
    private boolean isNewCredential;
    private MutableLiveData<Boolean> totpVisible = new MutableLiveData<>();
    private DataUpdateCallback<PasswordEntry> dataUpdateCallback;

    public AddCredentialViewModel(@NonNull Application application, SavedStateHandle savedState) {
        super(application);
        // If the DAO lookup with this id returns null, the screen treats the entry as new.
        String credentialId = savedState.get("credential_id");

        AppDetailsEntity appDetails = null;
        if (savedState.contains("appDetails")) {
            appDetails = savedState.get("appDetails");
        }

        // A working copy restored under updated_credential takes priority. Because credential is
        // then non-null, the rebuild from originalCredential further down is skipped and
        // in-progress edits survive.
        if (savedState.contains("updated_credential")) {
            this.credential = savedState.get("updated_credential");
        }

        credentialDb = CredentialDataRepo.getInstance(application);
        PasswordEntry oldEntry = credentialDb.getUserCredentialsDAO().getUserCredentialFromID(credentialId);

        Logger.i(LOG_TAG, "load data: ivPAass before "
                + (oldEntry != null && oldEntry.isInvisiblePassword()));
        if (oldEntry == null) {
            if (appDetails == null) {
                this.originalCredential = new UserCredential();
            } else {
                // Prefills the app name, URL and logo from the supplied app details; the two
                // middle arguments are empty strings.
                this.originalCredential = new UserCredential(appDetails.getAppName(),
                        appDetails.getAppUrl(), emptyText, emptyText, appDetails.getAppLogoUrl());
            }

            this.isNewCredential = true;
        } else {
            this.originalCredential = oldEntry;
            isNewCredential = false;
        }

        if (credential == null) {
            // Built from originalCredential through fromCredential. saveCredential later compares
            // the two by their JSON.
            credential = UserCredential.fromCredential(originalCredential);
        }

        // Only new entries with an empty user name get the default username entry; existing
        // entries keep their stored one.
        if (isNewCredential && TextUtils.isEmpty(credential.getUserName())) {
            String defaultUserName = PasswordManagerCore.getInstance()
                    .getPasswordCredentialsManager().getDefaultUsernameEntry();
            credential.setUserName(defaultUserName);
        }
        Logger.i(LOG_TAG, "load data: ivPAass " + credential.isInvisiblePassword());

        MutableLiveData<String> observablePassword = credential.getPasswordLiveData();
        // Seeds the strength from the current password so observers get a value before any edit.
        // The observer below then recomputes it on every password change.
        passwordStrengthLive = new MutableLiveData<>(PasswordStrengthUtils.calculateStrength(
                observablePassword.getValue()));
        observablePassword.observeForever(password -> {
            if (passwordStrengthLive != null) {
                passwordStrengthLive.setValue(PasswordStrengthUtils.calculateStrength(password));
            }
        });
        Logger.i(LOG_TAG, "load data: ivPAass " + credential.isInvisiblePassword());
    }

    private void unregisterLoadingObserver() {
        BackupController.getInstance().getShowLoadingLiveData().removeObserver(loadingObserver);
    }

    private void registerLoadingObserver() {
        BackupController.getInstance().getShowLoadingLiveData().observeForever(loadingObserver);
    }

    public void setAddOrEditCredntialsFragment(AddOrEditCredentialsFragment f) {
        this.formHost = f;
    }

    public int getPasswordStrength() {
        return passwordStrength;
    }

    public LiveData<Integer> getPasswordStrengthLiveData() {
        return passwordStrengthLive;
    }

    public LiveData<Boolean> getShowDeleteConfirmationDialogue() {
        return showDeleteConfirmation;
    }

    public UserCredential getCredential() {
        return credential;
    }

    public void setImageUrl(String imageUrl) {
        this.credential.setImageUrl(imageUrl);
    }

    /**
     * When the working copy's JSON equals the original's and the entry already exists, validation
     * and storage are skipped and finishSave just reports a save. New entries always go through
     * validation. completeSave runs only when validateAndSaveCredential returns true, so invalid
     * input fires no listener callback.
     */
    public void saveCredential() {
        if (!TextUtils.equals(credential.toJson().toString(),
                originalCredential.toJson().toString()) || isNewCredential) {
            if (validateAndSaveCredential()) {
                completeSave(true);
            }
        } else {
            finishSave(true);
        }
    }

    /**
     * Tells the listener about a save or a delete. It passes the saved working copy, or null for a
     * delete, to the data callback. The callback is reached only when a listener is set. The
     * loading observer is removed in every case.
     */
    private void finishSave(boolean isSave) {
        if (listener != null) {
            if (isSave) {
                listener.onCredentialSaved();
                if (dataUpdateCallback != null) {
                    dataUpdateCallback.onDataUpdated(credential);
                }
            } else {
                listener.onCredentialDeleted();
                if (dataUpdateCallback != null) {
                    dataUpdateCallback.onDataUpdated(null);
                }
            }
        }

        unregisterLoadingObserver();
    }

    /**
     * Existing entries need authentication when the security setting is on; new entries never do
     * here, unlike the check below.
     */
    public boolean shouldAuthenticateUser() {
        return PasswordManagerCore.getInstance().getConfig().getContentProvider().isSecuritySettingEnabled()
                && !isNewCredential;
    }

    public boolean shouldAuthenticateUserWhileAddingNewCredentials() {
        return PasswordManagerCore.getInstance().getConfig().getContentProvider().isSecuritySettingEnabled();
    }

    /**
     * Deletes the stored original, not the working copy. It then runs the same backup and
     * notification path as a save, with isSave false.
     */
    final void deleteCredential() {
        credentialDb.getUserCredentialsDAO().deleteUserCredentials(originalCredential);
        completeSave(false);
    }

    static String getDeleteTitle() {
        return ResourceProvider.getInstance().getString(R.string.delete_title);
    }

    static String getDeleteDescription() {
        return ResourceProvider.getInstance().getString(R.string.delete_description);
    }

    public LiveData<Boolean> showTOTPView() {
        return totpVisible;
    }

    final void showTotpSection() {
        totpVisible.setValue(true);
    }

    public void showTOTPClicked() {
        PasswordAuthManager pam = PasswordManagerCore.getInstance().getAuthenticationManager();
        // The TOTP section is shown only when authenticateUser returns true directly.
        if (pam.authenticateUser(formHost, "authenticate_for_totp_visibility",
                credential.getAppDetailsEntity().getAppName())) {
            showTotpSection();
        }
    }

    static LiveData<Boolean> getLoadingLiveData() {
        return BackupController.getInstance().getShowLoadingLiveData();
    }

    /**
     * The observer is registered before the backup starts so loading changes during it can reach
     * the observer. finishSave unregisters it right after backUp returns.
     */
    private void completeSave(boolean isSave) {
        pendingSave = isSave;
        registerLoadingObserver();
        BackupController.getInstance().backUp(true, false);
        finishSave(isSave);
    }

    /**
     * This reads the security setting alone, so authentication also applies to new entries here.
     */
    public void setUpTotpClicked() {
        if (!shouldAuthenticateUserWhileAddingNewCredentials()) {
            setSheetExpanded(true);
        } else {
            PasswordAuthManager pam = PasswordAuthManager.getInstance();
            if (pam.authenticateUser(formHost, "authenticate_to_link_totp",
                    credential.getAppDetailsEntity().getAppName())) {
                setSheetExpanded(true);
            }
        }
    }

    public void onTOTPCodeClicked() {
        setSheetExpanded(true);
    }

    public void copyTotp(String code) {
        copyToClipboard(code);
        PasswordManagerCore.getInstance().showToast(ResourceProvider.getInstance()
                .getString(R.string.totp_copied));
    }

    public void copyCredentialsClicked() {
        Logger.i(LOG_TAG, "copyCredentialsClicked: " + credential.isInvisiblePassword()
                + "  " + credential.isSharedPassword());

        // An invisible password is never copied; a warning toast is shown instead. Otherwise
        // authentication is asked for only when shouldAuthenticateUser returns true.
        if (credential.isInvisiblePassword()) {
            PasswordManagerCore.getInstance().showToast(getApplication()
                    .getString(R.string.share_warning));
        } else if (shouldAuthenticateUser()) {
            PasswordAuthManager pam = PasswordAuthManager.getInstance();
            if (pam.authenticateUser(formHost, "authenticate_for_copy_password",
                    credential.getAppDetailsEntity().getAppName())) {
                copyPassword();
            }
        } else {
            copyPassword();
        }
    }

    public void copyUserName() {
        // Reads from originalCredential, so the copied user name is the loaded value, not unsaved
        // edits in the form.
        copyToClipboard(originalCredential.getUserName());
        PasswordManagerCore.getInstance().showToast(
                getApplication().getResources().getString(
                        R.string.username_copied));
    }

    final void copyPassword() {
        copyToClipboard(originalCredential.getPasssword());
        PasswordManagerCore.getInstance().showToast(String.format(ResourceProvider.getInstance().getString(R.string.password_copied),
                originalCredential.getAppDetailsEntity().getAppName()));
    }

    /**
     * When the app callbacks enable clipboard clearing, the clearable copy is used with the
     * configured duration in milliseconds. A null content provider, or the setting being off,
     * leads to a plain copy.
     */
    private static void copyToClipboard(String text) {
        AppConfig.AppCallbacks contentProvider = PasswordManagerCore.getInstance().getConfig().getContentProvider();
        Application context = PasswordManagerCore.getInstance().getApplication();
        if (contentProvider != null && contentProvider.isClearClipboardSettingEnabled(context)) {
            long duration = contentProvider.getClearClipboardDurationInMillis(context);
            GIClipboardImpl.getInstance().copyTextToClipboardClearable(text, context, duration, true);
        } else {
            GIClipboardImpl.getInstance().copyTextToClipboard(text, context);
        }
    }

    public void closeTotpList() {
        setSheetExpanded(false);
    }

    /**
     * A false value hides the sheet rather than collapsing it.
     */
    final void setSheetExpanded(boolean isExpanded) {
        sheetBehavior.setState(isExpanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_HIDDEN);
    }

    public void addTotp() {
        listener.launchQrScannerToAddTotp();
    }

    public OtpAccount getLinkedOrMatchingTOTP(String searchText) {
        return PasswordManagerCore.getInstance().getTotpMgr().getLinkedOrMatchingTotp(searchText);
    }

    public MutableLiveData<String> getAppNameErrorMsg() {
        return appNameError;
    }

    public MutableLiveData<String> getAppUrlErrorMsg() {
        return appUrlError;
    }

    public MutableLiveData<String> getUserNameErrorMsg() {
        return userNameError;
    }

    public void setDataUpdateCallback(DataUpdateCallback<PasswordEntry> dataUpdateCallback) {
        this.dataUpdateCallback = dataUpdateCallback;
    }

    /**
     * Returns true for a new insert and for any update attempt, whatever updateUserCredentials
     * reports. It returns false for invalid input or for an id that already exists. Each outcome
     * except invalid input shows a toast.
     */
    public boolean validateAndSaveCredential() {
        CredentialValidator.ValidationResult result = CredentialValidator.validateCredential(credential);
        boolean isSaved = false;
        if (result.isValid()) {
            // When a matching TOTP account is found, its issuer name and account id are stored on
            // the working copy before it is written.
            OtpAccount totp = PasswordManagerCore.getInstance().getTotpMgr().getMatchingTotp(credential);
            if (totp != null) {
                credential.setTotpIssuerName(totp.getIssuerName());
                credential.setTotpAccountName(totp.getAccountId());
            }

            Logger.d(LOG_TAG, "mOldCredential.getId : " + originalCredential.getId());
            Logger.d(LOG_TAG, "mOldCredential.toString : " + originalCredential.toString());
            String resultString;
            // An original without credential data means an insert. Otherwise the stored original
            // is updated with the working copy.
            if (!originalCredential.hasCredentialData()) {
                // Guards against duplicates: an existing row with the working copy's id yields the
                // exists message and nothing is written.
                PasswordEntry sc = PasswordManagerCore.getInstance().getUserCredentialsDao()
                        .getUserCredentialFromID(credential.getId());
                if (sc != null) {
                    resultString = String.format(ResourceProvider.getInstance()
                            .getString(R.string.credentials_exists), credential.getAppDetailsEntity().getAppName());
                } else {
                    resultString = credential.getAppDetailsEntity().getAppName() + " saved successfully";
                    credentialDb.getUserCredentialsDAO().addUserCredentials(credential);
                    // When no metadata fetch was started, back up right away; otherwise the callback does it
                    if (!AppMetadataFetcher.getInstance().fetchMissingAppsMetadata(credential,
                            (dataUpdated, e) -> {
                                Logger.d(LOG_TAG, "validateAndSaveCredential " +
                                        "onFetchMetadataCompleted dataUpdated; "
                                        + dataUpdated + " e: " + e);
                                BackupController.getInstance().backUp(true, false);
                                if (e != null) {
                                    e.printStackTrace();
                                }
                            })) {
                        BackupController.getInstance().backUp(true, false);
                    }
                    isSaved = true;

                }
                PasswordManagerCore.getInstance().showToast(resultString);
            } else {
                boolean isUpdated = credentialDb.getUserCredentialsDAO()
                        .updateUserCredentials(originalCredential, credential);
                resultString = credential.getAppDetailsEntity().getAppName()
                        + (isUpdated ? " updated successfully" : " cannot be updated");
                isSaved = true;
                PasswordManagerCore.getInstance().showToast(resultString);
            }

        } else {
            // Each field error is set or cleared on its own, so a field fixed since the last
            // attempt loses its message. The password result is not shown as a field error.
            appNameError.setValue(result.isAppNameValid() ? null : CredentialValidator.APPNAME_MANDATORY_MSG);
            userNameError.setValue(result.isUserNameValid() ? null : CredentialValidator.USERNAME_MANDATORY_MSG);
            appUrlError.setValue(!result.isAppUrlValid() ? CredentialValidator.INVALID_URL_MSG : null);
        }
        return isSaved;
    }
}
