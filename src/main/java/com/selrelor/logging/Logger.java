/*
 * Static logger that prints each message with android.util.Log and passes the same text to an
 * optional LogSink. All public methods go through log, which defaults a null tag and appends stack
 * traces. The entry and exit helpers find their tag and method name from the call stack.
 */
package com.selrelor.logging;

import android.util.Log;

/**
 * The app's logger: writes to android.util.Log and hands each message on to the export sink
 * (FileLogger) once one is set.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "SecureID";
    /**
     * volatile so a sink set on one thread is seen by logging threads without locking.
     */
    private static volatile LogSink exportSink;

    private Logger() {
    }

    public static void setGILogExportInstance(LogSink sink) {
        exportSink = sink;
    }

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message, null);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void w(String tag, String message, Throwable throwable) {
        log(Log.WARN, tag, message, throwable);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message, throwable);
    }

    public static void debug(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        log(Log.DEBUG, tag, message, throwable);
    }

    public static void error(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void entryLog() {
        log(Log.VERBOSE, callerTag(), "entry " + callerMethod(), null);
    }

    public static void entryLog(String message) {
        log(Log.VERBOSE, callerTag(), "entry " + callerMethod() + " " + message, null);
    }

    public static void exitLog() {
        log(Log.VERBOSE, callerTag(), "exit " + callerMethod(), null);
    }

    /**
     * Returns its argument so a method can log and return in one statement.
     */
    public static Object exitLogReturn(Object value) {
        log(Log.VERBOSE, callerTag(), "exit " + callerMethod() + " returns " + value, null);
        return value;
    }

    public static void printStackTrace(Throwable throwable) {
        log(Log.ERROR, DEFAULT_TAG, Log.getStackTraceString(throwable), null);
    }

    private static void log(int priority, String tag, String message, Throwable throwable) {
        // A null tag becomes DEFAULT_TAG and a null message becomes the text "null".
        String safeTag = tag == null ? DEFAULT_TAG : tag;
        String text = String.valueOf(message);
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, safeTag, text);
        // Reading the field once into a local keeps a concurrent reset to null between the check
        // and the call from throwing.
        LogSink sink = exportSink;
        if (sink != null) {
            sink.export(safeTag, text, priority);
        }
    }

    private static StackTraceElement caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Index 0 is caller, 1 callerTag or callerMethod, 2 the entry or exit helper, so 3 is the
        // method that called that helper; a direct call from another method would return the wrong
        // frame.
        return stack.length > 3 ? stack[3] : null;
    }

    private static String callerTag() {
        StackTraceElement element = caller();
        if (element == null) {
            return DEFAULT_TAG;
        }
        String className = element.getClassName();
        // Keeps the part after the last dot, so a.b.Foo gives Foo and a.b.Foo$Bar gives Foo$Bar; a
        // name with no dot is kept whole.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    private static String callerMethod() {
        StackTraceElement element = caller();
        return element == null ? "" : element.getMethodName();
    }
}
