/*
 * Static helpers for the vault: its fixed file name, the vault key taken from SensitiveKeys,
 * random key generation, and reading or replacing the TOTP key inside an encrypted vault string.
 * Each encrypted form here is TextCipher output keyed by getVaultKey.
 */
package com.selrelor.secureid.backup.keys;

import android.text.TextUtils;

import com.selrelor.common_constants.SensitiveKeys;
import com.selrelor.sync.util.TextCipher;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class VaultCrypto {

    private static final String TAG = "b";

    /**
     * One shared SecureRandom supplies every character of every generated key.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Builds a plain vault that holds only a new TOTP key.
     */
    public static JSONObject generateNewPlainVaultJson() {
        JSONObject json = new JSONObject();

        String newKey = getNewRandomEncryptionKey();
        try {
            json.put("TOTP_GOOGLE_DRIVE_ENCRYPTION_KEY", newKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * The bytes become a string with the default charset before decryption. A decrypted payload
     * that is not valid JSON gives null.
     */
    public static String getTOTPEncryptionKeyFromEncryptedVaultBytes(
            byte[] encryptedVaultBytes) {
        String decryptedVaultContent = TextCipher.decryptText(new String(encryptedVaultBytes), getVaultKey());
        try {
            JSONObject json = new JSONObject(decryptedVaultContent);
            return getTOTPEncryptionKeyFromPlainVault(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Catches every exception, so a missing key and a null object both give null.
     */
    public static String getTOTPEncryptionKeyFromPlainVault(JSONObject vaultJO) {
        String key = null;
        try {
            key = vaultJO.getString("TOTP_GOOGLE_DRIVE_ENCRYPTION_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }

    static String getVaultKey() {
        return SensitiveKeys.getInstance().getBackupVaultFileEncryptionKey();

    }

    public static String encryptWithVaultKey(final String input) {
        return TextCipher.encryptText(input, getVaultKey());
    }

    public static String getNewRandomEncryptionKey() {
        // The default length is 32 characters.
        return getNewRandomEncryptionKey(32);
    }

    /**
     * Each position is filled by a separate SecureRandom.nextInt(61) draw over indexes 0 to 60 of
     * the 61-character literal. For example, length 4 makes four draws, and length 0 returns an
     * empty string. A negative length throws from the StringBuilder constructor.
     */
    public static String getNewRandomEncryptionKey(int length) {
        StringBuilder stringBuilder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            stringBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz".charAt(RANDOM.nextInt(61)));
        }

        return stringBuilder.toString();
    }

    /**
     * Returns the whole vault re-encrypted with the TOTP entry set to keyValue, replacing any
     * earlier value.
     */
    public static String addOrUpdateTOTPVaultKey(final String existingVaultContent, final String keyValue) {
        return putEncryptedValue(existingVaultContent, "TOTP_GOOGLE_DRIVE_ENCRYPTION_KEY", keyValue);
    }

    private static String putEncryptedValue(final String vaultString,
                                            final String key,
                                            final String value) {
        JSONObject vaultJO;
        // Empty input, or input that does not parse after decryption, starts from an empty object.
        // In that case every other key is absent from the returned vault.
        if (TextUtils.isEmpty(vaultString)) {
            vaultJO = new JSONObject();
        } else {
            String decryptedVaultContent = TextCipher.decryptText(vaultString, getVaultKey());
            try {
                vaultJO = new JSONObject(decryptedVaultContent);
            } catch (JSONException e) {
                vaultJO = new JSONObject();
            }
        }

        try {
            vaultJO.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String newContent = TextCipher.encryptText(vaultJO.toString(), getVaultKey());
        return newContent;
    }

    /**
     * Fixed name used both for the upload and for the case-insensitive match in the vault handler.
     */
    public static String getVaultFileName() {
        return "VAULT_DATA";
    }
}
