/*
 * Page-switching, current-page lookup, QR-scanner launch and close callbacks that the
 * add-credential view model drives as the user steps through.
 */
package com.selrelor.passwordmanager.addcredential;

public interface AddCredentialNavigator {
    void closeAddView(String message);
    String getCurrentViewId();
    void launchQrScannerToAddTotp();
    void showUsernamePage();
    void showPswdPage();
    void showAppUrlPage();
    void showTotpPage();
    void showAppNamePage();
    void showMoreAppsPage();
}
