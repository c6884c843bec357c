/*
 * Bridges TotpAccount and OtpGenerator. parseUrl fills an account's fields from a URL, and
 * buildUrl writes the display name back into the URL. generateOtp produces the current code, and
 * makeUrlFromNewAccount formats a URL for an account entered by hand.
 */
package com.selrelor.passwordmanager.otp.model;

import com.selrelor.passwordmanager.R;
import android.text.TextUtils;

import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.model.OtpGenerator;

public final class TotpAccountHelper {

  static TotpAccount parseUrl(String url) {
    TotpAccount totpAccount = new TotpAccount();
    // An empty URL gives a blank account with default fields, while a URL that OtpGenerator
    // rejects gives null.
    if (!TextUtils.isEmpty(url)) {
      try {
        OtpGenerator otpGenerator = new OtpGenerator(url);
        totpAccount.setInitUrl(url);
        totpAccount.setIssuerName(otpGenerator.getIssuer());
        totpAccount.setAccountId(otpGenerator.getUserId());
        totpAccount.setAccountDisplayName(otpGenerator.getDisplayUserId());
        totpAccount.setPeriodInSec(otpGenerator.getPeriod());
        totpAccount.setImagePath(IssuerImageStore.getInstance().getImagePathForIssuer(otpGenerator.getIssuer()));
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }
    return totpAccount;
  }

  static String buildUrl(OtpAccount otpAccount) {
    String url = otpAccount.getInitUrl();
    // When there is no URL, or the id and display name match, nothing is appended and the URL is
    // returned unchanged.
    if (TextUtils.isEmpty(url) || TextUtils.equals(otpAccount.getAccountId(), otpAccount
            .getAccountDisplayName())) {
      return url;
    }
    String displayUserName;
    if (TextUtils.isEmpty(otpAccount.getAccountDisplayName())) {
      displayUserName = otpAccount.getAccountId();
    } else {
      displayUserName = otpAccount.getAccountDisplayName();
    }
    final String key_display_user_id = "&display_user_id=";
    int index = url.indexOf(key_display_user_id);
    if (index >= 0) {
      // Everything from the existing key to the end is replaced, so "u&display_user_id=old" with
      // display name "new" becomes "u&display_user_id=new".
      url = url.replace(url.substring(index), key_display_user_id.concat(String.valueOf(displayUserName)));
    } else {
      url += key_display_user_id + displayUserName;
    }
    return url;
  }

  static String generateOtp(TotpAccount account) {
    String otp = "";
    try {
      // A new generator is built from the URL on each call, and any failure yields an empty code.
      OtpGenerator otpGenerator = new OtpGenerator(account.getInitUrl());
      otpGenerator.updateOTP();
      return otpGenerator.getCurrentOTP();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return otp;
  }

  public static String makeUrlFromNewAccount(OtpAccount rawAccount) {
    if (rawAccount != null && TextUtils.isEmpty(rawAccount.getInitUrl()) && (!TextUtils.isEmpty
            (rawAccount.getSecretKey()) && !TextUtils.isEmpty(rawAccount.getIssuerName()))) {
      // The format resource receives the account id, secret and issuer in that order. A URL is
      // made only when none exists yet and both secret and issuer are set; otherwise the result is
      // empty.
      String url = PasswordManagerCore.getInstance().getApplication().getString(R.string.totp_url_format,
          rawAccount.getAccountId(),
          rawAccount.getSecretKey(),
          rawAccount.getIssuerName());
      return url;
    }
    return "";
  }
}
