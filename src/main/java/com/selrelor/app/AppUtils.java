/*
 * Static helpers with no state beyond a log tag. They size files and prune a folder oldest-first,
 * create the app-private logs folder, and move or finish the app's own tasks by intent category.
 * They also play notification sounds, vibrate, check battery optimisation, control the soft
 * keyboard, pick random numbers and name log levels. FileLogger relies on the size, date,
 * directory, pruning and level-name helpers to format and rotate its log files.
 */
package com.selrelor.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selrelor.logging.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppUtils {
    private static final String TAG = "c";


    /**
     * Converts the byte length to kilobytes as a fraction, so 1536 bytes gives 1.5; a missing file
     * has length 0 and gives 0.0.
     */
    public static double getSizeOfFileInKilobytes(File file) {
        double fileSizeInKB = file.length() / 1024.0;
        return fileSizeInKB;
    }


    /**
     * Creates the folder if needed, then deletes the oldest-modified file one at a time until no
     * more than maxFiles remain; with 7 files and maxFiles 5 the two oldest go.
     */
    public static void cleanUpDirectory(File directory, int maxFiles) {
        // check if directory exists, if not create it
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // start cleanup
        while (directory != null && (directory.listFiles() != null ?
                directory.listFiles().length : 0) > maxFiles) {
            File leastModifiedFile = getLeastRecentModifiedFileInFolder(directory);
            if (!leastModifiedFile.delete()) {
                // A file that cannot be deleted would be picked again on every pass, so the loop
                // stops instead of spinning.
                break;
            }
        }
    }


    /**
     * Sorts the listing by last-modified time, oldest first, and returns the first entry; the
     * object sort is stable, so files with equal times keep their listing order.
     */
    public static File getLeastRecentModifiedFileInFolder(File folder) {
        File[] files = folder.listFiles();

        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
            }
        });
        return files[0];

    }

    public static Date getDateObject() {
        return new Date(currentTimeMillis());
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }


    public static String getAppStorageDirectory(Context context) {
        String directory = context.getFilesDir().getAbsolutePath();
        return directory;
    }


    /**
     * Returns the absolute path of a logs folder under the app's private files directory, creating
     * it on first use; FileLogger writes and rotates its files there.
     */
    public static String getAppLogsStorageDirectory(Context context) {
        String appStorageDirectory = getAppStorageDirectory(context);
        File appStorageDirFile = new File(appStorageDirectory);


        File logsDirectory = new File(appStorageDirFile, "logs");
        if (!logsDirectory.exists()) {
            logsDirectory.mkdirs();
        }

        return logsDirectory.getAbsolutePath();

    }

    /**
     * Brings the first task whose base intent carries the launcher category to the front; the
     * exclusion set is never read when excludeOnly is false, so null is passed.
     */
    public static boolean navToLauncherTask(Context context) {
        return navToTask(null, context, Intent.CATEGORY_LAUNCHER, false);
    }


    /**
     * Walks the app's own tasks in the order the system lists them and moves the first match to
     * the front, returning true; false means no task matched. With excludeOnly, a task matches
     * when any of its categories is missing from excludeCategories, so a task whose only category
     * is excluded is passed over; otherwise the task must contain category.
     */
    public static boolean navToTask(Set<String> excludeCategories, Context context, String category, boolean excludeOnly) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
        for (ActivityManager.AppTask task : appTasks) {
            Set<String> categories = task.getTaskInfo().baseIntent.getCategories();
            // Tasks whose base intent has no categories are never matched in either mode.
            if (categories == null) continue;

            boolean moveToFront = false;
            if (excludeOnly) {
                for (String cat: categories) {
                    if (!excludeCategories.contains(cat)) {
                        moveToFront = true;
                        break;
                    }
                }
            } else {
                if (categories.contains(category)) {
                    moveToFront = true;
                }
            }

            if (moveToFront) {
                task.moveToFront();
                return true;
            }
        }
        return false;
    }


    /**
     * Only when shouldClose is true, finishes and removes every task whose base intent contains
     * category or has no categories at all; unlike navToTask it does not stop after the first
     * match. Below Lollipop it only logs.
     */
    public static void closeTask(Context context, String category, boolean shouldClose) {
        Logger.d(TAG, "shouldClose - " + shouldClose);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            Logger.d(TAG, "app tasks list: " + appTasks.toString());

            for (ActivityManager.AppTask task : appTasks) {
                Set<String> categories = task.getTaskInfo().baseIntent.getCategories();
                Logger.d(TAG, "categories list: " + (categories != null ? categories.toString() : "null"));

                Logger.d(TAG, "shouldClose : " + shouldClose);
                Logger.d(TAG, "is categories null: " + String.valueOf(categories == null));
                if (categories != null) {
                    Logger.d(TAG, "does categories contain category: (" + category + "): " + String.valueOf(categories.contains(category)));
                }
                if (shouldClose && (categories == null || categories.contains(category))) {
                    Logger.d(TAG, "finishing task");
                    task.finishAndRemoveTask();
                }
            }
        }

    }


    /**
     * Does nothing below Lollipop, where finishAndRemoveTask is not available.
     */
    public static void closeTask(ActivityManager.AppTask task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            task.finishAndRemoveTask();
        }
    }

    /**
     * Collects each task's category set into a set of sets, so two tasks with equal categories
     * count once and a task with no categories adds a null entry. A task whose info cannot be read
     * is skipped. Returns an empty set below Lollipop.
     */
    public static HashSet<Set<String>> getCurrentCategories(Context context) {
        HashSet<Set<String>> res = new HashSet<>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            Logger.d(TAG, "app tasks list: " + appTasks.toString());

            for (ActivityManager.AppTask task : appTasks) {
                try {
                    res.add(task.getTaskInfo().baseIntent.getCategories());
                } catch (Exception e) {
                    //do nothing
                }
                Logger.d(TAG, "categories list: " + ((res != null) ? res.toString() : "null"));


            }
        }
        Logger.d(TAG, "getCurrentCategories: " + (res != null ? res.toString() : "null"));

        return res;
    }

    /**
     * Plays the sound once on the notification stream, and only when that stream's volume is above
     * zero, so muted notifications stay silent. The player is released in each case: on
     * completion, straight away when muted, or on any exception.
     */
    public static void playNotificationRingtone(Context context, Uri notificationSound) {
        MediaPlayer mMediaPlayer = null;
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(context, notificationSound);
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {

                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mMediaPlayer.prepare();
                mMediaPlayer.start();

            } else {
                mMediaPlayer.release();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
        }
    }

    public static void vibrate(Context context) {
        // Vibrate for 200 milliseconds
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    /**
     * True only from API 23, and only when some activity handles the battery-optimisation settings
     * action; older devices return false.
     */
    public static boolean doesDeviceSupportBatteryOptimisation(Context context) {
        boolean supported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

            supported = (intent.resolveActivity(context.getPackageManager()) != null);

        }
        return supported;
    }

    /**
     * Reports whether the system still applies battery optimisation to this package, meaning the
     * package is not on the ignore list. Unsupported devices or a missing PowerManager report
     * false, so callers treat them as unrestricted.
     */
    public static boolean isBatteryOptimisationOn(Context context) {
        PowerManager systemService = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean alarmWithinDoza;
        if (systemService != null && doesDeviceSupportBatteryOptimisation(context)) {
            String packageName = context.getPackageName();
            Logger.d(TAG, "isIgnoringBatteryOptimizations: " + systemService.isIgnoringBatteryOptimizations(packageName));


            alarmWithinDoza = !systemService.isIgnoringBatteryOptimizations(packageName);
        } else {
            alarmWithinDoza = false;
        }

        return alarmWithinDoza;
    }

    public static boolean isPathUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("https");
    }


    /**
     * When nothing has focus, a new detached View stands in so the call still has a view to take a
     * window token from. Every exception is swallowed, as in the other keyboard helpers.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocusedView = activity.getCurrentFocus();
            if (null == currentFocusedView)
                currentFocusedView = new View(activity);
            inputManager.hideSoftInputFromWindow(
                    currentFocusedView.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        } catch (Exception e) {
        }
    }

    public static void hideKeyboard(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public static void showKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocusedView = activity.getCurrentFocus();
            if (null == currentFocusedView)
                currentFocusedView = new View(activity);
            inputManager.showSoftInput(currentFocusedView,
                    InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }

    /**
     * Toggles rather than shows the keyboard, so calling it while the keyboard is already up may
     * hide it.
     */
    public static void showKeyboard(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInputFromWindow(v.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns a value in the inclusive range begin to end. For 1 and 6, Math.random() times 6 lies
     * in [0, 6), truncates to 0 through 5, and adding 1 gives 1 through 6.
     */
    public static int getRandomNumberBetween(int begin, int end) {
        int randomNumber = (int) (Math.random() * ((end - begin) + 1)) + begin;
        return randomNumber;
    }


    /**
     * Maps the android.util.Log priority numbers 2 to 7 to their names, as written into
     * FileLogger's lines; any other value yields an empty string.
     */
    public static String getLogLevelStr(int logLevel) {
        String mLogLevelStr = "";

        if (logLevel == 7) {
            mLogLevelStr = "ASSERT";
        } else if (logLevel == 3) {
            mLogLevelStr = "DEBUG";
        } else if (logLevel == 6) {
            mLogLevelStr = "ERROR";
        } else if (logLevel == 4) {
            mLogLevelStr = "INFO";
        } else if (logLevel == 2) {
            mLogLevelStr = "VERBOSE";
        } else if (logLevel == 5) {
            mLogLevelStr = "WARN";
        }
        return mLogLevelStr;
    }


}
