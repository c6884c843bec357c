/*
 * Encrypts and decrypts strings with AesCipher, putting a fresh 16-character IV in front of the
 * cipher text and Base64-encoding the pair without line wraps; decryptText splits that IV off
 * again. The one-argument overloads use a key read once from SensitiveKeys when the class loads.
 */
package com.selrelor.sync.util;

import android.util.Base64;

import com.selrelor.common_constants.SensitiveKeys;
import com.selrelor.crypto.AesCipher;

public class TextCipher {
    private static final String TAG = "c";
    static final String defaultKey = SensitiveKeys.getInstance().getDefaultEncryptionKey();

    public static String encryptText(String text) {
        return encryptText(text, defaultKey);
    }

    public static String encryptText(String text, String key) {
        try {
            AesCipher cipherHelper = new AesCipher();
            // decryptText takes the first 16 characters as the IV, so this length and the
            // substring offsets there must stay in step; any exception gives an empty string.
            String random = AesCipher.generateRandomIV(16);
            // the IV is prepended to the cipher text before encoding
            String s = random.concat(cipherHelper.encrypt(text, key, random));
            return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String decryptText(String encryptedText) {
        return decryptText(encryptedText, defaultKey);
    }

    public static String decryptText(String encryptedText, String key) {
        try {
            AesCipher cipherHelper = new AesCipher();
            byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);
            String text = new String(data);
            String initVector = text.substring(0, 16);
            return cipherHelper.decrypt(text.substring(16), key, initVector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
