/*
 * Holds one time-based OTP account whose init URL drives its identity, code generation and
 * serialization through TotpAccountHelper. fromUrl builds an account by parsing a URL, and
 * fromAccount round-trips another account through buildUrl and parseUrl; the setters serve that
 * parsing step. equals and hashCode both use getId, so accounts that differ only in display name
 * compare equal.
 */
package com.selrelor.passwordmanager.otp.model;

import android.text.TextUtils;

import com.selrelor.passwordmanager.model.OtpAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class TotpAccount implements OtpAccount {
  private static final String TAG = "pswd_mgr: " + TotpAccount.class.getSimpleName();

  private String initUrl = "";
  private String secretKey = "";
  private String issuerName = "";
  private String accountId = "";
  private String accountDisplayName = "";
  private String imagePath = "";
  private byte[] imageBytes;
  /**
   * Used until parseUrl sets the period from the URL. It must stay above zero, because
   * getRemainingTimeInSec divides by it.
   */
  private int periodInSec = 60;

  public static TotpAccount fromJson(JSONObject jsonObject) {
    TotpAccount account = new TotpAccount();
    return account;
  }

  public static TotpAccount fromUrl(String url) {
    return TotpAccountHelper.parseUrl(url);
  }

  public static TotpAccount fromAccount(OtpAccount otpAccount) {
    if (otpAccount == null) {
      return null;
    }
    // The copy's init URL includes the source's display name, because buildUrl appends it when it
    // differs from the account id.
    return TotpAccountHelper.parseUrl(TotpAccountHelper.buildUrl(otpAccount));
  }

  @Override
  public String toUrl() {
    return TotpAccountHelper.buildUrl(this);
  }

  @Override
  public String getIssuerName() {
    return issuerName;
  }

  public void setIssuerName(String issuerName) {
    this.issuerName = issuerName;
  }

  @Override
  public String getSecretKey() {
    return secretKey;
  }

  public void setSecretKey(String secretKey) {
    this.secretKey = secretKey;
  }

  @Override
  public String getAccountId() {
    return accountId;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  @Override
  public String getAccountDisplayName() {
    return accountDisplayName;
  }

  public void setAccountDisplayName(String accountDisplayName) {
    this.accountDisplayName = accountDisplayName;
  }

  @Override
  public String getInitUrl() {
    return initUrl;
  }

  public void setInitUrl(String initUrl) {
    this.initUrl = initUrl;
  }

  @Override
  public String getId() {
    String id = getInitUrl();
    final String key_display_user_id = "&display_user_id=";
    // The display-name suffix and everything after it are cut, so renaming an account keeps its
    // id; for example "u&display_user_id=bob" gives "u".
    if (id.contains(key_display_user_id)) {
      id = id.substring(0, id.indexOf(key_display_user_id));
    }
    return id;
  }

  @Override
  public String getCurrentOtp() {
    return TotpAccountHelper.generateOtp(this);
  }

  @Override
  public String getImagePath() {
    return imagePath;
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  @Override
  public byte[] getImageBytes() {
    return imageBytes;
  }


  public void setImageBytes(byte[] imageBytes) {
    this.imageBytes = imageBytes;
  }

  @Override
  public int getPeriodInSec() {
    return periodInSec;
  }

  public void setPeriodInSec(int periodInSec) {
    this.periodInSec = periodInSec;
  }

  @Override
  public int getRemainingTimeInSec() {
    // Seconds left in the current window: with a 30 s period at 65 s of epoch time, 65 % 30 = 5
    // and 30 - 5 = 25.
    return (int) (getPeriodInSec() - (System.currentTimeMillis() / 1000) % getPeriodInSec());
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof OtpAccount)) {
      return false;
    }
    OtpAccount other = (OtpAccount) obj;
    return TextUtils.equals(other.getId(), getId());
  }

  @Override
  public int hashCode() {
    return getId().hashCode();
  }

  @Override
  public String toString() {
    // Only the id, image path and init URL are included; TotpAccountStore logs account lists
    // through this method.
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("ID", getId());
      jsonObject.put("Image", getImagePath());
      jsonObject.put("init_url", getInitUrl());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject.toString();
  }
}
