/*
 * Shows the splash screen, refuses to start below API 19, and moves on once a minimum display time
 * has passed and AppController reports a non-empty FCM token. onResume records a start time and
 * posts two Handler timers: a 500 ms retry that calls startAppIfReady, and a 30-second timeout
 * that calls showError to open the retry-or-exit dialog built in onCreate. onPause and onDestroy
 * remove all pending callbacks from both handlers. When ready, AppController.launchApp picks the
 * next screen, HomeActivity is the fallback, and the splash finishes.
 */
package com.selrelor.secureid.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.ActivityUtils;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.ImageRowAdapter;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.util.AppVersionChecker;
import com.selrelor.view.ViewVisibility;

public final class SplashActivity extends Activity {

    public static final int INTRO_SCREEN_ACTIVITY_REQUEST_CODE = 1;

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Static and never cleared here, so AppController.onSplashStarted runs in the background at
     * most once per process even if the splash activity is recreated.
     */
    private static AsyncTask<Void, Void, Void> startupTask;

    /**
     * Set only after the OS version check passes; while it is false, onResume skips all startup
     * work.
     */
    private boolean startupAllowed;
    /**
     * Reference point for the 2000 ms minimum wait in startAppIfReady; it is set in onResume and
     * reset whenever the FCM token is still empty.
     */
    private long startTime = 0;
    private Handler startHandler = null;
    private Handler timeoutHandler = null;
    private AlertDialog errorDialog;

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.entryLog();
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch intent rather
        // than the one that created this activity.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("BlackScreenDebug", "Splash onCreate-start");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        startupAllowed = false;
        boolean versionsChecked = true;

        if (Build.VERSION.SDK_INT > 28) {
            // Newer versions are only logged; startup still continues
            Logger.e(TAG, "Android OS Version not supported - current=" + Build.VERSION.SDK_INT + ", max_supported=" + Build.VERSION_CODES.P);

        } else if (Build.VERSION.SDK_INT < 19) {
            Logger.e(TAG, "Android OS Version not supported - current=" + Build.VERSION.SDK_INT +
                    ", min_supported=" + Build.VERSION_CODES.KITKAT);
            // Below the minimum, startupAllowed stays false, no task or timers start, and
            // dismissing the alert closes the activity.
            versionsChecked = false;

            AlertDialogs.showAlert(
                    getString(R.string.android_api_level_breach_alert_title),
                    getString(R.string.min_android_api_level_breach_alert_msg),
                    this,
                    false,
                    new AlertDialogs.OnAlertDismissListener() {
                        @Override
                        public void onAlertDismissed(String title, String message,
                                Context applicationContext) {
                            finish();
                        }
                    });
        }
        if (versionsChecked) {
            startupAllowed = true;

            if (startupTask == null) {
                startupTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        AppController.getInstance().onSplashStarted();
                        return null;
                    }
                };
                startupTask.execute();
            }
            View debugIcon = findViewById(R.id.splash_debug_icon);
            if (debugIcon != null) {
                debugIcon.setVisibility(View.GONE);
            }
            // The dialog is built once here and shown later by showError. Retry restarts both
            // timers without resetting startTime, and Exit finishes the activity.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.splash_dialog);
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle(getResources().getString(R.string.server_error_splash_screen_title));
            alertBuilder.setMessage(getResources().getString(R.string.server_error_splash_screen_message));
            alertBuilder.setPositiveButton(getResources().getString(R.string.server_error_splash_screen_retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scheduleRetry();
                    scheduleErrorTimeout();
                }
            });
            alertBuilder.setNegativeButton(getResources().getString(R.string.server_error_splash_screen_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertBuilder.setCancelable(false);
            errorDialog = alertBuilder.create();
            Logger.d("BlackScreenDebug", "Splash onCreate-end");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (startupAllowed) {
            // Timing restarts on each resume, so returning from the background starts a fresh 2000
            // ms minimum wait.
            startTime = System.currentTimeMillis();
            scheduleRetry();
            scheduleErrorTimeout();

            LinearLayout bottomContainer = ViewUtils.findLinearLayout(this, R.id.bottom_container);

            // When merchant logo URLs are stored, they are shown in a horizontal list in the
            // bottom container; when the list is empty, the container is hidden.
            if (MerchantPrefs.getMerchantLogoUrlsListForNormalUser().size() > 0) {

                RecyclerView recyclerView = ViewUtils.findRecyclerView(this, R.id.recyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                ImageRowAdapter adapter = new ImageRowAdapter(MerchantPrefs.getMerchantLogoUrlsListForNormalUser());
                recyclerView.setAdapter(adapter);

                ViewVisibility.show(bottomContainer);
            } else {
                ViewVisibility.hide(bottomContainer);
            }

            startAppIfReady();

            Logger.d("BlackScreenDebug", "Splash onResume-end");
        }
        // Called on every resume, including when the version check refused startup.
        AppController.getInstance().onSplashScreenReady(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelRetry();
        cancelErrorTimeout();

        // Cancels a visible error dialog so it is not left over the paused screen; the next
        // onResume restarts the timers.
        if (errorDialog != null) {
            errorDialog.cancel();
        }
        AppController.getInstance().onSplashDestroyed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRetry();
        cancelErrorTimeout();
    }

    /**
     * Decides on each poll whether the app can open. Example: after a resume at t=0, polls at
     * about 500, 1000 and 1500 ms fail the time test. At about 2000 ms an empty token resets
     * startTime, so the token is next checked only after another 2000 ms. The 30-second timeout
     * keeps running from the resume regardless.
     */
    private void startAppIfReady() {
        Logger.entryLog();
        if (ActivityUtils.isCallbackExpired(this)) return;

        String fcm = AppController.getInstance().getFCM();
        if ((System.currentTimeMillis() - startTime) < 2000) {
            Logger.i(TAG, "startup time not completed " + System.currentTimeMillis());
            scheduleRetry();
        } else if (TextUtils.isEmpty(fcm)) {
            Logger.d(TAG, "FCM NOT GENERATED");
            startTime = System.currentTimeMillis();
            scheduleRetry();
        } else {
            // Stopping both timers first keeps a pending retry or the timeout dialog from firing
            // while the next screen opens.
            cancelRetry();
            cancelErrorTimeout();

            Logger.d(TAG, "doAppStartup - checking bundle");
            AppController.getInstance().initCrashlyticsMetadata();
            // With nothing else to open (account, PIN and no push in place), the home screen opens.
            if (!AppController.getInstance().launchApp(this)) {
                HomeActivity.start(this);
            }
            finish();
        }
    }

    /**
     * Handler() with no Looper binds to the calling thread, here the main thread. Each call adds
     * another pending timeout, and cancelErrorTimeout removes all of them together.
     */
    private void scheduleErrorTimeout() {
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }

        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isCallbackExpired(SplashActivity.this)) return;

                showError();
            }
        }, 30 * 1000);
    }

    private void cancelErrorTimeout() {
        if (timeoutHandler != null) {
            // Passing null removes every pending Runnable and message on this handler, not just
            // the most recent one.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stops polling and the timeout so startAppIfReady cannot launch underneath the dialog. The
     * dialog appears after 100 ms on a separate handler that the cancel methods do not touch.
     */
    public void showError() {
        cancelRetry();
        cancelErrorTimeout();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isCallbackExpired(SplashActivity.this)) return;

                if (errorDialog != null) {
                    errorDialog.show();
                }
            }
        }, 100);
    }

    /**
     * The 500 ms chain continues only because startAppIfReady calls scheduleRetry again on each
     * branch that is not ready.
     */
    private void scheduleRetry() {
        if (startHandler == null) {
            startHandler = new Handler();
        }
        startHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isCallbackExpired(SplashActivity.this)) return;

                startAppIfReady();
            }
        }, 500);
    }

    private void cancelRetry() {
        if (startHandler != null) {
            startHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Handles version-check outcomes; when no update is available, it proceeds the same way
     * startAppIfReady does.
     */
    private AppVersionChecker.VersionCheckListener updateListener = new AppVersionChecker.VersionCheckListener() {

        @Override
        public void noUpdateAvailable() {
            Logger.d(TAG, "noUpdateAvailable");

            if (!AppController.getInstance().launchApp(SplashActivity.this)) {
                HomeActivity.start(SplashActivity.this);
            }
            finish();
        }

        @Override
        public void nonMandatoryUpdateAvailable() {
            // For an optional update, the positive button opens the app store and leaves the
            // splash open; the other choice proceeds to the app.
            AlertDialogs.AlertDismissCallback buttonCallback = new AlertDialogs.AlertDismissCallback() {

                @Override
                public void alertDismissListener(boolean isPositiveButtonClicked) {

                    if (isPositiveButtonClicked) {
                        AppController.getInstance().openAppStore(SplashActivity.this);
                    } else {
                        if (!AppController.getInstance().launchApp(SplashActivity.this)) {
                            HomeActivity.start(SplashActivity.this);
                        }
                        finish();
                    }
                }
            };


            AlertDialogs.showAlert(getResources().getString(R.string.title_update_available),
                    getResources().getString(R.string.app_update_message),
                    SplashActivity.this, false, R.string.button_text_later, R.string.button_text_update, buttonCallback);

        }

        @Override
        public void mandatoryUpdateAvailable() {
            // For a mandatory update, the positive button opens the app store; the other choice
            // finishes the splash without launching the app.
            AlertDialogs.AlertDismissCallback buttonCallback = new AlertDialogs.AlertDismissCallback() {

                @Override
                public void alertDismissListener(boolean isPositiveButtonClicked) {

                    if (isPositiveButtonClicked) {
                        AppController.getInstance().openAppStore(SplashActivity.this);
                    } else {
                        finish();
                    }
                }
            };


            AlertDialogs.showAlert(getResources().getString(R.string.title_force_update),
                    getResources().getString(R.string.app_mandatory_update_message),
                    SplashActivity.this, false, R.string.button_text_later, R.string.button_text_update, buttonCallback);

        }
    };

}
