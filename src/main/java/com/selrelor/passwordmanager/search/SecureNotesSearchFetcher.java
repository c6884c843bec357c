/*
 * Runs note searches for the global search and turns lists of note ids back into notes, both
 * through the notes DAO that getNotesDao looks up on every call. searchForQuery hands the work to
 * the core background executor and returns at once, so the callback fires later on that executor's
 * thread.
 */
package com.selrelor.passwordmanager.search;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.notes.data.NotesDao;
import com.selrelor.passwordmanager.notes.data.NotesManager;
import com.selrelor.passwordmanager.notes.data.UserNote;
import com.selrelor.passwordmanager.callbacks.SearchDataFetcher;

import java.util.ArrayList;
import java.util.List;

public class SecureNotesSearchFetcher implements SearchDataFetcher<UserNote> {

    private static final String TAG = "a";
    private static SecureNotesSearchFetcher instance;

    private SecureNotesSearchFetcher() {
    }

    /**
     * Creates the one instance on first call and returns the same object afterwards; the private
     * constructor leaves this as the only way to get one.
     */
    public static SearchDataFetcher getInstance() {
        if (instance == null) {
            instance = new SecureNotesSearchFetcher();
        }

        return instance;
    }


    @Override
    public void searchForQuery(String query, FetchCallback<UserNote> callback) {
        PasswordManagerCore.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "searchForQuery " + query);
                List<UserNote> searchItemList = getNotesDao().getSecureNotesForSearch(query);
                callback.onDataFetched(query, searchItemList, null);
            }
        });
    }


    @Override
    public List<UserNote> getDataFromIds(List<String> dataIds) {
        List<UserNote> data = new ArrayList<>();
        // Each id is looked up on its own; an exception is printed and skipped so one bad id does
        // not lose the rest, and ids with no note are dropped, so the result keeps input order but
        // may be shorter.
        for (String id : dataIds) {
            try {
                UserNote userNote = getNotesDao().getNotesFromId(id);
                if (userNote != null) {
                    data.add(userNote);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private static NotesDao getNotesDao() {
        return NotesManager.getInstance(PasswordManagerCore.getInstance().getApplication()).getNotesDao();
    }
}
