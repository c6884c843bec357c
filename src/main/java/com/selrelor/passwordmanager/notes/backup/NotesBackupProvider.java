/*
 * Bridges the backup library's plain-data hooks to note storage. For a backup, it serializes every
 * loaded note into one JSON string via NotesJsonUtil. For a restore, it parses such a string back
 * into notes and merges them into the store without overwriting notes whose ids are already
 * loaded.
 */
package com.selrelor.passwordmanager.notes.backup;

import android.content.Context;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.backup.PlainDataBackupHandler;
import com.selrelor.passwordmanager.notes.data.NotesJsonUtil;
import com.selrelor.passwordmanager.notes.data.NotesManager;
import com.selrelor.passwordmanager.notes.data.UserNote;

import java.util.List;

public class NotesBackupProvider implements PlainDataBackupHandler
{

    private static final String TAG = "a";

    private static NotesBackupProvider instance;

    /**
     * Lazily creates one instance and reuses it on later calls.
     */
    public static NotesBackupProvider getInstance() {
        if(instance == null)
        {
            instance = new NotesBackupProvider();
        }
        return instance;
    }


    @Override
    public boolean onPlainDataFetchedFromBackup(Context context, String sData) {

        // An empty or malformed string yields an empty list, so the restore then adds nothing.
        List<UserNote> list = NotesJsonUtil.convertRawStorageStringToNotesList(sData);

        // With forceOverwrite false, notes whose id is already loaded are left untouched and only
        // new ids are added; this store method always returns true.
        return NotesManager.getInstance(context).getNotesDao().restoreSecureNotes(list, false);
    }

    /**
     * Fetches the secure notes as a plain string and hands it to the callback.
     */
    @Override
    public void getPlainDataForBackup(Context context, String accountName, DataFetchCallback callback) {
        Logger.d(TAG, "getPlainDataForBackup");
        // The callback receives the data at once on the calling thread, with null as its second
        // argument.
        callback.onDataFetched(NotesJsonUtil.getRawPlainStringOfNotes(context), null);
    }
}
