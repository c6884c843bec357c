package com.selrelor.secureid.secureid.accountsetup;

import com.selrelor.secureid.app.AppController;

/**
 * On success, shows "+", then the fetched value, then the stored code, and locks the field. For
 * example, 44 and 20 give "+4420". On failure the field stays as it was.
 */
final class AccountSetupPagerAdapter$CountryCodeHolder$3 implements AppController.ValueCallback {
    final AccountSetupPagerAdapter.CountryCodeHolder this$0;
    final String countryCode;

    AccountSetupPagerAdapter$CountryCodeHolder$3(AccountSetupPagerAdapter.CountryCodeHolder this$0, String s) {
        this.this$0 = this$0;
        this.countryCode = s;
    }

    @Override
    public final void onValueFetched(boolean success, Object data) {
        if (success) {
            String countryCodeWithoutPl = "+" + data + this.countryCode;
            this.this$0.countryCodeView.setText(countryCodeWithoutPl);
            this.this$0.countryCodeView.setEnabled(false);
        }

    }
}
