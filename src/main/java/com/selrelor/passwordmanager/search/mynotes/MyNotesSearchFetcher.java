/*
 * Answers global search queries for notes and resolves note ids back to notes, both via the notes
 * DAO fetched from NotesManager on each call. searchForQuery runs the DAO query on the caller's
 * thread and invokes the callback before it returns.
 */
package com.selrelor.passwordmanager.search.mynotes;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.notes.data.NotesDao;
import com.selrelor.passwordmanager.notes.data.NotesManager;
import com.selrelor.passwordmanager.notes.data.UserNote;
import com.selrelor.passwordmanager.callbacks.SearchDataFetcher;

import java.util.ArrayList;
import java.util.List;

public class MyNotesSearchFetcher implements SearchDataFetcher<UserNote> {

    private static final String TAG = "b";
    private static MyNotesSearchFetcher instance;

    private MyNotesSearchFetcher() {
    }

    /**
     * Lazily creates the single instance; repeated calls return that same object.
     */
    public static SearchDataFetcher getInstance() {
        if (instance == null) {
            instance = new MyNotesSearchFetcher();
        }

        return instance;
    }

    @Override
    public void searchForQuery(String query, FetchCallback<UserNote> callback) {
        Logger.i(TAG, "searchForQuery " + query);
        List<UserNote> searchItemList = getNotesDao().getSecureNotesForSearch(query);
        callback.onDataFetched(query, searchItemList, null);

    }


    @Override
    public List<UserNote> getDataFromIds(List<String> dataIds) {
        List<UserNote> data = new ArrayList<>();
        // Ids are resolved one at a time; missing notes and exceptions are skipped, so the list
        // keeps input order but may hold fewer items, and an empty id list yields an empty list.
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
