/*
 * Keeps the user's password entries in memory and mirrors them to one serialized string in
 * SecurePreferences, with a running index counter in default SharedPreferences. The constructor
 * loads that string and then observes it, so each emitted value re-runs refreshFromRawStorage,
 * which rebuilds three parallel lists (ids, dbIndices, entries) and posts the parsed list to
 * LiveData observers. Write methods edit cachedCredentials, serialize the whole list back with
 * persistCredentials and advance the counter so each new entry gets a fresh dbIndex. Lookups by id
 * or dbIndex find a position in the id or index list and read the entry at that same position.
 */
package com.selrelor.passwordmanager.model;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.selrelor.logging.Logger;
import com.selrelor.crypto.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

public class CredentialRepository implements UserCredentialsDao {
    private static final String TAG = "pswd_mgr:  " +
            CredentialRepository.class.getSimpleName();

    private static CredentialRepository instance;

    private final Application mApplication;

    private final List<PasswordEntry> mCredentials = new ArrayList<>();
    private final MutableLiveData<List<PasswordEntry>> mAllCredentialsLiveData =
            new MutableLiveData<>(mCredentials);
    /**
     * Highest dbIndex handed out so far; -1 when no counter has been saved, which makes
     * updateCache number the loaded entries starting from 0.
     */
    private long mLastUsedIndex;

    private SecurePreferences mSecurePreferences;
    private final LiveData<String> mAllCredentialsLiveDataString;

    /**
     * The Application from the first call is kept for the life of the instance; later calls return
     * the same object and ignore their argument.
     */
    public static CredentialRepository getInstance(Application application) {
        if (instance == null) {
            instance = new CredentialRepository(application);
        }

        return instance;
    }

    private CredentialRepository(Application application) {
        super();
        mApplication = application;
        mLastUsedIndex = PreferenceManager.getDefaultSharedPreferences(mApplication)
                .getLong("creds.dao.pref_key_cred_db_last_used_index", -1L);

        mSecurePreferences = SecurePreferences.getInstance(application);
        mAllCredentialsLiveDataString = mSecurePreferences.getLiveDataString(
                "USERCREDENTAILS", "");

        Logger.d(TAG, "constructor " +
                "mAllCredentialLiveDataString");
        // The current stored value is applied once synchronously so the cache is filled before the
        // constructor returns, and observeForever then keeps it in step. LiveData requires
        // observeForever to be called on the main thread, so the first getInstance call has to
        // happen there.
        refreshFromRawStorage(mAllCredentialsLiveDataString.getValue());
        mAllCredentialsLiveDataString.observeForever(this::refreshFromRawStorage);
    }

    // ids of the cached credentials, rebuilt on every storage refresh
    private final List<String> credentialIds = new ArrayList<>();
    // db indices of the cached credentials, rebuilt on every storage refresh
    private final List<Long> dbIndices = new ArrayList<>();

    /**
     * Finds the index of the credential with the specified id.
     *
     * @param searchId id of the credential to be found.
     * @return index of the credential, -1 if it is not found.
     */
    private int indexOfId(String searchId) {
        return credentialIds.indexOf(searchId);
    }

    /**
     * Position of the entry with this dbIndex, or -1; indexOf compares with equals, so boxed Long
     * values match by value.
     */
    private int indexOfDbIndex(Long searchDBIndex) {
        return dbIndices.indexOf(searchDBIndex);
    }

    /**
     * Entries in the same order as credentialIds and dbIndices, so a position found in either of
     * those lists is used to read or remove from this one. The write methods change only this
     * list; the id and index lists describe it as of the last refresh.
     */
    private final List<PasswordEntry> cachedCredentials = new ArrayList<>();

    private PasswordEntry getUserCredentialFromId(String id) {
        PasswordEntry passwordEntry = null;
        int index = indexOfId(id);
        // The size check keeps a position taken from the id list from reading past this list when
        // the two differ in length.
        if (index >= 0 && index < cachedCredentials.size()) {
            passwordEntry = cachedCredentials.get(index);
        }

        return passwordEntry;
    }

    private void refreshFromRawStorage(String rawStorage) {
        // The string is parsed into entries, the cache is rebuilt from them, and postValue hands
        // the same list to observers later on the main thread.
        List<PasswordEntry> credentials =
                CredentialSerializer.convertRawStorageStringToCredentialsList(rawStorage);
        updateCache(credentials);
        mAllCredentialsLiveData.postValue(credentials);
    }

    private void updateCache(List<PasswordEntry> credentials) {
        credentialIds.clear();
        dbIndices.clear();
        cachedCredentials.clear();

        // Numbering happens only when no counter was ever saved. Example: with a counter of -1,
        // three loaded entries get dbIndex 0, 1 and 2, counter 2 is saved and the list is written
        // back; on any later refresh the counter is 2, so those indices are kept.
        boolean shouldAssignStorageIndex = mLastUsedIndex < 0;
        Logger.d(TAG, "updateCredentialsCache shouldAssignStorageIndex; "
                + shouldAssignStorageIndex);
        // A null or empty list leaves the cache empty and the counter untouched, so numbering
        // waits for the first non-empty load.
        if (credentials != null && !credentials.isEmpty()) {
            for (PasswordEntry passwordEntry : credentials) {
                if (shouldAssignStorageIndex) {
                    mLastUsedIndex++;
                    passwordEntry.setDbIndex(mLastUsedIndex);
                }

                credentialIds.add(passwordEntry.getId());
                dbIndices.add(passwordEntry.getDbIndex());
                cachedCredentials.add(passwordEntry);
            }

            if (shouldAssignStorageIndex) {
                saveLastUsedIndex(mLastUsedIndex);
                persistCredentials();
            }
        }
    }

    /**
     * The whole cached list is written as one JSON string, not just the changed entry.
     */
    private void persistCredentials() {
        String rawStorageString = CredentialSerializer.toJsonString(cachedCredentials);
        saveRawStorage(rawStorageString);
    }

    @Override
    public boolean addUserCredentials(PasswordEntry passwordEntry) {
        Logger.d(TAG, "addUserCredentials " +
                "credential");
        // Pre-increment: with a counter of 4 the new entry gets dbIndex 5 and 5 is saved, so a
        // deleted entry's index is not handed out again by this counter.
        mLastUsedIndex++;
        passwordEntry.setDbIndex(mLastUsedIndex);
        cachedCredentials.add(passwordEntry);
        persistCredentials();
        saveLastUsedIndex(mLastUsedIndex);

        return true;
    }

    @Override
    public boolean addUserCredentials(List<PasswordEntry> credentials, boolean overWriteExisting) {
        for (PasswordEntry passwordEntry : credentials) {
            // Matching is by id against the id list from the last refresh. An unknown id is
            // appended with a fresh dbIndex; a known id is replaced at its position, keeping its
            // old dbIndex, only when overWriteExisting is true, and is skipped otherwise.
            int foundIndex = indexOfId(passwordEntry.getId());
            if (foundIndex < 0) {
                mLastUsedIndex++;
                passwordEntry.setDbIndex(mLastUsedIndex);
                cachedCredentials.add(passwordEntry);
            } else if (overWriteExisting) {
                long dbIndex = getUserCredentialFromId(passwordEntry.getId()).getDbIndex();
                passwordEntry.setDbIndex(dbIndex);
                cachedCredentials.remove(foundIndex);
                cachedCredentials.add(foundIndex, passwordEntry);
            }
        }

        // One write and one counter save cover the whole batch; true is returned in every case.
        persistCredentials();
        saveLastUsedIndex(mLastUsedIndex);

        return true;
    }

    @Override
    public void deleteUserCredentials(PasswordEntry passwordEntry) {
        // The entry is located by dbIndex, not id, and that position is removed from
        // cachedCredentials; an unknown dbIndex changes nothing and writes nothing.
        int listIndexToDelete = indexOfDbIndex(passwordEntry.getDbIndex());
        if (listIndexToDelete >= 0) {
            cachedCredentials.remove(listIndexToDelete);
            persistCredentials();
        }
    }

    @Override
    public boolean updateUserCredentials(PasswordEntry oldCredential,
                                         PasswordEntry newCredential) {
        Logger.d(TAG, "updateUserCredentials");
        boolean updated = replaceCredentialVolatile(oldCredential, newCredential);
        if (updated) {
            persistCredentials();
        }

        return updated;
    }

    /**
     * Changes only the in-memory list and leaves writing to the caller. The new entry takes the
     * old entry's dbIndex and its position, so ordering and dbIndex lookups stay the same; returns
     * false when the old id is not found.
     */
    private boolean replaceCredentialVolatile(PasswordEntry oldCredential,
                                              PasswordEntry newCredential) {
        int foundIndex = indexOfId(oldCredential.getId());
        boolean updated = false;
        if (foundIndex >= 0) {
            updated = true;
            newCredential.setDbIndex(oldCredential.getDbIndex());
            Logger.d(TAG, "updateCredentialsVolatile " +
                    "size before remove: " + cachedCredentials.size());
            cachedCredentials.remove(foundIndex);
            Logger.d(TAG, "updateCredentialsVolatile " +
                    "size after remove: " + cachedCredentials.size());
            cachedCredentials.add(foundIndex, newCredential);
            Logger.d(TAG, "updateCredentialsVolatile " +
                    "size after add: " + cachedCredentials.size());
        }

        return updated;
    }

    @Override
    public boolean updateUserCredentials(List<PasswordEntry> oldCredentials,
                                         List<PasswordEntry> newCredentials) {
        // An empty or mismatched pair of lists returns false with nothing changed. Otherwise pairs
        // are matched by position, unmatched ones are skipped, the list is written once, and true
        // is returned even if no pair matched.
        if (oldCredentials.isEmpty() || oldCredentials.size() != newCredentials.size()) {
            return false;
        }

        for (int i = 0; i < oldCredentials.size(); i++) {
            replaceCredentialVolatile(oldCredentials.get(i), newCredentials.get(i));
        }

        persistCredentials();

        return true;
    }

    @Override
    public LiveData<List<PasswordEntry>> getAllUserCredentialsLiveData() {
        return mAllCredentialsLiveData;
    }

    @Override
    public List<PasswordEntry> getAllUserCredentials() {
        // A new list is returned so callers cannot change the cache's order or size, though the
        // entries themselves are shared.
        return new ArrayList<>(cachedCredentials);
    }

    @Override
    public PasswordEntry getUserCredentialFromID(String id) {
        return getUserCredentialFromId(id);
    }

    @Override
    public void deleteAllUserCredentials() {
        // Only the stored string is cleared here; the in-memory lists are left as they are and
        // change only through refreshFromRawStorage.
        saveRawStorage("");
    }

    @Override
    public boolean hasCredentials() {
        return !cachedCredentials.isEmpty();
    }

    @Override
    public List<PasswordEntry> getUserCredentialsForSearch(String query) {
        List<PasswordEntry> startsWithResult = new ArrayList<>();
        List<PasswordEntry> containsResult = new ArrayList<>();
        List<PasswordEntry> verifiedCredentialsList = cachedCredentials;
        // Queries shorter than three characters match only by prefix, case ignored, on app name or
        // user name. Example: "ba" matches app "Bank" or user "bart", while "ank" also matches
        // "Bank" by substring; prefix matches come first in the result, then substring ones, each
        // in cache order.
        boolean isSmallQuery = query.length() < 3;

        if (verifiedCredentialsList != null) {
            for (PasswordEntry credential : verifiedCredentialsList) {
                if (credential.getAppDetailsEntity().getAppName().toLowerCase()
                        .startsWith(query.toLowerCase()) || credential.getUserName()
                        .toLowerCase().startsWith(query.toLowerCase())) {
                    startsWithResult.add(credential);
                } else if (!isSmallQuery && (credential.getAppDetailsEntity().getAppName()
                        .toLowerCase().contains(query.toLowerCase()) ||
                        credential.getUserName()
                                .toLowerCase().contains(query.toLowerCase()))) {
                    containsResult.add(credential);
                }
            }
        }

        startsWithResult.addAll(containsResult);

        return startsWithResult;
    }

    /**
     * Saves the credentials raw storage string to persistent storage.
     *
     * @param rawStorage string representation of the credentials
     */
    private void saveRawStorage(String rawStorage) {
        Logger.d(TAG, "saveUserCredentials");
        mSecurePreferences.putString("USERCREDENTAILS", rawStorage);
    }

    /**
     * The counter goes to default SharedPreferences with apply(), so it is written asynchronously
     * and separately from the SecurePreferences credential string.
     */
    private void saveLastUsedIndex(long lastUsedIndex) {
        Logger.d(TAG, "saveLastIndexCount index: "
                + lastUsedIndex);
        PreferenceManager.getDefaultSharedPreferences(mApplication).edit()
                .putLong("creds.dao.pref_key_cred_db_last_used_index",
                        lastUsedIndex).apply();
    }

    @Override
    public PasswordEntry getUserCredentialFromDbIndex(long dbIndex) {
        PasswordEntry passwordEntry = null;
        int index = indexOfDbIndex(dbIndex);
        if (index >= 0 && index < cachedCredentials.size()) {
            passwordEntry = cachedCredentials.get(index);
        }

        return passwordEntry;
    }
}
