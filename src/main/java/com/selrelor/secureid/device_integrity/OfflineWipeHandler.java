/*
 * Turns a named integrity event into a notice for the user and into data removal, as configured by
 * the bundled offlineWipe.json asset. performWipe loads the event's entry into a WipeInstruction,
 * optionally swaps in a caller's message, asks for the notice, then runs each listed action code
 * in order. The actions remove keystore entries, shared preferences or stored user data, retry the
 * integrity check, or only log. The retry action calls back into IntegrityChecker and counts
 * attempts in a static counter shared by all instances.
 */
package com.selrelor.secureid.device_integrity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.notification.NotificationHelper;
import com.selrelor.passwordmanager.otp.model.TotpDaoProvider;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.maclock.MacInfoRepository;
import com.selrelor.secureid.passwordmanagerintegration.PasswordManagerAppHelper;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.util.ToastUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineWipeHandler {

    private static final String TAG = "d";

    /**
     * These are the action codes used in the "actions" arrays of offlineWipe.json. As final fields
     * with literal values they are constant variables, which is what lets runWipeAction use them
     * as case labels.
     */
    private final String deletePkiAction = "DL-PKI";
    private final String deleteSharedPrefsAction = "DL-SP";
    private final String deleteUserDataAction = "DL-UD";
    private final String retrySafetyNetAction = "RT-SN";
    private final String forwardResultAction = "FW-AS";

    /**
     * Static, so the count survives the new handler created for each event; it is reset only when
     * the limit is reached.
     */
    private static int retryCount = 0;

    /**
     * With 3, the counts 1 and 2 call the check again, and count 3 shows the "SN-MM" notice,
     * clears preferences and resets the counter to 0.
     */
    private int maxRetries = 3;

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and picks the
     * object under the event name. The "actions", "inform", "title" and "message" fields are each
     * optional.
     */
    private static WipeInstruction loadWipeInstruction(String action) {
        String json = null;
        AppController appController = AppController.getInstance();
        try {
            InputStream is = appController.getAssets().open("offlineWipe.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            JSONObject obj = new JSONObject(json);
            JSONArray actions = null;
            // getJSONObject throws JSONException when the event name is not a key, so unknown
            // events end with null and performWipe does nothing.
            JSONObject actionObj = obj.getJSONObject(action);
            String title = "";
            String msg = "";
            String inform = "";
            if (actionObj.has("actions")) {
                actions = actionObj.getJSONArray("actions");
            }
            if (actionObj.has("inform")) {
                inform = actionObj.getString("inform");
            }
            if (actionObj.has("title")) {
                title = actionObj.getString("title");
            }
            if (actionObj.has("message")) {
                msg = actionObj.getString("message");
            }

            return new WipeInstruction(actions, inform, title, msg);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (JSONException jex) {
            jex.printStackTrace();
        }

        // Reached on any IO or JSON failure; callers treat null as no instruction.
        return null;
    }

    /**
     * Only inform "dialog" shows anything. It uses an in-app alert when AppController's current
     * activity is a resumed FragmentActivity and context is an Activity. Otherwise it uses a
     * notification on API 29 and higher or when the device is locked, and otherwise starts
     * DeviceIntegrityActivity.
     */
    private void showWipeDialog(Context context, WipeInstruction instruction) {
        if (instruction == null) {
            return;
        }
        String title = instruction.title;
        String msg = instruction.message;
        String inform = instruction.inform;
        if (TextUtils.equals(inform, "dialog")) {
            boolean isFragmentAlive = false;
            // The foreground test looks at AppController's current activity, not at the passed
            // context, so both conditions must hold for the alert.
            if (AppController.getInstance().getCurrentActivity() instanceof FragmentActivity) {
                boolean isInForeground = ((FragmentActivity) AppController.getInstance().getCurrentActivity())
                        .getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
                isFragmentAlive = isInForeground;
            }
            if (isFragmentAlive && context instanceof Activity) {
                AlertDialogs.showAlert(title, msg, (Activity) context, false,
                        new AlertDialogs.OnAlertDismissListener() {
                            @Override
                            public void onAlertDismissed(String title, String msg, Context context) {
                                Logger.d(TAG, "onAlertDismissed");
                                ((Activity) context).finishAffinity();
                                System.exit(0);
                            }
                        });
            } else if (Build.VERSION.SDK_INT >= 29 || CommonUtils.isDeviceLocked(context) == true) {
                // A random request code keeps this PendingIntent from matching one created
                // earlier.
                PendingIntent contentIntent = PendingIntent.getActivity(context, CommonUtils.getRandomInt(),
                        new Intent(), 0);

                NotificationHelper.showNotification(context,
                        NotificationHelper.NotificationStyle.SIMPLE_NOTIFICATION,
                        R.drawable.ic_sid_grey_notif_logo,
                        true, true, title, msg, context.getResources().getString(R.string.app_name)
                        , null, contentIntent, 0, false, 1001,
                        "channel_id_safety_net_wipe_action", "Safety net wipe action", false);
            } else {
                // The activity shows the same alert with the same close-and-exit behaviour, in a
                // fresh task.
                DeviceIntegrityActivity.startActivityToInformError(context, title, msg, inform);
            }
        }
    }

    /**
     * Names not listed fall to default and are ignored; "FW-AS" only logs.
     */
    private void runWipeAction(Context context, String actionName) {
        switch (actionName) {
            case deletePkiAction:
                deletePki();
                break;
            case deleteSharedPrefsAction:
                deleteSharedPreferences();
                break;
            case deleteUserDataAction:
                deleteUserData();
                break;
            case retrySafetyNetAction:
                retrySafetyNetAPI(context);
                break;
            case forwardResultAction:
                Logger.d(TAG, "forwardResultToAppServer");
                break;
            default:
                break;
        }
    }

    private void deletePki() {
        Logger.d(TAG, "deletePki");
        AppController.getInstance().clearAllEntriesFromAndroidKeyStore();
    }

    /**
     * Clears the merchant list first and then the encrypted shared preferences; it also runs when
     * retries are used up.
     */
    private static void deleteSharedPreferences() {
        Logger.d(TAG, "deleteSharedPreferences");
        MerchantPrefs.removeAllMerchants(AppController.getInstance());
        AppController.getInstance().getEncryptSharedPrefsObj().clearSharedPrefsData();
    }

    /**
     * Removes stored MAC info, all TOTP accounts, passwords through both password APIs, and paired
     * devices.
     */
    private void deleteUserData() {
        Logger.d(TAG, "deleteUserData");
        MacInfoRepository.MacInfoStorage.deleteTotalMacInfoFromPref(AppController.getInstance());
        TotpDaoProvider.getInstance().getTotpDao().deleteAllAccounts();
        AppController.getInstance().getPasswordManagerAPI().deleteAllPasswords();
        PasswordManagerAppHelper.getInstance().deleteAllPasswords();
        PasswordManagerAppHelper.getInstance().deleteAllPairedDevices();
    }

    /**
     * Each retry passes a null nonce and no callback. checkForDeviceIntegrity returns at once if a
     * check is still running, but the count advances anyway.
     */
    private void retrySafetyNetAPI(Context context) {
        Logger.d(TAG, "retrySafetyNetAPI");
        retryCount++;
        Logger.d(TAG, "safety net api called for : " + retryCount);

        if (retryCount < maxRetries) {
            IntegrityChecker.getInstance().checkForDeviceIntegrity(context, null, null);
        } else {
            WipeInstruction instruction = loadWipeInstruction("SN-MM");
            showWipeDialog(context, instruction);
            deleteSharedPreferences();
            retryCount = 0;
        }
    }

    /**
     * The caller's message replaces the asset message only when non-empty, for example the JWS
     * response for "SNR-IF". The notice is requested before the actions run.
     */
    final void performWipe(Context context, String eventName, String message) {
        WipeInstruction instruction = loadWipeInstruction(eventName);
        if (instruction == null) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            instruction.message = message;
        }
        showWipeDialog(context, instruction);
        JSONArray actions = instruction.actions == null ? new JSONArray() : instruction.actions;
        ToastUtils.showDebugToast("Wipe actions : " + actions.toString());
        for (int i = 0; i < actions.length(); i++) {
            try {
                // Each element is expected to be a string. A JSONException on one element is
                // logged and the loop moves on to the next action.
                String actionName = (String) actions.get(i);
                runWipeAction(context, actionName);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
