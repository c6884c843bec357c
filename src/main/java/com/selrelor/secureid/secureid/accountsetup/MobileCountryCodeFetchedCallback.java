/*
 * Called back with a fetched country code for the account-setup mobile number page. On success it
 * fills the number field as "+", the code and the account's national number. On failure it turns
 * the holder's fallback mode off. The field is disabled in both cases.
 */
package com.selrelor.secureid.secureid.accountsetup;

import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;

final class MobileCountryCodeFetchedCallback implements AppController.ValueCallback {
    final AccountSetupPagerAdapter.MobileNumberHolder holder;
    final AccountInfo accountInfo;

    MobileCountryCodeFetchedCallback(AccountSetupPagerAdapter.MobileNumberHolder holder, AccountInfo accountInfo) {
        this.holder = holder;
        this.accountInfo = accountInfo;
    }

    @Override
    public final void onValueFetched(boolean success, Object data) {
        if (success) {
            // For example, data 1 with national number "5550100" gives "+15550100".
            String mobileNumber = "+" + data + this.accountInfo.getmNationalNo();
            this.holder.mobileNoView.setText(mobileNumber);
            this.holder.mobileNoView.setEnabled(false);
        } else {
            this.holder.setFallbackMode(false);
            this.holder.mobileNoView.setEnabled(false);
        }

    }
}
