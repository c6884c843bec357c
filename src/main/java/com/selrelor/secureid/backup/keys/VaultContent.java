/*
 * Holds the decrypted vault as one process-wide JSON object that maps four feature names to their
 * encryption keys. Callers load it from the encrypted string with setEncryptedContent, fill any
 * gaps with setRequiredVaultKeys and write it back out with toEncryptedContent. The backup
 * handlers read individual keys through the getters. Each encrypt and decrypt step uses the vault
 * key from VaultCrypto.
 */
package com.selrelor.secureid.backup.keys;

import android.text.TextUtils;

import com.selrelor.sync.util.TextCipher;

import org.json.JSONException;
import org.json.JSONObject;

public final  class VaultContent {

    private static VaultContent instance;
    /**
     * Never null, because the constructor and setContent both fall back to an empty object.
     */
    private JSONObject content;

    private VaultContent() {
        this.content = new JSONObject();
    }

    /**
     * Input that does not parse becomes an empty vault rather than an error, so the previously
     * held keys are dropped whether the input is empty or unreadable.
     */
    public void setEncryptedContent(final String encryptedVaultContent) {
        JSONObject json = fromEncryptedVaultString(encryptedVaultContent);
        setContent(json);
    }

    private void setContent(final JSONObject json) {
        this.content = json == null ? new JSONObject() : json;
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static VaultContent getInstance() {
        if (instance == null) {
            instance =  new VaultContent();
        }

        return instance;
    }

    /**
     * Decrypts with the vault key. Both null and empty input give a new empty object; input that
     * does not decrypt and parse gives null.
     */
    public static JSONObject fromEncryptedVaultString(final String encryptedVaultContent) {
        JSONObject json;

        if (TextUtils.isEmpty(encryptedVaultContent)) {
            json = new JSONObject();
        } else {
            final String decryptedVaultContent = TextCipher.decryptText(encryptedVaultContent, VaultCrypto.getVaultKey());
            try {
                json = new JSONObject(decryptedVaultContent);
            } catch (JSONException e) {
                json = null;
            }
        }

        return json;
    }

    /**
     * getString throws when the name is absent, so a missing key comes back as null. The other
     * three getters work the same way for their own names.
     */
    public String getTxnHistoryEncryptionKey() {
        String key;
        try {
            key = this.content.getString("Transaction_History_GOOGLE_DRIVE_ENCRYPTION_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
            key = null;
        }

        return key;
    }

    public String getPswdMgrEncryptionKey() {
        String key;
        try {
            key = this.content.getString("PASSWORDMANAGER_DATA_GOOGLE_DRIVE_ENCRYPTION_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
            key = null;
        }

        return key;
    }

    public String getTOTPEncryptionKey() {
        String key;
        try {
            key = this.content.getString("TOTP_GOOGLE_DRIVE_ENCRYPTION_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
            key = null;
        }

        return key;
    }

    public String getNotesEncryptionKey() {
        String key;
        try {
            key = this.content.getString("SECURENOTES_DATA_GOOGLE_DRIVE_ENCRYPTION_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
            key = null;
        }

        return key;
    }

    /**
     * Serialises the current keys and encrypts them with the vault key. This is the string written
     * into the vault backup file.
     */
    public String toEncryptedContent() {
        return TextCipher.encryptText(this.content.toString(), VaultCrypto.getVaultKey());
    }

    /**
     * Stores a new 32-character random key only for an entry that is absent or empty, so an
     * existing key is never overwritten. A second call right after the first changes nothing,
     * because all four entries are then non-empty.
     */
    public void setRequiredVaultKeys() {
        if (TextUtils.isEmpty(getTOTPEncryptionKey())) {
            try {
                this.content.put("TOTP_GOOGLE_DRIVE_ENCRYPTION_KEY", VaultCrypto.getNewRandomEncryptionKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(getPswdMgrEncryptionKey())) {
            try {
                this.content.put("PASSWORDMANAGER_DATA_GOOGLE_DRIVE_ENCRYPTION_KEY", VaultCrypto.getNewRandomEncryptionKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(getTxnHistoryEncryptionKey())) {
            try {
                this.content.put("Transaction_History_GOOGLE_DRIVE_ENCRYPTION_KEY", VaultCrypto.getNewRandomEncryptionKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(getNotesEncryptionKey())) {
            try {
                this.content.put("SECURENOTES_DATA_GOOGLE_DRIVE_ENCRYPTION_KEY", VaultCrypto.getNewRandomEncryptionKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
