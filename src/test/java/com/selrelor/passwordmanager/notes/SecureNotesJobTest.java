/*
 * Drives the secure notes list and editor activities under Robolectric and checks that the
 * NotesStore reflects each user action: adding and editing notes, deleting by swipe with undo,
 * searching, and sharing by link. Every test starts from reset stores and singletons. Helpers open
 * the list the way Home does, find views by type, swipe a row through the ItemTouchHelper
 * callback, and poll for the next started activity. Assertions read both the RecyclerView adapter,
 * which shows what is on screen, and the store, which holds what is kept.
 */
package com.selrelor.passwordmanager.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.ScreensTestHelper;
import com.daab.secureid.test.PasswordManagerTestHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.selrelor.passwordmanager.notes.data.NotesStore;
import com.selrelor.passwordmanager.notes.data.UserNote;
import com.selrelor.secureid.secureid.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Password manager, secure notes: add, edit, swipe-delete with undo, search, share by link. */
@RunWith(AppTestRunner.class)
public class SecureNotesJobTest {

    /**
     * Besides the helper's reset, the private static "instance" field of NotesStore and
     * NotesManager is set to null by reflection, so the next getInstance builds a new object.
     * Without this, notes from an earlier test would stay in the JVM and break the exact size
     * checks.
     */
    @Before
    public void freshProcess() throws Exception {
        PasswordManagerTestHelper.freshStores();
        for (Class<?> store : new Class<?>[]{NotesStore.class, com.selrelor.passwordmanager.notes.data.NotesManager.class}) {
            java.lang.reflect.Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            // The target is null because the field is static.
            instance.set(null, null);
        }
    }

    /**
     * The store is fetched with the application context, so each call returns the same singleton
     * until freshProcess clears it.
     */
    private static NotesStore store() {
        return NotesStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Home opens the list as SecureNotesList.startActivity(activity, null) does. */
    private static ActivityController<SecureNotesList> openList() {
        // A plain set-up Activity acts as the caller. The intent that startActivity records on its
        // shadow is then used to build the list activity.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SecureNotesList.startActivity(home, null);
        return Robolectric.buildActivity(SecureNotesList.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /**
     * Depth-first search that checks the view itself before its children. It returns the first
     * view of the given type, or null when none is found.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The RecyclerView is scrolled and laid out so that a view holder exists for the position;
     * without a layout, findViewHolderForAdapterPosition returns null.
     */
    private static void swipe(SecureNotesList list, int position) throws Exception {
        RecyclerView rv = list.binding.recyclerView;
        rv.scrollToPosition(position);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // ItemTouchHelper attaches itself as an item decoration, and here it is taken to be the
        // first one.
        ItemTouchHelper helper = (ItemTouchHelper) rv.getItemDecorationAt(0);
        // The private mCallback field is read by reflection so that onSwiped can be called
        // directly, with no drag gesture. Idling the main looper afterwards runs the work the
        // swipe posts.
        java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(rv.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 s in all, and idles the main looper each
     * time. It returns null if nothing was started by then.
     */
    private static Intent nextStarted() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void addEditSwipeDeleteWithUndoAndSearch() throws Exception {
        // Sets the phone screen configuration.
        ScreensTestHelper.phone();
        ActivityController<SecureNotesList> listController = openList();
        SecureNotesList list = listController.get();

        // add: the FAB opens the editor; typing and leaving (pause) saves once, a second pause updates the same note
        ScreensTestHelper.tap(find(list.binding.getRoot(), FloatingActionButton.class));
        // The FAB started the editor from the list. Building from that intent gives the editor the
        // list's extras.
        ActivityController<SecureNotesEditor> editor = Robolectric.buildActivity(SecureNotesEditor.class,
                shadowOf(list).getNextStartedActivity()).setup();
        ScreensTestHelper.tap(editor.get().binding.title);
        editor.get().binding.description.setText("groceries milk eggs bread");
        // Pausing saves the note. Changing the text and pausing again must update that note, so
        // the store later holds exactly one note.
        editor.pause();
        editor.get().binding.description.setText("groceries milk eggs bread butter");
        editor.resume().pause().stop().destroy();
        assertEquals(1, store().getNotesList().size());
        UserNote added = store().getNotesList().get(0);
        assertEquals("groceries milk eggs bread butter", added.getContent());

        // a second note, then edit the first from the list
        listController.pause();
        // An editor built with no intent creates a new note when paused.
        ActivityController<SecureNotesEditor> second = Robolectric.buildActivity(SecureNotesEditor.class).setup();
        second.get().binding.description.setText("door code 4711");
        second.pause().stop().destroy();
        // Resuming the list and idling lets it reload from the store. The measure and layout that
        // follow create view holders for the click below.
        listController.resume();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = list.binding.recyclerView;
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Clicking row 0 opens the first note. The editor text checked below shows that this note
        // sits at position 0.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SecureNotesEditor> edit = Robolectric.buildActivity(SecureNotesEditor.class, open).setup();
        assertEquals("groceries milk eggs bread butter", edit.get().binding.description.getText().toString());
        edit.get().binding.description.setText("groceries milk");
        edit.pause().stop().destroy();
        // The note looked up by id carries the edit, and the count stays at 2, so editing added
        // nothing.
        assertEquals("groceries milk", store().getNotesFromId(added.getId()).getContent());
        assertEquals(2, store().getNotesList().size());

        // swipe deletes with an undo; undo brings it back, a dismissed snackbar deletes it for good
        swipe(list, 0);
        assertEquals(1, rv.getAdapter().getItemCount());
        // The list keeps its undo snackbar in a field, so its action view can be reached and
        // clicked.
        Snackbar snackbar = list.undoSnackbar;
        ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(2, store().getNotesList().size());
        swipe(list, 0);
        // Dismissing without the action makes the deletion final, so the store drops to one note.
        list.undoSnackbar.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, store().getNotesList().size());

        // search narrows the list: no match, then the remaining note again
        list.binding.searchView.setQuery("nothing like this", false);
        // Search filtering is asynchronous. The loop polls up to 50 times at 20 ms until the
        // adapter is empty.
        for (int i = 0; i < 50 && rv.getAdapter().getItemCount() != 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, rv.getAdapter().getItemCount());
        // "door" matches the remaining note, so the list must come back to one row.
        list.binding.searchView.setQuery("door", false);
        for (int i = 0; i < 50 && rv.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void swipeWhileSearchingDeletesTheRowShownAndUndoBringsItBack() throws Exception {
        // Both notes are saved through editors before the list opens, so the list loads them both.
        for (String text : new String[]{"door code 4711", "Passport number X123"}) {
            ActivityController<SecureNotesEditor> editor = Robolectric.buildActivity(SecureNotesEditor.class).setup();
            editor.get().binding.description.setText(text);
            editor.pause().stop().destroy();
        }
        SecureNotesList list = openList().get();
        RecyclerView rv = list.binding.recyclerView;
        list.binding.searchView.setQuery("Passport", false);
        // Waits until the filter shows only the matching row.
        PasswordManagerTestHelper.idleUntil(() -> rv.getAdapter().getItemCount() == 1);

        // Row 0 here is the filtered row. The final content check proves the swipe removed the
        // shown note, not the first note of the full list.
        swipe(list, 0);
        assertEquals(0, rv.getAdapter().getItemCount());
        ((TextView) list.undoSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        // After undo the store still holds both notes.
        assertEquals(2, store().getNotesList().size());
        swipe(list, 0);
        list.undoSnackbar.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, store().getNotesList().size());
        assertEquals("door code 4711", store().getNotesList().get(0).getContent());
    }

    @Test
    public void sharedNoteLinkGoesToTheChooserAndIsSavedWhenAccepted() throws Exception {
        ActivityController<SecureNotesEditor> editor = Robolectric.buildActivity(SecureNotesEditor.class).setup();
        editor.get().binding.description.setText("wifi password hunter2");
        editor.pause().stop().destroy();
        UserNote note = store().getNotesList().get(0);

        // share from the list: the link goes to the chooser
        ActivityController<SecureNotesList> list = openList();
        RecyclerView rv = list.get().binding.recyclerView;
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        ((ViewGroup) rv.findViewHolderForAdapterPosition(0).itemView).getChildAt(2).performClick();
        // The chooser is polled for, not read at once.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and the link text is in that
        // inner intent's EXTRA_TEXT.
        String link = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);

        // the receiving device has no such note; opening the link on Home opens the list, which forwards to the editor
        store().removeNotes(note);
        assertTrue(store().getNotesList().isEmpty());
        // Opening the link on Home starts the list, and the list then starts the editor. Each step
        // is built from the intent its predecessor started.
        HomeActivity home = PasswordManagerTestHelper.openSharedLink(link);
        ActivityController<SecureNotesList> received = Robolectric.buildActivity(SecureNotesList.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ActivityController<SecureNotesEditor> sharedEditor = Robolectric.buildActivity(SecureNotesEditor.class,
                shadowOf(received.get()).getNextStartedActivity()).setup();
        assertEquals("wifi password hunter2", sharedEditor.get().binding.description.getText().toString());
        received.recreate(); // turning the phone starts no second editor
        // The recreated list must not forward to the editor a second time.
        assertNull(shadowOf(received.get()).getNextStartedActivity());
        sharedEditor.get().binding.save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving finishes the editor. The stored note has the shared content and is flagged as
        // shared.
        assertTrue(sharedEditor.get().isFinishing());
        UserNote saved = store().getNotesList().get(0);
        assertEquals("wifi password hunter2", saved.getContent());
        assertTrue(saved.isShared());
    }
}
