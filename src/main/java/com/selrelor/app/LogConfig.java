/*
 * Carries the settings FileLogger.initLogExportDirectory reads: at most 5 files of 1024 KB each,
 * minimum priority 5, and a callback read directly within the package.
 */
package com.selrelor.app;

import com.selrelor.logging.LogCallback;

import java.util.ArrayList;

public final class LogConfig {

    private int maxFiles = 5;
    private double maxFileSize = 1024;


    private int minLogPriority = 5;
    private ArrayList<String> exportLogs = null;
    LogCallback logCallback = null;





    public int getMaxFiles() {
        return maxFiles;
    }

    public void setExportLogs(ArrayList<String> exportLogs) {
        this.exportLogs = exportLogs;
    }

    public double getMaxFileSize() {
        return maxFileSize;
    }


    public int getMinLogPrio() {
        return minLogPriority;
    }

}
