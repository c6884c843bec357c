/*
 * Shows one row for each data type that currently has results. Each row holds its own nested list,
 * driven by a SubResultsAdapter. loadFromViewModel reads the view model's type order and results
 * map and keeps only the non-empty types. updateDataTypes then diffs that list against the shown
 * one before swapping in the new types and a copy of the results map. Binding a row looks up its
 * results and UI config by position, so dataTypes and resultsByType must be replaced together, as
 * updateDataTypes does.
 */
package com.selrelor.secureid.search;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.callbacks.Identifiable;
import com.selrelor.passwordmanager.callbacks.SearchCategory;
import com.selrelor.passwordmanager.callbacks.SearchResultItem;
import com.selrelor.passwordmanager.callbacks.SearchResultUIConfig;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;
import com.selrelor.secureid.databinding.GlobalSearchMainItemBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.MainViewHolder> {
    private static final String LOG_TAG = "glbl_srch: " + SearchResultsAdapter.class.getSimpleName();

    private GlobalSearchViewModel viewModel;

    /**
     * Data types currently shown, in row order; changed only in updateDataTypes.
     */
    private final List<Identifiable> dataTypes = new ArrayList<>();
    /**
     * Copy of the view model's results map taken at the last update. Its lists are the same
     * objects the view model holds, so removals made by SubResultsAdapter show there too.
     */
    private final Map<Identifiable, List<SearchResultItem>> resultsByType = new HashMap<>();

    private SearchResultViewHolder.FragmentLauncher fragmentLauncher;
    private SearchResultViewHolder.AuthScreenLauncher authScreenLauncher;

    SearchResultsAdapter(GlobalSearchViewModel viewModel,
                         SearchResultViewHolder.FragmentLauncher fragmentLauncher,
                         SearchResultViewHolder.AuthScreenLauncher authScreenLauncher) {
        this.viewModel = viewModel;
        this.fragmentLauncher = fragmentLauncher;
        this.authScreenLauncher = authScreenLauncher;
    }

    /**
     * Keeps the view model's order. Example: types settings, my apps, notes with results my apps
     * of 2 items and notes empty give a single row, for my apps; a type with no entry at all is
     * dropped the same way.
     */
    final void loadFromViewModel() {
        List<Identifiable> dts = viewModel.dataTypes;

        Map<Identifiable, List<SearchResultItem>> results = viewModel.results;

        Logger.d(LOG_TAG, "setDataFromViewModel results size: " + results.size());

        // only data types that have results are shown
        List<Identifiable> newDts = new ArrayList<>();
        for (Identifiable dt : dts) {
            List<SearchResultItem> res = results.get(dt);
            if (res != null && !res.isEmpty()) {
                Logger.d(LOG_TAG, "setDataFromViewModel dt: " + dt + " results size: " + res.size());
                newDts.add(dt);
            }
        }
        updateDataTypes(newDts);
    }


    private void updateDataTypes(List<Identifiable> newDt) {
        Logger.d(LOG_TAG, "updateDataTypes new dt: " + newDt.size());

        // The diff must be computed before dataTypes is cleared, because its callbacks read the
        // old list.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                int size = dataTypes.size();
                Logger.d(LOG_TAG, "getOldListSize " + size);
                return size;
            }

            @Override
            public int getNewListSize() {
                int size = newDt.size();
                Logger.d(LOG_TAG, "getNewListSize " + size);
                return size;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Rows match by identity of the data type object, so kept and moved types are
                // updated in place rather than removed and inserted.
                return dataTypes.get(oldItemPosition) == newDt.get(newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Always false, so every kept row is rebound and its nested list refreshed with
                // the new results.
                return false;
            }
        });
        dataTypes.clear();
        dataTypes.addAll(newDt);

        resultsByType.clear();
        resultsByType.putAll(viewModel.results);

        Logger.d(LOG_TAG, "updateDataTypes t: " + dataTypes.toString());

        // Dispatched after the swap, so the rebinds it triggers read the new types and results.
        diff.dispatchUpdatesTo(this);
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.d(LOG_TAG, "onCreateViewHolder viewType: " + viewType);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        GlobalSearchMainItemBinding searchMainItemBinding =
                DataBindingUtil.inflate(inflater, R.layout.global_search_main_item_view, parent, false);

        return new MainViewHolder(searchMainItemBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
        Logger.d(LOG_TAG, "onBindViewHolder position: " + position);
        List<SearchResultItem> results = getResultsAt(position);
        SearchResultUIConfig uiConfig = getSearchConfigAt(position);

        Logger.d(LOG_TAG, "populateViews " + uiConfig.getTitle() + " res: " + results.size());
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(holder.binding.getRoot().getContext(),
                        uiConfig.getResultListOrientation() == LinearLayoutManager.VERTICAL ?
                                LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);
        holder.binding.rvSearchResultsSub.setLayoutManager(layoutManager);
        holder.binding.setUiConfig(uiConfig);
        // The background is replaced only when the config supplies one.
        if (uiConfig.getListViewBg(holder.binding.getRoot().getContext()) != null)
            holder.binding.rvSearchResultsSub.setBackground(uiConfig.getListViewBg(holder.binding.getRoot().getContext()));

        // A holder builds its sub adapter once. Later binds, including binds of a recycled holder,
        // only push new results and config into it.
        if (holder.subAdapter == null) {
            Logger.d(LOG_TAG, "populateViews " + uiConfig.getTitle() + " adapter init");
            holder.subAdapter = new SubResultsAdapter(viewModel, uiConfig, results, fragmentLauncher, authScreenLauncher);
            holder.binding.rvSearchResultsSub.setAdapter(holder.subAdapter);
        } else {
            Logger.d(LOG_TAG, "populateViews " + uiConfig.getTitle() + " adapter refresh");
            holder.subAdapter.refreshData(results, uiConfig);
        }
    }

    /**
     * A position past the current types is logged and yields null instead of throwing.
     */
    private List<SearchResultItem> getResultsAt(int position) {
        try {
            final Identifiable dt = dataTypes.get(position);
            return resultsByType.get(dt);
        } catch (IndexOutOfBoundsException e) {
            Logger.e(LOG_TAG, "getResultsAt p: " + position + " e: " + e.getLocalizedMessage());
            return null;
        }
    }

    private SearchResultUIConfig getSearchConfigAt(int position) {
        try {
            final Identifiable dt = dataTypes.get(position);
            SearchCategory searchConfig = viewModel.searchConfigs.get(dt);
            return searchConfig != null ? searchConfig.getUIConfig() : null;
        } catch (IndexOutOfBoundsException e) {
            Logger.e(LOG_TAG, "getSearchConfigFor p: " + position + " e: " + e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return dataTypes.size();
    }

    /**
     * The data type's hash code is used as the view type, so recycled holders, and the sub
     * adapters they carry, are reused only for rows whose data type has the same hash code.
     */
    @Override
    public int getItemViewType(int position) {
        Identifiable dt = dataTypes.get(position);
        return dt.hashCode();
    }

    /**
     * Holds the row binding and, after its first bind, the SubResultsAdapter of its nested list.
     */
    final class MainViewHolder extends RecyclerView.ViewHolder {

        GlobalSearchMainItemBinding binding;
        SubResultsAdapter subAdapter;

        MainViewHolder(@NonNull GlobalSearchMainItemBinding searchMainItemBinding) {
            super(searchMainItemBinding.getRoot());
            Logger.d(LOG_TAG, "GlobalSearchMainViewHolder constructor");
            this.binding = searchMainItemBinding;
        }
    }
}
