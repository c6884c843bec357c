/*
 * Maps each backup category to a fixed string id and to the singleton handler that backs up and
 * restores that category's data. getID returns the id given to the constant, and getDataHandler
 * picks the handler by switching on that same id.
 */
package com.selrelor.secureid.backup;

import com.selrelor.backup.core.DataType;
import com.selrelor.backup.core.DataHandler;
import com.selrelor.secureid.backup.history.BackupHistoryFileHandler;
import com.selrelor.passwordmanager.backup.totp.TotpBackupHandler;
import com.selrelor.secureid.backup.keys.VaultBackupHandler;
import com.selrelor.secureid.backup.notes.NotesBackupHandler;
import com.selrelor.secureid.backup.passwords.PasswordBackupHandler;
import com.selrelor.secureid.identitybackup.IdentityBackupHandler;
import com.selrelor.secureid.transactions.backup.TxnHistoryBackupHandler;

public enum BackupDataType implements DataType {
    BACKUP_DATA_TYPE_VAULT("1"),
    BACKUP_DATA_TYPE_AUTHENTICATOR_APPS("2"),
    BACKUP_DATA_TYPE_USER_IDENTITY("3"),
    BACKUP_DATA_TYPE_PASSWORD_MANAGER("4"),
    BACKUP_DATA_TYPE_BACKUP_HISTORY("5"),
    BACKUP_DATA_TYPE_TXN_HISTORY("6"),
    BACKUP_DATA_TYPE_SECURE_NOTES("7");

    /**
     * getDataHandler switches on this id, so each constant's id must match one of its case labels.
     */
    private final String dataTypeId;

    BackupDataType(String id) {
        this.dataTypeId = id;
    }

    @Override
    public final String getID() {
        return dataTypeId;
    }

    /**
     * The handler is chosen by id, not by constant. For example BACKUP_DATA_TYPE_TXN_HISTORY has
     * id "6" and gets TxnHistoryBackupHandler. A constant whose id has no case gets null, so any
     * new constant needs a new case here.
     */
    @Override
    public final DataHandler getDataHandler() {
        DataHandler dataHandler = null;
        switch (dataTypeId) {
            case "1":
                dataHandler = VaultBackupHandler.getInstance();
                break;
            case "2":
                dataHandler = TotpBackupHandler.getInstance();
                break;
            case "3":
                dataHandler = IdentityBackupHandler.getInstance();
                break;
            case "4":
                dataHandler = PasswordBackupHandler.getInstance();
                break;
            case "5":
                dataHandler = BackupHistoryFileHandler.getInstance();
                break;
            case "6":
                dataHandler = TxnHistoryBackupHandler.getInstance();
                break;
            case "7":
                dataHandler = NotesBackupHandler.getInstance();
                break;
        }
        return dataHandler;
    }
}
