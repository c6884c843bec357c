package com.selrelor.logging;

/**
 * Receives every message that {@link Logger} writes, with its android.util.Log priority (2..7).
 */
public interface LogSink {
    void export(String tag, String message, int level);
}
