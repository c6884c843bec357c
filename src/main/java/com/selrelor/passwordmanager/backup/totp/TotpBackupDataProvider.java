/*
 * Packs TOTP accounts and their issuer logos into one JSON text for backup, and writes such text
 * back into the local stores on restore. Backup reads the current account list and loads each
 * account's logo one after another through the shared imageCallback field: loadImageForIssuer
 * produces bytes and the callback stores them, then asks for the next index until the last one
 * calls buildBackupJson. Logos come from a local file or are downloaded off the main thread.
 * Restore saves logos for issuers that have none yet, then adds the accounts from the TOTPURLS
 * array.
 */
package com.selrelor.passwordmanager.backup.totp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.selrelor.logging.Logger;
import com.selrelor.app.AppUtils;
import com.selrelor.app.FileUtils;
import com.selrelor.passwordmanager.backup.PlainDataBackupHandler;
import com.selrelor.passwordmanager.model.AccountImageStore;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.otp.model.AccountJsonUtils;
import com.selrelor.passwordmanager.otp.model.TotpDaoProvider;
import com.selrelor.sync.util.JsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotpBackupDataProvider implements PlainDataBackupHandler {
    static final String TAG = "b";

    private static TotpBackupDataProvider instance;
    /**
     * Set by getPlainDataForBackup before the first loadImageForIssuer call, and read by
     * loadImageForIssuer and onImageBytesReady, so it must exist before either runs; starting
     * another backup replaces it.
     */
    private ImageConvertCallback imageCallback;

    public static TotpBackupDataProvider getInstance() {
        if (instance == null) {
            instance = new TotpBackupDataProvider();
        }
        return instance;
    }

    @Override
    public boolean onPlainDataFetchedFromBackup(Context context, String s) {
        try {
            // The input must be JSON object text; anything else throws JSONException here and the
            // method returns false.
            JSONObject jsonObject = new JSONObject(s);
            // A missing TOTPLOGOS key means no logos. A missing TOTPURLS key throws
            // JSONException, and the method then returns false.
            JSONObject logosObj = jsonObject.optJSONObject("TOTPLOGOS");
            HashMap<String, Object> imagesByte = logosObj != null ? JsonUtils.JSONStringToHashMap(logosObj.toString()) : null;
            if (imagesByte != null && !imagesByte.isEmpty()) {
                AccountImageStore accountImageStore = TotpDaoProvider.getInstance().getOtpAppImageDao();
                Set<String> issuerSet = imagesByte.keySet();
                for (String issuer : issuerSet) {
                    // Only issuers with no stored image path are restored, so a logo already on
                    // the device is never overwritten by the backup copy.
                    if (TextUtils.isEmpty(accountImageStore.getImagePathForIssuer(issuer))) {
                        // Values are read as Strings; an empty or JSON-null value is skipped,
                        // leaving that issuer without a logo.
                        if (!TextUtils.isEmpty((String) imagesByte.get(issuer))) {
                            byte[] decodedBytes = Base64.decode((String) imagesByte.get(issuer), Base64.NO_WRAP);
                            // The bytes are written first, and the returned path is then recorded
                            // as the issuer's image path.
                            String path = accountImageStore.saveImageBytesForIssuer(decodedBytes, issuer);
                            accountImageStore.saveImagePathForIssuer(path, issuer);
                        }
                    }
                }
            }
            JSONArray otpgdriveData = jsonObject.getJSONArray("TOTPURLS");
            List<OtpAccount> dataFromJson = AccountJsonUtils.convertRawStorageJsonArrayToAccounts(otpgdriveData);
            if (dataFromJson != null && !dataFromJson.isEmpty()) {
                TotpDaoProvider.getInstance().getTotpDao().addAccounts(dataFromJson, false);
            }
            // Returns true even when TOTPURLS is empty and nothing is added.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void getPlainDataForBackup(Context context, String additionalJsonBackupData, DataFetchCallback callback) {
        LogosFetchCallback callback1 = jsonObject -> buildBackupJson(callback, jsonObject);
        // getValue gives only the value the LiveData already holds; if it has none yet this is
        // null and the backup goes out without logos.
        List<OtpAccount> accountList = TotpDaoProvider.getInstance().getTotpDao().getAllAccountsLiveData().getValue();
        JSONObject logosBackupJsonObject;
        if (accountList != null && !accountList.isEmpty()) {
            // Logo paths are looked up by issuer name, so accounts sharing an issuer share one
            // logo entry.
            String imageUrl = accountList.get(0).getIssuerName();
            String imagePath = TotpDaoProvider.getInstance().getOtpAppImageDao().getImagePathForIssuer(imageUrl);
            logosBackupJsonObject = new JSONObject();

            // Logos are loaded one at a time; each finished image triggers loading of the next account's logo.
            imageCallback = new ImageConvertCallback() {
                @Override
                public void onImageConvertedToBytes(int index, byte[] imageBytes) {
                    Logger.d(TAG, "onImageConvertedToBytes - index: " + index);
                    try {
                        String issuer = accountList.get(index).getIssuerName();
                        // JSONObject.put with a null value removes the key, so an issuer whose
                        // logo could not be read is absent from the logo object rather than mapped
                        // to null.
                        String imagebytes = imageBytes != null ? Base64.encodeToString(imageBytes, Base64.NO_WRAP) : null;
                        logosBackupJsonObject.put(issuer, imagebytes);
                        // With three accounts, index 0 loads 1, index 1 loads 2, and index 2 fails
                        // this check and hands the finished logo object on.
                        int newIndex = index + 1;
                        if (newIndex < accountList.size()) {
                            String newImageUrl = accountList.get(newIndex).getIssuerName();
                            String newImagePath = TotpDaoProvider.getInstance().getOtpAppImageDao().getImagePathForIssuer(newImageUrl);
                            loadImageForIssuer(newIndex, newImagePath, context);
                        } else {
                            callback1.onDataFetched(logosBackupJsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            loadImageForIssuer(0, imagePath, context);
        } else {
            // The null passed here makes buildBackupJson drop the TOTPLOGOS key, which restore
            // tolerates because it reads that key with optJSONObject.
            callback1.onDataFetched(null);
        }
    }

    /**
     * The TOTPURLS array is built afresh from AccountJsonUtils, not from the list used to gather
     * logos.
     */
    private static void buildBackupJson(DataFetchCallback callback, JSONObject imagesBitmap) {
        Logger.d(TAG, "getEncryptedTotpData - imagesBitmap: " + (imagesBitmap == null ? "null" : imagesBitmap.toString()));

        JSONObject bJObj = new JSONObject();
        JSONArray jsonArrayRepForBackup = AccountJsonUtils.getJsonArrayRepForBackup();

        try {
            bJObj.put("TOTPURLS", jsonArrayRepForBackup);
            bJObj.put("TOTPLOGOS", imagesBitmap);
            callback.onDataFetched(bJObj.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure the partially built JSON is still passed along, together with the
            // exception, so the caller can tell it is incomplete.
            callback.onDataFetched(bJObj.toString(), e);
        }
    }

    interface LogosFetchCallback {
        void onDataFetched(JSONObject jsonObject);
    }

    interface ImageConvertCallback {
        void onImageConvertedToBytes(int index, byte[] imageBitmapBytes);
    }

    /**
     * Each of the three branches ends by reporting position to imageCallback: with file bytes,
     * with downloaded bytes, or with null for an empty path.
     */
    final void loadImageForIssuer(int position, String imagePath, Context context) {
        Logger.d(TAG, "getImageInBitmap called : index: " + position + " ,imageUrl: " + imagePath);
        if (!TextUtils.isEmpty(imagePath)) {
            // A path that is not a URL is read as a local file synchronously, so the callback runs
            // on the calling thread.
            if (!AppUtils.isPathUrl(imagePath)) {
                Logger.d(TAG, "image url contains data");
                File imageFile = new File(imagePath);
                byte[] imagebytes = FileUtils.getBytesFromFile(imageFile);

                imageCallback.onImageConvertedToBytes(position, imagebytes);
            } else {
                // A failed download still reports its position (with no bytes), so the backup goes on.
                downloadImageBytes(imagePath, context).addOnCompleteListener(task -> onImageBytesReady(position, task.isSuccessful() ? task.getResult() : null));
            }
        } else {
            imageCallback.onImageConvertedToBytes(position, null);
        }
    }

    private void onImageBytesReady(int index, byte[] bytes) {
        imageCallback.onImageConvertedToBytes(index, bytes);
    }

    /**
     * Glide's downloadOnly future blocks on get, so the work runs on a fresh single-thread
     * executor. The listener added in loadImageForIssuer has no executor, so under Play services
     * Tasks rules it runs on the main thread.
     */
    private Task<byte[]> downloadImageBytes(String imageUrl, Context context) {
        Logger.d(TAG, "getFile - imageUrl: " + imageUrl);
        Task<byte[]> finalResultTask = Tasks.call(Executors.newSingleThreadExecutor(), new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                if (TextUtils.isEmpty(imageUrl)) {
                    return null;
                }
                // SIZE_ORIGINAL keeps the image at its stored size instead of scaling it.
                File file = Glide.with(context).load(imageUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                if (file != null) {
                    return FileUtils.getBytesFromFile(file);
                } else {
                    return null;
                }
            }
        });
        return finalResultTask;
    }
}
