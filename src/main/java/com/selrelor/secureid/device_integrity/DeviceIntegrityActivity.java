/*
 * Shows the user why the app is stopping after an integrity failure, or offers Google Play
 * services' own recovery dialog. The two static launchers build intents that open this screen in a
 * fresh task. onCreate then reads the intent. Extras with inform "dialog" show an alert whose
 * dismissal closes the task and ends the process. An intent without extras but with the
 * "playServicesUnavailable" action asks GoogleApiAvailability for the current status and shows its
 * resolution dialog when the error can be resolved by the user.
 */
package com.selrelor.secureid.device_integrity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.daab.secureid.R;
import com.google.android.gms.common.GoogleApiAvailability;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.secureid.app.AppController;

public class DeviceIntegrityActivity extends AppCompatActivity {

    private static final String TAG = DeviceIntegrityActivity.class.getSimpleName();

    /**
     * The intent is passed through unchanged, so when context is not an Activity the caller must
     * add FLAG_ACTIVITY_NEW_TASK itself.
     */
    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * The extra keys "inform", "title" and "message" must match the keys read in onCreate. Only
     * the inform value "dialog" leads to an alert; any other value leaves just the layout on
     * screen.
     */
    public static void startActivityToInformError(Context context, String title, String msg, String inform) {
        Intent intent = new Intent(context, DeviceIntegrityActivity.class);
        intent.putExtra("inform", inform);
        intent.putExtra("title", title);
        intent.putExtra("message", msg);
        // NEW_TASK allows starting from a non-Activity context such as the application, and
        // CLEAR_TASK removes the activities already in that task, so this screen is the only one
        // left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void startActivityToHandlePlayServicesUnAvailable(Context context) {
        Intent intent = new Intent(context, DeviceIntegrityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // No extras are added because onCreate checks the action only when getExtras() returns
        // null; any extra on this intent would hide the action.
        intent.setAction("playServicesUnavailable");
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_integrity);

        Intent intent = getIntent();
        Logger.d(TAG, "handle Intent");
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String title = extras.getString("title");
                String msg = extras.getString("message");
                String inform = extras.getString("inform");
                // TextUtils.equals accepts null, so a missing "inform" extra simply skips the
                // dialog.
                if (TextUtils.equals(inform, "dialog")) {
                    AlertDialogs.showAlert(title, msg, this, false,
                        new AlertDialogs.OnAlertDismissListener() {
                            @Override
                            public void onAlertDismissed(String title, String msg, Context context) {
                                // finishAffinity closes this activity and those below it with the
                                // same affinity, and System.exit then ends the process, so nothing
                                // keeps running after the message.
                                finishAffinity();
                                System.exit(0);
                            }
                        });
                }
            } else {
                String action = intent.getAction();
                if (TextUtils.equals(action, "playServicesUnavailable")) {
                    GoogleApiAvailability apiAvailabilityInstance = GoogleApiAvailability.getInstance();
                    // The status is checked against the AppController instance rather than this
                    // activity, while the dialog below is attached to this activity.
                    int isGooglePlayServicesAvailable = apiAvailabilityInstance.isGooglePlayServicesAvailable(AppController.getInstance());
                    boolean b = apiAvailabilityInstance.isUserResolvableError(isGooglePlayServicesAvailable);
                    Logger.d(TAG, "isUserResolvableError : " + b);
                    if (b) {
                        // The request code 100 is what a result from the resolution dialog would
                        // carry back to this activity.
                        apiAvailabilityInstance.getErrorDialog(this, isGooglePlayServicesAvailable, 100).show();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
