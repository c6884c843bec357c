/*
 * Decides whether the current activity allows screen capture and puts a time limit on that
 * allowance. When capture is allowed, handleOnScreenCaptureSettingChanged saves a deadline 30
 * minutes ahead in the default shared preferences and posts a delayed Handler callback. The first
 * getInstance rechecks that saved deadline. Once it has passed, capture is disabled at once;
 * otherwise the timer is rescheduled for the remaining time. On timeout the setting is turned off
 * in SettingsPrefs, reapplied to the current activity, and false is posted to the LiveData
 * observers.
 */
package com.selrelor.secureid.app;

import android.app.Activity;
import android.os.Handler;

import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.settings.SettingsPrefs;

public class ScreenshotManager {

  private Handler handler;
  private MutableLiveData<Boolean> allowScreenshotSettingNotifier;
  private static final String TAG = "e";

  /**
   * Created lazily and never reset, so the handler and notifier last as long as the process.
   */
  private static ScreenshotManager instance;

  private ScreenshotManager() {
    allowScreenshotSettingNotifier = new MutableLiveData<>();
  }

  public static ScreenshotManager getInstance() {
    if (instance == null) {
      instance = new ScreenshotManager();
      // instance must be assigned before this call because the check calls getInstance again; in
      // the reverse order the calls would recurse.
      checkAndStartHandlerToAutoDisableSS();
    }
    return instance;
  }

  public void allowScreenShot(Activity currentActivity) {
    CommonUtils.allowScreenCapture(currentActivity, true);
  }

  public void disableScreenShot(Activity currentActivity) {
    CommonUtils.allowScreenCapture(currentActivity, false);
  }

  final void applyScreenCaptureSetting(Activity currentActivity) {
    if (isScreenCaptureAllowed()) {
      allowScreenShot(currentActivity);
    } else {
      disableScreenShot(currentActivity);
    }
  }

  public void handleOnScreenCaptureSettingChanged(boolean isAllowed) {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }

    // 30 minutes: 1000 × 60 × 30 = 1,800,000 ms. Any pending timer is cancelled first; turning the
    // setting off only cancels it and leaves the saved time in place.
    long delay = 1000 * 60 * 30;
    if (isAllowed) {
      long autoDisableAt = System.currentTimeMillis() + delay;
      PreferenceManager
          .getDefaultSharedPreferences(AppController.getInstance())
          .edit()
          .putLong("pref_key_auto_disable_screenshot_at", autoDisableAt)
          .apply();
      startHandlerToAutoDisableScreenshot(delay);
    }
  }

  public MutableLiveData<Boolean> getAllowScreenshotSettingChangeNotifier() {
    return allowScreenshotSettingNotifier;
  }

  /**
   * Disables screen capture once the saved auto-disable time has passed, or schedules the
   * disabling for the remaining time.
   */
  private static void checkAndStartHandlerToAutoDisableSS() {
    Logger.d(TAG, "checkAndStartHandlerToAutoDisableSS");
    if (isScreenCaptureAllowed()) {
      long autoDisableAt =
          PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
              .getLong("pref_key_auto_disable_screenshot_at", 0);
      long remainingDuration = autoDisableAt - System.currentTimeMillis();
      Logger.d(TAG, "checkAndStartHandlerToAutoDisableSS remainingDuration: " + remainingDuration);
      // Example: a saved value of 5,000,000 with a current time of 4,000,000 leaves 1,000,000 ms
      // to schedule; the null check keeps a second timer from being posted.
      if (remainingDuration > 0) {
        if (getInstance().handler == null) {
          getInstance().startHandlerToAutoDisableScreenshot(remainingDuration);
        }
      } else {
        getInstance().autoDisableScreenCapture();
      }
    }
  }

  private void startHandlerToAutoDisableScreenshot(long delay) {
    Logger.i(TAG, "startHandlerToAutoDisableScreenshot : " + delay);
    // The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
    // that has one; the callback runs on that thread.
    handler = new Handler();
    handler.postDelayed(() -> onAutoDisableTimeout(), delay);
  }

  private void onAutoDisableTimeout() {
    autoDisableScreenCapture();
  }



private static void refreshCurrentActivityScreenCapture() {
    // Does nothing when no activity is current.
    if (AppController.getInstance().getCurrentActivity() != null)
      getInstance().applyScreenCaptureSetting(AppController.getInstance().getCurrentActivity());
  }

  private static boolean isScreenCaptureAllowed() {
    // Capture is allowed whenever no merchant id is stored, whatever the setting says.
    boolean enableSS = (MerchantPrefs.getMerchantIdList().isEmpty()
        || SettingsPrefs.getInstance().isAllowScreenshotsSettingEnabled());
    Logger.d(TAG, "enableSS - " + enableSS);
    return enableSS;
  }

  private void autoDisableScreenCapture() {
    Logger.d(TAG, "autoDisableSS");
    SettingsPrefs.getInstance().disableScreenCaptureSetting();
    ScreenshotManager.getInstance();
    ScreenshotManager.refreshCurrentActivityScreenCapture();
    if (allowScreenshotSettingNotifier != null) {
      // postValue hands the value to the main thread, so this can run off it and observers still
      // receive false.
      allowScreenshotSettingNotifier.postValue(Boolean.FALSE);
    }
  }
}
