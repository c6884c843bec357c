package com.selrelor.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text cipher used by EncryptionHelper and TextCipher: the key is any text (hashed with
 * SHA-256 to an AES-256 key), the IV a 16-character string. encrypt returns Base64 (no wrap) of
 * AES/CBC/PKCS5Padding cipher text; decrypt throws when the key or data do not fit.
 */
public class AesCipher {

    private static final String IV_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateRandomIV(int length) {
        StringBuilder iv = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            iv.append(IV_CHARS.charAt(RANDOM.nextInt(IV_CHARS.length())));
        }
        return iv.toString();
    }

    public String encrypt(String text, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = newCipher(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String data, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = newCipher(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static Cipher newCipher(int mode, String key, String iv) throws GeneralSecurityException {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
