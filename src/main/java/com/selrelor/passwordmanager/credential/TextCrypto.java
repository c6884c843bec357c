/*
 * Encrypts and decrypts share payloads with TextCipher under one key, loaded once when the class
 * initializes, so sender and receiver must share that key.
 */
package com.selrelor.passwordmanager.credential;

import com.selrelor.common_constants.SensitiveKeys;
import com.selrelor.sync.util.TextCipher;

public final class TextCrypto {
    private static final String key = SensitiveKeys.getInstance().getDefaultShareEncryptionKey();

    public static String encryptText(String strToEncrypt) {
        return TextCipher.encryptText(strToEncrypt, key);
    }

    public static String decryptText(String strToDecrypt) {
        return TextCipher.decryptText(strToDecrypt, key);
    }
}
