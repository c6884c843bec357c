/*
 * Writes log messages to a text file in the app's logs folder through one shared instance, and
 * passes each message on to a next sink. initLogExportDirectory must run first: it registers the
 * instance with Logger, takes limits from LogConfig and marks export ready, and until then export
 * drops messages. Each export lazily creates the file and an appending writer. Once the file
 * passes the size limit it is moved to a timestamped archive, and the folder is pruned to the
 * configured file count.
 */
package com.selrelor.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.selrelor.logging.LogCallback;
import com.selrelor.logging.LogSink;
import com.selrelor.logging.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class FileLogger implements LogSink {
    private boolean enabled = true;

    private File logFile = null;
    private File logDirectory = null;
    private Context context = null;
    private static FileLogger instance;
    private LogSink nextSink;

    // Print writer used to write logs to the file
    private PrintWriter writer = null;
    private LogCallback logCallback = null;

    private int minLogPriority = 6;

    private int maxFiles = 5;
    private double maxFileSizeKb = 1024;
    private boolean exportReady = false;

    public static final String DEBUG_LOGS_FILE_NAME = "maclock_debug_logs.txt";
    private int writeCount = 0;

    public static FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }


    /**
     * Writes true to the "upload_logs" preference synchronously with commit and ignores any
     * failure; disableLogExports writes false the same way.
     */
    public static void enableLogExports(Context context) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putBoolean("upload_logs", true);
            prefEditor.commit();
        } catch (Exception e) {

        }
    }

    public static void disableLogExports(Context context) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putBoolean("upload_logs", false);
            prefEditor.commit();
        } catch (Exception e) {

        }
    }


    /**
     * Returns early, without reaching nextSink, when disabled or not yet initialised. The size
     * check runs before the writer opens, so a file over maxFileSizeKb (1024 by default, about 1
     * MB) is archived first and the line goes to a fresh file. A write error is swallowed and the
     * message still reaches nextSink.
     */
    @Override
    public void export(String tag, String message, int level) {

        if (!enabled) {
            return;
        }
        if (!exportReady) {
            return;
        }
        try {

            ensureLogFile();
            double sizeOfFileInKilobytes = AppUtils.getSizeOfFileInKilobytes(logFile);

            if (sizeOfFileInKilobytes > maxFileSizeKb) {
                rotateLog();
            }

            openWriter();


            if (writer != null) {
                // Each line holds the short date and medium time, the level name, the tag and the
                // message, separated by " : ".
                String log = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(AppUtils.getDateObject()) +
                        " : " + AppUtils.getLogLevelStr(level) +
                        " : " + tag +
                        " : " + message + System.getProperty("line.separator").toString();

                writer.append(log);
                writeCount += 1;
                // The buffered writer is flushed every tenth line, so up to nine recent lines may
                // sit only in memory until the next flush or until rotation closes the writer.
                if (writeCount >= 10) {
                    writeCount = 0;
                    writer.flush();

                }
            }

        } catch (Exception e) {
        }

        if (nextSink != null) {
            nextSink.export(tag, message, level);
        }

    }


    /**
     * Init log export
     *
     * @param context   - context
     * @param logConfig - config for exporting logs
     * @param nextSink  - sink that also receives every exported log
     */
    public synchronized void initLogExportDirectory(Context context, LogConfig logConfig, LogSink nextSink) {
        // Clears file, directory and writer so the next export rebuilds them under the newly
        // resolved logs folder, then copies the limits and callback from logConfig.
        try {
            Logger.setGILogExportInstance(getInstance());
            this.nextSink = nextSink;
            logFile = null;
            logDirectory = null;

            this.context = null;
            writer = null;

            logCallback = logConfig.logCallback;
            minLogPriority = logConfig.getMinLogPrio();

            maxFiles = logConfig.getMaxFiles();
            maxFileSizeKb = logConfig.getMaxFileSize();
            exportReady = true;

            logDirectory = new File(AppUtils.getAppLogsStorageDirectory(context));
            this.context = context;
        } catch (Exception e) {
        }


    }


    private synchronized void ensureLogFile() {
        if (logFile == null) {
            logFile = new File(logDirectory + File.separator + DEBUG_LOGS_FILE_NAME);
        }
    }

    private synchronized void openWriter() {
        if (logFile == null) {
            logFile = new File(logDirectory + File.separator + DEBUG_LOGS_FILE_NAME);
        }
        if (logFile != null && writer == null) {
            try {
                writer = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
            } catch (IOException e) {


            }
        }
    }

    /**
     * Closes the writer so the file can be renamed, then moves the file to an archive name stamped
     * with day, month, year and time to the second. logFile is cleared so the next export starts a
     * new file. Pruning then counts every file in the logs folder, so with maxFiles 5 the five
     * most recently modified remain.
     */
    private synchronized void rotateLog() {
        if (writer != null) {
            writer.close();
            writer = null;
        }

        if (logFile == null || !exportReady) {
            return;
        }

        // archive the current log file and start a new one
        String timeStamp = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(AppUtils.getDateObject());
        String newFileName = logDirectory + File.separator + "maclock_debug_logs_archieve__" + timeStamp + ".txt";
        File newarchieveddebugFile = new File(newFileName);
        logFile.renameTo(newarchieveddebugFile);
        logFile = null;
        writer = null;

        AppUtils.cleanUpDirectory(logDirectory, maxFiles);
    }

    /**
     * Only makes sure logFile refers to the current log path; nothing is written or sent here.
     */
    public void uploadNow() {
        if (logFile == null) {
            ensureLogFile();
        }

    }


}
