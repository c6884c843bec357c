/*
 * Applies the account picked in the TOTP list to the fragment and the edited credential. A null
 * pick shows the setup view and clears the link. A real account shows its current code and starts
 * its countdown. The list is closed in both cases.
 */
package com.selrelor.passwordmanager.credentialedit;

import android.view.View;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.model.OtpAccount;

final class TotpSelectionListener implements TotpSelectListener {
    final AddOrEditCredentialsFragment fragment;
    final AddCredentialViewModel viewModel;

    TotpSelectionListener(AddOrEditCredentialsFragment addOrEditCredentialsFragment, AddCredentialViewModel addCredentialViewModel) {
        fragment = addOrEditCredentialsFragment;
        viewModel = addCredentialViewModel;
    }

    public final void onTotpSelected(OtpAccount otpAccount) {
        Logger.d(AddOrEditCredentialsFragment.TAG, "selected totp is: " + (otpAccount == null ? null : otpAccount.getIssuerName()));
        // Stored on the fragment so onResume and the bottom sheet's next expansion use this
        // account.
        fragment.selectedTotp = otpAccount;
        if (otpAccount == null) {
            fragment.binding.rlTotpSetup.setVisibility(View.VISIBLE);
            fragment.binding.rlTotpCode.setVisibility(View.GONE);
        } else {
            fragment.binding.rlTotpCode.setVisibility(View.VISIBLE);
            fragment.binding.rlTotpSetup.setVisibility(View.GONE);
            String currentOtp = otpAccount.getCurrentOtp();
            // The same half-and-half split as in the fragment: "654321" shows as "654 321".
            fragment.binding.tvTotpCode.setText(currentOtp.substring(0, currentOtp.length() / 2)
                    + " " + currentOtp.substring(currentOtp.length() / 2));
            fragment.startTotpCountdown(otpAccount);
            fragment.binding.tvShowTotp.setVisibility(View.GONE);
        }
        AddCredentialViewModel addCredentialViewModel = viewModel;
        // The credential keeps the issuer and account id as its link. A null selection clears
        // both, which unlinks the credential.
        addCredentialViewModel.credential.setTotpIssuerName(otpAccount == null ? null : otpAccount.getIssuerName());
        addCredentialViewModel.credential.setTotpAccountName(otpAccount == null ? null : otpAccount.getAccountId());
        addCredentialViewModel.closeTotpList();
    }
}
