/*
 * Holds the authenticator screen's UI state and routes user actions to the DAO, the backup and the
 * navigator. The constructor observes the DAO's account list, and updateViewState turns each
 * emission into visibility flags plus a default selection. A lock flag keeps the list behind a
 * blur and a PIN screen until onPinAuthResult succeeds. Editing works on the pair set by
 * setEditOtpAccountDetails, and saving sends new entries through OtpAccountSaver while existing
 * ones are updated directly.
 */
package com.selrelor.passwordmanager.totp;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.otp.model.AccountSearch;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.otp.model.TotpAccountHelper;
import com.selrelor.passwordmanager.otp.model.TotpDaoProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class TotpViewModel extends AndroidViewModel {
    public final MutableLiveData<Boolean> mShowNoTotpView;
    public final MutableLiveData<Boolean> mShowTotpMainView;
    public final MutableLiveData<Boolean> mShowBlurView;
    public final MutableLiveData<Boolean> mShowOtpAccountListView;
    public final MutableLiveData<Boolean> mShowLoadingIndicator;
    /**
     * Must be set before any click handler runs, because every navigation call dereferences it
     * directly.
     */
    private TotpNavigator navigator;
    private final MutableLiveData<Object> refreshBackupStatus;
    private static final String TAG = "pswd_mgr: " + TotpViewModel.class.getSimpleName();
    private final MutableLiveData<TotpAccount> editOtpAccountLiveData;
    private final MutableLiveData<TotpAccount> currentSelectedOtpAccountLiveData;
    private final MutableLiveData<String> addNewAccountErrorMsg;
    private TotpAccount originalAccount;
    private TotpAccount account;
    public static final String DUMMY_OTP_CODE = "000000";
    public final MutableLiveData<Boolean> mShowDummyData;

    private int selectedIndex = 0;
    private int pendingIndex = -1;
    /**
     * Starts true when the configuration says OTP apps need no lock; after that, only a successful
     * PIN result sets it.
     */
    private boolean isUnlocked = false;
    private TotpDaoProvider totpRepository;

    private MutableLiveData<List<OtpAccount>> otpAccountsForSearch = new MutableLiveData<>();
    private MutableLiveData<Boolean> shouldCloseSearchView = new MutableLiveData<>();
    /**
     * Kept so that the instance observed in the constructor is the same one unobserved in
     * onCleared.
     */
    private final LiveData<List<OtpAccount>> otpAccountsLiveData;
    private final Observer<List<OtpAccount>> otpAccountsObserver = accountList -> {
        updateViewState(accountList);
    };

    public TotpViewModel(Application application) {
        super(application);
        mShowNoTotpView = new MutableLiveData<>(false);
        mShowTotpMainView = new MutableLiveData<>(true);
        mShowBlurView = new MutableLiveData<>(true);
        mShowOtpAccountListView = new MutableLiveData<>(false);
        this.mShowLoadingIndicator = new MutableLiveData<>(false);
        refreshBackupStatus = new MutableLiveData<>(null);
        mShowDummyData = new MutableLiveData<>(true);
        editOtpAccountLiveData = new MutableLiveData<>();
        currentSelectedOtpAccountLiveData = new MutableLiveData<>();
        addNewAccountErrorMsg = new MutableLiveData<>("");
        isUnlocked = !PasswordManagerCore.getInstance().getConfig().getContentProvider().shouldLockOtpApps();
        totpRepository = TotpDaoProvider.getInstance();
        otpAccountsLiveData = getOtpAccountsList();
        // observeForever has no lifecycle owner and must be called on the main thread. The
        // matching removeObserver in onCleared stops the DAO's LiveData from keeping this view
        // model alive.
        otpAccountsLiveData.observeForever(otpAccountsObserver);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        otpAccountsLiveData.removeObserver(otpAccountsObserver);
    }

    /**
     * postValue lets emissions update the flags from any thread. For example, two accounts while
     * locked give noTotp false, main true, blur true, dummy true and list false. After unlocking,
     * blur and dummy become false and list becomes true. An empty list turns noTotp on and main,
     * blur and list off.
     */
    private void updateViewState(List<OtpAccount> accountList) {
        boolean isDataAvailable = accountList != null && !accountList.isEmpty();
        mShowNoTotpView.postValue(!isDataAvailable);
        mShowTotpMainView.postValue(isDataAvailable);
        mShowBlurView.postValue(isDataAvailable && !isUnlocked);
        mShowDummyData.postValue(!isUnlocked);
        mShowOtpAccountListView.postValue(isDataAvailable && isUnlocked);

        //Handle the selected otpAccount
        if (accountList != null && !accountList.isEmpty()) {
            if (selectedIndex < 0 || selectedIndex >= accountList.size()) {
                selectedIndex = 0;
            }
            // The selection falls back to the first account when none is set or when the list no
            // longer contains it, for example after a delete. List elements are cast to
            // TotpAccount, so the DAO must return that type.
            if (currentSelectedOtpAccountLiveData.getValue() == null) {
                Logger.d(TAG, "selected account is null");
                currentSelectedOtpAccountLiveData.postValue((TotpAccount) accountList.get(0));
            } else if(!accountList.contains(currentSelectedOtpAccountLiveData.getValue())) {
                    Logger.d(TAG, "selected account no more exists");
                    currentSelectedOtpAccountLiveData.postValue((TotpAccount) accountList.get(0));
            }
        }
    }

    public MutableLiveData<Object> getRefreshBackupStatus() {
        return refreshBackupStatus;
    }

    public MutableLiveData<String> getAddNewAccountErrorMsg() {
        return addNewAccountErrorMsg;
    }

    public MutableLiveData<TotpAccount> getCurrentSelectedOtpAccountLiveData () { return currentSelectedOtpAccountLiveData; }

    public MutableLiveData<TotpAccount> getCurrentEditOtpAccountLiveData() {
        return editOtpAccountLiveData;
    }

    public TotpNavigator getNavigator() {
        return navigator;
    }

    public void setNavigator(TotpNavigator navigator) {
        this.navigator = navigator;
    }

    public LiveData<List<OtpAccount>> getOtpAccountsList() {
        return totpRepository.getTotpDao().getAllAccountsLiveData();
    }

    public void onInfoIconClicked() {
        navigator.showTotpInfoView();
    }

    /**
     * When locked, this opens the PIN screen, whose result returns through onPinAuthResult; when
     * unlocked, it reveals the list directly.
     */
    public void onBlurViewClicked() {
        if (!isUnlocked) {
            navigator.launchPinAuthScreen();
        } else {
            mShowBlurView.postValue(false);
            mShowTotpMainView.postValue(true);
            mShowOtpAccountListView.postValue(true);
        }
    }

    public void onCopyOtpCodeBtnClicked(OtpAccount otpAccount) {
        if (otpAccount != null) {
            ClipboardCopier.checkAndCopyToClipboard(otpAccount.getCurrentOtp());
        }
    }

    public void onCancelAddingNewAccountBtnClicked() {
        navigator.closeAddTotpManuallyView();
    }

    public void onAddOtpAccountBtnClicked() {
        navigator.launchQrToAddNewOtpAccount();
    }

    /**
     * Edits the current selection, which updateViewState defaults to the first account.
     */
    public void onOtpMainLongClicked() {
        navigator.showEditTotpView(TotpAccount.fromAccount(currentSelectedOtpAccountLiveData.getValue()));
    }

    public void onOtpAccountLongClicked(OtpAccount otpAccount) {
        navigator.showEditTotpView(TotpAccount.fromAccount(otpAccount));
    }

    /**
     * Selections driven by the timer (onIntervalFinished true) leave search open, while a user's
     * pick closes it through setValue, which must run on the main thread.
     */
    public void onOtpAccountSelected(OtpAccount otpAccount, boolean onIntervalFinished) {
        Logger.d(TAG, "onOtpAccountSelected onIntervalFinished: "+ onIntervalFinished+" account; "+otpAccount);
        currentSelectedOtpAccountLiveData.postValue((TotpAccount) otpAccount);
        if (!onIntervalFinished) {
            closeTOTPSearch();
        }
    }

    /**
     * A failed PIN leaves the screen locked. isUnlocked is set before onBlurViewClicked so that
     * call takes the unlocked branch instead of relaunching the PIN screen.
     */
    public void onPinAuthResult(boolean isSuccess) {
        if (isSuccess) {
            isUnlocked = true;
            mShowDummyData.postValue(false);
            onBlurViewClicked();
        }
    }

    public TotpDaoProvider totpDataRepository() {
        return totpRepository;
    }

    public void onDeleteOtpAccountBtnClicked() {
        navigator.showConfirmationDialogToDelete(originalAccount);
    }

    /**
     * Deletes originalAccount, the stored-row reference, and backs up only on success; the edit
     * view closes either way.
     */
    public void onDeleteOtpAccountConfirmed() {
        boolean isDeleted = totpRepository.getTotpDao().deleteAccount(originalAccount);
        if (isDeleted) {
            BackupController.getInstance().backUp(true, false);
        }
        navigator.closeEditTotpView();
    }

    /**
     * Requires account to be set through setEditOtpAccountDetails. Reads the stream in 102400-byte
     * chunks (1024 * 100) until read returns -1, then attaches the bytes and republishes the
     * account so the form shows the image. The image is persisted only on save, and a read error
     * returns false with the account's bytes untouched.
     */
    public boolean handleOnImageChosen(InputStream imageStream) {
        if (account == null) {
            Logger.e(TAG, "handleOnImageChosen account null");
            return false;
        }

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 100];
            int bytesRead;
            while (true) {
                bytesRead = imageStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                output.write(buffer, 0, bytesRead);
            }
            account.setImageBytes(output.toByteArray());
            editOtpAccountLiveData.postValue(account);
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "IOException caught");
            e.printStackTrace();
        }
        return false;
    }

    public void onChooseImageClicked() {
        navigator.openImageChooser();
    }

    /**
     * originalAccount must be set, since its init URL decides whether this is a new entry. New
     * entries must have a secret key and then an app name, checked in that order so only the first
     * missing field's message is posted. Edits skip validation.
     */
    public void onSaveOtpAccountBtnClicked() {
        if (account == null) {
            Logger.e(TAG, "onSaveOtpAccountBtnClicked account null");
            return;
        }
        boolean isInitOpearation = TextUtils.isEmpty(originalAccount.getInitUrl());
        boolean isValidInput = false;
        addNewAccountErrorMsg.postValue("");
        if (isInitOpearation) {
            if (TextUtils.isEmpty(account.getSecretKey())) {
                isValidInput = false;
                addNewAccountErrorMsg.postValue("Please enter Secret Key");
            } else if (TextUtils.isEmpty(account.getIssuerName())) {
                isValidInput = false;
                addNewAccountErrorMsg.postValue("Please enter App Name");
            } else {
                isValidInput = true;
            }
        } else {
            isValidInput = true;
        }
        if (isValidInput) {
            // Writing the image per issuer first means OtpAccountSaver finds a stored path and
            // skips the logo fetch, as long as the returned path is not empty.
            if (account.getImageBytes() != null) {
                String imagePath = totpRepository.getOtpAppImageDao().saveImageBytesForIssuer(account.getImageBytes(), account.getIssuerName());
                totpRepository.getOtpAppImageDao().saveImagePathForIssuer(imagePath, account.getIssuerName());
                account.setImagePath(imagePath);
            }
            if (isInitOpearation) {
                // The display name defaults to the account id, and an init URL is built so toUrl
                // can serialise the account for OtpAccountSaver to parse again.
                account.setAccountDisplayName(account.getAccountId());
                String newUrl = TotpAccountHelper.makeUrlFromNewAccount(account);
                account.setInitUrl(newUrl);
                // Only an id not yet stored goes through the asynchronous saver, and the early
                // return leaves closing to its callback. An id that is already stored falls
                // through to the update below.
                if (totpRepository.getTotpDao().getAccount(account.getId()) == null) {
                    OtpAccountSaver.saveOtpAccount(account.toUrl(), new OtpAccountSaver.SaveCallback() {
                                @Override
                                public void onSuccess(OtpAccount otpAccount) {
                                    if (otpAccount != null && !TextUtils.isEmpty(otpAccount.getImagePath())) {
                                        // The saver's image path is preferred when present,
                                        // because it may hold a freshly fetched logo.
                                        account.setImagePath(otpAccount.getImagePath());
                                    }
                                    currentSelectedOtpAccountLiveData.postValue(account);
                                    navigator.closeAddTotpManuallyView();
                                    PasswordManagerCore.getInstance().getTotpMgr().showTOTPAdded(otpAccount);
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    // A failure keeps the view open and posts an error message.
                                    // The init URL is cleared again, so a corrected entry is
                                    // saved as a new account.
                                    Logger.e(TAG, "saveOtpAccount failed: " + e);
                                    account.setInitUrl("");
                                    addNewAccountErrorMsg.postValue("Unable to save account");
                                }
                            }
                    );
                    return;
                }
            }
            // The stored row is found through originalAccount, or through account when there is no
            // original. The backup follows only a successful update, but the selection and closing
            // happen regardless.
            boolean updated = totpRepository.getTotpDao().updateAccount(originalAccount != null ? originalAccount : account, account);
            if (updated) {
                BackupController.getInstance().backUp(true, false);
            }
            currentSelectedOtpAccountLiveData.postValue(account);
            if (isInitOpearation) {
                navigator.closeAddTotpManuallyView();
            } else {
                navigator.closeEditTotpView();
            }
        }
    }

    public void showOtpAccountDetails(OtpAccount otpAccount) {
        navigator.showEditTotpView(TotpAccount.fromAccount(otpAccount));
    }

    public void resetEditOtpAccountData() {
        setEditOtpAccountDetails(null);
    }

    /**
     * null ends the edit session, as resetEditOtpAccountData does. originalAccount takes
     * TotpAccount.fromAccount of the input and serves update and delete, while account is the
     * instance the form and the image chooser change.
     */
    public void setEditOtpAccountDetails(TotpAccount otpAccount) {
        originalAccount = TotpAccount.fromAccount(otpAccount);
        account = otpAccount;
        editOtpAccountLiveData.postValue(otpAccount);
        addNewAccountErrorMsg.postValue("");
    }

    public MutableLiveData<List<OtpAccount>> getOTPAccountsDataForSearch() {
        return otpAccountsForSearch;
    }

    public MutableLiveData<Boolean> getShouldCloseSearchView() {
        return shouldCloseSearchView;
    }

    public void onQueryTextSubmited(String query) {
        runSearch(query);
    }

    public void onQueryTextChanged(String newText) {
        runSearch(newText);
    }

    /**
     * Each keystroke and each submit replaces the whole result list. setValue requires the main
     * thread.
     */
    private void runSearch(String searchText) {
        List<OtpAccount> accounts = AccountSearch.getInstance().getOTPAccountsForSearch(searchText);
        otpAccountsForSearch.setValue(accounts);
    }

    public void closeTOTPSearch() {
        shouldCloseSearchView.setValue(true);
    }

}
