/*
 * Persists notes in SecurePreferences. Each note's JSON is stored under "sid_secure_note_" plus
 * its id, and an ordered list of ids is stored as JSON under "notesIndexListSPKey". The
 * constructor observes that index value; each change clears and refills the in-memory id and note
 * lists from storage and posts the ids to indexLiveData. Lookups, searches and restore matching
 * read only the in-memory notes list, which is rebuilt when the observer fires or when
 * fetchAndUpdateNotesList runs.
 */
package com.selrelor.passwordmanager.notes.data;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.selrelor.crypto.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesStore implements NotesDao
{
    public static final String TAG = "g";
    private static NotesStore instance;
    Context context;
    private final SecurePreferences prefs;
    private final LiveData<String> indexSource;
    private final MutableLiveData<List<String>> indexLiveData = new MutableLiveData<>(new ArrayList<>());

    /**
     * Ordered ids as last parsed from the index or appended by addNoteToStorage; the index is
     * always rewritten from this list.
     */
    List<String> noteIds = new ArrayList<>();
    /**
     * getNotesList returns this list itself, so callers see it change when the observer clears and
     * refills it.
     */
    List<UserNote> notes = new ArrayList<>();

    public NotesStore(Context context) {
        this.context = context;
        prefs = SecurePreferences.getInstance(context);
        noteIds = new ArrayList<>();
        indexSource = prefs.getLiveDataString("notesIndexListSPKey", "");
        // Registered without a lifecycle owner, so it keeps receiving changes for as long as
        // indexSource lives.
        indexSource.observeForever(new Observer<String>() {
            @Override
            public void onChanged(String s) {

                List<String> list = NotesJsonUtil.convertRawStorageStringToNotesIndexList(s);
                // Clearing first stops notes from being loaded twice. Example: an index of
                // ["a","b"] leaves notes holding a then b, skipping any id with no stored JSON.
                notes.clear();
                noteIds.clear();
                noteIds.addAll(list);
                loadNotesFromPrefs();
                indexLiveData.postValue(list);
            }
        });
    }

    public static NotesStore getInstance(Context context) {
        if (instance == null) {
            instance = new NotesStore(context);
        }
        return instance;
    }

    /**
     * Appends rather than replaces, so callers must clear notes first. Ids with missing or empty
     * JSON, unparsable JSON or a null parse result are skipped.
     */
    private void loadNotesFromPrefs() {
        UserNote note;
        for (String id : noteIds) {
            if (id != null) {
                String obj = prefs.getString("sid_secure_note_" + id, "");
                if (!obj.isEmpty()) {
                    try {
                        note = UserNoteData.fromJson(new JSONObject(obj));
                        if (note != null) {
                            notes.add(note);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void addNotes(UserNote notes)
    {
        addNoteToStorage(notes);
    }

    private void addNoteToStorage(UserNote note) {
        // The note's JSON is written before the index, so the index never names an id whose note
        // has not been saved yet.
        saveNoteString(note.toJson().toString(), note.getId());
        // Duplicates are not checked here; adding a note whose id is already indexed lists it
        // twice.
        noteIds.add(note.getId());
        saveIndexString(NotesJsonUtil.buildNotesIndexJson(noteIds));
    }

    private void saveIndexString(String index) {
        prefs.putString("notesIndexListSPKey", index);
    }

    @Override
    public void updateNotesList(UserNote note) {
        // The index and the in-memory notes list are not touched; only the stored JSON for that id
        // changes.
        saveNoteString(note.toJson().toString(), note.getId());
    }

    @Override
    public void removeNotes(UserNote notes)
    {
        // Removes only the first matching id; the in-memory notes list is not changed here.
        noteIds.remove(notes.getId());
        saveIndexString(NotesJsonUtil.buildNotesIndexJson(noteIds));
        String id = notes.getId();
        // The index is saved before the JSON is removed, so the index never names a note that is
        // already gone.
        prefs.remove("sid_secure_note_" + id);

    }

    @Override
    public List<UserNote> getNotesList()
    {
        return notes;
    }

    @Override
    public void fetchAndUpdateNotesList()
    {
        try {
            notes.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadNotesFromPrefs();
    }

    @Override
    public UserNote getNotesFromId(String id) {
        int index = indexOfNote(id);
        // indexOfNote returns -1 when the id is not found and -2 when a comparison throws; both
        // lead to null.
        if (index < 0 || index >= notes.size()) {
            return null;
        }
        return notes.get(index);
    }

    @Override
    public List<UserNote> getSecureNotesForSearch(String query) {
        List<UserNote> result = new ArrayList<>();
        UserNote notes;
        for (int i = 0; i < this.notes.size(); i++) {
            try {
                notes = this.notes.get(i);
                // Case-insensitive substring match on content or title. A null query makes every
                // comparison throw inside the try, which gives an empty result.
                if (notes.getContent().toLowerCase().contains(query.toLowerCase()) || notes.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    result.add(notes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }


    @Override
    public boolean restoreSecureNotes(List<UserNote> list, boolean forceBackup) {
        for (UserNote notes : list) {
            // Matching uses the in-memory notes list, not the stored index, so a note that is
            // saved but not yet loaded counts as new.
            int index = indexOfNote(notes.getId());
            if (index < 0) {
                // Each new note rewrites the whole index once.
                addNoteToStorage(notes);
            } else if (forceBackup) {
                // The id is already in the index, so only the note's text is overwritten.
                saveNoteString(notes.toJson().toString(), notes.getId());
            }
        }
        // Always true; failures for individual notes are not reported.
        return true;
    }

    private void saveNoteString(String val, String key) {
        prefs.putString("sid_secure_note_" + key, val);
    }

    private int indexOfNote(String id) {
        try {
            for (int i = 0; i < notes.size(); i++) {
                // Example: with loaded ids ["x","y"], indexOfNote("y") returns 1.
                if ((notes.get(i)).getId().equals(id)) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        return -1;
    }
}
