/*
 * Blocking screen shown when the encrypted preferences cannot be read with any key
 * EncryptionIssueHandler tries. onCreate shows a non-cancelable dialog with up to three options:
 * grant the phone permission (offered only up to API 28), type the device serial, or wipe app
 * data. The first two options end in attemptFix, which asks AppController.launchApp to retry and
 * closes this screen when that returns true. A typed serial reaches the handler through the static
 * enteredSerial field. If the screen is created again while that field is still set, the serial is
 * treated as wrong and cleared.
 */
package com.selrelor.secureid.encryption;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.daab.secureid.R;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.andorid.util.PermissionUtils;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.util.ToastUtils;
import com.selrelor.view.ViewVisibility;

public class FixEncryptionIssueActivity extends AppCompatActivity {

    static final String logTag = FixEncryptionIssueActivity.ENCR_FIX_TAG + FixEncryptionIssueActivity.class.getSimpleName();

    /**
     * Kept so attemptFix can dismiss the options dialog before the activity finishes.
     */
    private AlertDialog dialog = null;

    public static void startActivity(Activity activity) {
        // No extras are passed; a typed serial travels through the static enteredSerial field
        // instead.
        Intent i = new Intent(activity, FixEncryptionIssueActivity.class);
        activity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fix_encryption_issue);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.fix_encryption_issue_dialog, null);
        builder.setView(dialogView);

        View llPhonePermission = ViewUtils.findView(dialogView, R.id.llPhonePermission);
        View llEnterManually = ViewUtils.findView(dialogView, R.id.llEnterManually);
        View llReSetup = ViewUtils.findView(dialogView, R.id.llReSetup);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // The phone permission option is hidden on Android 10 and above.
            ViewVisibility.hide(llPhonePermission);
        } else {
            // Up to API 28, the row and its inner text view share one listener, so a tap on either
            // one starts the permission flow.
            final View.OnClickListener phonePermListener = v -> askForPhonePermissionClicked(v);
            ViewUtils.setOnClickListener(llPhonePermission, phonePermListener);
            ViewUtils.setOnClickListener(ViewUtils.findView(llPhonePermission, R.id.tvPermission), phonePermListener);
        }

        // Each option row and its text view get the same listener, so a tap on the text also
        // triggers the row's action.
        final View.OnClickListener enterListener = v -> enterManuallyClicked(v);
        final View.OnClickListener reSetupListener = v -> clearAndResetupClicked(v);
        ViewUtils.setOnClickListener(llEnterManually, enterListener);
        ViewUtils.setOnClickListener(ViewUtils.findView(llEnterManually, R.id.tvEnterManually), enterListener);
        ViewUtils.setOnClickListener(llReSetup, reSetupListener);
        ViewUtils.setOnClickListener(ViewUtils.findView(llReSetup, R.id.tvReSetup), reSetupListener);

        // Back presses and outside taps cannot close the options; the user must pick one.
        builder.setCancelable(false);

        dialog = builder.show();
        if(!TextUtils.isEmpty(enteredSerial)){
            // A previously entered serial did not fix the issue.
            ToastUtils.longToast("Please enter valid serial number");
            // Cleared so that a later retry reads the phone serial again unless a new serial is
            // typed.
            enteredSerial = null;
        }
    }

    /**
     * True only when READ_PHONE_STATE is granted, the same permission getPhoneSerial checks before
     * reading the serial.
     */
    public static boolean hasPhonePermission(Context context) {
        return PermissionUtils.checkIfPermissionsGranted(context, new String[]{PHONE_PERMISSION}
        );
    }

    private void proceedIfPhonePermissionGranted() {
        Logger.d(logTag, "checkAndProceedBasedOnPhonePermissionUserAction");
        // Reached from both permission callbacks. Without the permission nothing is retried and
        // the options dialog stays open.
        if (hasPhonePermission(this)) {
            attemptFix();
        } else {
            ToastUtils.shortToast("Permission is Mandatory.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 555 trigger a retry; any other result is ignored.
        if (PERM_REQ_CODE_PHONE == requestCode) {
            proceedIfPhonePermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs for every request code and ignores grantResults, because the permission is checked
        // again inside.
        proceedIfPhonePermissionGranted();
    }

    /**
     * launchApp opens the next screen itself: Home after a repair, this screen again after a wrong
     * serial, or the setup or PIN screen. When it returns true this screen closes, with its dialog.
     */
    final void attemptFix() {

        Logger.d(logTag, "attemptFix");

        // When launchApp returns false, the screen and its dialog stay open for another option.
        if (AppController.getInstance().launchApp(this)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            finish();
        }
    }

    /**
     * Clears the app's data and finishes, unless the alert was cancelled.
     */
    private void clearDataAndRelaunchApp(boolean cancelled) {

        // cancelled is false when the user chose "Continue". clearApplicationUserData deletes all
        // of this app's data, including the unreadable preferences, and the system stops the app's
        // process.
        if(!cancelled) {
            Logger.d(logTag, "clearDataAndRelaunchApp");
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.clearApplicationUserData();
            finish();
        }
    }

    private void clearAndResetupClicked(View v) {
        Logger.d(logTag, "clearAndResetupClicked");
        // The callback receives whether the alert was cancelled, and clearDataAndRelaunchApp acts
        // only when it was not.
        AlertDialogs.showAlert(getString(R.string.resetup_title), getString(R.string.resetup_desc), this, false, "Continue", "Cancel"
        , cancelled -> clearDataAndRelaunchApp(cancelled));
    }

    private void enterManuallyClicked(View v) {
        Logger.d(logTag, "enterManuallyClicked");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enter_manually_title);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.enter_serial_manually_dialog, null);
        builder.setView(dialogView);

        final EditText serialInput = ViewUtils.findEditText(dialogView, R.id.etSerial);
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String serial = ViewUtils.getText(serialInput);
                Logger.d(logTag, "onManualSerialSubmitted");
                // Only a non-empty serial is stored in the static field, which the handler reads
                // when its caller is this activity; an empty entry just shows a toast.
                if (!TextUtils.isEmpty(serial)) {
                    enteredSerial = serial;
                    attemptFix();
                } else {
                    ToastUtils.shortToast("Please enter valid serial number");
                }
            }
        });
        builder.setNegativeButton("Know Serial Number", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // onKnowSerialClicked
                Logger.d(logTag, "onKnowSerialClicked");
                // Opens a help page in a browser; the input dialog closes without submitting
                // anything.
                Intent browse = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.howtogeek.com/414617/how-to-find-your-android-devices-serial-number/"));
                startActivity(browse);
            }
        });

        builder.show();
    }

    private void askForPhonePermissionClicked(View v) {
        Logger.d(logTag, "askForPhonePermissionClicked");
        // If the permission is already granted, the retry runs at once instead of showing the
        // request again.
        if (hasPhonePermission(this)) {
            attemptFix();
        } else {
            PermissionUtils.initializeRequestPermissionProcess(this, null, PHONE_PERMISSION, PERM_REQ_CODE_PHONE);
        }
    }

    /**
     * Matched in onActivityResult to recognise the return from the phone-permission request.
     */
    private static final int PERM_REQ_CODE_PHONE = 555;

    public static final String PHONE_PERMISSION = Manifest.permission.READ_PHONE_STATE;

    public static final String ENCR_FIX_TAG = "encryption_fix_";

    public static final boolean OS_9_TO_10_UPGRADE_MODE = false;

    /**
     * Shared with EncryptionIssueHandler; null or empty means no serial was typed.
     */
    public static String enteredSerial = null;
}
