/*
 * Storage operations for notes: add, update, remove, list, reload, lookup by id, text search, and
 * merging a restored list. In the merge, the flag decides whether notes that already exist are
 * overwritten.
 */
package com.selrelor.passwordmanager.notes.data;

import java.util.List;

public interface NotesDao {
    void addNotes(UserNote note);
    void updateNotesList(UserNote note);
    void removeNotes(UserNote note);
    List<UserNote> getNotesList();
    void fetchAndUpdateNotesList();
    UserNote getNotesFromId(String index);
    List<UserNote> getSecureNotesForSearch(String query);
    boolean restoreSecureNotes(List<UserNote> list, boolean forceOverwrite);
}
