/*
 * Stores backup files in the Google Drive app data folder through the Drive REST client, and
 * handles the Google sign-in that gives access to that folder. Each public storage operation wraps
 * one private method in a small Callable and submits it to a single-thread executor, returning a
 * Task. Operations therefore run one at a time, in submission order, off the caller's thread. The
 * drive client is shared state: it is built by configureDriveService after a sign-in result, or by
 * getAccess when the signed-in account already fits, and every file operation needs it built
 * first. Uploads, searches and listings turn Drive files into BackupFile pairs of name and Drive
 * id.
 */
package com.selrelor.secureid.backup;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daab.secureid.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.selrelor.logging.Logger;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.StorageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GoogleDriveStorage implements StorageManager {
    private static final String TAG = "c";
    /**
     * Request code passed to startActivityForResult when the sign-in screen is launched. The
     * activity receives the result under this code and can hand its data to onActivityResult here.
     */
    public static final int RC_SIGN_IN = 74;
    private static GoogleDriveStorage instance;
    /**
     * Null until configureDriveService runs, so a file operation before that fails its task with a
     * NullPointerException. Each new sign-in replaces the client.
     */
    private Drive drive;
    /**
     * Runs on a single thread, so uploads, reads, deletes, searches and sign-in checks never
     * overlap and finish in the order they were submitted.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    private GoogleDriveStorage() {

    }

    /**
     * Creates the single instance lazily on the first call, without locking.
     */
    public static GoogleDriveStorage getInstance() {
        if (instance == null) {
            instance = new GoogleDriveStorage();
        }
        return instance;
    }

    /**
     * Turns the sign-in screen's result into an account and prepares the drive client for it. Only
     * RESULT_OK is read. A cancelled sign-in, a null account or an ApiException returns null and
     * leaves drive unchanged.
     */
    @Override
    public Account onActivityResult(Context context, int resultCode, Intent intentData) {
        Logger.d(TAG, "onActivityResult - resultCode: " + resultCode);
        Account account = null;
        if (resultCode == Activity.RESULT_OK) {
            GoogleSignInAccount signedInAccount;
            Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(intentData);
            try {
                signedInAccount = getAccountTask.getResult(ApiException.class);
                if (signedInAccount != null) {
                    configureDriveService(context, signedInAccount);
                    account = signedInAccount.getAccount();
                }
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                Logger.d(TAG, "signInResult:failed code=" + e.getStatusCode());
            }
        }
        return account;
    }

    /**
     * Returns the account of the last user who signed in, or null if nobody has signed in.
     */
    @Override
    public Account getLastSignedUser(Context context) {
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        return signedInAccount != null ? signedInAccount.getAccount() : null;
    }

    /**
     * The client requests the email, the appdata Drive scope and an id token for the server client
     * id. The email is what ensureSignedIn compares against the requested account id.
     */
    private static GoogleSignInClient buildSignInClient(Context context) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                .requestIdToken(context.getString(R.string.server_client_id))
                .build();
        return GoogleSignIn.getClient(context.getApplicationContext(), signInOptions);
    }

    /**
     * Builds a new Drive client authorised for the given account with only the appdata scope, and
     * replaces any earlier client.
     */
    private void configureDriveService(Context context, GoogleSignInAccount signedInAccount) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(signedInAccount.getAccount());
        drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setApplicationName(context.getString(R.string.app_name)).build();
    }

    /**
     * Runs ensureSignedIn on the executor. The task resolves to true only when the drive client is
     * ready for a matching account.
     */
    @Override
    public Task<Boolean> getAccess(final Context context, final String accountID) {
        return Tasks.call(executor, new GAccountLogin(context, accountID));
    }

    /**
     * A sign-in is needed when nobody is signed in, or when accountID is non-empty and differs
     * from the signed-in email. For example, accountID a@x with b@x signed in signs b@x out,
     * launches the sign-in screen and returns false. An empty accountID accepts whoever is signed
     * in.
     */
    private Boolean ensureSignedIn(Context context, String accountID) throws Exception {
        Boolean result = false;
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (null == signedInAccount || !(TextUtils.isEmpty(accountID) || TextUtils.equals(accountID, signedInAccount.getEmail()))) {
            // sign out the users if required
            if (context instanceof Activity) {
                GoogleSignInClient mGoogleSignInClient = buildSignInClient(context);
                mGoogleSignInClient.signOut();
                ((Activity) context).startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            } else {
                // Launching sign-in needs an Activity, so from any other context nothing happens
                // beyond this log and the result stays false.
                Logger.e(TAG, "getAccess activity instance required");
            }
        } else {
            // The existing account is reused and no screen is shown.
            configureDriveService(context, signedInAccount);
            result = true;
        }
        return result;
    }

    /**
     * Signs the user out through a client built with the same options as sign-in.
     */
    @Override
    public void revokeAccess(Context context) {
        GoogleSignInClient googleSignInClient = buildSignInClient(context);
        googleSignInClient.signOut();
    }

    @Override
    public Task<Boolean> saveFile(String fileName, String content, byte[] bytes) {
        return Tasks.call(executor, new FileUpload(fileName, bytes));
    }

    /**
     * Creates one file in the app data folder and returns true. A failed request throws instead of
     * returning false, which fails the task.
     */
    private Boolean uploadFile(String fileName, byte[] bytes) throws Exception {
        Boolean isFileCreated = true;

        File metaData = new File();
        metaData.setName(fileName);
        // The bytes are uploaded with a plain-text content type, whatever they hold.
        ByteArrayContent mediaContent = new ByteArrayContent("text/plain", bytes);
        metaData.setParents(Collections.singletonList("appDataFolder"));
        // Only the id is requested in the response, and the response is checked only for null.
        File googleFile = drive.files().create(metaData, mediaContent).setFields("id").execute();

        if (googleFile == null) {
            Logger.d(TAG, "file creation fialed");
            throw new IOException("Null result when requesting file creation.");
        }
        return isFileCreated;
    }

    /**
     * The task resolves to the files that were created, each carrying its new Drive id.
     */
    @Override
    public Task<List<BackupFile>> saveFiles(List<BackupFile> backupFiles) {
        return Tasks.call(executor, new FilesUpload(backupFiles));
    }

    /**
     * Uploads the files in turn and collects a BackupFile with the name and new Drive id for each
     * one created. An Exception on one file is logged, that file is left out, and the rest
     * continue; for example, three files where the second fails give two entries. A Throwable that
     * is not an Exception ends the loop and fails the task.
     */
    private List uploadFiles(List<BackupFile> backupFiles) throws Exception {
        File googleFile;
        List<BackupFile> downloadedFiles = new ArrayList<>();
        if (backupFiles != null && !backupFiles.isEmpty()) {
            for (BackupFile file : backupFiles) {
                File metaData = new File();
                metaData.setName(file.getName());
                ByteArrayContent mediaContent = new ByteArrayContent("text/plain", file.getFileBytes());
                metaData.setParents(Collections.singletonList("appDataFolder"));
                try {
                    googleFile = drive.files().create(metaData, mediaContent).setFields("id").execute();
                } catch (Exception e) {
                    Logger.e(TAG, "file creation failed e: " + e.getLocalizedMessage());
                    Logger.e(TAG, "file creation failed");
                    continue;
                } catch (Throwable t) {
                    Logger.e(TAG, "file creation failed");
                    throw t;
                }
                if (googleFile == null) {
                    Logger.e(TAG, "file creation failed");
                } else {
                    Logger.d(TAG, "file creation success");
                    downloadedFiles.add(new BackupFile(file.getName(), googleFile.getId()));
                }
            }
        } else {
            // A null or empty input is returned as it is, so a null input gives a null result.
            downloadedFiles = backupFiles;
        }

        return downloadedFiles;
    }

    /**
     * The task resolves to the whole content of the file with the given Drive id.
     */
    @Override
    public Task<byte[]> readFile(String id) {
        return Tasks.call(executor, new FileDownload(id));
    }

    /**
     * Copies the media stream into memory in 1024-byte chunks until read returns -1, so the whole
     * file is held in memory at once.
     */
    private byte[] downloadFile(String id) throws Exception {
        InputStream is = drive.files().get(id).executeMediaAsInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int b;
        byte[] buffer = new byte[1024];
        while ((b = is.read(buffer)) != -1) {
            bos.write(buffer, 0, b);
        }
        is.close();
        return bos.toByteArray();
    }

    /**
     * The task fails if Drive rejects the delete, for example for an id that does not exist.
     */
    @Override
    public Task<Boolean> deleteFile(String id) {
        return Tasks.call(executor, new FileDelete(id));
    }

    /**
     * Returns true once the delete request succeeds; any error is thrown instead.
     */
    private Boolean deleteDriveFile(String id) throws IOException {
        Boolean isDeleteSuccess = true;
        drive.files().delete(id).execute();
        return isDeleteSuccess;
    }

    /**
     * Returns the files of the app data folder whose name contains the given text.
     */
    @Override
    public Task<ArrayList<BackupFile>> searchFilesByName(String filename) {
        return Tasks.call(executor, new FileSearch(filename));
    }

    /**
     * Queries the app data folder for names containing the given text. A single request returns at
     * most 1000 files.
     */
    private ArrayList searchFiles(String filename) throws Exception {
        ArrayList<BackupFile> searchedFiles = new ArrayList<>();
        //TODO - handle pagination

        // escape backslashes and quotes so the name cannot alter the query
        String escapedName = filename == null ? null : filename.replace("\\", "\\\\").replace("'", "\\'");
        FileList result = drive.files().list()
                .setSpaces("appDataFolder")
                .setFields("nextPageToken, files(id, name)")
                .setQ(String.format("name contains '%s'", escapedName))
                .setPageSize(1000)
                .execute();
        // A missing result or a missing file list gives an empty list, never null.
        if (result != null && result.getFiles() != null) {
            for (File file : result.getFiles()) {
                searchedFiles.add(new BackupFile(file.getName(), file.getId()));
            }
        }
        return searchedFiles;
    }

    @Override
    public Task<ArrayList<BackupFile>> filesList(String accountID) {
        return Tasks.call(executor, new DriveFilesListing(accountID));
    }

    private ArrayList listDriveFiles(String email) throws Exception {
        ArrayList<BackupFile> searchedFiles = new ArrayList<>();
        //TODO - handle pagination
        if (email == null) {
            // Lists the app data folder without a name filter, at most 1000 files in one request.
            FileList result = drive.files().list()
                    .setSpaces("appDataFolder")
                    .setFields("nextPageToken, files(id, name)")
                    .setPageSize(1000)
                    .execute();
            if (result != null && result.getFiles() != null) {
                for (File file : result.getFiles()) {
                    searchedFiles.add(new BackupFile(file.getName(), file.getId()));
                }
            }
        }
        return searchedFiles;
    }

    /**
     * Returns true for a UserRecoverableAuthIOException, the Drive error that carries an intent
     * letting the user grant access. Any other exception gives false.
     */
    @Override
    public boolean handleException(Exception e) {
        return e instanceof UserRecoverableAuthIOException;
    }

    /**
     * Each Callable below only holds its arguments and calls the matching private method of the
     * outer instance when the executor runs it. Because they are inner classes, they use that
     * instance's drive client.
     */
    private class FilesUpload implements Callable<List<BackupFile>> {

        private List<BackupFile> backupFile;

        public FilesUpload(List<BackupFile> backupFiles) {
            this.backupFile = backupFiles;
        }

        @Override
        public List<BackupFile> call() throws Exception {
            return uploadFiles(this.backupFile);
        }
    }

    private class FileUpload implements Callable<Boolean> {

        private String fileName;

        private byte[] bytes;

        public FileUpload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }

        @Override
        public Boolean call() throws Exception {
            return uploadFile(this.fileName, bytes);
        }
    }

    /**
     * Holds the caller's context, which must be an Activity for the sign-in screen to be launched.
     */
    private class GAccountLogin implements Callable<Boolean> {

        private Context context;
        private String accountID;

        public GAccountLogin(Context context, String accountID) {
            this.context = context;
            this.accountID = accountID;
        }

        @Override
        public Boolean call() throws Exception {
            return ensureSignedIn(context, accountID);
        }
    }

    private class FileDownload implements Callable<byte[]> {

        private String fileID;

        public FileDownload(String fileID) {
            this.fileID = fileID;
        }

        @Override
        public byte[] call() throws Exception {
            return downloadFile(this.fileID);
        }
    }

    private class FileDelete implements Callable<Boolean> {

        private String fileID;

        public FileDelete(String fileID) {
            this.fileID = fileID;
        }

        @Override
        public Boolean call() throws Exception {
            return deleteDriveFile(this.fileID);
        }
    }

    private class FileSearch implements Callable<ArrayList<BackupFile>> {

        private String fileName;

        public FileSearch(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public ArrayList<BackupFile> call() throws Exception {
            return searchFiles(this.fileName);
        }
    }

    private class DriveFilesListing implements Callable<ArrayList<BackupFile>> {

        private String accountID;

        public DriveFilesListing(String accountID) {
            this.accountID = accountID;
        }

        @Override
        public ArrayList<BackupFile> call() throws Exception {
            return listDriveFiles(accountID);
        }
    }
}
