/*
 * Declares the storage operations for password entries. These cover searching, lookup by database
 * index or by id, adding or updating single entries or lists, deleting, and reading all entries
 * either once or as LiveData that observers can follow.
 */
package com.selrelor.passwordmanager.model;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Data access object for the stored user credentials.
 */
public interface UserCredentialsDao {

    List<PasswordEntry> getUserCredentialsForSearch(String search);

    boolean hasCredentials();

    PasswordEntry getUserCredentialFromDbIndex(long index);

    boolean addUserCredentials(List<PasswordEntry> userCredentials, boolean shouldReplaceUniqueItems);

    List<PasswordEntry> getAllUserCredentials();

    LiveData<List<PasswordEntry>> getAllUserCredentialsLiveData();

    boolean updateUserCredentials(List<PasswordEntry> oldUserCredentials, List<PasswordEntry> userCredentials);

    boolean updateUserCredentials(PasswordEntry oldUserCredential, PasswordEntry userCredential);

    boolean addUserCredentials(PasswordEntry userCredentials);

    void deleteAllUserCredentials();

    PasswordEntry getUserCredentialFromID(String appId);

    void deleteUserCredentials(PasswordEntry userCredential);
}
