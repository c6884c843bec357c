/*
 * Handles the answer to the delete confirmation dialog by deleting the fragment's credential,
 * asking for authentication first when the view model requires it.
 */
package com.selrelor.passwordmanager.credentialedit;

import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.passwordmanager.PasswordManagerCore;

final class DeleteConfirmationListener implements AlertDialogs.AlertDismissCallback {
    final AddOrEditCredentialsFragment fragment;

    DeleteConfirmationListener(AddOrEditCredentialsFragment addOrEditCredentialsFragment) {
        fragment = addOrEditCredentialsFragment;
    }

    public final void alertDismissListener(boolean confirmed) {
        if (confirmed) {
            AddCredentialViewModel addCredentialViewModel = fragment.viewModel;
            // Deletion runs at once when no authentication is needed, or when authenticateUser
            // returns true. Otherwise it waits for onActivityResult to receive
            // "authenticate_for_credential_deletion".
            if (!addCredentialViewModel.shouldAuthenticateUser() || PasswordManagerCore.getInstance().getAuthenticationManager()
                    .authenticateUser(addCredentialViewModel.formHost, "authenticate_for_credential_deletion",
                            addCredentialViewModel.credential.getAppDetailsEntity().getAppName())) {
                addCredentialViewModel.deleteCredential();
            }
        }
    }
}
