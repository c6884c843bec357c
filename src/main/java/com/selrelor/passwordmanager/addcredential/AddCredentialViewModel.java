/*
 * Drives a step-by-step add-credential wizard: the action and back handlers read the current page
 * id from the navigator, validate the shared credentialHolder, record per-field error text and
 * move to another page. refreshUi rebuilds a UIState snapshot holding the credential, visibility
 * flags, password strength and header, and posts it to uiStateLiveData. saveCredential reads the
 * credential back from that published state, attaches a matching TOTP account, stores it, starts a
 * metadata fetch and triggers a backup. navigator must be assigned before any handler or
 * setAppDetails runs, and setAppDetails must run before pages that consult appDetails.
 */
package com.selrelor.passwordmanager.addcredential;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.PasswordStrengthUtils;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.credentialedit.AppMetadataFetcher;
import com.selrelor.passwordmanager.credentialedit.CredentialValidator;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.CredentialDataRepo;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.otp.model.TotpDaoProvider;
import com.selrelor.passwordmanager.util.CommonUtils;

public class AddCredentialViewModel extends AndroidViewModel {
    private static final String TAG = "f";

    /**
     * Credential being edited by every page; after resetData it is null, so refreshUi posts
     * nothing until setAppDetails creates a new one.
     */
    PasswordEntry credentialHolder;
    /**
     * Latest UIState from refreshUi; saveCredential takes the credential to store from here rather
     * than from credentialHolder.
     */
    private final MutableLiveData<UIState> uiStateLiveData;
    private final MutableLiveData<CredentialErrorState> errorStateLiveData;
    /**
     * One error object is mutated in place; showValidationErrors and resetData republish this same
     * instance through errorStateLiveData.
     */
    private final CredentialErrorState errorState = new CredentialErrorState();
    private boolean headerVisible = true;
    AddCredentialNavigator navigator;
    /**
     * App as handed to setAppDetails, or a blank entity; its URL alone decides whether the URL
     * page is part of the flow.
     */
    private AppDetails appDetails;

    /**
     * Copy of the app details that the credential actually holds; it may carry a guessed URL or a
     * suggestion chosen later.
     */
    private AppDetails editedAppDetails;

    /**
     * navigator is still null here, so getCurrentViewId yields "" and the first state shows the
     * bottom action and nav icon but no more-apps link.
     */
    public AddCredentialViewModel(Application application) {
        super(application);
        if(credentialHolder == null) {
            credentialHolder = new UserCredential();
        }
        uiStateLiveData = new MutableLiveData<>();
        errorStateLiveData = new MutableLiveData<>(errorState);
        refreshUi();
    }

    public void resetData() {
        editedAppDetails = null;
        appDetails = null;
        credentialHolder = null;
        errorState.clear();
        errorStateLiveData.setValue(errorState);
    }

    /**
     * A scanned TOTP saves immediately, without the page validation that onActionButtonClicked
     * applies.
     */
    public void onTotpQrReturned(String otpId) {
        saveCredential(otpId);
    }

    public void onSetupWithTotpClicked() {
        navigator.launchQrScannerToAddTotp();
    }



    /**
     * Each page checks only its own field before advancing; full validation happens only when
     * leaving the password or URL page toward the TOTP page.
     */
    public void onActionButtonClicked() {
        String currViewId = navigator.getCurrentViewId();
        CredentialValidator.ValidationResult result = CredentialValidator.validateCredential(credentialHolder);

        if(TextUtils.isEmpty(currViewId)) {
            return;
        }

        switch (currViewId) {
            case "view_enter_app_name":
                if (!result.isAppNameValid()) {
                    errorState.setAppNameError("App Name Mandatory");
                } else {
                    errorState.setAppNameError(null);
                    if (TextUtils.isEmpty(credentialHolder.getAppDetailsEntity().getAppUrl())
                            && !TextUtils.isEmpty(credentialHolder.getAppDetailsEntity().getAppName())) {
                        String url = String.format("https://%s.com/login", credentialHolder.getAppDetailsEntity().getAppName().toLowerCase());
                        if (CommonUtils.isValidUrl(url)) {
                            credentialHolder.getAppDetailsEntity().setAppUrl(url);
                        }
                    }
                    navigator.showUsernamePage();
                    refreshUi();
                }
                break;
            case "view_enter_user_name":
                if (!result.isUserNameValid()) {
                    errorState.setUserNameError("User Name Mandatory");
                } else {
                    errorState.setUserNameError(null);
                    navigator.showPswdPage();
                    refreshUi();
                }
                break;
            case "view_enter_pswd":
                if (!result.isPswdValid()) {
                    errorState.setPswdError("Password Mandatory");
                } else {
                    errorState.setPswdError(null);
                    // When the app from setAppDetails had no URL, the URL page comes next even if
                    // a URL was guessed; otherwise a failing full check jumps to the first bad
                    // page instead of the TOTP page.
                    if (isAppUrlMissing()) {
                        navigator.showAppUrlPage();
                        refreshUi();
                    } else if (isCredentialValid()) {
                        navigator.showTotpPage();
                        refreshUi();
                    }
                }
                break;
            case "view_enter_app_url":
                if (!result.isAppUrlValid()) {
                    errorState.setUrlError("App Url not valid");
                } else {
                    errorState.setUrlError(null);
                    if (isCredentialValid()) {
                        navigator.showTotpPage();
                        refreshUi();
                    }
                }
                break;
            case "view_setup_totp":
                // Leaving the TOTP page without scanning saves with no id, so saveCredential
                // relies on matching alone.
                saveCredential(null);
                break;
            default:
                // No Navigation is required
                break;
        }
    }

    public MutableLiveData<CredentialErrorState> getErrorStateLiveData() {
        return errorStateLiveData;
    }

    /**
     * Shows the first failing page in the order name, username, password, URL, but sets error text
     * for every failing field; e.g. bad username and URL open the username page with both errors
     * set.
     */
    private void showValidationErrors(CredentialValidator.ValidationResult result) {
        boolean navigated = false;
        if (!result.isAppNameValid()) {
            navigated = true;
            navigator.showAppNamePage();
            errorState.setAppNameError("App Name Mandatory");
        }
        if (!result.isUserNameValid()) {
            if(!navigated) {
                navigated = true;
                navigator.showUsernamePage();
            }
            errorState.setUserNameError("User Name Mandatory");
        }
        if (!result.isPswdValid()) {
            if(!navigated) {
                navigated = true;
                navigator.showPswdPage();
            }
            errorState.setPswdError("Password Mandatory");
        }
        if (!result.isAppUrlValid()) {
            if(!navigated) {
                navigator.showAppUrlPage();
            }
            errorState.setUrlError("App Url not valid");
        }

        errorStateLiveData.setValue(errorState);
    }

    /**
     * Mirrors the forward order; the app name page and unknown ids do not navigate, yet the UI is
     * still refreshed.
     */
    public void onNavToPrevButtonClicked() {
        String currViewId = navigator.getCurrentViewId();
        if(TextUtils.isEmpty(currViewId)) {
            return;
        }

        switch (currViewId) {
            case "view_enter_user_name":
                navigator.showAppNamePage();
                break;
            case "view_enter_pswd":
                navigator.showUsernamePage();
                break;
            case "view_setup_totp":
                // Steps back to the URL page only when the flow went through it, using the same
                // check as the forward path.
                if(isAppUrlMissing()) {
                    navigator.showAppUrlPage();
                } else {
                    navigator.showPswdPage();
                }
                break;
            case "view_enter_app_url":
                navigator.showPswdPage();
                break;
            default:
                break;
        }
        refreshUi();
    }

    /**
     * Beyond returning the result, a failure also navigates and publishes errors through
     * showValidationErrors.
     */
    private boolean isCredentialValid() {
        CredentialValidator.ValidationResult result = CredentialValidator.validateCredential(credentialHolder);
        if (result.isValid()) {
            return true;
        }

        showValidationErrors(result);

        return false;
    }

    private void saveCredential(String otpId) {

        Logger.i(TAG, "saveCredential otpId - "+otpId);

        // Depends on refreshUi having published a state; that state holds the credentialHolder
        // reference.
        UserCredential userCredential = getUIStateLiveData().getValue().getUserCredential();

        OtpAccount otpAccount = null;
        // A scanned id is looked up first; when it is empty or finds no account, the TOTP manager
        // tries to match one to the credential.
        if(!TextUtils.isEmpty(otpId)) {
            otpAccount = TotpDaoProvider.getInstance().getTotpDao().getAccount(otpId);
        }

        if(otpAccount == null) {
            // Try Matching
            otpAccount = PasswordManagerCore.getInstance().getTotpMgr().getMatchingTotp(userCredential);
        }

        // Only the issuer and account names are copied onto the credential to link it to the
        // account.
        if (otpAccount != null) {
            userCredential.setTotpIssuerName(otpAccount.getIssuerName());
            userCredential.setTotpAccountName(otpAccount.getAccountId());
        }

        CredentialDataRepo repository = CredentialDataRepo.getInstance(getApplication());
        repository.getUserCredentialsDAO().addUserCredentials(userCredential);
        // When a fetch starts, the backup waits for onMetadataFetched; otherwise it runs now, and
        // the view closes at once in both cases.
        boolean fetching = AppMetadataFetcher.getInstance().fetchMissingAppsMetadata(userCredential, AddCredentialViewModel::onMetadataFetched);
        if(!fetching) {
            BackupController.getInstance().backUp(true, false);
        }
        navigator.closeAddView(userCredential.getAppDetailsEntity().getAppName()  + " saved successfully");
    }

    /**
     * Being static, the method reference passed to the fetcher captures no view model; the backup
     * runs whether or not data changed or an error occurred.
     */
    private static void onMetadataFetched(boolean dataUpdated, Exception e) {
        Logger.d(TAG, "saveCredential onFetchMetadataCompleted dataUpdated; "+dataUpdated+" e: "+e);
        BackupController.getInstance().backUp(true, false);
        if(e != null) {
            e.printStackTrace();
        }
    }

    public void moreAppsBtnClicked() {
        // The add view is closed with no message before the more-apps page opens.
        navigator.closeAddView(null);
        navigator.showMoreAppsPage();
    }

    public void setAppDetails(AppDetails appDetails) {
        // A null argument becomes a blank entity so later URL checks do not dereference null.
        if(appDetails == null) {
            appDetails = new AppDetailsEntity();
        }
        this.appDetails = appDetails;
        this.editedAppDetails = new AppDetailsEntity(appDetails);
        if(credentialHolder == null) {
            credentialHolder = new UserCredential();
        }
        // Same URL guess as the app name page, applied only to the edited copy, so appDetails
        // keeps its original empty URL.
        if(TextUtils.isEmpty(this.editedAppDetails.getAppUrl())
        && !TextUtils.isEmpty(this.editedAppDetails.getAppName())) {
            String url = String.format("https://%s.com/login", this.editedAppDetails.getAppName().toLowerCase());
            if(CommonUtils.isValidUrl(url)) {
                ((AppDetailsEntity) this.editedAppDetails).setAppUrl(url);
            }
        }

        ((UserCredential)credentialHolder).setAppDetails(this.editedAppDetails);
        // Decided on the original details: an app that came with a URL skips straight to the
        // username page.
        if(TextUtils.isEmpty(this.appDetails.getAppUrl())) {
            navigator.showAppNamePage();
        } else {
            navigator.showUsernamePage();
        }

        ((UserCredential)credentialHolder).getPasswordLiveData().observeForever(new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Password changes need no handling here
            }
        });

        refreshUi();
    }


    /**
     * Requires setAppDetails to have run, since appDetails is null after construction and after
     * resetData.
     */
    private boolean isAppUrlMissing() {
        return TextUtils.isEmpty(appDetails.getAppUrl());
    }


    public MutableLiveData<UIState> getUIStateLiveData() {
        return uiStateLiveData;
    }

    /**
     * Falls back to "" so the visibility helpers can run while navigator is unset, as during
     * construction.
     */
    private String getCurrentViewId() {
        if(navigator != null) {
            return navigator.getCurrentViewId();
        }

        return "";
    }

    private boolean isBottomActionVisible() {
        return !TextUtils.equals(getCurrentViewId(), "view_setup_totp");
    }

    private boolean isNavIconVisible() {
        return !TextUtils.equals(getCurrentViewId(), "view_enter_app_name");
    }

    /**
     * The more-apps link appears only on the name and username pages, and only when the original
     * app is absent or lacks a name or URL.
     */
    private boolean shouldShowMoreApps() {
        if(TextUtils.equals(getCurrentViewId(), "view_enter_app_name")
        || TextUtils.equals(getCurrentViewId(), "view_enter_user_name")) {
            if(this.appDetails == null
            || TextUtils.isEmpty(this.appDetails.getAppName())
            || TextUtils.isEmpty(appDetails.getAppUrl())) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldShowEditAppNameIcon() {
        // && binds tighter than ||, so this is true when either the original or the edited details
        // has a URL.
        boolean urlLoadedAlready = this.appDetails != null
                                    && !TextUtils.isEmpty(this.appDetails.getAppUrl())
                                   || editedAppDetails != null
                                   && !TextUtils.isEmpty(editedAppDetails.getAppUrl());
        return urlLoadedAlready && (TextUtils.equals(getCurrentViewId(), "view_enter_user_name")
                                   || TextUtils.equals(getCurrentViewId(), "view_enter_pswd"));
    }

    /**
     * Uses postValue, so it can be called off the main thread; observers receive the state later
     * on the main thread.
     */
    final void refreshUi() {
        if(credentialHolder == null) {
            return;
        }

        UIState newState = new UIState();
        newState.setUserCredential(credentialHolder);
        newState.setBottomActionBtnVisibility(isBottomActionVisible());
        newState.setHeaderVisibility(headerVisible);
        newState.setNavIconVisibility(isNavIconVisible());
        // Strength is recomputed from the current password on every refresh.
        newState.setPasswordStrength(PasswordStrengthUtils.calculateStrength(credentialHolder.getPasssword()));

        HeaderUIItem headerUIItem = new HeaderUIItem();
        headerUIItem.setAppName(credentialHolder.getAppDetailsEntity().getAppName());
        headerUIItem.setIconUrl(credentialHolder.getAppDetailsEntity().getAppLogoUrl());

        // An empty name gives the plain title; "Mail" gives "Let's Configure \nMail for you".
        headerUIItem.setTitle(TextUtils.isEmpty(credentialHolder.getAppDetailsEntity().getAppName()) ?
                "Let's Configure"
                :
                String.format("Let's Configure \n%s for you", credentialHolder.getAppDetailsEntity().getAppName()));
        headerUIItem.setShowMoreApps(shouldShowMoreApps());
        headerUIItem.setShowEditAppNameIcon(shouldShowEditAppNameIcon());

        newState.setHeaderUIItem(headerUIItem);

        uiStateLiveData.postValue(newState);
    }

    public void handleOnAppSelectedFromSuggestion(AppDetailsEntity app) {
        // A suggestion replaces only the edited copy; appDetails is untouched, so isAppUrlMissing
        // still reflects the app given to setAppDetails.
        this.editedAppDetails = new AppDetailsEntity(app);
        ((UserCredential)credentialHolder).setAppDetails((AppDetailsEntity) this.editedAppDetails);
        navigator.showUsernamePage();
        refreshUi();
    }
}
