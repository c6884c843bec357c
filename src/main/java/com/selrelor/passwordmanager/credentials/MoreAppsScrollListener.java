/*
 * Loads the next page of apps when the user scrolls within a few items of the end of the grid.
 * Each scroll event compares the last visible position with a prefetch threshold. It then checks
 * the view model's load state, so only one page load runs at a time. The next page is read from
 * local storage at an offset equal to the current list size. If nothing is stored and the
 * pagination metadata still has a page, the server is asked through a MoreAppsPageCallback.
 */
package com.selrelor.passwordmanager.credentials;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.AppDetailsRepository;
import com.selrelor.passwordmanager.model.PaginationMetadata;

import java.util.ArrayList;
import java.util.List;

final class MoreAppsScrollListener extends RecyclerView.OnScrollListener {
    final MoreAppsFragment fragment;

    MoreAppsScrollListener(MoreAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public final void onScrolled(@NonNull final RecyclerView rv, final int dx, final int dy) {
        super.onScrolled(rv, dx, dy);
        // GridLayoutManager extends LinearLayoutManager, so the fragment's grid passes this check.
        if (fragment.binding.rvMoreApps.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager llm = (LinearLayoutManager) fragment.binding.rvMoreApps.getLayoutManager();
            // findLastCompletelyVisibleItemPosition returns -1 when no item is fully on screen, so
            // the last partly visible item is used instead.
            final int lastVisiblePost = llm.findLastCompletelyVisibleItemPosition() == -1 ? llm.findLastVisibleItemPosition() : llm.findLastCompletelyVisibleItemPosition();
            final int itemCount = llm.getItemCount();
            int itemsToPrefetch = 3;
            if (fragment.binding.rvMoreApps.getLayoutManager() instanceof GridLayoutManager) {
                // For a grid the count is doubled to six items, which is three rows in the
                // fragment's two-column grid.
                itemsToPrefetch = itemsToPrefetch * 2;
            }
            final int toBeConsideredItemCount = itemCount - itemsToPrefetch; //pre-fetch this many items
            Logger.d(MoreAppsFragment.TAG, "loadMoreItems - itemCount - " + itemCount + " lastVisiblePost - " + lastVisiblePost + " toBeconsideredItemCount - " + toBeConsideredItemCount);
            // Example: 20 items and a threshold of 6 give 14, so loading starts once position 14
            // or later is visible.
            if (lastVisiblePost >= toBeConsideredItemCount) {
                final MoreAppsViewModel viewModel = fragment.viewModel;
                // Only a loaded first page, loaded later items or a failed later page may start a
                // load. A load in progress, an idle state, a failed first page, or all items
                // loaded stop it here.
                if (viewModel.state != MoreAppsViewModel.LoadState.STATE_ERROR_LOADING_MORE_ITEMS
                        && viewModel.state != MoreAppsViewModel.LoadState.STATE_LOADED_FIRST_PAGE
                        && viewModel.state != MoreAppsViewModel.LoadState.STATE_LOADED_MORE_ITEMS) {
                    Logger.e(MoreAppsViewModel.TAG, "loadMoreApps cant load more pages state: " + viewModel.state);
                    return;
                }
                Logger.d(MoreAppsViewModel.TAG, "loadMoreApps loading more pages state: " + viewModel.state + " current size: " + viewModel.apps.size());
                // The state is set synchronously before any lookup, so scroll events during this
                // load are stopped by the state check above.
                viewModel.setLoadingState(MoreAppsViewModel.LoadState.STATE_LOADING_MORE_ITEMS);
                viewModel.footerLoading.postValue(true);
                // Take the next page from local storage first, then from the server.
                final List<AppDetailsEntity> savedMoreApps = MoreAppsViewModel.getMoreAppsDao()
                        .getSavedMoreApps(viewModel.apps.size(), PaginationMetadata.getDefaultItemsPerPage());
                if (savedMoreApps != null && !savedMoreApps.isEmpty()) {
                    Logger.d(MoreAppsViewModel.TAG, "loadMoreApps local data existing");
                    viewModel.apps.addAll(savedMoreApps);
                    // The page is copied into a new list so that the posted page stays separate
                    // from the view model's growing list.
                    final List<AppDetails> newApps = new ArrayList<>(savedMoreApps);
                    viewModel.appendedApps.postValue(newApps);
                    viewModel.footerLoading.postValue(false);
                    viewModel.setLoadingState(MoreAppsViewModel.LoadState.STATE_LOADED_MORE_ITEMS);
                    return;
                }
                if (MoreAppsViewModel.hasNoMorePages()) {
                    Logger.d(MoreAppsViewModel.TAG, "loadMoreApps nothing to fetch from server total size: " + MoreAppsViewModel.getMoreAppsDao().getSavedMoreApps().size());
                    // Once this state is set, the state check above stops every later scroll from
                    // loading.
                    viewModel.setLoadingState(MoreAppsViewModel.LoadState.STATE_LOADED_ALL_ITEMS);
                    viewModel.footerLoading.postValue(false);
                    return;
                }
                AppDetailsRepository.getInstance().getMoreAppsDataFetcher()
                        .fetchMoreApps(PaginationMetadata.getNextOffset(),
                        PaginationMetadata.getNextLimit(), new MoreAppsPageCallback(viewModel));
            } else {
                Logger.d(MoreAppsFragment.TAG, "loadMoreItems not loading more items");
            }
        }
    }
}
