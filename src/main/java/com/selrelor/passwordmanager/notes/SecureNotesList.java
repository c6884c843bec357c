/*
 * Shows the user's notes in a RecyclerView backed by NotesListViewModel, with swipe-to-delete plus
 * undo, live search, and a loading spinner that blocks touches. The adapter starts on the view
 * model's list, but search results from SecureNotesSearchFetcher replace the adapter's data, so
 * the swipe code checks which list the adapter holds. A swipe calls removeFromTempList at once,
 * but removeFromDBList runs only when the undo snackbar is dismissed without undo or a newer swipe
 * replaces it. When started with shared note data, the activity forwards that note to
 * SecureNotesEditor once, and onResume reloads the list when the editor returns.
 */
package com.selrelor.passwordmanager.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.databinding.SecureNotesListBinding;
import com.selrelor.passwordmanager.notes.backup.NotesBackupManager;
import com.selrelor.passwordmanager.notes.data.NotesListAdapter;
import com.selrelor.passwordmanager.notes.data.SwipeDeleteCallback;
import com.selrelor.passwordmanager.notes.data.UserNote;
import com.selrelor.passwordmanager.notes.data.UserNoteData;
import com.selrelor.passwordmanager.notes.viewmodel.NotesListViewModel;
import com.selrelor.passwordmanager.callbacks.SearchDataFetcher;
import com.selrelor.passwordmanager.search.SecureNotesSearchFetcher;

import java.util.List;

public class SecureNotesList extends AppCompatActivity {

    /**
     * Holds either the view model's list or the latest search results.
     */
    NotesListAdapter adapter;
    SecureNotesListBinding binding;
    NotesListViewModel viewModel;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    SearchView searchView;
    /**
     * Snackbar for the deletion awaiting undo; null when no deletion is pending.
     */
    Snackbar undoSnackbar;
    BaseTransientBottomBar.BaseCallback<Snackbar> undoCallback;

    SearchDataFetcher.FetchCallback<UserNote> fetchListener;

    /**
     * Entry for shared note data: onCreate forwards the two extras to the editor. Only this
     * overload adds FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startActivity(Activity activity, UserNoteData data) {
        Intent intent = new Intent(activity, SecureNotesList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null) {
            intent.putExtra("data", data);
            intent.putExtra("openNotesEditor", true);
        }
        activity.startActivity(intent);
    }

    /**
     * Plain entry with no extras, so no editor is forwarded.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, SecureNotesList.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_secure_notes_list);
        // The ViewModel is scoped to this activity, so the list and its pending-delete state
        // survive a configuration change.
        viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(NotesListViewModel.class);

        binding.setLifecycleOwner(this);
        binding.setClickHandler(new ClickHandler());
        binding.setViewModel(viewModel);
        binding.setActivity(this);


        recyclerView = binding.recyclerView;
        searchView = binding.searchView;
        progressBar = binding.progressBar;

        adapter = new NotesListAdapter(viewModel.getAndUpdateNotesList(), getApplicationContext(), viewModel);
        recyclerView.setAdapter(adapter);

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(new SwipeDeleteCallback(SecureNotesList.this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Cleared for each new deletion, so onDismissed commits it unless undo is pressed.
                viewModel.isUndoClicked = false;
                int position = viewHolder.getAdapterPosition();
                // While a search is shown the adapter holds the results, not the view model's list.
                UserNote swiped = adapter.getmList().get(position);
                // An earlier deletion is still pending, so it is committed now. Its callback is
                // removed before dismiss() so onDismissed does not commit it a second time.
                if (undoSnackbar != null) {
                    viewModel.removeFromDBList();
                    undoSnackbar.removeCallback(undoCallback);
                    undoSnackbar.dismiss();
                    undoSnackbar = null;
                }
                // The position refers to the adapter's list, which may be search results, so the
                // index is looked up again in the view model's list.
                viewModel.removeFromTempList(viewModel.getmNotesList().indexOf(swiped));
                // Only a separate search-result list needs its own removal; when both references
                // are the same list, the view model's removal is the only one.
                if (adapter.getmList() != viewModel.getmNotesList()) adapter.getmList().remove(position);
                adapter.notifyItemRemoved(position);
                // The duration is 3000 ms.
                undoSnackbar = Snackbar.make(binding.getRoot(), "Note Deleted", 3000).setAction("Undo", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 means nothing was restored, so the snackbar stays. Otherwise the row
                        // goes back at its old adapter position, and the callback is removed
                        // before dismiss so the restore is not committed as a delete.
                        int pos = viewModel.undoNotes();
                        if (pos != -1) {
                            if (adapter.getmList() != viewModel.getmNotesList()) adapter.getmList().add(position, swiped);
                            adapter.notifyItemInserted(position);
                            undoSnackbar.removeCallback(undoCallback);
                            undoSnackbar.dismiss();
                            undoSnackbar = null;
                        }
                    }
                });
                undoCallback = new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        super.onDismissed(transientBottomBar, event);
                        // Runs on timeout, swipe-away or a programmatic dismiss; removing the
                        // callback first is the only way the other paths avoid this commit.
                        if (!viewModel.isUndoClicked) {
                            Logger.i("TAG", "onDismissed: ");
                            viewModel.removeFromDBList();
                        }
                    }

                    @Override
                    public void onShown(Snackbar transientBottomBar) {
                        super.onShown(transientBottomBar);
                    }
                };
                undoSnackbar.addCallback(undoCallback);
                undoSnackbar.setBackgroundTint(getResources().getColor(R.color.purple));
                undoSnackbar.setActionTextColor(getResources().getColor(R.color.white));
                undoSnackbar.setTextColor(getResources().getColor(R.color.white));
                undoSnackbar.show();
            }

        });

        itemTouchhelper.attachToRecyclerView(recyclerView);


        Intent intent = getIntent();
        // A null savedInstanceState limits the forward to the first creation, so recreating the
        // activity, for example on rotation, does not open the editor again.
        if (intent != null && savedInstanceState == null) {
            if (intent.getBooleanExtra("openNotesEditor", false)) {
                Intent in = new Intent(SecureNotesList.this, SecureNotesEditor.class);
                in.putExtra("data", intent.getSerializableExtra("data"));
                in.putExtra("openNotesEditor", true);
                startActivity(in);
            }
        }

        // Results may arrive on another thread, so the adapter is updated through runOnUiThread;
        // the exception argument is ignored.
        fetchListener = new SearchDataFetcher.FetchCallback<UserNote>() {
            @Override
            public void onDataFetched(String query, List<UserNote> result, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateData(result);
                    }
                });
            }
        };

        // Searches both on submit and on every keystroke; returning false keeps SearchView's
        // default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SecureNotesSearchFetcher.getInstance().searchForQuery(query, fetchListener);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                SecureNotesSearchFetcher.getInstance().searchForQuery(newText, fetchListener);
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSearchEnable is a LiveData bound in the layout and set while the search field
                // is open.
                viewModel.getIsSearchEnable().setValue(true);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                viewModel.getIsSearchEnable().setValue(false);
                return false;
            }
        });

        // The spinner shows only when the emitted value and shouldShowLoadingIndicator are both
        // true. Hiding it clears that flag, so later true values show nothing until the flag is
        // set again; it also refreshes the empty state and the whole adapter.
        viewModel.showLoadingLiveData().observe(this, isTrue -> {
            Logger.i("TAG", "showOrHideLoading: " + isTrue);
            if (progressBar == null)
                return;

            if (isTrue && viewModel.shouldShowLoadingIndicator()) {
                progressBar.setVisibility(View.VISIBLE);
                disableTouch();
                Logger.i("TAG", "showOrHideLoading: show");
            } else {
                Logger.i("TAG", "showOrHideLoading: hide");
                viewModel.setShouldShowLoadingIndicator(false);
                progressBar.setVisibility(View.GONE);
                enableTouch();
                viewModel.getIsListEmpty().setValue(viewModel.getmNotesList().isEmpty());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches while loading; enableTouch clears
     * it.
     */
    public void disableTouch() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableTouch() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Reloads after returning from the editor. If the list grew since the last resume, it scrolls
     * to the last row (for example, 4 → 5 notes scrolls to position 4), then records the size for
     * the next comparison.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            viewModel.getAndUpdateNotesList();
            if (viewModel.lastNotesListSize < viewModel.getmNotesList().size()) {
                recyclerView.smoothScrollToPosition(viewModel.getmNotesList().size() - 1);
            }
            viewModel.lastNotesListSize = viewModel.getmNotesList().size();
            viewModel.getIsListEmpty().setValue(viewModel.getmNotesList().isEmpty());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode,resultCode,data);
      // requestCode isn't checked, so every result delivered here goes to NotesBackupManager.
      NotesBackupManager.getInstance().onActivityResult(this,resultCode,data);

    }

    public final class ClickHandler {

        public final void back(View view) {
            onBackPressed();
        }

        public final void addNewNotes(View view) {
            Intent intent = new Intent(SecureNotesList.this, SecureNotesEditor.class);
            // No extras are passed, so the editor treats this as a new note.
            startActivity(intent);
        }

    }


}
