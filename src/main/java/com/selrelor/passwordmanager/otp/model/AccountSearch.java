/*
 * Filters the account store's current list by a case-insensitive match on issuer and display name.
 * Prefix matches come first; for patterns of three or more characters, substring matches follow
 * them.
 */
package com.selrelor.passwordmanager.otp.model;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.selrelor.passwordmanager.model.AccountStore;
import com.selrelor.passwordmanager.model.OtpAccount;

import java.util.ArrayList;
import java.util.List;

public class AccountSearch {
  private static final String TAG = "e";

  private static AccountSearch instance;

  private AccountSearch() {
  }

  public static AccountSearch getInstance() {
    if (instance == null) {
      instance = new AccountSearch();
    }
    return instance;
  }

  public List<OtpAccount> getOTPAccountsForSearch(String searchPattern) {
    AccountStore accountStore = TotpDaoProvider.getInstance().getTotpDao();
    LiveData<List<OtpAccount>> liveData = accountStore.getAllAccountsLiveData();
    List<OtpAccount> unfilteredAccounts = liveData.getValue();
    List<OtpAccount> filteredAccounts = new ArrayList<>();
    if (unfilteredAccounts == null) {
      return filteredAccounts;
    }
    if (TextUtils.isEmpty(searchPattern)) {
      // An empty or null pattern returns the store's own list, not a copy.
      return unfilteredAccounts;
    }
    searchPattern = searchPattern.toLowerCase();
    List<OtpAccount> accountsContainingPattern = new ArrayList<>();
    boolean isSmallSearchPattern = false;
    // Patterns under three characters match only at the start. With "go", issuer "google" matches
    // and "argo" does not; with "goo", "legoo" would also match as a substring, listed after all
    // prefix matches.
    if (searchPattern.length() < 3) {
      isSmallSearchPattern = true;
    }
    for (OtpAccount account : unfilteredAccounts) {
      String userName = account.getAccountDisplayName() == null ? "" : account.getAccountDisplayName()
          .toLowerCase();
      String issuer = account.getIssuerName() == null ? "" : account.getIssuerName().toLowerCase();
      if (issuer.startsWith(searchPattern) || userName.startsWith(searchPattern)) { // prioritize matches at
        // start of
        // string
        filteredAccounts.add(account);
      } else if (!isSmallSearchPattern && (userName.contains(searchPattern) || issuer.contains(searchPattern))) {
        accountsContainingPattern.add(account);
      }
    }
    filteredAccounts.addAll(accountsContainingPattern);
    return filteredAccounts;
  }
}
