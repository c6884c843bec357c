/*
 * Shows one note in the global search results: populateData binds the note to the item layout and
 * makes a tap on the card open SecureNotesEditor with that note.
 */
package com.selrelor.passwordmanager.search.mynotes;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.databinding.MyNotesGlobalSearchItemBinding;
import com.selrelor.passwordmanager.notes.SecureNotesEditor;
import com.selrelor.passwordmanager.notes.data.UserNote;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;

public class MyNotesSearchResultViewHolder extends SearchResultViewHolder<UserNote> {

    private static final String TAG = "glbl_srch: " + MyNotesSearchResultViewHolder.class.getSimpleName();

    private MyNotesGlobalSearchItemBinding binding;

    MyNotesSearchResultViewHolder(@NonNull MyNotesGlobalSearchItemBinding binding) {
        super(binding.getRoot());
        Logger.d(TAG, "MyNotesSearchResultVH constructor");
        this.binding = binding;
    }

    @Override
    public void populateData(final UserNote model) {
        binding.setModel(model);
        // The listener captures this model, so when a recycled holder is rebound to another note
        // the new listener replaces the old one.
        binding.card.setOnClickListener(view -> openEditor(model, view));
    }

    private void openEditor(UserNote userNote, View v) {
        Intent intent = new Intent(binding.getRoot().getContext(), SecureNotesEditor.class);
        if (userNote != null) {
            intent.putExtra("data", userNote);
        }
        // NEW_TASK is needed because the root view's context may not be an activity, and Android
        // requires this flag when starting an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        binding.getRoot().getContext().startActivity(intent);
    }
}
