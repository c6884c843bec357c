/*
 * Navigation actions the credentials screens ask a host to perform. They range from opening the
 * add, details and share pages to searching, importing from a zip URI, launching an app and
 * returning a credential id to autofill.
 */
package com.selrelor.passwordmanager.credentials;

import android.net.Uri;

import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.PasswordEntry;

public interface CredentialsNavigator {
    void showAddNewCredentialPage(AppDetails appDetails);

    void showMoreAppsPage();

    void searchMyApps();

    void closeMyAppsSearch();

    void searchMoreApps();

    void closeMoreAppsSearch();

    void launchImportCredentialsPage(Uri launchImportCredentialsPageWithThisZipUri);

    void credentialLongPress(PasswordEntry securitydata);

    void supplyCredentialsToAutofill(String credentialId);

    void showPairedDevicesList();

    void openCredentialDetails(String credentialId);

    void launchApp(PasswordEntry data);

    void openShareCredentialBottomSheet(PasswordEntry clickedItem);
}
