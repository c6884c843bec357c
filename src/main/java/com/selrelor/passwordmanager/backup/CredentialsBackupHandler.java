/*
 * Bridges the backup's plain-text data and the credential store. For a backup it serializes the
 * stored credentials to one string and hands it to the callback. For a restore it parses such a
 * string back into entries and adds them through the DAO.
 */
package com.selrelor.passwordmanager.backup;

import android.content.Context;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.model.CredentialSerializer;
import com.selrelor.passwordmanager.model.PasswordEntry;

import java.util.List;

public class CredentialsBackupHandler implements PlainDataBackupHandler {
    private static final String TAG = "pswd_mgr:  " + CredentialsBackupHandler.class.getSimpleName();

    // BEGIN SINGLETON
    private static CredentialsBackupHandler instance;

    private CredentialsBackupHandler(){
    }

    public static CredentialsBackupHandler getInstance() {
        if(instance == null) {
            instance = new CredentialsBackupHandler();
        }
        return instance;
    }

    // END SINGLETON


    @Override
    public boolean onPlainDataFetchedFromBackup(Context context, String plainData) {
        // put Plain text data to DB
        List<PasswordEntry> list= CredentialSerializer.convertRawStorageStringToCredentialsList(plainData);
        // Returns whatever the DAO reports for adding the parsed list.
        return PasswordManagerCore.getInstance().getDataRepo().getUserCredentialsDAO().addUserCredentials(list,false);
    }

    @Override
    public void getPlainDataForBackup(Context context, String identifier, DataFetchCallback mCallback) {
        // fetch text data for backup
        Logger.d(TAG, "getPlainDataForBackup");
        // The callback runs synchronously on the caller's thread, with a null exception.
        mCallback.onDataFetched(CredentialSerializer.getRawPlainStringOfCredentials(), null);
    }
}
