package com.selrelor.passwordmanager.model;

import android.app.Application;

import com.selrelor.passwordmanager.backup.CredentialsBackupHandler;
import com.selrelor.passwordmanager.backup.PlainDataBackupHandler;

/**
 * Singleton giving access to the credentials DAO and the backup helper.
 */
public final class CredentialRepository2 {

    private UserCredentialsDao userCredentialsDao;
    private static CredentialRepository2 instance;

    private CredentialRepository2(  // Constructor
                                    Application application
    ) {
        // The DAO is whatever CredentialRepository.getInstance returns for this application.
        this.userCredentialsDao = CredentialRepository.getInstance(application);
    }

    /**
     * Lazily created and not synchronized. Only the first call's application is used; later
     * arguments are ignored.
     */
    public static CredentialRepository2 getInstance(Application application) {  // Singleton instance
        if (instance == null) {
            instance = new CredentialRepository2(
                    application
            );
        }
        return instance;
    }

    public final UserCredentialsDao getUserCredentialsDAO() {
        return userCredentialsDao;
    }

    /**
     * Not cached here; each call asks CredentialsBackupHandler for its instance.
     */
    public final PlainDataBackupHandler getBackupHelper() {
        return CredentialsBackupHandler.getInstance();
    }
}
