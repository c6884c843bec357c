/*
 * Static file helpers for writing bytes into an app-private folder and reading a file into memory.
 * They also resolve a Uri's display name or size, either from a file path or through a
 * content-provider query. The remaining helpers zip a file or folder tree and unzip a stream into
 * a folder. Several helpers print and swallow I/O errors and return a best-effort value, while
 * unzip lets IOException propagate to the caller.
 */
package com.selrelor.app;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.selrelor.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Utility class for file operations
 */
public class FileUtils {
    private static final String TAG = "e";

    /**
     * Write to private device folder
     */
    public static String writeToFile(String directoryName, String fileName, byte[] bytes, int mode, Context context) {
        // Overwrites fileName inside the folder that Context.getDir creates or returns for
        // directoryName and mode. Returns the file's path whether or not the write succeeded.
        Logger.d(TAG, "writeToFile - directoryName: " + directoryName + " ,fileName: " + fileName);
        File directory = context.getDir(directoryName, mode);

        File file = new File(directory, fileName);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String filePath = file.getPath();

        Logger.d(TAG, "writeToFile - filePath: " + filePath);

        return filePath;
    }

    private static boolean isFileUri(Uri uri) {
        return uri != null && TextUtils.equals(uri.getScheme(), "file");
    }

    /**
     * For file Uris the name comes from the path, or is empty when the file does not exist; other
     * Uris query the display-name column.
     */
    public static String getFileNameFromUri(Uri contentUri, Context context) {
        String fileName;

        if (isFileUri(contentUri)) {
            File file = new File(contentUri.getPath());
            fileName = file.exists() ? file.getName() : "";
        } else {
            fileName = queryColumnValue(contentUri, context, OpenableColumns.DISPLAY_NAME);
        }

        return fileName;
    }

    /**
     * Sizes come back as decimal strings of the byte count, such as "2048"; a missing local file
     * gives an empty string.
     */
    public static String getFileSizeFromUri(Uri contentUri, Context context) {
        String fileSize;

        if (isFileUri(contentUri)) {
            File file = new File(contentUri.getPath());
            fileSize = file.exists() ? file.length() + "" : "";
        } else {
            fileSize = queryColumnValue(contentUri, context, OpenableColumns.SIZE);
        }

        return fileSize;
    }

    /**
     * Reads the column from the first row. Returns null when the resolver gives no cursor, and an
     * empty string when the column is absent, the cursor has no rows, or the value is neither text
     * nor integer; otherwise it returns the text, or the integer as a string.
     */
    private static String queryColumnValue(Uri contentUri, Context context, String columnName) {
        String columnValue = "";

        Cursor cursor = context.getContentResolver()
                .query(contentUri, null, null, null, null);

        if (cursor == null) {
            return null;
        }

        // moveToFirst() returns false if the cursor has 0 rows.
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(columnName);

        try {

            if (columnIndex >= 0 && cursor.getColumnCount() > columnIndex) {

                switch (cursor.getType(columnIndex)) {
                    case Cursor.FIELD_TYPE_STRING:
                        columnValue = cursor.getString(columnIndex);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        columnValue = String.valueOf(cursor.getInt(columnIndex));
                        break;
                }
            }
        } catch (CursorIndexOutOfBoundsException exception) {
            // An empty cursor stays before the first row, so reading it throws and the value
            // becomes empty.
            columnValue = "";
        }
        cursor.close();
        Logger.d(TAG, "getColumnValueFromUri uri: " + contentUri + " columnNaem: " + columnName + " value: " + columnValue);
        return columnValue;
    }

    /**
     * Get byte array from file
     */
    public static byte[] getBytesFromFile(File file) {
        // Allocates an array the size of the file and fills it with one read; on failure the array
        // is still returned, with unread bytes left zero.
        InputStream inputStream;
        byte[] data = new byte[(int) file.length()];

        try {
            inputStream = new FileInputStream(file);
            inputStream.read(data);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }


    /**
     * Zip file at path
     */
    public static boolean zipFileAtPath(String sourcePath, String outputPath) {
        // A folder becomes entries for every file beneath it, named relative to the folder's
        // parent, while a single file becomes one entry named after its last path component.
        // Entries keep the source modification time. Returns true once the archive is closed,
        // false on any exception.
        final int BUFFER = 2048;

        File sourceFile = new File(sourcePath);
        try {
            BufferedInputStream origin;
            FileOutputStream dest = new FileOutputStream(outputPath);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            if (sourceFile.isDirectory()) {
                // For /a/b/logs the prefix is the length of "/a/b", 4, so /a/b/logs/x.txt is
                // stored as "/logs/x.txt" and each entry keeps the folder name.
                addDirectoryToZip(out, sourceFile, sourceFile.getParent().length());
            } else {
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(sourcePath);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
                entry.setTime(sourceFile.lastModified()); // to keep modification time after unzipping
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counterpart of zipFileAtPath: writes each entry under outputDirectory, keeping the entry's
     * relative path. An entry pointing outside outputDirectory fails the whole unzip.
     */
    public static void unzip(InputStream inputStream, File outputDirectory) throws IOException {
        String root = outputDirectory.getCanonicalPath() + File.separator;
        // Closing the zip stream also closes the caller's inputStream.
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(inputStream))) {
            ZipEntry entry;
            byte[] buffer = new byte[2048];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outputDirectory, entry.getName());
                // Canonical paths resolve "..", so an entry "../x" under /data/out becomes
                // /data/x, fails the prefix test against "/data/out/" and aborts with IOException;
                // files already extracted stay in place.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created for each file entry because an archive need not list
                // directory entries before their files; an existing file at the target is
                // overwritten.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }

    /**
     * Recurses into subfolders and adds each regular file, cutting prefixLen characters from its
     * path to form the entry name; empty folders produce no entry.
     */
    private static void addDirectoryToZip(ZipOutputStream out, File folder, int prefixLen) throws IOException {
        final int BUFFER = 2048;
        File[] files = folder.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                addDirectoryToZip(out, file, prefixLen);
                continue;
            }
            byte data[] = new byte[BUFFER];
            String unmodifiedFilePath = file.getPath();
            String relativePath = unmodifiedFilePath.substring(prefixLen);
            FileInputStream fi;
            fi = new FileInputStream(unmodifiedFilePath);
            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
            ZipEntry entry = new ZipEntry(relativePath);
            entry.setTime(file.lastModified()); // to keep modification time after unzipping
            out.putNextEntry(entry);
            int count;
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            origin.close();
        }
    }

    /**
     * Get last path component of a string
     */
    public static String getLastPathComponent(String path) {
        // Splits on "/" and returns the last segment that split keeps. "a/b/c.txt" gives "c.txt",
        // "a/b/" gives "b" because split drops trailing empty strings, and "/" yields an empty
        // array and so "".
        String[] segments = path.split("/");
        if (segments.length == 0)
            return "";
        String lastPathComponent = segments[segments.length - 1];
        return lastPathComponent;
    }


}
