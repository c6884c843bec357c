package com.selrelor.andorid.util;

import android.content.Context;

public final class AppStorageUtils {

    /**
     * Gets the base directory path for storing app internal files
     *
     * @param context Activity or application context
     * @return App's base directory path where it stores internal files
     */
    public static String getBaseAppFolderPath(Context context) {
        // Returns an empty string for a null context. Otherwise the path ends with '/', so a file
        // name can be appended directly.
        String folderPath = "";
        if (context != null) {
            folderPath = context.getFilesDir().getAbsolutePath() + "/";
        }
        return folderPath;
    }

}
