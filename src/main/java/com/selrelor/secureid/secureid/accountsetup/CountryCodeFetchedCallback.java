/*
 * Fills a country-code view when AppController reports a value. On success the view shows "+",
 * then the fetched value, then the string given at construction, and is disabled so it cannot be
 * edited. On failure nothing changes.
 */
package com.selrelor.secureid.secureid.accountsetup;

import com.selrelor.secureid.app.AppController;

final class CountryCodeFetchedCallback implements AppController.ValueCallback {
    final AccountSetupPagerAdapter.CountryCodeHolder holder;
    final String countryCode;

    CountryCodeFetchedCallback(AccountSetupPagerAdapter.CountryCodeHolder holder, String s) {
        this.holder = holder;
        this.countryCode = s;
    }

    @Override
    public final void onValueFetched(boolean success, Object data) {
        if (success) {
            // The fetched object is joined by string concatenation, so any type works and null
            // shows as the text null.
            String countryCodeWithoutPl = "+" + data + this.countryCode;
            this.holder.countryCodeView.setText(countryCodeWithoutPl);
            this.holder.countryCodeView.setEnabled(false);
        }

    }
}
