/*
 * Thin facade that forwards note operations to the shared NotesStore, so every caller works on one
 * in-memory notes list. getInstance keeps the first Context it is given. The public constructor
 * makes another manager, but that manager still wraps the same NotesStore singleton.
 */
package com.selrelor.passwordmanager.notes.data;

import android.content.Context;

import java.util.List;

public final class NotesManager {

    private static NotesManager instance;
    Context context;
    private final NotesDao notesDao;

    public NotesManager(Context context) {
        this.context = context;
        notesDao = NotesStore.getInstance(context);

    }

    public static NotesManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotesManager(context);
        }
        return instance;
    }

    public final void addNotes(UserNote note) {
        notesDao.addNotes(note);
    }

    public final void updateNotes(UserNote note)    {
        this.notesDao.updateNotesList(note);
    }

    public final void fetchAndUpdateNotesList() {
        this.notesDao.fetchAndUpdateNotesList();
    }

    public NotesDao getNotesDao() {
        return notesDao;
    }

    public final List<UserNote> getNotesList() {
        return notesDao.getNotesList();
    }

}
