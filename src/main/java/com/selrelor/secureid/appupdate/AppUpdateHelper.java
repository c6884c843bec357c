/*
 * Drives Google Play in-app updates for the hosting activity. checkForAppUpdate fetches update
 * info asynchronously, and processUpdateInfo then does one of three things: it reports an update
 * that is already downloaded, starts an update flow, or reports a suppressed update based on a
 * denial record kept in default shared preferences. startUpdate picks IMMEDIATE or FLEXIBLE,
 * registers one shared install listener and stores the callback in static state, which
 * onInstallStateUpdate and handleOnActivityResult use later. The activity must forward its
 * activity result to handleOnActivityResult, which writes non-OK results as a denial record. Two
 * snackbar helpers let the user rerun the check or install a downloaded flexible update.
 */
package com.selrelor.secureid.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.daab.secureid.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.util.SnackbarUtil;

public class AppUpdateHelper {

    private static final String TAG = "a";
    /**
     * Holds the last non-OK update-flow result as currentVersion_offeredVersion_timeMillis; the
     * getters below read parts 1 and 2 of it.
     */
    private static final String PREF_KEY_LAST_DENIED_APP_UPDATE = "pref_key_last_denied_app_update";
    /**
     * Set by processUpdateInfo on each successful check and read by handleOnActivityResult; null
     * until a check has succeeded in this process.
     */
    private static AppUpdateInfo availableUpdateInfo;
    /**
     * Shared by the install listener and handleOnActivityResult; startUpdate and
     * setAppUpdateCallback both overwrite it, so the last caller wins.
     */
    private static AppUpdateCallback appUpdateCallback;

    /**
     * A single static listener object, so each registration in startUpdate passes the same
     * instance.
     */
    private static final InstallStateUpdatedListener installStateListener = AppUpdateHelper::onInstallStateUpdate;

    private static void onInstallStateUpdate(InstallState state) {
        Logger.d(TAG, "onStateUpdate state: " + state);
        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            long bytesDownloaded = state.bytesDownloaded();
            long totalBytesToDownload = state.totalBytesToDownload();
            // Progress is an integer percent, guarded against a zero or unknown total; e.g. 250 of
            // 1000 bytes gives 100*250/1000 = 25.
            long percent = totalBytesToDownload > 0 ? 100 * bytesDownloaded / totalBytesToDownload : 0;
            Logger.d(TAG, "onStateUpdate bytesDownloaded: " + bytesDownloaded + " total: " + totalBytesToDownload + " percent: " + percent + " %");
        } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // A finished download is only reported to the stored callback; nothing is installed
            // until completeUpdate runs from the Install snackbar.
            if(appUpdateCallback != null){
                appUpdateCallback.updateDownloaded();
            }
        }
    }


    public static void checkForAppUpdate(Activity activity, int requestCode, boolean isTypeMonetary, AppUpdateCallback callback) {
        Logger.d(TAG, "checkForAppUpdate " + activity);
        // Creates instance of the manager.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);

        // The lookup is asynchronous and only a success listener is attached, so a failed lookup
        // calls no callback method.
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> processUpdateInfo(callback, isTypeMonetary, activity, requestCode, appUpdateInfo));

    }

    private static void processUpdateInfo(AppUpdateCallback callback, boolean isTypeMonetary, Activity activity, int requestCode, AppUpdateInfo appUpdateInfo) {
        Logger.d(TAG, "checkForAppUpdate appUpdateInfo: " + appUpdateInfo.availableVersionCode());
        // Stored before branching so a later activity result can record which version code the
        // user turned down.
        availableUpdateInfo = appUpdateInfo;
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            Logger.d(TAG, "checkForAppUpdate DOWNLOADED");
            callback.downloadedUpdateExisting();
        } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // Request the update unless the user recently denied this version.
            Logger.d(TAG, "checkForAppUpdate UPDATE_AVAILABLE");
            // isTypeMonetary skips the denial check. Otherwise the flow starts when the offered
            // version is newer than the denied one, or when the denial is more than 60480000 ms
            // old. With no record, both getters return -1, so the flow starts. With record 41_42_T
            // and offer 42, it starts only once now minus T exceeds that span.
            if (isTypeMonetary || (appUpdateInfo.availableVersionCode() > getLastDeniedVersionCode(activity)
                    || System.currentTimeMillis() - getLastDeniedTimestamp(activity) > 60480000)) {
                startUpdate(activity, appUpdateInfo, requestCode, callback);
            } else {
                // A suppressed update is reported as a denial, so the caller can handle it like a
                // refused dialog.
                callback.updateDeniedByUser();
            }
        } else if (appUpdateInfo.updateAvailability()
                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // If an in-app update is already running, resume the update.
            Logger.d(TAG, "checkForAppUpdate DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS");
            // A flow that is already running is resumed without consulting the denial record.
            startUpdate(activity, appUpdateInfo, requestCode, callback);
        }
    }

    /**
     * Replaces the callback used by the install listener and handleOnActivityResult; the next
     * startUpdate overwrites it again.
     */
    public static void setAppUpdateCallback(AppUpdateCallback appUpdateCallback) {
        AppUpdateHelper.appUpdateCallback = appUpdateCallback;
    }

    /**
     * Must receive the result of the flow started with requestCode. Any result other than
     * RESULT_OK is written as a denial before the callback is chosen.
     */
    public static void handleOnActivityResult(int resultCode, Intent data, Activity activity) {
        if (resultCode == Activity.RESULT_OK) {
            Logger.d(TAG, "handleOnActivityResult user has accepted the update");
        } else {
            AppUpdateInfo availableUpdate = availableUpdateInfo;
            int appVersionCode = CommonUtils.getAppVersionCode(activity);
            // Example: app version 41 with offered update 43 at time T stores 41_43_T; if no check
            // has succeeded yet, the offered version is assumed to be 42.
            String lastDeniedUpdateInfo = appVersionCode + "_" + (availableUpdate == null ? appVersionCode + 1 : availableUpdate.availableVersionCode()) + "_" + System.currentTimeMillis();
            Logger.d(TAG, "saveLastDeniedUpdateInfo " + lastDeniedUpdateInfo);
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                    .edit()
                    .putString(PREF_KEY_LAST_DENIED_APP_UPDATE, lastDeniedUpdateInfo)
                    .apply();
            // RESULT_IN_APP_UPDATE_FAILED was also recorded as a denial above, so it suppresses
            // later non-monetary checks too; other result codes are recorded with no callback.
            if (resultCode == Activity.RESULT_CANCELED) {
                Logger.d(TAG, "handleOnActivityResult user has denied or cancelled the update");
                if (appUpdateCallback != null) {
                    appUpdateCallback.updateDeniedByUser();
                }
            } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                Logger.e(TAG, "handleOnActivityResult some other error");
                if (appUpdateCallback != null) {
                    appUpdateCallback.errorProceedingWithUpdate();
                }
            }
        }
    }

    private static void startUpdate(Activity activity, AppUpdateInfo appUpdateInfo, int requestCode, AppUpdateCallback callback) {
        Logger.d(TAG, "startUpdate");

        // A known staleness of 10 days or more forces IMMEDIATE; 12 days gives IMMEDIATE, while 9
        // days or a null staleness gives FLEXIBLE.
        int updateType = isUpdateAlert(appUpdateInfo) ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;

        AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
        // Registered before the flow starts so FLEXIBLE download progress and completion reach
        // onInstallStateUpdate.
        manager.registerListener(installStateListener);
        appUpdateCallback = callback;
        try {
            // The result arrives in the activity's onActivityResult under requestCode, which must
            // forward it to handleOnActivityResult.
            manager.startUpdateFlowForResult(appUpdateInfo, updateType, activity, requestCode);
        } catch (IntentSender.SendIntentException e) {
            // If the flow cannot be launched, the exception is only printed and no callback method
            // is called.
            e.printStackTrace();
        }
    }

    private static boolean isUpdateAlert(AppUpdateInfo appUpdateInfo) {
        return appUpdateInfo.clientVersionStalenessDays() != null
                && appUpdateInfo.clientVersionStalenessDays() >= 10;
    }


    /**
     * The Download action reruns the whole check with isTypeMonetary true, so the stored denial
     * cannot suppress the update again.
     */
    public static void showSnackbarToDownloadUpdate(View rootView, Activity activity, int requestCode, AppUpdateCallback callback) {
        Logger.d(TAG, "showSnackbarToDownloadUpdate");
        AppUpdateManagerFactory.create(rootView.getContext());
        Snackbar updateSnackbar = Snackbar.make(rootView, "Secure ID has an update!", Snackbar.LENGTH_INDEFINITE);
        updateSnackbar.setAction("Download", view -> retryUpdateCheck(activity, requestCode, callback, view));
        updateSnackbar.setBackgroundTint(rootView.getContext().getResources().getColor(R.color.purple));
        updateSnackbar.setActionTextColor(rootView.getContext().getResources().getColor(R.color.white));
        updateSnackbar.setTextColor(rootView.getContext().getResources().getColor(R.color.white));
        SnackbarUtil.removeCapsForActionBtn(updateSnackbar);
        updateSnackbar.show();
    }

    private static void retryUpdateCheck(Activity activity, int requestCode, AppUpdateCallback callback, View view) {
        checkForAppUpdate(activity, requestCode, true, callback);
    }

    /**
     * isJustDownloaded only selects the message text.
     */
    public static void popupSnackbarForCompleteUpdate(View rootView, boolean isJustDownloaded) {
        Logger.d(TAG, "popupSnackbarForCompleteUpdate");

        AppUpdateManager manager = AppUpdateManagerFactory.create(rootView.getContext());
        Snackbar updateSnackbar = Snackbar.make(rootView, isJustDownloaded? "An update has just been downloaded." : "You have an update downloaded.", Snackbar.LENGTH_INDEFINITE);
        // Install calls completeUpdate on the manager created here, which lets Play install the
        // downloaded flexible update and restart the app.
        updateSnackbar.setAction("Install", view -> completeUpdateFlow(manager, view));
        updateSnackbar.setBackgroundTint(rootView.getContext().getResources().getColor(R.color.purple));
        updateSnackbar.setActionTextColor(rootView.getContext().getResources().getColor(R.color.white));
        updateSnackbar.setTextColor(rootView.getContext().getResources().getColor(R.color.white));
        SnackbarUtil.removeCapsForActionBtn(updateSnackbar);
        updateSnackbar.show();
    }

    private static void completeUpdateFlow(AppUpdateManager manager, View view) {
        manager.completeUpdate();
    }

    private static String getLastDeniedUpdateInfo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString(PREF_KEY_LAST_DENIED_APP_UPDATE, "");
    }

    /**
     * Returns -1 when no record exists or part 1 is not numeric, so any real offered version code
     * compares as newer.
     */
    private static int getLastDeniedVersionCode(Context context) {
        String lastDeniedUpdateInfo = getLastDeniedUpdateInfo(context);
        int versionCode = -1;
        try {
            versionCode = Integer.parseInt(getUpdateInfoPart(lastDeniedUpdateInfo, 1));
        } catch (NumberFormatException ignored) {

        }
        return versionCode;
    }

    /**
     * Returns -1 when no record exists or part 2 is not numeric, which makes the time elapsed
     * since the denial exceed any threshold.
     */
    private static long getLastDeniedTimestamp(Context context) {
        String lastDeniedUpdateInfo = getLastDeniedUpdateInfo(context);
        long timestamp = -1;
        try {
            timestamp = Long.parseLong(getUpdateInfoPart(lastDeniedUpdateInfo, 2));
        } catch (NumberFormatException ignored) {

        }
        return timestamp;
    }

    /**
     * Splits on underscores and returns "" when the string is empty or too short. For example,
     * "41_43_5000" gives 43 for part 1 and 5000 for part 2, while "41" gives "" for both, which
     * the callers' parsers turn into -1.
     */
    private static String getUpdateInfoPart(String fullUpdateInfo, int partNo) {
        if (!TextUtils.isEmpty(fullUpdateInfo)) {
            String[] parts = fullUpdateInfo.split("_");
            if (parts.length > partNo) {
                return parts[partNo];
            }
        }
        return "";
    }

    /**
     * Receives update outcomes: downloadedUpdateExisting from a check, updateDeniedByUser from a
     * suppressed check or a canceled flow, errorProceedingWithUpdate from a failed flow, and
     * updateDownloaded from the install listener.
     */
    public interface AppUpdateCallback {
        void checkUpdateCallback(boolean success);

        void downloadedUpdateExisting();

        void updateDeniedByUser();

        void errorProceedingWithUpdate();

        void updateDownloaded();
    }

}
