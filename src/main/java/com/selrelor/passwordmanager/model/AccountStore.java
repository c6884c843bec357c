/*
 * Declares storage for OTP accounts: adding one or many, lookup by id, deletion, an update given
 * as an account to delete plus one to add, wiping everything, an observable list of all accounts,
 * and a check for stored data.
 */
package com.selrelor.passwordmanager.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import java.util.List;

public interface AccountStore
{
	boolean addAccount(@NonNull OtpAccount account);

	boolean addAccounts(@NonNull List<OtpAccount> accountList, boolean replaceExistingAccounts);

	OtpAccount getAccount(String id);

	boolean deleteAccount(@NonNull OtpAccount account);

	boolean updateAccount(OtpAccount accountToDelete, OtpAccount accountToAdd);

	void deleteAllAccounts();

	LiveData<List<OtpAccount>> getAllAccountsLiveData();

	boolean hasData();
}
