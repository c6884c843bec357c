/*
 * Backs up the user identity data type through BackupManager and restores it, checking the stored
 * zip name and the restored client certificate. Before each test a push host sets up one account,
 * a system property points backup storage at a temporary folder, and the Google sign-in flow is
 * run to its end state. awaitRunEnd waits for either the success or the failure state, so each run
 * of the engine is waited out before the next step.
 */
package com.selrelor.secureid.identitybackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.BackupTestHelper;
import com.daab.secureid.test.PushTestHelper;
import com.selrelor.andorid.util.AppStorageUtils;
import com.selrelor.backup.core.BackupConfiguration;
import com.selrelor.backup.core.BackupState;
import com.selrelor.secureid.backup.BackupDataType;
import com.selrelor.secureid.backup.BackupManager;
import com.selrelor.secureid.settings.SettingsActionHandler;
import com.selrelor.secureid.settings.SettingsActivity;
import com.selrelor.security.CertificateManager;
import com.selrelor.sync.util.TextCipher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The identity data type ("3") run by the backup engine: its zip goes to the Drive stand-in and comes back, unpacked
 * by FileUtils.unzip. (The re-activation after it, at the merchant's server, is not covered here.)
 */
@RunWith(AppTestRunner.class)
public class IdentityBackupTest {

    /**
     * A new temporary folder per test keeps stored backups of one test out of the next.
     */
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    private final PushTestHelper host = new PushTestHelper();
    /**
     * The configuration holds only the identity data type, so backup and restore touch nothing
     * else.
     */
    private final BackupConfiguration identity = new BackupConfiguration.Builder()
            .addDataType(BackupDataType.BACKUP_DATA_TYPE_USER_IDENTITY).build();
    private Activity settings;

    @Before
    public void signedInToBackup() throws Exception {
        host.start();
        host.setUpAccount("9876543210", "member@example.com");
        // Backup storage is read from this property, so files land under the temporary folder.
        System.setProperty("secureid.drive.store", drive.getRoot().getPath());
        // Starting signed out makes getAccessToBackupStorage run the sign-in path, completed by
        // signInToGoogle.
        BackupTestHelper.signedOutOfGoogle(RuntimeEnvironment.getApplication());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        BackupManager.getInstance().getAccessToBackupStorage(settings, null,
                SettingsActionHandler.getInstance().getDefaultBackupRestoreListener(settings));
        BackupTestHelper.signInToGoogle(settings, "user@example.com");
        // Sign-in ends with a state change; waiting for it keeps that run from being mistaken for
        // the backup run's end.
        awaitRunEnd();
    }

    /**
     * Waits for a terminal state and returns it, so callers can assert success or just wait.
     */
    private static BackupState awaitRunEnd() throws Exception {
        BackupTestHelper.await(() -> BackupManager.getInstance().getCurrentState() == BackupState.STATE_BACKUP_RESTORE_FAILURE
                || BackupManager.getInstance().getCurrentState() == BackupState.STATE_BACKUP_RESTORE_SUCCESS);
        return BackupManager.getInstance().getCurrentState();
    }

    @Test
    public void identityZipIsStoredAndRestored() throws Exception {
        BackupManager.getInstance().backupData(settings, identity,
                SettingsActionHandler.getInstance().getDefaultBackupRestoreListener(settings));
        assertEquals(BackupState.STATE_BACKUP_RESTORE_SUCCESS, awaitRunEnd());
        String stored = null;
        // Stored files sit in a folder named after the signed-in account; the ".name" files hold
        // each stored file's name.
        for (File f : new File(drive.getRoot(), "user@example.com").listFiles()) {
            String name = f.getName().endsWith(".name") ? new String(Files.readAllBytes(f.toPath())) : "";
            if (name.startsWith(IdentityBackup.IDENTITY_BACKUP_FILE_NAME_PREFIX)) stored = name;
        }
        assertTrue(String.valueOf(stored), stored != null && stored.endsWith("_member@example.com.zip"));

        // The certificate is captured before restore so the restored copy can be compared with it.
        String backedUpCertificate = new String(CertificateManager.clientCertBytes, StandardCharsets.UTF_8);
        File unpacked = new File(AppStorageUtils.getBaseAppFolderPath(settings), stored.replace(".zip", ""));
        // The unpacked folder is absent before restore, so finding files in it afterwards shows
        // restore created them.
        assertFalse(unpacked.exists());
        BackupManager.getInstance().restoreData(settings, identity,
                SettingsActionHandler.getInstance().getDefaultBackupRestoreListener(settings));
        awaitRunEnd();
        // the engine hands the stored zip to the handler, which unpacks it and reads the identity back
        String restored = new String(Files.readAllBytes(new File(unpacked, "temppp/clientcert.txt").toPath()), StandardCharsets.UTF_8);
        // The restored certificate text is encrypted with the backup PIN, so it is decrypted with
        // getBackupPin before comparison.
        assertEquals(backedUpCertificate, TextCipher.decryptText(restored, IdentityBackup.getBackupPin()));
    }
}
