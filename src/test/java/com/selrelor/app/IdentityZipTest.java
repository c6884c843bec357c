/*
 * Round-trips an identity folder through FileUtils' zip, byte read and unzip, and checks that
 * unzip refuses an entry whose name climbs out of the target folder. Files live in a JUnit
 * TemporaryFolder, so each test starts empty and leaves nothing behind.
 */
package com.selrelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IdentityZipTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8, replacing any earlier content; try-with-resources closes the
     * stream even if the write throws.
     */
    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The identity backup zips base/temppp/ and its restore unpacks the zip and reads temppp/*.txt. */
    @Test
    public void identityFolderSurvivesZipAndUnzip() throws IOException {
        File base = folder.newFolder("app");
        File temp = new File(base, "temppp");
        assertTrue(temp.mkdirs());
        write(new File(temp, "privkey.txt"), "encrypted key");
        write(new File(temp, "clientcert.txt"), "encrypted cert");
        write(new File(temp, "cachain.txt"), "encrypted chain");
        String zipPath = base.getPath() + "/identity_user1.zip";

        // The source path is given with a trailing slash, as base/temppp/ is in the backup; true
        // means the archive was written.
        assertTrue(FileUtils.zipFileAtPath(base.getPath() + "/temppp/", zipPath));

        byte[] zipBytes = FileUtils.getBytesFromFile(new File(zipPath));
        File unpacked = new File(base, "identity_user1");
        // unzip takes an InputStream, so the archive is first read into memory and then unpacked
        // into a folder that does not exist yet.
        FileUtils.unzip(new ByteArrayInputStream(zipBytes), unpacked);

        assertTrue(unpacked.isDirectory());
        // The files come back under unpacked/temppp, so the entries keep the zipped folder's name
        // as a prefix.
        assertEquals("encrypted key", new String(FileUtils.getBytesFromFile(new File(unpacked + "/temppp", "privkey.txt")), StandardCharsets.UTF_8));
        assertEquals("encrypted cert", new String(FileUtils.getBytesFromFile(new File(unpacked + "/temppp", "clientcert.txt")), StandardCharsets.UTF_8));
        assertEquals("encrypted chain", new String(FileUtils.getBytesFromFile(new File(unpacked + "/temppp", "cachain.txt")), StandardCharsets.UTF_8));
    }

    @Test
    public void entryLeavingTheTargetFolderIsRefused() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The entry name starts with ../, so a plain join with the target folder would land in
            // the temporary root beside target.
            zip.putNextEntry(new ZipEntry("../outside.txt"));
            zip.write("x".getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(folder.getRoot(), "target");
        try {
            FileUtils.unzip(new ByteArrayInputStream(bytes.toByteArray()), target);
            fail("zip slip entry was written");
        } catch (IOException expected) {
            // The IOException alone is not enough: the file must also be absent one level up,
            // which shows the refusal came before anything was written.
            assertFalse(new File(folder.getRoot(), "outside.txt").exists());
        }
    }
}
