package com.selrelor.passwordmanager.credential;

import com.selrelor.common_constants.SensitiveKeys;
import com.selrelor.passwordmanager.util.CryptoUtils2;

public final class TextCrypto {
    private static final String key = SensitiveKeys.getInstance().getDefaultShareEncryptionKey();

    public static String encryptText(String strToEncrypt) {
        return CryptoUtils2.encryptText(strToEncrypt, key);
    }

    public static String decryptText(String strToDecrypt) {
        return CryptoUtils2.decryptText(strToDecrypt, key);
    }
}
