/*
 * Edits a single note: a new one, or one handed in through the "data" extra, which may come from a
 * shared link. onCreate copies the note's title, content, sharer label and modified date into
 * NoteEditorViewModel, and the layout binds to those values. ClickHandler routes the back, save
 * and share taps. Leaving in shared-link mode goes through handleExit, which picks a dialog from
 * the code that checkForDuplicateNotes returns; showConfirmDialog then saves, updates or just
 * finishes. The field note stays null for a new note, and the code checks that to tell new notes
 * from existing ones.
 */
package com.selrelor.passwordmanager.notes;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.databinding.ActivitySecureNotesEditorBinding;
import com.selrelor.passwordmanager.notes.data.DynamicLinkHelper;
import com.selrelor.passwordmanager.notes.data.UserNote;
import com.selrelor.passwordmanager.notes.viewmodel.NoteEditorViewModel;

public class SecureNotesEditor extends AppCompatActivity {

    /**
     * Note read from the "data" extra; it stays null when the editor is opened for a new note or
     * when the extra can't be read as a UserNote.
     */
    UserNote note;

    ActivitySecureNotesEditorBinding binding;
    NoteEditorViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_secure_notes_editor);
        viewModel = new ViewModelProvider(this).get(NoteEditorViewModel.class);

        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);
        binding.setClickHandler(new ClickHandler());

        Intent intent = this.getIntent();
        try {
            // getSerializableExtra returns null when there is no "data" extra, which marks a new
            // note; a failed cast throws, is caught below, and leaves note null.
            note = (UserNote) intent.getSerializableExtra("data");
            if (note == null) {
                viewModel.getIsNewNote().setValue(true);
            } else {
                viewModel.getNotesTitle().setValue(note.getTitle());
                viewModel.getNotesContent().setValue(note.getContent());
                // SecureNotesList forwards this flag together with the note when it was started
                // with shared data, which puts the editor in shared-link mode.
                if (intent.getBooleanExtra("openNotesEditor", false)) {
                    viewModel.setFromSahredLink(true);
                }
                if (viewModel.isFromSahredLink() || note.isShared()) {
                    // A null or blank sharer gives the generic shared_note label; otherwise the
                    // name follows the shared_by_notes text after one space.
                    String notesSharedBy = note.getSharedBy() == null || note.getSharedBy().trim().isEmpty() ? getString(R.string.shared_note) : getString(R.string.shared_by_notes) + " " + note.getSharedBy();
                    viewModel.getNotesSharedBy().setValue(notesSharedBy);
                }
                viewModel.setModifiedDate(note.getModifiedAt());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a new note gets the cursor and an open keyboard.
        if (note == null) {
            binding.description.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Autosaves on each pause, but only for notes outside shared-link mode whose content isn't
        // blank; shared-link notes are saved only through handleExit's dialogs.
        if (!viewModel.isFromSahredLink() && !viewModel.getNotesContent().getValue().trim().isEmpty()) {
            viewModel.saveOrUpdateNotes(note, -1);
        }
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // Order matters: shared-link mode comes first, then an existing note whose text was
        // cleared (delete prompt), and only then a normal back.
        if (viewModel.isFromSahredLink()) {
            handleExit(false);
        } else if (note != null && viewModel.getNotesContent().getValue().trim().isEmpty()) {
            showEmptyNoteWarning(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * keepAppOpen is true from the Save button and false from a back press. With true, case 3
     * saves without asking and case 4 goes straight to the action-5 update prompt; with false,
     * case 4 shows an action-4 prompt that leads to that same prompt once confirmed.
     */
    private void handleExit(boolean keepAppOpen) {
        // 1: duplicate note, 2: empty note, 3: new shared note, 4: shared note that was modified
        switch (viewModel.checkForDuplicateNotes(note)) {
            // Any code other than 1 to 4 just leaves the screen without saving here.
            default:
                super.onBackPressed();
                break;

            case 1:
                showConfirmDialog(getString(R.string.alert_message_duplicate_shared_data), getString(R.string.alert_positive_button_duplicate_shared_data), getString(R.string.alert_negative_button_duplicate_shared_data), 1);
                break;

            case 3:
                if (keepAppOpen) {
                    viewModel.saveOrUpdateNotes(note, 3);
                    finish();
                } else {
                    // A blank sharer picks the message without a name; otherwise the name is
                    // appended to alert_message_new_shared_data.
                    showConfirmDialog(note.getSharedBy().trim().isEmpty() ? getString(R.string.alert_message_new_shared_data_no_shared_by) : (getString(R.string.alert_message_new_shared_data) + note.getSharedBy()), getString(R.string.alert_positive_button_new_shared_data), getString(R.string.alert_negative_button_new_shared_data), 3);
                }
                break;
            case 2:
                showEmptyNoteWarning(true);
                break;
            case 4:
                String message = keepAppOpen ? getString(R.string.alert_message_shared_notes_updated) : (note.getSharedBy().trim().isEmpty() ? "Do you want to save this shared notes?" : "Do you want to save this notes shared by " + note.getSharedBy());
                String positive_button = keepAppOpen ? getString(R.string.alert_positive_button_shared_notes_updated) : getString(R.string.alert_positive_button_new_shared_data);
                String negative_button = keepAppOpen ? getString(R.string.alert_negative_button_shared_notes_updated) : getString(R.string.alert_negative_button_new_shared_data);
                showConfirmDialog(message, positive_button, negative_button, keepAppOpen ? 5 : 4);
                break;
        }
    }


    /**
     * Called with true from handleExit's empty-note case (OK button) and with false from a back
     * press on an emptied existing note (Delete button). In both cases the positive button deletes
     * the note and finishes, and cancel only closes the dialog, so the editor stays open.
     */
    private void showEmptyNoteWarning(boolean shouldShareOrNot) {
        String warningMessage = shouldShareOrNot ? getString(R.string.empty_note_warning_shared) : getString(R.string.empty_note_warning_from_list);

        String positiveButton = shouldShareOrNot ? getString(R.string.ok_string) : getString(R.string.text_totp_Delete);

        new AlertDialog.Builder(this).setMessage(warningMessage).setPositiveButton(positiveButton, (dialog, which) -> {
            viewModel.deleteNotes(note);
            finish();
        }).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss()).create().show();

    }


    /**
     * The action is the code passed to saveOrUpdateNotes on confirm, except 4, which chains into a
     * second dialog with action 5. Every negative answer finishes the screen; only action 5 first
     * calls updateNotes on the note's id and refreshes the notes list.
     */
    private void showConfirmDialog(String message, String positiveButton, String negativeButton, int action) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(positiveButton, (dialog, which) -> {
            dialog.dismiss();
            if (action == 4) {
                // Ask once more before saving the modified shared note
                String msg = getString(R.string.alert_message_shared_notes_updated);
                String pb = getString(R.string.alert_positive_button_shared_notes_updated);
                String nb = getString(R.string.alert_negative_button_shared_notes_updated);
                showConfirmDialog(msg, pb, nb, 5);
            } else {
                viewModel.saveOrUpdateNotes(note, action);
                finish();

            }
        }).setNegativeButton(negativeButton, (dialog, which) -> {
            if (action == 5) {
                if (note != null) {
                    viewModel.updateNotes(note.getId());
                    viewModel.fetchAndUpdateNotesList();

                }
            }
            dialog.dismiss();
            finish();
        }).create();
        alertDialog.show();
    }

    /**
     * Click targets for data binding; each method takes a View so it matches an onClick binding.
     */
    public final class ClickHandler {

        public final void back(View view) {
            onBackPressed();
        }

        public final void save(View view) {
            handleExit(true);
        }

        public final void share(View view) {
            if (note != null) {
                // Saves before building the link, because the link is built from
                // getUserNotes(note.getId()) and not from the note held in memory. A new note
                // (null) can't be shared.
                viewModel.saveOrUpdateNotes(note, -1);
                DynamicLinkHelper.getInstance().generateAndShareLink(viewModel.getUserNotes(note.getId()), getApplicationContext(), new DynamicLinkHelper.LinkParsedListener() {
                    @Override
                    public void onDynamicLinkParsed(Uri uri) {
                        // A null uri means link generation failed, so the user sees only a toast
                        // and no chooser opens.
                        if (uri == null) {
                            PasswordManagerCore.getInstance().showToast(getResources().getString(R.string.something_went_wrong));
                            return;
                        }

                        // The link text is the only payload; the chooser lets the user pick the
                        // target app.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, uri.toString());
                        startActivity(Intent.createChooser(shareIntent, "Share link using").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    }
                });
            }
        }
    }
}
