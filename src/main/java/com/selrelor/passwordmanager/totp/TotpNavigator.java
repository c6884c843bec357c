/*
 * Screen actions the TOTP view model requests from its host UI: opening and closing the info, add,
 * edit, delete-confirmation, PIN and image-chooser screens.
 */
package com.selrelor.passwordmanager.totp;

import com.selrelor.passwordmanager.model.OtpAccount;

public interface TotpNavigator {
    void launchPinAuthScreen();

    void showTotpInfoView();

    void closeTotpInfoView();

    void launchQrToAddNewOtpAccount();

    void closeAddTotpManuallyView();

    void showEditTotpView(OtpAccount otpAccount);

    void closeEditTotpView();

    void showConfirmationDialogToDelete(OtpAccount otpAccount);

    void openImageChooser();

    void showAddTotpManuallyView();
}
