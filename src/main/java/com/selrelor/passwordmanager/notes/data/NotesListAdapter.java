/*
 * Binds a list of notes to RecyclerView rows inflated from the notes_list_item data-binding
 * layout, and gives each row a click handler. The handler either opens a note in
 * SecureNotesEditor, with the note as the "data" extra, or asks DynamicLinkHelper for a share link
 * and opens a system chooser with it. Both paths start activities from the adapter's stored
 * context with FLAG_ACTIVITY_NEW_TASK, so that context need not be an Activity. updateData swaps
 * the backing list and redraws every row.
 */
package com.selrelor.passwordmanager.notes.data;

import com.selrelor.passwordmanager.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.databinding.NotesListItemBinding;
import com.selrelor.passwordmanager.notes.SecureNotesEditor;
import com.selrelor.passwordmanager.notes.viewmodel.NotesListViewModel;

import java.util.ArrayList;
import java.util.List;

public final class NotesListAdapter extends RecyclerView.Adapter<NotesListAdapter.NoteViewHolder> {

    List<UserNote> notes;
    Context context;
    NotesListViewModel itemListener;

    public NotesListAdapter(List<UserNote> results, Context context, NotesListViewModel viewModel) {
        this.notes = results;
        this.context = context;
        this.itemListener = viewModel;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent, because RecyclerView adds the row view itself.
        return new NoteViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.notes_list_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(NoteViewHolder noteViewHolder, int position) {

        noteViewHolder.binding.setModel(notes.get(position));
        // A new handler is made on each bind; as an inner class it reaches the adapter's context.
        noteViewHolder.binding.setClickHandler(new NoteClickHandler());
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list; getmList and updateData are the only paths that replace the
        // constructor's list.
        return notes.size();
    }

    public final void updateData(List<UserNote> note) {
        // A null argument is ignored, and the current list and rows stay as they were.
        if(note != null){
            this.notes = note;
            // Redraws all rows, because no per-item change is computed.
            notifyDataSetChanged();
        }
    }

    public final List<UserNote> getmList()
    {
        // Replaces a null list with an empty one so callers always get a non-null list.
        if(notes == null)
        {
            notes = new ArrayList<>();
        }
        return notes;
    }

    public final class NoteViewHolder extends RecyclerView.ViewHolder {
        NotesListItemBinding binding;
        public NoteViewHolder(NotesListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public final class NoteClickHandler
    {
        public final void openNotes(UserNote userNotes)    {
            Intent intent = new Intent(context, SecureNotesEditor.class);
            // Needed because context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // UserNote is Serializable, so the note travels in the Intent as serialized data.
            intent.putExtra("data", userNotes);
            context.startActivity(intent);
        }

        public final void share(UserNote userNotes)    {
            DynamicLinkHelper dynamicLinkHelper = DynamicLinkHelper.getInstance();
            dynamicLinkHelper.generateAndShareLink(userNotes, context, new DynamicLinkHelper.LinkParsedListener() {
                @Override
                public void onDynamicLinkParsed(Uri uri) {
                    // Null means link creation failed, so the user sees a generic error toast
                    // instead of the chooser.
                    if(uri == null) {
                        PasswordManagerCore.getInstance().showToast(context.getResources().getString(R.string.something_went_wrong));
                    }
                    else {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setType("text/plain");

                        shareIntent.putExtra(Intent.EXTRA_TEXT, uri.toString());
                        // The chooser intent gets its own FLAG_ACTIVITY_NEW_TASK, because
                        // createChooser wraps shareIntent in a new intent that does not carry its
                        // flags.
                        context.startActivity(Intent.createChooser(shareIntent, "Share link using").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            });

        }
    }
}
