/*
 * Stores string preferences under SHA-256 hashed names with AES-GCM encrypted values. The
 * constructor picks the file and derives one AES key by PBKDF2 from the custom key, else the
 * password, else ANDROID_ID, salted with the package name. getString and getAll decrypt with that
 * key, the Editor encrypts with it, and handlePasswordChange re-encrypts every readable value
 * before switching to a new key. Decryption failures read as null instead of throwing.
 */
package com.selrelor.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences with hashed keys and AES-GCM encrypted values, wrapped by SecurePreferences
 * and EncryptionKeyManager. The AES key is derived (PBKDF2) from the custom key if one is given,
 * else from the password, else from the device's ANDROID_ID. Values that do not decrypt with the
 * current key read as null. The file is the default preferences unless a file name is given.
 */
public class EncryptedPreferences {

    /**
     * GCM uses a 12-byte nonce, stored as the first 12 bytes of every value.
     */
    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Package-private, so code in this package can reach the underlying file directly.
     */
    SharedPreferences sharedPreferences;
    /**
     * The package name is used as salt, so the same key text gives different keys in different
     * apps.
     */
    private final String salt;
    private SecretKeySpec key;

    public EncryptedPreferences(Context context) {
        this(context, null, null, null);
    }

    /**
     * An empty or null file name selects the default preferences; otherwise a private named file
     * is used.
     */
    public EncryptedPreferences(Context context, String password, String sharedPrefFilename, String customKey) {
        sharedPreferences = TextUtils.isEmpty(sharedPrefFilename)
                ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(sharedPrefFilename, Context.MODE_PRIVATE);
        salt = context.getPackageName();
        String keyText = !TextUtils.isEmpty(customKey) ? customKey
                : !TextUtils.isEmpty(password) ? password
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null, which is turned into empty text so key derivation still runs.
        key = deriveKey(keyText == null ? "" : keyText, salt);
    }

    /**
     * The same name always hashes to the same stored key, a 44-character Base64 string, so lookups
     * work without saving the plain name.
     */
    public static String hashPrefKey(String prefKey) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(prefKey.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getString(String prefKey, String defaultValue) {
        String stored = sharedPreferences.getString(hashPrefKey(prefKey), null);
        if (stored == null) {
            return defaultValue;
        }
        // An entry that exists but won't decrypt with the current key returns null, not
        // defaultValue.
        return decrypt(stored, key);
    }

    /**
     * Every entry by hashed preference key, with its decrypted value, or null where this key
     * cannot read it.
     */
    public Map<String, String> getAll() {
        // Skips non-string values, and its keys are the hashed names, not the names given to
        // putString.
        Map<String, String> all = new HashMap<>();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                all.put(entry.getKey(), decrypt((String) entry.getValue(), key));
            }
        }
        return all;
    }

    /**
     * Re-encrypts every readable entry with the key derived from newPassword and keeps using it.
     */
    public void handlePasswordChange(String newPassword, Context context) {
        // Entries that read as null are skipped, so they stay under the old key and keep reading
        // as null afterwards.
        SecretKeySpec newKey = deriveKey(newPassword, salt);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Map.Entry<String, String> entry : getAll().entrySet()) {
            if (entry.getValue() != null) {
                // The keys from getAll are already hashed, so they go straight to the raw editor;
                // going through Editor.putString would hash them a second time.
                editor.putString(entry.getKey(), encrypt(entry.getValue(), newKey));
            }
        }
        editor.apply();
        // The key is switched only after all values were queued under newKey, so later reads and
        // writes use the new key.
        key = newKey;
    }

    public Editor edit() {
        return new Editor();
    }

    /**
     * Wraps one underlying editor; each value is encrypted with the key current at put time, not
     * at apply or commit.
     */
    public final class Editor {
        private final SharedPreferences.Editor editor = sharedPreferences.edit();

        public Editor putString(String prefKey, String value) {
            // A null value removes the entry instead of storing it.
            if (value == null) {
                return remove(prefKey);
            }
            editor.putString(hashPrefKey(prefKey), encrypt(value, key));
            return this;
        }

        public Editor remove(String prefKey) {
            editor.remove(hashPrefKey(prefKey));
            return this;
        }

        /**
         * Clears the whole file, including entries this class did not write.
         */
        public Editor clear() {
            editor.clear();
            return this;
        }

        public void apply() {
            editor.apply();
        }

        public boolean commit() {
            return editor.commit();
        }
    }

    private static SecretKeySpec deriveKey(String keyText, String salt) {
        try {
            // 2000 PBKDF2-HMAC-SHA1 iterations produce a 256-bit AES key.
            PBEKeySpec spec = new PBEKeySpec(keyText.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 2000, 256);
            byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(String value, SecretKeySpec key) {
        try {
            // A fresh random nonce per call makes equal values encrypt to different strings.
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] cipherText = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Output is nonce followed by ciphertext and 16-byte tag, so "abc" becomes 12+3+16 =
            // 31 bytes, or 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
            System.arraycopy(cipherText, 0, out, IV_LENGTH, cipherText.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String stored, SecretKeySpec key) {
        try {
            byte[] data = Base64.getDecoder().decode(stored);
            // Data no longer than the nonce can't hold a ciphertext, so it reads as null.
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The nonce is read back from the first 12 bytes of the stored data.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
