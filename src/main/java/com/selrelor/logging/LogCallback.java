package com.selrelor.logging;

/**
 * Told about a log line that a sink has exported.
 */
public interface LogCallback {
    void onLogExported(String tag, String message, int level);
}
