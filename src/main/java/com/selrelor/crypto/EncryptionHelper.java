/*
 * Encrypts and decrypts strings with AesCipher under one process-wide key, and wraps HashMap
 * payloads as JSON. encryptText puts a fresh IV string in front of the cipher output and
 * Base64-encodes the pair. decryptText and decryptTextAndReturnJsonObject undo this by taking the
 * first 16 characters as the IV. The key and an on/off flag are static. setKey, which
 * EncryptionKeyManager calls after key agreement, must run before any round trip. Disabling makes
 * encryptText and decryptText return their input unchanged.
 */
package com.selrelor.crypto;

import android.util.Base64;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * provides the encryption and decryption of data.
 */

public class EncryptionHelper {

    private static final String TAG = EncryptionHelper.class.getSimpleName();
    /**
     * Shared by every encrypt and decrypt call in the process; it is replaced only through setKey.
     */
    private static String key = "";
    /**
     * When false, encryptText, decryptText and encryptHashMapData skip the cipher.
     * encryptFinalJsonString follows the flag through encryptText, while
     * decryptTextAndReturnJsonObject does not read it.
     */
    private static boolean enabled = true;

    public static void enableEncryptionDecryption() {
        enabled = true;
    }

    public static void disableEncryptionDecryption() {
        enabled = false;
    }

    /**
     * Do encryption
     */
    public static String encryptText(String text) {
        if (!enabled) {
            return text;
        }
        try {

            AesCipher cipher = new AesCipher();
            // decryptText splits at character 16, so the round trip depends on this IV string
            // being 16 characters long.
            String aesIVKey = AesCipher.generateRandomIV(16);


            String encryptedData = cipher.encrypt(text,
                    getKey(),
                    aesIVKey);

            // The IV is placed in front of the ciphertext so decryptText can recover both from the
            // same string.
            String dataToSend = aesIVKey.concat(encryptedData);
            // getBytes here and new String in decryptText both use the platform default charset,
            // so both sides must agree on it. Base64.DEFAULT also inserts line breaks into long
            // output.
            return Base64.encodeToString(dataToSend.getBytes(), Base64.DEFAULT);


        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the caller receives an empty string instead of an exception.
            return "";
        }
    }

    public static String encryptHashMapData(HashMap<String, String> requestMap) {
        // Disabled: each entry is copied into JSON unchanged, so a map a=1 gives {"a":"1"}.
        if (!enabled) {

            try {
                Iterator<String> keyIterator = requestMap.keySet().iterator();
                JSONObject httpJSONObject = new JSONObject();
                String tempKey;
                while (keyIterator.hasNext()) {
                    tempKey = keyIterator.next();
                    httpJSONObject.put(tempKey, requestMap.get(tempKey));
                }
                return httpJSONObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }

        }

        try {
            Iterator<String> keyIterator = requestMap.keySet().iterator();
            JSONObject httpJSONObject = new JSONObject();
            String tempKey;
            while (keyIterator.hasNext()) {
                tempKey = keyIterator.next();
                // Enabled: only values are encrypted and keys stay readable, so a=1 becomes
                // {"a":"<Base64 of IV plus ciphertext>"}.
                String singleEncryptedValue = encryptText(requestMap.get(tempKey));
                httpJSONObject.put(tempKey, singleEncryptedValue);
            }
            return httpJSONObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Unlike encryptHashMapData, this serializes the whole map first and encrypts the JSON text as
     * a single value. A JSON error returns null, while a failure inside encryptText still yields
     * an empty string.
     */
    public static String encryptFinalJsonString(HashMap<String, String> requestMap) {
        JSONObject httpJSONObject = new JSONObject();
        try {
            Iterator<String> keyIterator = requestMap.keySet().iterator();
            String tempKey;
            while (keyIterator.hasNext()) {
                tempKey = keyIterator.next();
                httpJSONObject.put(tempKey, requestMap.get(tempKey));
            }
            return EncryptionHelper.encryptText(httpJSONObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Do decryption
     */
    public static String decryptText(String encryptedData) {
        if (!enabled) {
            return encryptedData;
        }
        try {
            AesCipher cipher = new AesCipher();

            // Reverses encryptText: decode the Base64, take the first 16 characters as the IV, and
            // pass the rest to AesCipher as ciphertext. Decoded text shorter than 16 characters
            // throws and ends in the empty-string return.
            byte[] bytesValue = Base64.decode(encryptedData, Base64.DEFAULT);

            String decodedOutPut = new String(bytesValue);
            String aesIVKey = decodedOutPut.substring(0, 16);
            encryptedData = decodedOutPut.substring(16);

            return cipher.decrypt(encryptedData,
                    getKey(),
                    aesIVKey);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Uses the same split as decryptText but runs whatever the enabled flag says, then parses the
     * plaintext as a JSON object. A decode, decrypt or parse failure returns null.
     */
    public static JSONObject decryptTextAndReturnJsonObject(String encryptedValue) {
        try {
            AesCipher cipher = new AesCipher();

            byte[] bytesValue = Base64.decode(encryptedValue, Base64.DEFAULT);

            String decodedOutPut = new String(bytesValue);
            String aesIVKey = decodedOutPut.substring(0, 16);
            encryptedValue = decodedOutPut.substring(16);

            String newOutput = cipher.decrypt(encryptedValue,
                    getKey(),
                    aesIVKey);

            //covert string to JSON object
            JSONObject receivedJSONObject = new JSONObject(newOutput);
            return receivedJSONObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setKey(String key) {
        EncryptionHelper.key = key;
    }

    public static String getKey() {
        return key;
    }
}
