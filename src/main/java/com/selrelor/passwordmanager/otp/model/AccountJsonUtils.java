/*
 * Converts OTP accounts to and from their stored JSON form: an object whose "TOTPjsonArray" key
 * holds one URL string per account. TotpAccountStore uses toJsonString to persist its list and
 * parseAccounts to reload it. convertRawStorageJsonArrayToAccounts turns each array item into a
 * TotpAccount. getJsonArrayRepForBackup exports the store's current list as the bare array.
 */
package com.selrelor.passwordmanager.otp.model;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.selrelor.passwordmanager.model.AccountStore;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.sync.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountJsonUtils {

  public static JSONArray getJsonArrayRepForBackup() {
    AccountStore observableAccountStore = TotpDaoProvider.getInstance().getTotpDao();
    LiveData<List<OtpAccount>> liveData = observableAccountStore.getAllAccountsLiveData();
    // Reads the last value held by the store's LiveData, which is the empty list it was created
    // with until a parsed list is posted.
    return toJsonArray(liveData.getValue());
  }

  private static JSONArray toJsonArray(List<OtpAccount> otpAccountList) {
    JSONArray jsonArray = new JSONArray();
    if (otpAccountList == null) {
      return jsonArray;
    }
    for (OtpAccount otpAccount : otpAccountList) {
      if (otpAccount == null) {
        continue;
      }
      // Each account is stored only as its URL from toUrl, which can carry the display name; the
      // image path and bytes are not written.
      jsonArray.put(otpAccount.toUrl());
    }
    return jsonArray;
  }

  static String toJsonString(List<OtpAccount> otpAccountList) {
    JSONArray jsonArray = toJsonArray(otpAccountList);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("TOTPjsonArray", jsonArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject.toString();
  }

  public static List<OtpAccount> convertRawStorageJsonArrayToAccounts(JSONArray jsonArray) {
    List<OtpAccount> accounts = new ArrayList<>();
    List parsedJson = JsonUtils.JSONFileToArraylist(jsonArray.toString());
    // Strings are read as account URLs, while JSON objects and maps go through fromJson. Other
    // item types, and items whose parsing throws or yields null, are dropped without failing the
    // whole list.
    for (Object jsonItem : parsedJson) {
      TotpAccount otpAccount = null;
      try {
        if (jsonItem instanceof String) {
          otpAccount = TotpAccount.fromUrl((String) jsonItem);
        } else if (jsonItem instanceof JSONObject) {
          otpAccount = TotpAccount.fromJson((JSONObject) jsonItem);
        } else if (jsonItem instanceof Map) {
          otpAccount = TotpAccount.fromJson(new JSONObject(JsonUtils.hashMapToJSONString((Map) jsonItem)));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (otpAccount == null) {
        continue;
      }
      accounts.add(otpAccount);
    }
    return accounts;
  }

  static List<OtpAccount> parseAccounts(String rawJson) {
    List<OtpAccount> otpAccountList = new ArrayList<>();
    if (TextUtils.isEmpty(rawJson)) {
      return otpAccountList;
    }
    try {
      // A missing key or malformed JSON lands in the catch and yields an empty list, the same
      // result as a null or empty string.
      JSONArray jsonArray = (new JSONObject(rawJson)).getJSONArray("TOTPjsonArray");
      otpAccountList = convertRawStorageJsonArrayToAccounts(jsonArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return otpAccountList;
  }
}
