// Stands in for the server side of the app's crypto (no server can be had): the request_data/content
// layout of TextCipher/EncryptionHelper, the ECDH exchange of EncryptionKeyManager and the
// SHA256withRSA request signature of AppController.signDataWithPrivateKeyOfMerchant.
package com.daab.secureid.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

final class Crypto {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String IV_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** The key the app's CryptoUtils2/TextCipher use without a key argument (a setting, see README). */
    final String defaultKey;

    Crypto(String defaultKey) {
        this.defaultKey = defaultKey == null ? "" : defaultKey;
        if (Security.getProvider("SC") == null) Security.addProvider(new BouncyCastleProvider());
    }

    /** Base64 of the 16-character IV followed by the AES text, as TextCipher lays it out; key "" passes text through. */
    static String encrypt(String text, String key) {
        if (key == null || key.isEmpty()) return text;
        try {
            StringBuilder iv = new StringBuilder();
            for (int i = 0; i < 16; i++) iv.append(IV_CHARS.charAt(RANDOM.nextInt(IV_CHARS.length())));
            Cipher c = cipher(Cipher.ENCRYPT_MODE, key, iv.toString());
            String body = Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString((iv + body).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverse of encrypt; null when the text does not decrypt with the key. */
    static String decrypt(String data, String key) {
        if (key == null || key.isEmpty()) return data;
        try {
            String text = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
            Cipher c = cipher(Cipher.DECRYPT_MODE, key, text.substring(0, 16));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text.substring(16))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** AES/CBC/PKCS5Padding, key = SHA-256 of the key text, IV = the 16 IV characters. */
    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    static KeyPair newEcKeyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("ECDH", "SC");
            g.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String publicKeyText(KeyPair pair) {
        return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
    }

    /**
     * The shared secret EncryptionKeyManager.generateECDHEncryptionKey makes: the ECDH secret as
     * upper-case hex pairs joined by ':', then its SHA-512 as lower-case hex. null for a bad key.
     */
    static String sharedSecret(PrivateKey serverKey, String mobilePublicKey) {
        try {
            PublicKey mobile = KeyFactory.getInstance("ECDH", "SC")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(mobilePublicKey)));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH", "SC");
            agreement.init(serverKey);
            agreement.doPhase(mobile, true);
            StringBuilder hex = new StringBuilder();
            for (byte b : agreement.generateSecret()) {
                if (hex.length() > 0) hex.append(':');
                hex.append(String.format("%02X", b & 0xff));
            }
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(hex.toString().getBytes()))
                out.append(String.format("%02x", b & 0xff));
            return out.toString();
        } catch (Exception e) {
            return null;
        }
    }

    static boolean verify(String data, String signature, PublicKey key) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(key);
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getMimeDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    static String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    static String randomToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }
}
