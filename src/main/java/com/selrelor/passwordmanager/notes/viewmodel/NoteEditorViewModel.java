/*
 * Holds the text of one note being edited and turns it into saves, updates or deletions through
 * NotesManager and its NotesDao. The screen writes title and content into the LiveData fields.
 * saveOrUpdateNotes then chooses how to store the note: insert a new row, update an existing one
 * by id, or, for a note opened from a shared link, save according to the status that
 * checkForDuplicateNotes returned. createdNoteId ties repeated saves of a new note to the row made
 * by its first save, and each stored save or update is followed by a notes backup. All LiveData
 * fields start as empty strings and must stay non-null, because every read trims the value.
 */
package com.selrelor.passwordmanager.notes.viewmodel;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.notes.backup.NotesBackupManager;
import com.selrelor.passwordmanager.notes.data.NotesDao;
import com.selrelor.passwordmanager.notes.data.NotesManager;
import com.selrelor.passwordmanager.notes.data.UserNote;
import com.selrelor.passwordmanager.notes.data.UserNoteData;

public class NoteEditorViewModel extends AndroidViewModel {
    private static String TAG = "a";
    /**
     * When true, saveOrUpdateNotes routes a non-null note through the status switch instead of a
     * plain update.
     */
    public boolean fromSahredLink = false;
    long modifiedDate = System.currentTimeMillis();
    MutableLiveData<String> notesTitle, notesContent, notesSharedBy;
    MutableLiveData<Boolean> isNewNote;
    NotesManager notesRepository;

    NotesDao notesDao;

    public NoteEditorViewModel(Application application) {
        super(application);
        init();
    }

    /**
     * Id of the row inserted by the first save of a new note. It is set only when addNotesToList
     * runs with a null note, and saveOrUpdateNotes reads it so later saves update that row instead
     * of inserting again.
     */
    private String createdNoteId;

    /**
     * Resets all editor fields to empty by creating new LiveData objects, so anything observing
     * the previous objects no longer sees changes.
     */
    public void init() {
        notesRepository = new NotesManager(getApplication());
        notesDao = notesRepository.getNotesDao();

        notesTitle = new MutableLiveData<>("");
        notesContent = new MutableLiveData<>("");
        notesSharedBy = new MutableLiveData<>("");
        isNewNote = new MutableLiveData<>(false);
    }

    public void deleteNotes(UserNote userNote) {
        notesDao.removeNotes(userNote);
    }

    /**
     * @param onClosing if true, a new id is generated instead of reusing the note's id
     */
    public void addNotesToList(UserNote userNote, boolean onClosing) {

        // Content that is blank after trimming saves nothing and only shows the empty-note toast.
        if (!notesContent.getValue().trim().isEmpty()) {
            // A fresh id is the default. It is replaced by the note's own id only when the note is
            // non-null, its id is non-blank and onClosing is false.
            String id = generateNotesId();
            // The automatic title is computed only when the title is blank and stays empty
            // otherwise; for example, content "buy milk and eggs" with no title gives "buy milk
            // and ".
            String trimmedTitle = "";
            if (notesTitle.getValue().trim().isEmpty()) {
                trimmedTitle = getTitle();
            }

            boolean secureMode = false;
            String sharedBy = "";
            if (userNote != null) {
                sharedBy = userNote.getSharedBy();
                secureMode = userNote.isShared();
                if (!userNote.getId().trim().isEmpty()) {
                    if (!onClosing) {
                        id = userNote.getId();
                    }
                }
            }

            // A shared note may carry a null sharer; storing "" keeps the stored field non-null.
            if (sharedBy == null) {
                sharedBy = "";
            }

            UserNoteData userNoteData = new UserNoteData(id,
                    getLiveDataString(notesTitle),
                    getLiveDataString(notesContent), secureMode,
                    System.currentTimeMillis(), trimmedTitle, sharedBy);

            notesRepository.addNotes(userNoteData);
            // Only a brand-new note records its id here; saves of an existing note leave
            // createdNoteId as it was.
            if (userNote == null) createdNoteId = id;
            Logger.i(TAG, "addNotesToList: " + onClosing);

            // The backup runs only after a note was actually stored, never for empty content.
            backupSecureNotes();

            Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.note_saved), Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.note_empty), Toast.LENGTH_SHORT).show();
        }
    }

    public void backupSecureNotes() {
        Logger.i(TAG, "backup: ");
        NotesBackupManager.getInstance().backUp(true, false);
    }

    public void fetchAndUpdateNotesList() {
        notesRepository.fetchAndUpdateNotesList();
    }

    public void saveOrUpdateNotes(UserNote userNote, int noteStatus) {

        if (userNote == null) {
            // A new note is added once; later saves (each pause) update that same note.
            if (createdNoteId != null) updateNotes(createdNoteId);
            else addNotesToList(null, false);
        } else {

            // For shared-link notes the status decides. Statuses 1 and 5 save a copy under a new
            // id because onClosing is true, and 3 saves under the received note's id. Any other
            // status, such as 2 for empty content or 4 for a changed note, saves nothing.
            if (fromSahredLink) {
                switch (noteStatus) {
                    case 5:
                        addNotesToList(userNote, true);

                        break;
                    case 1: // duplicate_notes
                        addNotesToList(userNote, true);

                        break;
                    case 3: // add_new_note
                        addNotesToList(userNote, false);

                        break;
                }
            } else updateNotes(userNote.getId());
        }
    }

    public void updateNotes(String userNoteId) {
        // Nothing happens if the id has no stored note, or if the trimmed title and content both
        // match. In that case the note keeps its old modified time and no backup runs.
        UserNote userNote = notesDao.getNotesFromId(userNoteId);
        if (userNote == null || !isNoteChanged(userNote)) return;

        userNote.setContent(getLiveDataString(notesContent));
        userNote.setTitle(getLiveDataString(notesTitle));
        userNote.setModifiedAt(System.currentTimeMillis());

        // A blank title gets the first words of the content as its automatic title, but only when
        // the note has none yet, so an earlier automatic title is kept.
        if (getLiveDataString(notesTitle).isEmpty()) {
            if (userNote.getTrimmedTitle().trim().isEmpty()) {
                userNote.setTrimmedTitle(getTitle());
            }
        }

        notesRepository.updateNotes(userNote);
        backupSecureNotes();
    }

    /**
     * @return 2 if the content is empty, 4 if a stored note with the same id differs,
     * 1 if it is an unchanged duplicate, else 3
     */
    public int checkForDuplicateNotes(UserNote receivedNote) {

        // Blank content is checked first, so an empty edit returns 2 even for an id that is
        // already stored.
        if (notesContent.getValue().trim().isEmpty()) return 2;

        UserNote note = notesDao.getNotesFromId(receivedNote.getId());

        if (note != null) {
            if (isNoteChanged(note)) return 4;
            return 1;
        } else return 3;
    }

    public UserNote getUserNotes(String notesId) {

        return notesDao.getNotesFromId(notesId);
    }

    public void share(String shareText) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than an activity. The chooser intent, which is what actually starts,
        // needs the flag as well.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        getApplication().startActivity(Intent.createChooser(shareIntent, "Share link using").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Compares the stored title and content, each trimmed, with the trimmed editor values. Any
     * exception, such as a null stored field, is caught and reported as unchanged.
     */
    private boolean isNoteChanged(UserNote receivedNote) {
        try {
            return !receivedNote.getTitle().trim().equals(getLiveDataString(notesTitle)) ||
                    !receivedNote.getContent().trim().equals(getLiveDataString(notesContent));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Joins up to the first three space-separated words of the trimmed content, each followed by a
     * space; for example, "one two three four" gives "one two three " and "hi" gives "hi ".
     * Consecutive spaces produce empty words that still count toward the three.
     */
    public String getTitle() {
        StringBuilder builder = new StringBuilder();
        String words[] = getLiveDataString(notesContent).split(" ");
        for (int i = 0; i < Math.min(words.length, 3); i++) {
            builder.append(words[i]).append(" ");
        }

        return builder.toString();
    }

    public String generateNotesId() {
        // Uses the untrimmed content length, so the id is the current millis, an underscore and
        // the length; content of 12 characters gives an id ending in "_12".
        return System.currentTimeMillis() + "_" + notesContent.getValue().length();
    }

    public String getLiveDataString(MutableLiveData<String> observableValue) {
        // Trims the current value; a LiveData holding null makes this throw, so every field must
        // hold a non-null string.
        return observableValue.getValue().trim();
    }

    public MutableLiveData<String> getNotesTitle() {
        return notesTitle;
    }

    public void setNotesTitle(MutableLiveData<String> notesTitle) {
        this.notesTitle = notesTitle;
    }

    public MutableLiveData<String> getNotesContent() {
        return notesContent;
    }

    public void setNotesContent(MutableLiveData<String> notesContent) {
        this.notesContent = notesContent;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public boolean isFromSahredLink() {
        return fromSahredLink;
    }

    public void setFromSahredLink(boolean fromSahredLink) {
        this.fromSahredLink = fromSahredLink;
    }

    public MutableLiveData<String> getNotesSharedBy() {
        return notesSharedBy;
    }

    public void setNotesSharedBy(MutableLiveData<String> notesSharedBy) {
        this.notesSharedBy = notesSharedBy;
    }

    public MutableLiveData<Boolean> getIsNewNote() {
        return isNewNote;
    }

    public void setIsNewNote(MutableLiveData<Boolean> isNewNote) {
        this.isNewNote = isNewNote;
    }

}
