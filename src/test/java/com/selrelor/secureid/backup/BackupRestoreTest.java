/*
 * Runs backup and restore end to end against a folder store set by a system property, after
 * signing in to a Google account from Settings before each test. Tests seed a TOTP account, a
 * password credential, a note and mock transactions, then back them up. They check the stored
 * files' names and that the password is not stored in plain text. They also wipe and restore, list
 * and restore backup history, and restore from the TOTP scanner. Each run is asynchronous, so each
 * step waits for BackupManager's state to reach success or failure before asserting. Two tests
 * replace the stored vault with one encrypted under another key and expect failure.
 */
package com.selrelor.secureid.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import androidx.preference.PreferenceFragmentCompat;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.BackupTestHelper;
import com.daab.secureid.test.ScreensTestHelper;
import com.selrelor.backup.core.BackupState;
import com.selrelor.passwordmanager.PasswordManagerActivity;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.model.UserCredentialsDao;
import com.selrelor.passwordmanager.notes.data.NotesManager;
import com.selrelor.passwordmanager.notes.data.UserNote;
import com.selrelor.passwordmanager.notes.data.UserNoteData;
import com.selrelor.passwordmanager.model.AccountStore;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.otp.model.TotpDaoProvider;
import com.selrelor.passwordmanager.otp.ui.TotpJobTest;
import com.selrelor.secureid.secureid.QrScannerActivity;
import com.selrelor.secureid.backup.history.BackupHistoryEntry;
import com.selrelor.secureid.backup.history.BackupHistoryManager;
import com.selrelor.secureid.settings.SettingsActionHandler;
import com.selrelor.secureid.settings.SettingsActivity;
import com.selrelor.secureid.transactions.TransactionsRepo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class BackupRestoreTest {

    /**
     * A new temporary folder per test serves as the backup store, so no test sees another's files.
     */
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    private Activity settings;

    @Before
    public void signInToBackupFromSettings() throws Exception {
        // Points the backup store at the temporary folder; this is set before Settings opens and
        // access is requested.
        System.setProperty("secureid.drive.store", drive.getRoot().getPath());
        // Starts signed out so access goes through the sign-in step.
        BackupTestHelper.signedOutOfGoogle(RuntimeEnvironment.getApplication());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // the Settings "sign in to backup" row
        BackupManager.getInstance().getAccessToBackupStorage(settings, null,
                SettingsActionHandler.getInstance().getDefaultBackupRestoreListener(settings));
        // Completing sign-in with this account makes it the backup account id checked below.
        BackupTestHelper.signInToGoogle(settings, "user@example.com");
        // on access the app first tries to restore: the store is empty
        awaitRunEnd();
        // The account used to sign in is now recorded as the backup account.
        assertEquals("user@example.com", BackupManager.getInstance().getBackupAccountID(settings));
    }

    @Test
    public void signInToRestoreRowGoesOnceSignedIn() {
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat rows = (PreferenceFragmentCompat) again.getSupportFragmentManager().getFragments().get(0);
        // With a backup account set, Settings no longer shows the sign-in-to-restore row.
        assertNull(rows.findPreference(again.getString(R.string.pref_totp_sign_in_to_restore_key)));
    }

    /**
     * Waits until the state reaches either end outcome; callers assert which one it is.
     */
    private static void awaitRunEnd() throws Exception {
        BackupTestHelper.await(() -> BackupManager.getInstance().getCurrentState() == BackupState.STATE_BACKUP_RESTORE_FAILURE
                || BackupManager.getInstance().getCurrentState() == BackupState.STATE_BACKUP_RESTORE_SUCCESS);
    }

    /**
     * Backs up with the default configuration and the Settings listener, then requires success.
     */
    private void backUpNow() throws Exception {
        BackupManager.getInstance().backupData(settings, BackupRestoreManager.getInstance().getDefaultBackUpConfiguration(),
                SettingsActionHandler.getInstance().getDefaultBackupRestoreListener(settings));
        // Waiting first keeps the state check from reading a run that has not ended.
        awaitRunEnd();
        assertEquals(BackupState.STATE_BACKUP_RESTORE_SUCCESS, BackupManager.getInstance().getCurrentState());
    }

    /**
     * Adds a TOTP account and a credential for alice, a note, and the repo's mock transactions,
     * one item for each backed-up data type.
     */
    private static void seed() {
        TotpDaoProvider.getInstance().getTotpDao().addAccount(
                TotpAccount.fromUrl("otpauth://totp/Example:alice?secret=JBFHX9CSUMMI2IFV&issuer=Example"));
        PasswordManagerCore.getInstance().getDataRepo().getUserCredentialsDAO().addUserCredentials(
                new UserCredential("Example", "https://example.com", "alice", "s3cret-pass", ""));
        NotesManager.getInstance(RuntimeEnvironment.getApplication()).addNotes(
                new UserNoteData("n1", "Wifi", "the wifi key", false, 1000L, "Wifi"));
        TransactionsRepo.INSTANCE.addMockData();
    }

    private List<String> storedNames() throws Exception {
        List<String> names = new ArrayList<>();
        // Each stored file sits in a folder named after the account, and a .name file holds the
        // logical name of the data file beside it.
        for (File f : new File(drive.getRoot(), "user@example.com").listFiles()) {
            if (f.getName().endsWith(".name")) {
                names.add(new String(Files.readAllBytes(f.toPath())));
            } else {
                // Every data file is checked not to hold the seeded password in plain text.
                assertFalse(new String(Files.readAllBytes(f.toPath())).contains("s3cret-pass"));
            }
        }
        return names;
    }

    @Test
    public void backUpNowWritesEachDataTypesEncryptedFile() throws Exception {
        seed();
        backUpNow();

        // Joined into one string so each prefix can be found by contains, whatever suffix follows
        // it.
        String names = storedNames().toString();
        for (String prefix : new String[] {"VAULT_DATA", "TOTPGdriveData_", "TransactionHistoryGoogleDriveData",
                "SecureNotesGoogledriveData_", "BackupHistory"}) {
            assertTrue(names + " has " + prefix, names.contains(prefix));
        }
    }

    @Test
    public void restoreBringsBackWipedData() throws Exception {
        seed();
        // Transactions are counted but not wiped, so the equality check after restore shows the
        // restore added no duplicates.
        int txns = TransactionsRepo.INSTANCE.getTransactionHistoryDao().getSavedTransactions().size();
        backUpNow();
        AccountStore totp = TotpDaoProvider.getInstance().getTotpDao();
        UserCredentialsDao credentials = PasswordManagerCore.getInstance().getDataRepo().getUserCredentialsDAO();
        totp.deleteAllAccounts();
        credentials.deleteAllUserCredentials();
        // Iterates over a copy so removing notes does not change the list being walked.
        for (UserNote note : new ArrayList<>(NotesManager.getInstance(settings).getNotesList())) {
            NotesManager.getInstance(settings).getNotesDao().removeNotes(note);
        }

        // Restores with the same default configuration and listener as the backup.
        BackupManager.getInstance().restoreData(settings, BackupRestoreManager.getInstance().getDefaultBackUpConfiguration(),
                SettingsActionHandler.getInstance().getDefaultBackupRestoreListener(settings));
        awaitRunEnd();

        assertEquals(BackupState.STATE_BACKUP_RESTORE_SUCCESS, BackupManager.getInstance().getCurrentState());
        // The restored TOTP account is looked up by its account id in the LiveData's current
        // value.
        assertTrue(totp.getAllAccountsLiveData().getValue().stream().anyMatch(account -> "alice".equals(account.getAccountId())));
        assertEquals("s3cret-pass", credentials.getAllUserCredentials().get(0).getPasssword());
        assertEquals("the wifi key", NotesManager.getInstance(settings).getNotesList().get(0).getContent());
        assertEquals(txns, TransactionsRepo.INSTANCE.getTransactionHistoryDao().getSavedTransactions().size());
    }

    @Test
    public void restoreWithoutAuthenticatorAppsStillBringsBackPasswords() throws Exception {
        // No TOTP accounts exist, so the backup holds passwords without authenticator data.
        TotpDaoProvider.getInstance().getTotpDao().deleteAllAccounts();
        UserCredentialsDao credentials = PasswordManagerCore.getInstance().getDataRepo().getUserCredentialsDAO();
        credentials.addUserCredentials(new UserCredential("Example", "https://example.com", "alice", "s3cret-pass", ""));
        backUpNow();
        credentials.deleteAllUserCredentials();

        BackupManager.getInstance().restoreData(settings, BackupRestoreManager.getInstance().getDefaultBackUpConfiguration(),
                SettingsActionHandler.getInstance().getDefaultBackupRestoreListener(settings));
        awaitRunEnd();

        assertEquals(BackupState.STATE_BACKUP_RESTORE_SUCCESS, BackupManager.getInstance().getCurrentState());
        assertEquals("s3cret-pass", credentials.getAllUserCredentials().get(0).getPasssword());
    }

    /** A reinstalled phone: the TOTP scanner's "Restore from Google Drive", Google's account picker, the data back. */
    @Test
    public void restoreFromTheTotpScannerSignsInOnTheFirstPress() throws Exception {
        seed();
        // A backup exists before the data is wiped and the phone is set to signed out.
        backUpNow();
        TotpDaoProvider.getInstance().getTotpDao().deleteAllAccounts();
        PasswordManagerCore.getInstance().getDataRepo().getUserCredentialsDAO().deleteAllUserCredentials();
        // Removing the stored account id and signing out makes the app act like a fresh install
        // for the restore.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().remove("pref_key_backup_account_id").apply();
        BackupTestHelper.signedOutOfGoogle(settings);
        ScreensTestHelper.phone();
        PasswordManagerActivity pm = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
        // Opens the TOTP tab, which shows the empty-list view tapped below.
        TotpJobTest.openTotpTab(pm);
        // Camera permission is granted so the scanner screen can start.
        shadowOf(pm.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        // the picker left with Back: nothing comes back, the loading screen closes; then the account picked
        for (String picked : new String[] {null, "user@example.com"}) {
            // Tapping the empty TOTP list starts the scanner for a result.
            ScreensTestHelper.tap(pm.findViewById(R.id.totp_no_accounts_container));
            ShadowActivity.IntentForResult started = shadowOf(pm).getNextStartedActivityForResult();
            QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class, started.intent).setup().get();
            ScreensTestHelper.press(scanner.findViewById(R.id.tv_restore_totp));
            // The scanner's result is handed back to the password manager, as Android would do on
            // return.
            shadowOf(pm).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
            // the sign-in screen opens (on the storage's thread) before the run hears so and waits for its result
            BackupTestHelper.await(() -> ReflectionHelpers.getField(BackupManager.getInstance(), "signInStep") != null);
            // A null account stands for leaving the picker with Back.
            BackupTestHelper.signInToGoogle(pm, picked);
            awaitRunEnd();
            // The TOTP account comes back only on the pass where an account was picked.
            assertEquals(picked != null, TotpDaoProvider.getInstance().getTotpDao().getAllAccountsLiveData().getValue()
                    .stream().anyMatch(account -> "alice".equals(account.getAccountId())));
            // The loading indicator is off after both the cancelled and the completed sign-in.
            assertFalse(BackupController.getInstance().getShowLoadingLiveData().getValue());
        }
        // The password credential is restored along with the TOTP data.
        assertEquals("s3cret-pass", PasswordManagerCore.getInstance().getDataRepo().getUserCredentialsDAO()
                .getAllUserCredentials().get(0).getPasssword());
    }

    private List<BackupHistoryEntry> history() throws Exception {
        // The callback may run on another thread, so results go into a list that the await polls.
        List<List<BackupHistoryEntry>> fetched = new ArrayList<>();
        BackupHistoryManager.getInstance().retrieveBackupHistory(settings, new BackupHistoryManager.BackupHistoryCallback() {
            @Override
            public void onBackupHistoryFetched(List<BackupHistoryEntry> backupHistory) {
                fetched.add(backupHistory);
            }

            @Override
            public void onFailure(Exception exception) {
                throw new AssertionError(exception);
            }
        });
        // Waits for the fetch to finish, then returns the first list delivered.
        BackupTestHelper.await(() -> !fetched.isEmpty());
        return fetched.get(0);
    }

    @Test
    public void backupHistoryListsBackupsAndRestoresOne() throws Exception {
        seed();
        backUpNow();
        backUpNow();
        List<BackupHistoryEntry> history = history();
        // Each backUpNow adds one history entry.
        assertEquals(2, history.size());

        TotpDaoProvider.getInstance().getTotpDao().deleteAllAccounts();
        // Restores the second listed entry with no listener; the test only waits for the end state
        // and then checks the TOTP account.
        BackupHistoryManager.getInstance().restoreBackupVersion(settings, history.get(1), null);
        awaitRunEnd();
        assertTrue(TotpDaoProvider.getInstance().getTotpDao().getAllAccountsLiveData().getValue().stream().anyMatch(account -> "alice".equals(account.getAccountId())));
    }

    /** JUnit's fixed default order runs this first in the class, before any test has made the notes store. */
    @Test
    public void backUpTwiceWithNotesNeverOpenedListsTwoBackups() throws Exception {
        // Only an account is set up, so the notes store is never opened before the two backups.
        AccountTestHelper.setUp("user@example.com", AccountTestHelper.PIN);
        backUpNow();
        backUpNow();
        // Both backups must appear even though the notes store was never opened.
        assertEquals(2, history().size());
    }

    @Test
    public void restoreWithNoBackupGivesTheAppsMessage() throws Exception {
        List<Exception> failures = new ArrayList<>();
        // With the store empty, fetching history fails instead of returning an empty list, and
        // onFailure receives the app's message.
        BackupHistoryManager.getInstance().retrieveBackupHistory(settings, new BackupHistoryManager.BackupHistoryCallback() {
            @Override
            public void onBackupHistoryFetched(List<BackupHistoryEntry> backupHistory) {
            }

            @Override
            public void onFailure(Exception exception) {
                failures.add(exception);
            }
        });
        BackupTestHelper.await(() -> !failures.isEmpty());
        // The failure is a BackupException whose error message is the app's text.
        assertEquals("No Backup found", ((com.selrelor.backup.exceptions.BackupException) failures.get(0)).getErrorMessage());
    }

    /** A stored vault that this install cannot read stays as it is: the backup fails instead of writing new keys. */
    @Test
    public void backUpWithAStoredVaultOfAnotherKeyFailsAndKeepsIt() throws Exception {
        seed();
        backUpNow();
        // The vault as another install would write it: an empty JSON object encrypted under a
        // different key.
        byte[] other = com.selrelor.sync.util.TextCipher.encryptText("{}", "another vault key").getBytes();
        List<File> vaults = new ArrayList<>();
        for (File f : new File(drive.getRoot(), "user@example.com").listFiles()) {
            if (f.getName().endsWith(".name") && new String(Files.readAllBytes(f.toPath())).equals("VAULT_DATA")) {
                // The data file's name is its .name file's name without that suffix.
                vaults.add(new File(f.getParent(), f.getName().replace(".name", "")));
                Files.write(vaults.get(vaults.size() - 1).toPath(), other);
            }
        }
        // A backup now runs against the unreadable vault.
        BackupManager.getInstance().backupData(settings, BackupRestoreManager.getInstance().getDefaultBackUpConfiguration(),
                SettingsActionHandler.getInstance().getDefaultBackupRestoreListener(settings));
        awaitRunEnd();
        assertEquals(BackupState.STATE_BACKUP_RESTORE_FAILURE, BackupManager.getInstance().getCurrentState());
        // Exactly one vault existed, and it was overwritten.
        assertEquals(1, vaults.size());
        assertEquals(new String(other), new String(Files.readAllBytes(vaults.get(0).toPath())));
        // The failed backup wrote no second VAULT_DATA file.
        assertEquals(1, java.util.Collections.frequency(storedNames(), "VAULT_DATA"));
    }

    @Test
    public void restoreWithAVaultOfAnotherKeyFails() throws Exception {
        seed();
        backUpNow();
        // the vault as an install with another vault key wrote it
        for (File f : new File(drive.getRoot(), "user@example.com").listFiles()) {
            if (f.getName().endsWith(".name") && new String(Files.readAllBytes(f.toPath())).equals("VAULT_DATA")) {
                // This vault holds a different TOTP encryption key, encrypted under another vault
                // key.
                Files.write(new File(f.getParent(), f.getName().replace(".name", "")).toPath(), com.selrelor.sync.util.TextCipher
                        .encryptText("{\"TOTP_GOOGLE_DRIVE_ENCRYPTION_KEY\":\"another\"}", "another vault key").getBytes());
            }
        }
        List<Exception> errors = new ArrayList<>();
        BackupManager.getInstance().restoreData(settings, BackupRestoreManager.getInstance().getDefaultBackUpConfiguration(),
                new com.selrelor.backup.core.BackupListener() {
                    public void onStorageAccessGranted(android.content.Context c, android.accounts.Account a, Exception e) { }
                    public void onBackUpOrRestoreStarted(boolean isBackup) { }
                    public void onBackUpOrRestoreProgress(boolean isBackup) { }
                    public void onBackUpOrRestoreCompleted(boolean b, com.selrelor.backup.core.BackupConfiguration c,
                            List<com.selrelor.backup.core.BackupFile> l) { }
                    public void onBackUpOrRestoreError(boolean isBackup, Exception e) {
                        errors.add(e);
                    }
                });
        awaitRunEnd();
        // The TOTP data cannot be saved from that backup, and the error says so.
        assertEquals("Error saving totp data from backup", errors.get(0).getMessage());
    }
}
