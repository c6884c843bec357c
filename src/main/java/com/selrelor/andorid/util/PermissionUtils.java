package com.selrelor.andorid.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selrelor.common_constants.R;
import com.selrelor.logging.Logger;
import com.selrelor.view.AppPreferences;

/**
 * This class helps to check if the requested permissions are granted or not.
 *
 * If the permissions are not granted then, based on flow, the app will either display a
 * system permission request dialog or display an alert dialog with an action button
 * to navigate to app's setting where user can grant permissions manually.
 */
public class PermissionUtils {
    private static final String TAG = "j";
    public static final int REQUEST_CODE_PERMISSION_SETTINGS = 8099;

    /**
     * Records whether the user has been asked for this permission and it is still not granted.
     * This lets a later request tell a first ask from a "never ask again" denial.
     */
    public static void onRequestPermissionsResult(Activity activity, final String[] permissions) {

        if (permissions != null && permissions.length > 0) {
            /*
                We are handling only single permission that we are requesting.
                We are not checking multi permission scenario.
             */
            String permission = permissions[0];
            // True when any permission in the array is not granted. Below API 23 every permission
            // counts as granted, so "false" is stored.
            boolean isRequested = !checkIfPermissionsGranted(activity, permissions);

            Logger.debug(TAG, "setIsRequestedUserToGrantPermissionFor permission: " + permission + " isRequested: " + isRequested);
            // The key is built only from the first permission. It must match the key read in
            // initializeRequestPermissionProcess.
            AppPreferences.putSharedPreference("pref_has_requested_to_grant_" + permission, String.valueOf(isRequested), activity);
        }
    }

    /*
        Deliver permission denied result
    */
    private static void deliverDeniedResult(Fragment fragment, int requestCode, String[] permissions, Activity context,
                                            DialogInterface dialog, int which) {

        dialog.dismiss();
        // Activity.onRequestPermissionsResult exists only from API 23. Below that, nothing is
        // delivered and the caller gets no callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int[] grantResults = new int[permissions.length];
            java.util.Arrays.fill(grantResults, PackageManager.PERMISSION_DENIED);

            // Deliver received results
            if(fragment != null) {
                // The fragment takes precedence, so the result reaches the component that started
                // the request.
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                context.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /*
        Navigate to Settings screen, so that the user can grant permissions
    */
    private static void openAppSettings(final Activity context,
                                        final Fragment fragment,
                                        DialogInterface dialog, int which) {
        dialog.dismiss();
        if (context == null && fragment == null) {
            Logger.error(TAG, "showPermissionsSettings: not doing anything. Given context is null.");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes Settings open this app's own details page.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        if(fragment != null) {
            // The result returns with REQUEST_CODE_PERMISSION_SETTINGS. The caller can match that
            // code to recheck the permission after coming back from Settings.
            fragment.startActivityForResult(intent, REQUEST_CODE_PERMISSION_SETTINGS);
        } else {
            context.startActivityForResult(intent, REQUEST_CODE_PERMISSION_SETTINGS);
        }
    }

    /*
        Request for the permissions
    */
    private static void requestRuntimePermissions(Activity context,
                                                 Fragment fragment,
                                                 String[] permissions, int requestCode) {
        // Runtime permissions exist only from API 23. Below that, no request is made and no result
        // is delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(fragment != null) {
                fragment.requestPermissions(permissions, requestCode);
            } else {
                context.requestPermissions(permissions, requestCode);
            }
        }
    }

    /*
        Decide whether we need to show the app specific permission request dialog
    */
    private static boolean shouldShowPermissionRationale(Activity context, String[] permissions) {
        boolean shouldShowRationale = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (String permission : permissions) {
                // True only when the permission is denied and the system says a rationale should
                // be shown. That happens after an earlier denial without "never ask again".
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED && context.shouldShowRequestPermissionRationale(permission)) {
                    shouldShowRationale = true;
                    break;
                }
            }
        }

        return shouldShowRationale;
    }

    /*
        Checks if the requested permissions are granted or not
    */
    public static boolean checkIfPermissionsGranted(final Context context, final String[] permissions) {
        // Starts as granted, so below API 23, with a null context, or with a null or empty array
        // the result is true. The loop stops at the first permission that is not granted.
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null && permissions.length > 0) {
            isGranted = false;
            for (String permission : permissions) {
                isGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (!isGranted) {
                    break;
                }
            }
        }

        return isGranted;
    }

    /**
     * Single-permission entry point with three outcomes. Denied, no rationale, asked before: show
     * a dialog leading to Settings. Denied, no rationale, never asked: show the system dialog.
     * Denied with a rationale: show the system dialog. If the permission is already granted,
     * nothing happens and no callback is made.
     */
    public static void initializeRequestPermissionProcess(Activity activity,
                                                        Fragment fragment,
                                                        String permission,
                                                        final int requestCode) {
        String[] permissions = new String[1];
        permissions[0] = permission;

        if (activity == null && fragment == null) {
            Logger.error(TAG, "showAppropriatePermissionRequestDialog: not doing anything. Context is null.");
            return;
        }

        // getActivity() can be null for a detached fragment. All checks below then find nothing to
        // do, and no request is made.
        if (activity == null) {
            activity = fragment.getActivity();
        }

        // Permission is not granted and there is no rationale to show for it
        boolean isDeniedWithoutRationale = false;
        // "Denied with no rationale" holds both before the first ask and after "never ask again".
        // The stored preference below separates the two.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null) {
            for (String permission1 : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission1) == PackageManager.PERMISSION_DENIED && !activity.shouldShowRequestPermissionRationale(permission1)) {
                    isDeniedWithoutRationale = true;
                    break;
                }
            }
        }

        if (isDeniedWithoutRationale) {
            /*
                Either the permission was never asked for, or it was denied with "never show again".
                The stored preference tells these cases apart.
             */

            String storedValue = AppPreferences.getSharedPreference("pref_has_requested_to_grant_" + permission, activity);
            Logger.debug(TAG, "isRequestedUserToGrantPermissionFor permission: " + permission + " isRequested: " + storedValue);
            // A missing value, or any text other than "true" (ignoring case), counts as not
            // requested before.
            final boolean isPreviouslyRequested = !TextUtils.isEmpty(storedValue) && Boolean.parseBoolean(storedValue);

            if (isPreviouslyRequested) {
                /*
                        If denied with, never show again, show an alert to enable permission on settings.
                */
                Logger.debug(TAG, "Denied with never show again - showing app dialog to navigate settings");
                AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                builder1.setTitle(activity.getResources().getString(R.string.permissions_denied_title));
                builder1.setMessage(activity.getResources().getString(R.string.permissions_denied));
                final Activity context = activity;
                // The positive button is labelled "Cancel" and reports the denial. The negative
                // button, "Open Settings", opens the app's settings page.
                builder1.setPositiveButton(
                        "Cancel",
                        (dialog, which) -> deliverDeniedResult(fragment, requestCode, permissions, context, dialog, which));

                builder1.setNegativeButton(
                        "Open Settings",
                        (dialog, which) -> openAppSettings(context, fragment, dialog, which));

                builder1.show();
            } else {
                /*
                        Asking for the first time
                */
                Logger.debug(TAG, "Asking for the first time - showing system permission dialog");
                requestRuntimePermissions(activity, fragment, permissions, requestCode);

            }
            // Returning here keeps the rationale check below from sending a second request.
            return;
        }

        /*
            If permissions were denied before without "never show again", just show system permission dialog.
         */
        if (shouldShowPermissionRationale(activity, permissions)) {
            Logger.debug(TAG, "Denied without never show again - showing system permission dialog");
            requestRuntimePermissions(activity, fragment, permissions, requestCode);
        }
    }
}
