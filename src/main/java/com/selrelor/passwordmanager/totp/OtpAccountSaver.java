/*
 * Saves a new OTP account from its URL form. The URL is parsed, rejected if an account with the
 * same id is already stored, and then written through the TOTP DAO. When no logo path is stored
 * for the issuer, TotpImageFetcher is asked for one first and the save continues in its callback,
 * so the result can arrive asynchronously. A successful write triggers a backup before onSuccess,
 * and failures are reported as IOException.
 */
package com.selrelor.passwordmanager.totp;

import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.otp.model.TotpDaoProvider;

import java.io.IOException;

public class OtpAccountSaver {

    private static final String TAG = "pswd_mgr: " + OtpAccountSaver.class.getSimpleName();
    /**
     * Filled with the issuer name, then the account id; for example, issuer X and account work
     * give "X with work account already exists".
     */
    public static final String SAVE_SAME_TOTP_ERROR = "%s with %s account already exists";

    public interface SaveCallback {
        void onSuccess(OtpAccount account);

        void onFailure(Exception exception);
    }

    /**
     * Parse and duplicate failures call the callback directly, so callers must pass one; only
     * saveAccountToDb tolerates a null callback.
     */
    public static void saveOtpAccount(String otpAccountUrl, SaveCallback callback) {
        TotpAccount parsedAccount = TotpAccount.fromUrl(otpAccountUrl);
        if (parsedAccount == null) {
            callback.onFailure(new IOException("Failed to save account"));
            return;
        }
        OtpAccount existingAccount = TotpDaoProvider.getInstance().getTotpDao().getAccount(parsedAccount.getId());
        if (existingAccount != null) {
            String msg = String.format(SAVE_SAME_TOTP_ERROR, parsedAccount.getIssuerName(), parsedAccount.getAccountId());
            callback.onFailure(new IOException(msg));
            return;
        }
        String imagePath = TotpDaoProvider.getInstance().getOtpAppImageDao().getImagePathForIssuer(parsedAccount.getIssuerName());
        if (TextUtils.isEmpty(imagePath)) {
            // No logo stored for this issuer yet, fetch one before saving
            new TotpImageFetcher().fetchTotpImage(parsedAccount.getIssuerName(), (isSuccessFull, totpImageUrl) -> {
                        addImageAndSave(parsedAccount, callback, isSuccessFull, totpImageUrl);
                    }
            );
        } else {
            saveAccountToDb(parsedAccount, callback);

        }
    }

    /**
     * The success flag is only logged. An empty URL, including the "" that extractLogoUrl returns
     * on bad data, leaves the account without an image, and it is still saved, so a failed fetch
     * never stops the save.
     */
    private static void addImageAndSave(TotpAccount parsedAccount, SaveCallback callback, boolean isSuccessFull, String totpImageUrl) {
        Logger.d(TAG, "isSuccessFull: " + isSuccessFull + "totpImageUrl: " + totpImageUrl);
        if (!TextUtils.isEmpty(totpImageUrl)) {
            // Storing the URL per issuer lets later accounts of the same issuer skip the fetch.
            TotpDaoProvider.getInstance().getOtpAppImageDao().saveImagePathForIssuer(totpImageUrl, parsedAccount.getIssuerName());
            parsedAccount.setImagePath(totpImageUrl);
        }
        saveAccountToDb(parsedAccount, callback);
    }

    /**
     * The backup runs only after the DAO reports a successful write, with the same flags the view
     * model uses after update and delete.
     */
    private static void saveAccountToDb(OtpAccount parsedAccount, SaveCallback callback) {
        boolean saved = TotpDaoProvider.getInstance().getTotpDao().addAccount(parsedAccount);
        if (saved) {
            BackupController.getInstance().backUp(true, false);
            if (callback != null) {
                callback.onSuccess(parsedAccount);
            }
        } else {
            if (callback != null) {
                callback.onFailure(new IOException("Failed to save account"));
            }
        }
    }

}
