/*
 * Starts fingerprint authentication backed by an AES key in the Android key store, and reports
 * whether fingerprint hardware is present and a finger is enrolled. authorizeFingerPrint checks
 * the API level, hardware, permission, enrolment and a secure lock screen. It then generates the
 * key, has initCipher bind a cipher to it, and hands that cipher to the platform inside a
 * CryptoObject. The key store and cipher live in static fields that both methods share, so
 * initCipher works only after authorizeFingerPrint has loaded the key store. Every failed check
 * yields null instead of a signal.
 */
package com.selrelor.secureid.util;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class FingerprintHelper
{
  /**
   * Set in authorizeFingerPrint and read by initCipher. Every caller of this class shares it.
   */
  private static KeyStore keyStore;
  /**
   * Filled by initCipher and wrapped into the CryptoObject that is passed to authenticate.
   */
  private static Cipher cipher;

  /**
   * Returns the CancellationSignal the caller keeps in order to stop the scan. Returns null when
   * fingerprint use is unavailable or the key can no longer be used. Results arrive through the
   * listener.
   */
  public static CancellationSignal authorizeFingerPrint(Context paramContext, FingerprintAuthCallback.FingerprintAuthListener paramFingerprintAuthListener)
  {
    if (isFIngerPrintSupported(paramContext))
    {
      KeyguardManager localKeyguardManager = (KeyguardManager)paramContext.getSystemService(Context.KEYGUARD_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
        FingerprintManager localFingerprintManager = (FingerprintManager)paramContext.getSystemService(Context.FINGERPRINT_SERVICE);
        if (localFingerprintManager == null)
          return null;
        // All four conditions must hold: hardware present, USE_FINGERPRINT granted, at least one
        // finger enrolled and a secure keyguard. The key below requires user authentication, which
        // depends on a secure lock screen.
        if ((localFingerprintManager.isHardwareDetected()) && (ActivityCompat.checkSelfPermission(paramContext, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) && (localFingerprintManager.hasEnrolledFingerprints()) && (localKeyguardManager.isKeyguardSecure())) {
            KeyGenerator localKeyGenerator;
            try
            {
              keyStore = KeyStore.getInstance("AndroidKeyStore");
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            try
            {
              // A missing AES algorithm or key store provider is treated as unrecoverable and
              // rethrown as an unchecked exception.
              localKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            }
            catch (NoSuchAlgorithmException|NoSuchProviderException localThrowable)
            {
              throw new RuntimeException("Failed to get KeyGenerator instance", localThrowable);
            }
            try
            {
              // load(null) initialises the Android key store, which takes no input stream or
              // password.
              keyStore.load(null);
              // Every call generates a fresh key under the alias "FingerPrintUtil", set up for CBC
              // with PKCS7 padding and usable only after the user authenticates. initCipher later
              // fetches the key by this same alias.
              localKeyGenerator.init(new KeyGenParameterSpec.Builder("FingerPrintUtil", 3).setBlockModes(new String[] { "CBC" }).setUserAuthenticationRequired(true).setEncryptionPaddings(new String[] { "PKCS7Padding" }).build());
              localKeyGenerator.generateKey();
            }
            catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException localIOException)
            {
            throw new RuntimeException(localIOException);
            }
            // initCipher returns false when the key was permanently invalidated; the method then
            // falls through and returns null.
            if (initCipher())
            {
               FingerprintManager.CryptoObject  localCryptoObject = new FingerprintManager.CryptoObject(cipher);
            FingerprintAuthCallback localFingerPrintAuthCallback = new FingerprintAuthCallback(paramContext, paramFingerprintAuthListener);

                // Checks the permission once more right before authenticate, which requires it.
                if (ActivityCompat.checkSelfPermission(localFingerPrintAuthCallback.context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
                {
                    return null;
                }
                CancellationSignal localCancellationSignal = new CancellationSignal();
                // Flags 0 and a null handler leave the platform defaults in place for flags and
                // for the callback thread.
                localFingerprintManager.authenticate(localCryptoObject, localCancellationSignal, 0, localFingerPrintAuthCallback, null);
                return localCancellationSignal;
            }
        }
      }
    }
    return null;
  }
  /**
   * True only on API 23 or later, when a FingerprintManager exists and reports hardware. Enrolment
   * and permission are not checked here.
   */
  public static boolean isFIngerPrintSupported(Context c) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      FingerprintManager fpm = (FingerprintManager) c.getSystemService(Context.FINGERPRINT_SERVICE);
      if (fpm != null && fpm.isHardwareDetected())
        return true;
    }
    return false;
  }
  /**
   * Adds two checks to the hardware check: USE_FINGERPRINT must be granted and at least one finger
   * enrolled. Without the permission it returns false rather than asking for it.
   */
  public static boolean isFIngerPrintEnrolled(Context c) {
    if (!isFIngerPrintSupported(c)) {
      return false;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      FingerprintManager fpm = (FingerprintManager) c.getSystemService(Context.FINGERPRINT_SERVICE);

      if (fpm != null && ActivityCompat.checkSelfPermission(c,
              Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
        if (!fpm.hasEnrolledFingerprints()) {
          return false;
        } else {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Precondition: keyStore must already be assigned, and authorizeFingerPrint must already have
   * generated the "FingerPrintUtil" key.
   */
  private static boolean initCipher() {
    try {
      cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
    } catch (NoSuchAlgorithmException |
            NoSuchPaddingException e) {
      throw new RuntimeException("Failed to get Cipher", e);
    }

    try {
      keyStore.load(null);
      // A null password is used because entries in the Android key store carry no password.
      SecretKey key = (SecretKey) keyStore.getKey("FingerPrintUtil",null);
      // This class never uses the cipher for data; it is only wrapped into the CryptoObject for
      // authentication.
      cipher.init(Cipher.ENCRYPT_MODE, key);
      return true;
    } catch (
            KeyPermanentlyInvalidatedException e) {
      return false;
    } catch (KeyStoreException | CertificateException
            | UnrecoverableKeyException | IOException
            | NoSuchAlgorithmException | InvalidKeyException e) {
      throw new RuntimeException("Failed to init Cipher", e);
    }
  }
}
