/*
 * Backs the notes list screen: it loads notes from NotesManager into an in-memory list, lets a
 * delete be undone, and starts backup and restore through NotesBackupManager. A delete takes two
 * steps. removeFromTempList takes the note out of the list and remembers it; then either undoNotes
 * puts it back at the same index or removeFromDBList deletes it from the database and backs up.
 * isListEmpty is refreshed after each of these list changes so the screen can show its empty
 * state.
 */
package com.selrelor.passwordmanager.notes.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.notes.backup.NotesBackupManager;
import com.selrelor.passwordmanager.notes.data.NotesDao;
import com.selrelor.passwordmanager.notes.data.NotesManager;
import com.selrelor.passwordmanager.notes.data.UserNote;

import java.util.ArrayList;
import java.util.List;

public class NotesListViewModel extends AndroidViewModel {

    private static String TAG = "b";
    List<UserNote> notesList;
    public int lastNotesListSize = 0;
    public boolean isUndoClicked = false;
    /**
     * The note taken out by removeFromTempList, paired with removedIndex. Undo and the database
     * delete both clear them, and an index of -1 means nothing is pending.
     */
    UserNote removedNote;

    int removedIndex = -1;
    NotesManager notesRepository;
    NotesDao notesDao;

    MutableLiveData<Boolean> isListEmpty, showLoading, isSearchEnable;

    private boolean loadingFinished = false;
    private boolean showLoadingIndicator = false;

    /**
     * LiveData delivers its current value when an observer registers, so the first call only sets
     * loadingFinished and later calls see real changes.
     */
    private Observer<Boolean> loadingObserver = isLoading -> {
        Logger.e(TAG, "loadingObserver onChanged - " + isLoading);
        if (!loadingFinished) {
            loadingFinished = true;
            return;
        }

        if (isLoading) {
        } else {
        }
    };


    public NotesListViewModel(Application application) {
        super(application);
        notesRepository = new NotesManager(getApplication());
        notesDao = notesRepository.getNotesDao();
        notesList = new ArrayList<>();

        isListEmpty = new MutableLiveData<>(true);
        showLoading = new MutableLiveData<>(false);
        isSearchEnable = new MutableLiveData<>(false);

    }

    public List<UserNote> getAndUpdateNotesList() {
        // Replaces the list reference with the repository's current list, so later temporary
        // removals and undos work on this new list.
        notesList = notesRepository.getNotesList();
        return notesList;
    }

    public List<UserNote> getmNotesList() {
        return notesList;
    }

    public void handleIfRecyclerViewEmpty() {
        isListEmpty.setValue(getmNotesList().isEmpty());
    }

    public void removeFromTempList(int position) {
        // Positions outside the list are ignored. A second removal before undo or commit
        // overwrites the remembered note, so only the latest one can be restored or deleted from
        // the database.
        if (position >= 0 && position < notesList.size()) {
            removedNote = notesList.get(position);
            removedIndex = position;
            notesList.remove(position);
            handleIfRecyclerViewEmpty();
        }
    }

    public int undoNotes() {
        // Returns the index the note went back to, for example 2 if item 2 was removed, so the
        // adapter can show the reinsertion; returns -1 when nothing is pending.
        if (removedNote != null && removedIndex != -1) {
            isUndoClicked = true;
            notesList.add(removedIndex, removedNote);
            handleIfRecyclerViewEmpty();
            int value = removedIndex;
            removedNote = null;
            removedIndex = -1;
            return value;
        }
        return -1;
    }

    public void restoreClicked(Activity activity) {
        Logger.i(TAG, "restoreClicked: ");

        // The loading flags are set before the restore starts, and the observer follows the backup
        // manager's loading state. setValue and observeForever must run on the main thread.
        showLoading.setValue(true);
        showLoadingIndicator = true;
        showLoadingLiveData().observeForever(loadingObserver);
        NotesBackupManager.getInstance().restore(activity, true);
    }

    public void removeFromDBList() {

        Logger.i(TAG, "removeFromDBList: out");
        // Without a pending removal nothing is deleted and no backup runs.
        if (removedNote != null) {
            notesDao.removeNotes(removedNote);
            removedIndex = -1;

            removedNote = null;
            backup();
            handleIfRecyclerViewEmpty();
        }
    }


    public void backup() {
        Logger.i(TAG, "backup: ");
        NotesBackupManager.getInstance().backUp(true, false);
    }

    public LiveData<Boolean> showLoadingLiveData() {
        return NotesBackupManager.getInstance().getShowLoadingLiveData();
    }

    public void share(String shareText) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // FLAG_ACTIVITY_NEW_TASK is needed because the chooser is started from the application
        // context.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        getApplication().startActivity(Intent.createChooser(shareIntent, "Share link using").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public MutableLiveData<Boolean> getIsListEmpty() {
        return isListEmpty;
    }

    public void setIsListEmpty(MutableLiveData<Boolean> isListEmpty) {
        this.isListEmpty = isListEmpty;
    }

    public boolean shouldShowLoadingIndicator() {
        return showLoadingIndicator;
    }

    public void setShouldShowLoadingIndicator(boolean showLoadingIndicator) {
        this.showLoadingIndicator = showLoadingIndicator;
    }

    public MutableLiveData<Boolean> getIsSearchEnable() {
        return isSearchEnable;
    }

    public void setIsSearchEnable(MutableLiveData<Boolean> isSearchEnable) {
        this.isSearchEnable = isSearchEnable;
    }
}
