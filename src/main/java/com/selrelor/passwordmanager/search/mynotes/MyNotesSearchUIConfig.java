/*
 * Describes how my-notes results look in global search: a "My Notes" section title, no list
 * background, a vertical list, and one holder per item inflated from the
 * my_notes_global_search_item layout.
 */
package com.selrelor.passwordmanager.search.mynotes;

import com.selrelor.passwordmanager.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.passwordmanager.callbacks.SearchResultUIConfig;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;

public final class MyNotesSearchUIConfig implements SearchResultUIConfig {

    @Override
    public String getTitle() {
        return "My Notes";
    }

    @Override
    public Drawable getListViewBg(Context context) {
        return null;
    }

    @Override
    public SearchResultViewHolder getSearchResultItemViewHolder(Context context, ViewGroup parent) {
        // Inflation uses the parent's context with attachToParent false, since RecyclerView
        // attaches item views itself.
        return new MyNotesSearchResultViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.my_notes_global_search_item, parent, false));
    }

    @Override
    public int getResultListOrientation() {
        return RecyclerView.VERTICAL;
    }
}
