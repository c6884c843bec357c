package com.selrelor.passwordmanager.notes.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe a note row left or right to delete it; rows cannot be dragged. The list supplies
 * onSwiped.
 */
public abstract class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    public SwipeDeleteCallback(Context context) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }
}
