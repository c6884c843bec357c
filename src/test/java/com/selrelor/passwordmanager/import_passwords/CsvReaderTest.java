/*
 * Checks CsvReader's static header rules on CSV files written to the cache directory and passed as
 * file Uris. getColumnMapping gives the column index of name, URL, username and password, and
 * isCsvWithPasswords decides whether a file holds passwords at all.
 */
package com.selrelor.passwordmanager.import_passwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.daab.secureid.test.AppTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** The CSV header rules the import rests on: which columns are found, and which files hold passwords. */
@RunWith(AppTestRunner.class)
public class CsvReaderTest {

    /**
     * Each call writes a new temp file and returns its file Uri.
     */
    private static Uri csv(String content) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = File.createTempFile("import", ".csv", context.getCacheDir());
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void columnMappingTakesFirstMatchIgnoringCaseAndLeavesMissingAtMinusOne() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // "Name" at 0 wins over the repeated "name" at 5, "URL" matches despite its case, and
        // "note" maps to nothing.
        ColumnMapping mapping = CsvReader.getColumnMapping(csv("Name,URL,note,Username,Password,name\nx,y,z,u,p,n\n"), context);
        assertEquals(0, mapping.getAppNameColIndex());
        assertEquals(1, mapping.getUrlColIndex());
        assertEquals(3, mapping.getUserNameColIndex());
        assertEquals(4, mapping.getPswdColIndex());

        // A header line with no rows is enough to map.
        ColumnMapping partial = CsvReader.getColumnMapping(csv("url,password\n"), context);
        assertEquals(-1, partial.getAppNameColIndex());
        assertEquals(0, partial.getUrlColIndex());
        assertEquals(-1, partial.getUserNameColIndex());
        assertEquals(1, partial.getPswdColIndex());

        // an empty header field keeps its place, as it does in the rows
        ColumnMapping gap = CsvReader.getColumnMapping(csv("name,,url,username,password\n"), context);
        assertEquals(2, gap.getUrlColIndex());
        assertEquals(3, gap.getUserNameColIndex());
        assertEquals(4, gap.getPswdColIndex());
    }

    @Test
    public void passwordsNeedUsernamePasswordAndNameOrUrl() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // A URL can stand in for the name column.
        assertTrue(CsvReader.isCsvWithPasswords(csv("url,username,password\n"), context));
        assertFalse(CsvReader.isCsvWithPasswords(csv("name,username\n"), context));
        // "title" does not count as a name column and there is no URL, so this is false despite
        // username and password.
        assertFalse(CsvReader.isCsvWithPasswords(csv("title,username,password\n"), context));
    }
}
