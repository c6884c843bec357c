/*
 * Chooses and looks up the merchant accounts to set up again. It draws on MerchantPrefs and keeps
 * a JSON snapshot under the preference key "merchantValuesTORestup". saveMerchantsToResetup writes
 * the snapshot. The list getter reads the snapshot back, or MerchantPrefs' current list when none
 * is stored. The filtering, lookup and count methods all go through that getter, so each call
 * parses the stored data again.
 */
package com.selrelor.secureid.secureid;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.view.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ResetupMerchantManager {
    private static ResetupMerchantManager instance;
    private static final String TAG = "a";

    private ResetupMerchantManager() { }

    public static ResetupMerchantManager getInstance() {
        if (instance == null) {
            instance = new ResetupMerchantManager();
        }
        return instance;
    }

    /**
     * Save the merchants to resetup
     */
    public void saveMerchantsToResetup() {
        // Takes the current re-setup list from MerchantPrefs as JSON; the string form is what
        // later reads parse back.
        JSONObject merchantDetailsInfo = MerchantPrefs.getMerchantsListToResetUp();

        String values = merchantDetailsInfo.toString();
        Logger.d(TAG, "saveMerchantsToResetup value: " + values);
        AppPreferences.putSharedPreference("merchantValuesTORestup", values, AppController.getInstance().getApplicationContext());
    }

    /**
     * Get the only merchantId, or else the first SaaS merchantId, for resetup
     *
     * @return merchantId, empty if none
     */
    @NonNull
    public String getFirstMerchantIdToResetup() {
        String merchantId = "";
        ArrayList<String> merchantIdList = MerchantPrefs.getMerchantIdList();
        // With ids [A], A is returned even if it isn't SaaS. With [A, B] where only B is SaaS, B
        // is returned. With no SaaS id, or no ids at all, the result stays "".
        if (merchantIdList.size() == 1) {
            merchantId = merchantIdList.get(0);

        } else {
            for (String id : merchantIdList) {
                if (MerchantPrefs.isSaasAccount(id)) {
                    merchantId = id;
                    break;
                }
            }
        }

        return merchantId;
    }

    /**
     * Get AccountInfo objects for resetup
     *
     * @return Merchant account objects
     */
    @NonNull
    public List<AccountInfo> getMerchantDetailsInfoListToRestup() {
        String values = AppPreferences.getSharedPreference("merchantValuesTORestup", AppController.getInstance().getApplicationContext());
        // A saved snapshot takes priority; only when none is stored does this read MerchantPrefs'
        // current list.
        if (TextUtils.isEmpty(values)) {
            values = MerchantPrefs.getMerchantsListToResetUp().toString();
        }
        if (!TextUtils.isEmpty(values)) {
            return MerchantPrefs.getMerchantsListToResetup(values);

        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Get AccountInfo objects that has mail id for resetup
     *
     * @return Merchant account objects list
     */
    public List<AccountInfo> getMerchantDetailsInfoListWithMailIdToRestup() {
        // Keeps only accounts whose mail id is non-empty, in their original order.
        List<AccountInfo> merchantDetailsInfoList = getMerchantDetailsInfoListToRestup();
        List<AccountInfo> merchantsList = new ArrayList<>();
        for (int i = 0; i < merchantDetailsInfoList.size(); i++) {
            AccountInfo merchantDetailsInfo = merchantDetailsInfoList.get(i);
            if (!TextUtils.isEmpty(merchantDetailsInfo.getmMailId())) {
                merchantsList.add(merchantDetailsInfo);
            }
        }
        return merchantsList;
    }

    /**
     * Get AccountInfo objects that has phone no for resetup
     *
     * @return Merchant account objects list
     */
    public List<AccountInfo> getMerchantDetailsInfoListWithPhoneNoToRestup() {
        // Keeps only accounts whose national number is non-empty, in their original order.
        List<AccountInfo> merchantDetailsInfoList = getMerchantDetailsInfoListToRestup();
        List<AccountInfo> merchantsList = new ArrayList<>();
        for (int i = 0; i < merchantDetailsInfoList.size(); i++) {
            AccountInfo accountInfo = merchantDetailsInfoList.get(i);
            if (!TextUtils.isEmpty(accountInfo.getmNationalNo())) {
                merchantsList.add(accountInfo);
            }
        }
        return merchantsList;
    }

    public AccountInfo getMerchantToResetUp(String merchantId) {
        List<AccountInfo> merchantList = getMerchantDetailsInfoListToRestup();
        for (AccountInfo merchantDetailsInfo : merchantList) {
            // TextUtils.equals treats two nulls as equal and a single null as unequal, so a null
            // id matches only an account whose id is also null.
            boolean areMerchantsIdsSame = TextUtils.equals(merchantId, merchantDetailsInfo.getmMerchantId());
            Logger.d(TAG, "areMerchantsIdsSame : " + areMerchantsIdsSame + " merchantId: " + merchantId + " merchant.getMerchantId(): " + merchantDetailsInfo.getmMerchantId());
            if (areMerchantsIdsSame) {
                return merchantDetailsInfo;
            }
        }
        // Returns the first account with a matching id, or null when none matches.
        return null;
    }

    /**
     * Parses the full list again just to count it.
     */
    public int getNoOfMerchantsToResetUp() {
        List<AccountInfo> merchantList = getMerchantDetailsInfoListToRestup();
        return merchantList.size();
    }
}
