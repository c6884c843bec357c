/*
 * Stores OTP accounts as one JSON string in SecurePreferences under "TOTPULRS" and exposes them as
 * LiveData. The constructor parses the stored value and then observes the preference; each change
 * re-parses the whole list into idCache, accountsCache and liveAccounts. Each mutator edits
 * accountsCache and calls persistAccounts to rewrite the key. idCache and accountsCache are
 * parallel lists, because positions found by id are used to index accounts.
 */
package com.selrelor.passwordmanager.otp.model;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.selrelor.logging.Logger;
import com.selrelor.crypto.SecurePreferences;
import com.selrelor.passwordmanager.model.AccountStore;
import com.selrelor.passwordmanager.model.OtpAccount;

import java.util.ArrayList;
import java.util.List;

public class TotpAccountStore implements AccountStore {
  private static final String TAG = "pswd_mgr: " + TotpAccountStore.class.getSimpleName();

  private static TotpAccountStore instance;

  private final List<OtpAccount> accounts = new ArrayList<>();
  private final MutableLiveData<List<OtpAccount>> liveAccounts = new MutableLiveData<>(accounts);
  private final List<OtpAccount> accountsCache = new ArrayList<>();
  private final List<String> idCache = new ArrayList<>();
  /**
   * Observed with observeForever, which has no lifecycle owner, so the framework never removes the
   * observer.
   */
  private final LiveData<String> urlLiveData;
  private Application application;
  private SecurePreferences prefs;

  private TotpAccountStore(Application application) {
    this.application = application;
    prefs = SecurePreferences.getInstance(application);
    urlLiveData = prefs.getLiveDataString("TOTPULRS", "");
    // Loads the value present at construction before observing, so the caches are filled before
    // the observer first runs.
    refreshFromStorage(urlLiveData.getValue());
    urlLiveData.observeForever(new Observer<String>() {
      @Override
      public final void onChanged(String s) {
        refreshFromStorage(s);
      }
    });
  }

  private int indexOfId(String id) {
    return idCache.indexOf(id);
  }

  private void refreshFromStorage(String json) {
    List<OtpAccount> accounts = AccountJsonUtils.parseAccounts(json);
    updateCache(accounts);
    // postValue delivers on the main thread later, so getValue can briefly lag behind the caches.
    liveAccounts.postValue(accounts);
  }

  private void updateCache(List<OtpAccount> accounts) {
    idCache.clear();
    accountsCache.clear();
    if (accounts == null || accounts.isEmpty()) {
      return;
    }
    for (OtpAccount account : accounts) {
      // Ids are appended in the same order as accounts, so an index from indexOfId addresses the
      // same account in accountsCache.
      idCache.add(account.getId());
      accountsCache.add(account);
    }
    Logger.d(TAG, "updateAccountsCache " + accounts.toString());
  }

  public static AccountStore getInstance(Application application) {
    if (instance == null) {
      instance = new TotpAccountStore(application);
    }
    return instance;
  }

  @Override
  public boolean addAccount(OtpAccount account) {
    Logger.d(TAG, "addAccount");
    accountsCache.add(account);
    persistAccounts();
    return true;
  }

  @Override
  public boolean addAccounts(List<OtpAccount> accounts, boolean replace) {
    for (OtpAccount account : accounts) {
      int index = indexOfId(account.getId());
      if (index < 0) {
        accountsCache.add(account);
      } else if (replace) {
        accountsCache.remove(index);
        accountsCache.add(index, account);
      }
    }
    persistAccounts();
    return true;
  }

  @Override
  public boolean deleteAccount(OtpAccount account) {
    Logger.d(TAG, "deleteAccount");
    int index = indexOfId(account.getId());
    if (index >= 0) {
      accountsCache.remove(index);
      persistAccounts();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public OtpAccount getAccount(String accountId) {
    int index = indexOfId(accountId);
    if (index >= 0) {
      return accountsCache.get(index);
    }
    return null;
  }

  @Override
  public boolean updateAccount(OtpAccount currentAccount, OtpAccount updatedAccount) {
    Logger.d(TAG, "updateAccount");
    int oldAccountIndex = indexOfId(currentAccount.getId());
    if (oldAccountIndex >= 0) {
      accountsCache.remove(oldAccountIndex);
      accountsCache.add(oldAccountIndex, updatedAccount);
      persistAccounts();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public LiveData<List<OtpAccount>> getAllAccountsLiveData() {
    return liveAccounts;
  }

  @Override
  public boolean hasData() {
    return !accountsCache.isEmpty();
  }

  @Override
  public void deleteAllAccounts() {
    Logger.d(TAG, "deleteAllAccounts");
    accountsCache.clear();
    persistAccounts();
  }

  private void persistAccounts() {
    // The whole cache is serialized on each change, while liveAccounts and idCache are rebuilt
    // only in refreshFromStorage.
    String jsonString = AccountJsonUtils.toJsonString(accountsCache);
    Logger.d(TAG, "saveUserAccounts");
    prefs.putString("TOTPULRS", jsonString);
  }
}
