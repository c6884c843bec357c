/*
 * Lazily created single holder that hands out the UserCredentialsDao obtained from
 * CredentialRepository and the backup handler from CredentialsBackupHandler.
 */
package com.selrelor.passwordmanager.model;

import android.app.Application;

import com.selrelor.passwordmanager.backup.CredentialsBackupHandler;
import com.selrelor.passwordmanager.backup.PlainDataBackupHandler;

/**
 * Singleton giving access to the credentials DAO and the backup helper.
 */
public final class CredentialDataRepo {

    private UserCredentialsDao userCredentialsDao;
    private static CredentialDataRepo instance;

    private CredentialDataRepo(  // Constructor
                                    Application application
    ) {
        this.userCredentialsDao = CredentialRepository.getInstance(application);
    }

    public static CredentialDataRepo getInstance(Application application) {  // Singleton instance
        // Only the first call's Application is used. Later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new CredentialDataRepo(
                    application
            );
        }
        return instance;
    }

    public final UserCredentialsDao getUserCredentialsDAO() {
        return userCredentialsDao;
    }

    public final PlainDataBackupHandler getBackupHelper() {
        // Looked up through CredentialsBackupHandler.getInstance() on every call rather than
        // stored here.
        return CredentialsBackupHandler.getInstance();
    }
}
