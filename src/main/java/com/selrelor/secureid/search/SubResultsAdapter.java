/*
 * Drives the nested list of one result section. Item views come from the section's
 * SearchResultUIConfig, and each bound holder is wired to the view model's selection listener and
 * the fragment's launchers. refreshData diffs the old and new item lists before swapping them. A
 * holder can also report a single changed or deleted item, which updateItem applies in place to
 * the list shared with the view model.
 */
package com.selrelor.secureid.search;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.callbacks.SearchResultItem;
import com.selrelor.passwordmanager.callbacks.SearchResultUIConfig;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;

import java.util.List;

public class SubResultsAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {

    static final String LOG_TAG = "glbl_srch: " + SubResultsAdapter.class.getSimpleName();

    private GlobalSearchViewModel viewModel;
    private SearchResultViewHolder.FragmentLauncher fragmentLauncher;
    private SearchResultViewHolder.AuthScreenLauncher authScreenLauncher;

    /**
     * Both fields are replaced together by refreshData.
     */
    SearchResultUIConfig uiConfig;
    List<SearchResultItem> results;

    SubResultsAdapter(GlobalSearchViewModel viewModel, SearchResultUIConfig uiConfig,
                      List<SearchResultItem> results,
                      SearchResultViewHolder.FragmentLauncher fragmentLauncher,
                      SearchResultViewHolder.AuthScreenLauncher authScreenLauncher) {
        Logger.d(LOG_TAG, "constructor");
        this.viewModel = viewModel;
        this.uiConfig = uiConfig;
        this.results = results;
        this.fragmentLauncher = fragmentLauncher;
        this.authScreenLauncher = authScreenLauncher;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull SearchResultViewHolder holder) {
        Logger.d(LOG_TAG, "onViewAttachedToWindow");
        super.onViewAttachedToWindow(holder);
        // Visibility changes are forwarded to the holder's own attach and detach hooks.
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull SearchResultViewHolder holder) {
        Logger.d(LOG_TAG, "onViewDetachedFromWindow");
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }

    void refreshData(List<SearchResultItem> re, SearchResultUIConfig uiCfg) {
        Logger.d(LOG_TAG, "refreshData");
        // Computed against the old list before results is replaced, since the callbacks read both
        // lists.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return results.size();
            }

            @Override
            public int getNewListSize() {
                return re.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Items match by identity; because areContentsTheSame is always false, every
                // matched item is rebound.
                return results.get(oldItemPosition) == re.get(newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return false;
            }
        });
        results = re;
        uiConfig = uiCfg;
        diff.dispatchUpdatesTo(this);
    }

    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.d(LOG_TAG, "onCreateViewHolder viewType: " + viewType);
        // The section's config creates the holder, so the item layout is chosen per section, and
        // viewType is not consulted.
        return uiConfig.getSearchResultItemViewHolder(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultViewHolder holder, int position) {
        Logger.d(LOG_TAG, "onBindViewHolder position: " + position);
        // Listeners are set on every bind because holders are recycled between positions.
        holder.setSearchResultItemSelectedListener(viewModel.resultSelectedListener);
        holder.setFragmentLauncher(fragmentLauncher);
        holder.setAuthScreenLauncher(authScreenLauncher);

        holder.populateData(results.get(position));

        SubResultsAdapter adapter = this;

        holder.setDataUpdateCallback(updated -> {
            // Reads the position when the update arrives, not the one bound earlier, because
            // removals may have shifted it. NO_POSITION means the holder is no longer in the list,
            // and the update is dropped.
            int current = holder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) {
                adapter.updateItem(current, updated);
            }
        });
    }

    /**
     * null deletes the item; any other value replaces it at the same position. Example: A, B, C
     * with B reported as null becomes A, C, and position 1 is announced as removed.
     */
    private void updateItem(int position, SearchResultItem updated) {
        if (updated == null ) {
            results.remove(position);
            notifyItemRemoved(position);
        } else {
            results.remove(position);
            results.add(position, updated);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return results == null ? 0 : results.size();
    }
}
