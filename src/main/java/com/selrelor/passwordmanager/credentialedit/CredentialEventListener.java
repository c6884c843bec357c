/*
 * Events that the credential view model raises back to its hosting screen: saved, deleted,
 * starting an activity for a result, and launching the QR scanner to add a TOTP account.
 */
package com.selrelor.passwordmanager.credentialedit;

import android.os.Bundle;

public interface CredentialEventListener {
    void onCredentialSaved();

    void startActivityForResult(Bundle intentBundle, int reqcode);

    void onCredentialDeleted();

    void launchQrScannerToAddTotp();
}
