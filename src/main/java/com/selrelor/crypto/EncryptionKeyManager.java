/*
 * Derives the shared key that EncryptionHelper uses, through one of two key agreements, and keeps
 * the results in EncryptedPreferences. The finite-field Diffie-Hellman path reuses a stored key
 * when one exists. Otherwise it creates a key pair from the fixed group below, sends its public
 * key to a server through PublicKeyFetcher, and finishes asynchronously when the server's public
 * key arrives. The elliptic-curve path runs synchronously against a server key the caller already
 * holds. Both paths store the hashed secret under KEY_DIFFIE_HELLMEN_GEN_FINAL_KEY, pass it to
 * EncryptionHelper.setKey and report through a listener.
 */
package com.selrelor.crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.crypto.KeyAgreement;
import javax.crypto.spec.DHParameterSpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class EncryptionKeyManager {

    private static final String TAG = EncryptionKeyManager.class.getSimpleName();
    /**
     * Group parameters for the DH path; the server must use the same prime and generator for both
     * sides to reach the same secret.
     */
    private static final BigInteger DH_GENERATOR = new BigInteger("153d5d6172adb43045b68ae8e1de1070b6137005686d29d3d73a7749199681ee5b212c9b96bfdcfa5b20cd5e3fd2044895d609cf9b410b7a0f12ca1cb9a428cc", 16);
    private static final BigInteger DH_PRIME = new BigInteger("9494fec095f3b85ee286542b3836fc81a5dd0a0349b4c239dd38744d488cf8e31db8bcb7d33b41abb9e5a33cca9144b1cef332c94bf0573bf047a3aca98cdf3b", 16);
    /**
     * Only the DH path reports here. The field is static, so it must be set through
     * setEncryptionKeyGenListener before generateDiffieHellmanEncryptionKey runs, and one listener
     * serves every caller.
     */
    private static KeyGenListener encryptionKeyListener;
    /**
     * Cached copy of the stored client public key. loadClientPublicKey refreshes it and the
     * no-argument getClientPublicKey reads it.
     */
    private static String clientPublicKey = "";
    /**
     * Checked by this class's encryptText and decryptText before EncryptionHelper checks its own
     * flag.
     */
    private static boolean encryptionEnabled = true;

    /**
     * Listener to be called when encryption key generation finishes
     */
    public interface KeyGenListener {
        void keyGenCallback(boolean success);
    }

    /**
     * Listener to be called when ECDH encryption key generation finishes
     */
    public interface ECKeyGenListener {
        /**
         * On failure, message holds the exception text and both key strings are empty.
         */
        void keyGenCallBack(String message, boolean isSuccessfull, String clientPublicKey, String sharedSecret);
    }

    /**
     * Generate DiffieHellman Encryption Key via public key from server
     *
     * @param serverUrl url to fetch the server public key from
     * <p>Callback is performed via {@link KeyGenListener} method</p>
     */
    public static void generateDiffieHellmanEncryptionKey(final Context context, String serverUrl) {
        //check 1st if we already generated the shared encryption key
        String generatedEncryptionKey = getPreference("KEY_DIFFIE_HELLMEN_GEN_FINAL_KEY", context);
        // A stored key short-circuits the exchange. The key is loaded, the cached public key
        // refreshed, and success reported synchronously, with no network request.
        if (!TextUtils.isEmpty(generatedEncryptionKey)) {
            EncryptionHelper.setKey(generatedEncryptionKey);
            loadClientPublicKey(context);
            if (encryptionKeyListener != null) {
                encryptionKeyListener.keyGenCallback(true);
            }
            return;
        }

        try {

            DHParameterSpec dhSpec = new DHParameterSpec(DH_PRIME, DH_GENERATOR);

            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DH");
            keyGen.initialize(dhSpec, new SecureRandom());
            // A fresh pair is made on every run without a stored key. Its private half lives only
            // in keyAgree, so the exchange must finish within this process.
            KeyPair keyPair = keyGen.generateKeyPair();

            // Create a key agreement object using private key generated and DHE parameters
            final KeyAgreement keyAgree = KeyAgreement.getInstance("DH");
            // keyAgree is final so the callback below can complete the agreement with this private
            // key once the server replies.
            keyAgree.init(keyPair.getPrivate());

            // Encoded as signed decimal bytes joined by commas, so {48, -126} gives "48,-126".
            // That string is stored and later sent as the pubKey query parameter.
            PublicKey clientPublicKey = keyPair.getPublic();
            //store generated public key.
            //We need to pass this to server
            putPreference("KEY_DIFFIE_HELLMEN_CLIENT_PUBLIC_KEY", toCommaString(clientPublicKey.getEncoded()), context);
            // Refreshes the static copy so getClientPublicKey() returns the new key even before
            // the server answers.
            loadClientPublicKey(context);


            //fetch public key from server
            PublicKeyFetcher fetcher = new PublicKeyFetcher();
            HashMap<String, String> params = new HashMap<>();
            params.put("pubKey", getPreference("KEY_DIFFIE_HELLMEN_CLIENT_PUBLIC_KEY", context));

            // Everything below runs later, in the callback that PublicKeyFetcher delivers on the
            // main thread. This method returns before the key exists.
            fetcher.getPublicKeyFromServer(serverUrl, params, new PublicKeyFetcher.PublicKeyCallback() {
                @Override
                public void getServerPublicKeyCallback(boolean status, String serverPublicKey) {
                    if (status) {
                        try {
                            //now generate shared private key based on received public key
                            String[] tempArray = serverPublicKey.split(",");
                            // The server key arrives in the same comma format, and each signed
                            // number is cast back to a byte, so "48,-126" returns {48, -126}. A
                            // non-numeric part throws and reports false.
                            byte[] convertedBytes = new byte[tempArray.length];
                            for (int i = 0; i < tempArray.length; i++) {
                                convertedBytes[i] = (byte) Integer.parseInt(tempArray[i]);
                            }

                            KeyFactory keyFactory = KeyFactory.getInstance("DH");
                            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(convertedBytes);
                            PublicKey x509PublicKey = keyFactory.generatePublic(x509KeySpec);

                            /*
                             * Prepare to generate the secret key with the
                             * private key of client.
                             */
                            keyAgree.doPhase(x509PublicKey, true);


                            /* Generate the key and return it. */
                            String sharedKey = toCommaString(keyAgree.generateSecret());

                            // The secret is first rendered as comma text, and SHA-1 is taken over
                            // that text's bytes rather than the raw secret. The server must hash
                            // the same string to reach the same key.
                            MessageDigest sha = MessageDigest.getInstance("SHA1");
                            sha.reset();
                            sha.update(sharedKey.getBytes());
                            byte[] expandedKey = sha.digest();

                            String sharedKeyHex = "";
                            for (int i = 0; i < expandedKey.length; ++i) {
                                // Each byte becomes two lowercase hex digits; adding 0x100 keeps
                                // the leading zero, so 0x0A becomes "10a" and then "0a". The
                                // 20-byte digest gives 40 characters.
                                sharedKeyHex += Integer.toString((expandedKey[i] & 0xff) + 0x100, 16).substring(1);
                            }

                            // Persisting the key lets the next call take the early return above.
                            putPreference("KEY_DIFFIE_HELLMEN_GEN_FINAL_KEY", sharedKeyHex, context);
                            EncryptionHelper.setKey(sharedKeyHex);

                            if (encryptionKeyListener != null) {
                                encryptionKeyListener.keyGenCallback(true);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (encryptionKeyListener != null) {
                                encryptionKeyListener.keyGenCallback(false);
                            }
                        }
                    } else {
                        // A failed or empty server response reports false. Nothing is stored, so a
                        // later call starts a new exchange.
                        if (encryptionKeyListener != null) {
                            encryptionKeyListener.keyGenCallback(false);
                        }
                    }
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
            // Setup errors, such as an unavailable DH algorithm, report false synchronously.
            if (encryptionKeyListener != null) {
                encryptionKeyListener.keyGenCallback(false);
            }
        }
    }

    /**
     * Generates ECDH Based Encryption KEY
     * (Eliptic Curve Diffie Hellman)
     * <p>Requires Spongycastle Supported JRE for implementation</p>
     *
     * @param serverPublicKey get this from server. Must be base64 encoded string
     * @param context         app/activity context
     * @param listener        encryption listener
     */
    public static void generateECDHEncryptionKey(final Context context, final String serverPublicKey, final ECKeyGenListener listener) {
        try {

            // Adds the Spongy Castle provider only when no provider named SC is present, since the
            // calls below request it by that name.
            if (Security.getProvider("SC") == null) {
                //add Spongy castle Implementation for various provider
                Security.addProvider(new BouncyCastleProvider());
            }

            // The server's key must be on this same named curve for doPhase to accept it.
            ECGenParameterSpec ecSpec = new ECGenParameterSpec("secp256r1");
            KeyPairGenerator g = KeyPairGenerator.getInstance("ECDH", "SC");
            g.initialize(ecSpec, new SecureRandom());
            KeyPair aliceKeyPair = g.generateKeyPair();

            KeyAgreement aliceKeyAgree = KeyAgreement.getInstance("ECDH", "SC");
            aliceKeyAgree.init(aliceKeyPair.getPrivate());

            //store generated public key.
            putPreference("KEY_DIFFIE_HELLMEN_CLIENT_PUBLIC_KEY", Base64.encodeToString(aliceKeyPair.getPublic().getEncoded(), Base64.NO_WRAP), context);
            // The public key is stored as unwrapped Base64 of its X.509 encoding, unlike the comma
            // format of the DH path.
            loadClientPublicKey(context);

            //now generate shared private key based on server's public key
            try {

                // The server key must be Base64 of an X.509 encoding. Malformed input reaches the
                // inner catch and reports failure with the exception message.
                byte[] serverPublicBytes = Base64.decode(serverPublicKey, Base64.NO_WRAP);
                KeyFactory aliceKeyFactory = KeyFactory.getInstance("ECDH", "SC");
                X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(serverPublicBytes);
                PublicKey serverPuKey = aliceKeyFactory.generatePublic(x509KeySpec);

                /*
                 * Generate the secret key with the
                 * private key of client.
                 */
                aliceKeyAgree.doPhase(serverPuKey, true);

                /* Generate the key and return it. */
                final String sharedKey = toHexString(aliceKeyAgree.generateSecret());
                //generate 64 byte SHA-512 hash of shared key
                final String finalSharedKey = makeSHA512Hash(sharedKey);

                // The secret was rendered as colon-separated uppercase hex, such as "0A:FF", then
                // hashed with SHA-512 into 128 hex characters, and that text becomes the key. This
                // path has no stored-key check, so each call replaces the stored key.
                putPreference("KEY_DIFFIE_HELLMEN_GEN_FINAL_KEY", finalSharedKey, context);
                EncryptionHelper.setKey(finalSharedKey);//shared secret is set in encryption helper to encrypt text


                if (listener != null) {
                    String clientPublicKey = Base64.encodeToString(aliceKeyPair.getPublic().getEncoded(), Base64.NO_WRAP);
                    // Reported synchronously on the caller's thread, with the same unwrapped
                    // Base64 public key text that was stored.
                    listener.keyGenCallBack("SUCCESS", true, clientPublicKey, finalSharedKey);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.keyGenCallBack(e.getMessage(), false, "", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.keyGenCallBack(e.getMessage(), false, "", "");
            }
        }
    }

    public static void setEncryptionKeyGenListener(KeyGenListener keyGenListener) {
        encryptionKeyListener = keyGenListener;
    }

    /**
     * Hashes the text's default-charset bytes with SHA-512 and returns 128 lowercase hex
     * characters, two per byte with leading zeros kept.
     */
    public static String makeSHA512Hash(String text) throws NoSuchAlgorithmException {
        String sharedKeyHex = "";

        MessageDigest sha = MessageDigest.getInstance("SHA-512");
        sha.reset();
        sha.update(text.getBytes());
        byte[] expandedKey = sha.digest();
        for (int i = 0; i < expandedKey.length; ++i) {
            sharedKeyHex += Integer.toString((expandedKey[i] & 0xff) + 0x100, 16).substring(1);
        }
        return sharedKeyHex;
    }

    private static void loadClientPublicKey(Context context) {
        clientPublicKey = getPreference("KEY_DIFFIE_HELLMEN_CLIENT_PUBLIC_KEY", context);
    }

    /**
     * Format from byte[] to string separated by comma - CLIENT SDK
     *
     * @param theBytes is the byte[] from SecretKey shared secrect thingy..
     * @return string separated with comma.
     */
    private static String toCommaString(byte[] theBytes) {
        // Appends each signed byte followed by a comma, then drops the last comma, so {1, -2, 3}
        // gives "1,-2,3".
        StringBuffer aBuffer = new StringBuffer();
        for (int indI = 0; indI < theBytes.length; indI++) {
            aBuffer.append(theBytes[indI]);
            aBuffer.append(",");
        }
        aBuffer = new StringBuffer(aBuffer.substring(0, aBuffer.length() - 1));
        return aBuffer.toString();
    }

    public static String getGeneratedEncryptionKey(Context context) {
        return getPreference("KEY_DIFFIE_HELLMEN_GEN_FINAL_KEY", context);
    }

    public static String getClientPublicKey(Context context) {
        return getPreference("KEY_DIFFIE_HELLMEN_CLIENT_PUBLIC_KEY", context);
    }

    /**
     * Toggle methods for enabling and disabling encryption
     */

    public static String encryptText(String data) {
        // Encryption happens only when both this flag and EncryptionHelper's flag are on; the
        // enable and disable methods below set them together.
        if (!encryptionEnabled) {
            return data;
        }
        return EncryptionHelper.encryptText(data);
    }

    public static String decryptText(String data) {
        if (!encryptionEnabled) {
            return data;
        }
        return EncryptionHelper.decryptText(data);
    }

    public static void enableEncryptionDecryption() {
        encryptionEnabled = true;
        // Keeps EncryptionHelper's own flag in step, because EncryptionHelper.encryptText checks
        // it again.
        EncryptionHelper.enableEncryptionDecryption();
    }

    public static void disableEncryptionDecryption() {
        encryptionEnabled = false;
        EncryptionHelper.disableEncryptionDecryption();
    }

    /**
     * Returns the cached copy, which keeps its initial value until loadClientPublicKey has run;
     * the Context overload reads storage instead.
     */
    public static String getClientPublicKey() {
        return clientPublicKey;
    }

    public static String getEncryptionKey() {
        return EncryptionHelper.getKey();
    }

    /**
     * A new EncryptedPreferences is built on every read and write. A missing entry comes back as
     * an empty string, which the DH path treats as no stored key.
     */
    private static String getPreference(String preferenceKey, Context context) {
        return new EncryptedPreferences(context)
                .getString(preferenceKey, "");
    }

    private static void putPreference(String preferenceKey, String value, Context context) {
        new EncryptedPreferences(context)
                .edit()
                .putString(preferenceKey, value)
                .apply();
    }

    /**
     * Writes two uppercase hex digits per byte, joined by colons, so {0x0A, -1} gives "0A:FF".
     * Masking with 0xf0 and 0x0f keeps negative bytes within the digit table's range.
     */
    private static String toHexString(byte[] input) {
        StringBuffer sb = new StringBuffer();
        int len = input.length;
        for (int i = 0; i < len; i++) {
            byte val = input[i];
            final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            sb.append(hexDigits[(val & 0xf0) >> 4]);
            sb.append(hexDigits[val & 0x0f]);
            if (i < len - 1) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

}
