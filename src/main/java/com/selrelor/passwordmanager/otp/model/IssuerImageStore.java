/*
 * Keeps per-issuer image locations: saved paths live in app shared preferences under "TOTPIssuer"
 * plus the issuer name, and raw image bytes are written to a file named after the issuer.
 * TotpAccountHelper.parseUrl reads the stored path when building each account. The single instance
 * holds the Application taken from PasswordManagerCore.
 */
package com.selrelor.passwordmanager.otp.model;

import android.app.Application;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.app.FileUtils;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.model.AccountImageStore;
import com.selrelor.view.AppPreferences;

import java.io.File;

public class IssuerImageStore implements AccountImageStore {
  private static final String TAG = "pswd_mgr: " + IssuerImageStore.class.getSimpleName();

  private static AccountImageStore instance;
  private Application application;

  private IssuerImageStore() {
    this.application = PasswordManagerCore.getInstance().getApplication();
  }

  public static AccountImageStore getInstance() {
    if (instance == null) {
      instance = new IssuerImageStore();
    }
    return instance;
  }

  @Override
  public boolean saveImagePathForIssuer(final String imagePath, String issuerName) {
    Logger.d(TAG, "saveImagePathForIssuer issuer: " + issuerName + " path: " + imagePath);
    String key = String.format("TOTPIssuer%s", issuerName);
    AppPreferences.putSharedPreference(key, imagePath, application);
    return true;
  }

  @Override
  public String getImagePathForIssuer(String issuerName) {
    String key = String.format("TOTPIssuer%s", issuerName);
    String imagePath = AppPreferences.getSharedPreference(key, application);
    // A stored literal "null" string is treated as no path and returned as empty.
    if (TextUtils.equals("null", imagePath)) {
      imagePath = "";
    }
    Logger.d(TAG, "getImagePathForIssuer issuer: " + issuerName + " path: " + imagePath);
    return imagePath;
  }

  @Override
  public String saveImageBytesForIssuer(byte[] imageBytes, String issuerName) {
    String filePath = FileUtils.writeToFile("totp_restored_images_dir", imageFileNameForIssuer(issuerName), imageBytes
        , 0, application);
    Logger.d(TAG, "saveImageBytesForIssuer issuer: " + issuerName + " path: " + filePath);
    return filePath;
  }

  private static String imageFileNameForIssuer(String issuerName) {
    // Slashes and the platform separator become underscores, so the issuer stays a single file
    // name in the directory; for example "A/B" gives "A_B.jpg".
    return String.format("%s.jpg", issuerName).replace('/', '_').replace(File.separatorChar, '_');
  }
}
