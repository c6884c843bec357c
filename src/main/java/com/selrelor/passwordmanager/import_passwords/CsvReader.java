/*
 * Reads a CSV file behind a content URI for the import flow. It checks that the header names the
 * needed columns, maps header names to column indices, counts columns, previews the first data row
 * and turns every data row into a PasswordRecord. Each method opens its own reader through
 * openReader, so each starts from the top of the file and the calls can come in any order. Fields
 * are split on every comma with no quote handling. String.split drops trailing empty fields, so
 * "a,b,," gives two tokens.
 */
package com.selrelor.passwordmanager.import_passwords;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CsvReader {

    private static final String TAG = "pswd_mgr:  " + CsvReader.class.getSimpleName();

    /**
     * Needs "username", "password", and "name" or "url" as whole lowercased tokens:
     * "Name,URL,Username,Password" passes, "Title,Login,Password" fails, and a read failure leaves
     * false.
     */
    static boolean isCsvWithPasswords(Uri uri, Context context) {
        boolean doesCsvContainPasswords = false;
        BufferedReader reader;
        try {
            reader = openReader(uri, context);
            if (reader != null) {
                String csvColumns = reader.readLine();
                if (!TextUtils.isEmpty(csvColumns)) {
                    List<String> columns = Arrays.asList(csvColumns.toLowerCase().split(","));

                    boolean needsFirstColumn= columns.contains("name") || columns.contains("url");
                    boolean needsSecondColumn= columns.contains("username");
                    boolean needsThirdColumn= columns.contains("password");

                    if (needsFirstColumn && needsSecondColumn && needsThirdColumn) {
                        doesCsvContainPasswords = true;
                    }
                }
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "doesCsvContainPasswords : " + doesCsvContainPasswords);
        return doesCsvContainPasswords;
    }

    /**
     * Returns a mapping even when the file cannot be read; this method then sets no index on it.
     */
    static ColumnMapping getColumnMapping(Uri uri, Context context) {
        BufferedReader reader;
        ColumnMapping columnMapping = new ColumnMapping();
        try {
            reader = openReader(uri, context);

            if (reader != null) {
                String findColumnMapping = reader.readLine();

                if (!TextUtils.isEmpty(findColumnMapping)) {
                    // Split the same way as readPasswordRecords, so empty fields keep their
                    // positions and the indices line up with the row tokens.
                    String[] headerTokens = findColumnMapping.split(",");

                    int totalColumns = headerTokens.length;
                    String column;

                    for (int i = 0; i < totalColumns; i++) {
                        column = headerTokens[i].toLowerCase();

                        // An index is assigned only while it is still negative, so with a repeated
                        // header such as two "url" columns the first one wins.
                        if (TextUtils.equals(column, "name") && columnMapping.getAppNameColIndex() < 0) {
                            columnMapping.setAppNameColIndex(i);
                        } else if (TextUtils.equals(column, "url") && columnMapping.getUrlColIndex() < 0) {
                            columnMapping.setUrlColIndex(i);
                        } else if (TextUtils.equals(column, "username") && columnMapping.getUserNameColIndex() < 0) {
                            columnMapping.setUserNameColIndex(i);
                        } else if (TextUtils.equals(column, "password") && columnMapping.getPswdColIndex() < 0) {
                            columnMapping.setPswdColIndex(i);
                        }
                    }
                }
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return columnMapping;
    }

    /**
     * Returns 0 when the file cannot be opened or the first line is empty; for "name,url,," it
     * returns 2 because the trailing empty fields are dropped.
     */
    static int countColumns(Uri uri, Context context) {
        int columnsCount = 0;
        BufferedReader reader;
        try {
            reader = openReader(uri, context);

            if (reader != null) {
                String columns = reader.readLine();

                if (!TextUtils.isEmpty(columns)) {
                    columnsCount = columns.split(",").length;
                    reader.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return columnsCount;
    }

    /**
     * Skips the header and splits the second line into preview values; a missing or empty second
     * line gives an empty list. A list from Arrays.asList cannot grow or shrink.
     */
    static List<String> getInitialValues(Uri uri, Context context) {
        List<String> initialValues = new ArrayList<>();

        BufferedReader reader;
        try {
            reader = openReader(uri, context);

            if (reader != null) {
                reader.readLine();//skip first line
                String secondRow = reader.readLine();
                if (!TextUtils.isEmpty(secondRow)) {
                    initialValues = Arrays.asList(secondRow.split(","));
                    reader.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "getInitialValueSetInCsv : " + initialValues.toString());
        return initialValues;
    }

    /**
     * Every line after the header becomes one record, a blank line included, and its unset fields
     * then read as empty strings through PasswordRecord's getters.
     */
    static List<PasswordRecord> readPasswordRecords(Uri uri, ColumnMapping matcher) {
        List<PasswordRecord> passwordRecords = new ArrayList<>();
        Context context = PasswordManagerCore.getInstance().getApplication();
        BufferedReader reader;
        try {
            reader = openReader(uri, context);

            if (reader != null) {
                reader.readLine();//skip first line
                String row;

                while ((row = reader.readLine()) != null) {
                    String[] tokens = row.split(",");
                    PasswordRecord passwordRecord = new PasswordRecord();

                    // Each index is checked against the row's token count, so short rows leave
                    // fields unset. With indices 0 to 3, "site,,user," splits to three tokens and
                    // password index 3 is skipped.
                    if (matcher.getAppNameColIndex() >= 0 && matcher.getAppNameColIndex() < tokens.length) {
                        passwordRecord.setAppName(tokens[matcher.getAppNameColIndex()]);
                    }

                    if (matcher.getUrlColIndex() >= 0 && matcher.getUrlColIndex() < tokens.length) {
                        passwordRecord.setAppUrl(tokens[matcher.getUrlColIndex()]);
                    }

                    if (matcher.getUserNameColIndex() >= 0 && matcher.getUserNameColIndex() < tokens.length) {
                        passwordRecord.setUserName(tokens[matcher.getUserNameColIndex()]);
                    }

                    if (matcher.getPswdColIndex() >= 0 && matcher.getPswdColIndex() < tokens.length) {
                        passwordRecord.setPassword(tokens[matcher.getPswdColIndex()]);
                    }
                    passwordRecords.add(passwordRecord);
                }
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "passwordRecords : " + passwordRecords.toString());
        return passwordRecords;
    }

    /**
     * Returns null when the stream cannot be opened because the file is missing or access is
     * denied; callers check for null and close the reader. The MIME type is only logged.
     */
    private static BufferedReader openReader(Uri uri, Context context) {
        BufferedReader bufferedReader = null;

        String mime = context.getContentResolver().getType(uri);

        Logger.d(TAG, "getBufferedReaderFromUri mime: " + mime + " uri: " + uri);

        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);

        } catch (FileNotFoundException | SecurityException e) {
            e.printStackTrace();
        }

        if (inputStream != null) {
            // Without a charset argument, InputStreamReader uses the platform default, which is
            // UTF-8 on Android.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
        }

        return bufferedReader;
    }
}
