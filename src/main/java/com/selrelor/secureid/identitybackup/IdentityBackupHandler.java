/*
 * Plugs identity backup into the generic DataHandler backup framework as a lazily created
 * singleton. For backup, getFilesToBackup runs prepareFilesForBackup on a single-thread executor.
 * That method builds the identity zip for the first merchant account through IdentityBackup and
 * forwards either a one-file list or the error to the framework's callback. For restore,
 * handleRestore has the framework's FileOperations fetch the files' contents and hands the first
 * file to IdentityBackup.restoreFromBackupZip. Files are recognized by the IdentityBackup name
 * prefix, ignoring case.
 */
package com.selrelor.secureid.identitybackup;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.selrelor.logging.Logger;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.DataHandler;
import com.selrelor.backup.core.DataHandler.FileOperationCallback;
import com.selrelor.backup.core.DataHandler.FileOperations;
import com.selrelor.backup.core.DataHandler.RestoreCallback;
import com.selrelor.backup.core.DataHandlerState;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.secureid.MerchantPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class IdentityBackupHandler implements DataHandler {
    public static final String ID = "3";
    public static final String TAG = "a";
    /**
     * Holds only the IdentityBackup name prefix, added once in the static block.
     */
    private static final Set<String> fileNamePrefixes = new HashSet<>();
    private static IdentityBackupHandler instance;

    static {
        fileNamePrefixes.add(IdentityBackup.IDENTITY_BACKUP_FILE_NAME_PREFIX);
    }

    /**
     * A single thread, so each backup preparation starts off the caller's thread and one at a
     * time; the network work it triggers finishes later in IdentityBackup's callbacks.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    private DataHandlerState state = DataHandlerState.STATE_IDLE;

    private IdentityBackupHandler() {

    }

    public static IdentityBackupHandler getInstance() {
        if (instance == null) {
            instance = new IdentityBackupHandler();
        }
        return instance;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public DataHandlerState getCurrentState() {
        if (null == this.state) {
            return DataHandlerState.STATE_IDLE;
        }
        return this.state;
    }

    @Override
    public void setFileIdToBeRestored(String fileId) {

    }

    @Override
    public void handleRestore(final List<BackupFile> files, final FileOperations fileOperations, final RestoreCallback restoreCallback) {
        Logger.d(TAG, "handleRestore files: " + files);


        // A null or empty list is reported as a restore error without calling fileOperations.
        if (files == null || files.isEmpty()) {
            restoreCallback.onErrorHandlingRestore(new IOException("No backup found"), true);
            return;
        }

        fileOperations.fetchFileContents(files, new FileOperationCallback() {
            @Override
            public void handleFileContentsFetched(String handledId, List<BackupFile> files, Exception exception) {
                Logger.d(TAG, "handleFileContentsFetched files: " + files);
                if (exception != null) {
                    restoreCallback.onErrorHandlingRestore(exception, true);
                    return;
                }
                // Only the first fetched file is restored; any others in the list are ignored.
                IdentityBackup.restoreFromBackupZip(files.get(0), AppController.getInstance(), restoreCallback);
            }

            @Override
            public void handleFilesDeleted(List<BackupFile> backupFiles) {
                Logger.d(TAG, "handleFilesDeleted files: " + backupFiles);
            }
        });
    }

    @Override
    public void getFilesToBackup(final Context context, FileOperations fileOperations, final FileOperationCallback fileOperationCallback) {
        // Exceptions thrown while starting preparation reach the callback with a null list through
        // the failure listener. Failures after the asynchronous requests start come back through
        // BackupCallback instead.
        Tasks.call(executor, () -> prepareFilesForBackup(context, fileOperationCallback))
                .addOnFailureListener(executor, error -> fileOperationCallback.handleFileContentsFetched(getID(), null, error));
    }

    public Set<String> getFileNamePrefixes() {
        return fileNamePrefixes;
    }

    @Override
    public boolean doesFileBelongToThisHandler(BackupFile file) {
        // Matches the prefix ignoring case, e.g. SIDIDENTITY_42_x.zip belongs to this handler.
        return file.getName().toLowerCase().startsWith(IdentityBackup.IDENTITY_BACKUP_FILE_NAME_PREFIX.toLowerCase());
    }

    /**
     * Works on the first merchant's account and returns null; the outcome is delivered only
     * through fileOperationCallback.
     */
    private Object prepareFilesForBackup(final Context context, final FileOperationCallback fileOperationCallback) throws Exception {
        DataHandlerState preparingState = DataHandlerState.STATE_PREPARING_FILES_FOR_BACKUP;

        AccountInfo accountInfo = MerchantPrefs.getMerchantDetailsObject(MerchantPrefs.getFirstMerchantId());

        IdentityBackup identityBackup = new IdentityBackup();

        // An existing zip is reported at once; otherwise the result comes later from the
        // activation and CSR callbacks.
        identityBackup.getUserIdentityForBackup(accountInfo, context, new IdentityBackup.BackupCallback() {
            @Override
            public void onUserIdentityZipSuccess(BackupFile identityZip, AccountInfo accountInfo) {
                Logger.d(TAG, "getFilesToBackup onUserIdentityZipSuccess identityZip: " + identityZip);

                List<BackupFile> files = new ArrayList<>();
                files.add(identityZip);
                fileOperationCallback.handleFileContentsFetched(getID(), files, null);
            }

            @Override
            public void onUserIdentityZipFailed(AccountInfo accountInfo, Exception exception) {
                Logger.e(TAG, "getFilesToBackup onUserIdentityZipFailed exception: " + exception);

                fileOperationCallback.handleFileContentsFetched(getID(), null, exception);
            }
        });

        return null;
    }
}
