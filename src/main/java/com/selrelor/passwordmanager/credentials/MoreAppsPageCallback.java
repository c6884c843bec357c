/*
 * Receives the server's answer for a later page, appends it to the view model's list and posts
 * just that page, so the grid inserts it at the end. On success the state becomes all-loaded when
 * the pagination metadata reports a next limit of zero. A failure sets an error state that lets
 * the next scroll retry.
 */
package com.selrelor.passwordmanager.credentials;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.MoreAppsFetcher;

import java.util.List;

final class MoreAppsPageCallback implements MoreAppsFetcher.MoreAppsCallback {
    final MoreAppsViewModel viewModel;

    MoreAppsPageCallback(MoreAppsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onMoreAppsFetched(@Nullable final List<AppDetails> fetchedApps) {
        Logger.d(MoreAppsViewModel.TAG, "loadMoreApps onMoreAppsFetched size: " + (fetchedApps == null ? "0" : fetchedApps.size()));
        if (fetchedApps != null && !fetchedApps.isEmpty()) {
            viewModel.apps.addAll(fetchedApps);
        }
        // The raw result is posted as it arrived, including null or empty, and the footer flag is
        // cleared either way.
        viewModel.appendedApps.postValue(fetchedApps);
        viewModel.footerLoading.postValue(false);
        viewModel.setLoadingState(MoreAppsViewModel.hasNoMorePages() ? MoreAppsViewModel.LoadState.STATE_LOADED_ALL_ITEMS : MoreAppsViewModel.LoadState.STATE_LOADED_MORE_ITEMS);
    }

    @Override
    public final void onFetchFailed(@NonNull final Exception ex) {
        Logger.e(MoreAppsViewModel.TAG, "loadMoreApps onFetchFailed " + ex.getMessage());
        viewModel.footerLoading.postValue(false);
        viewModel.setLoadingState(MoreAppsViewModel.LoadState.STATE_ERROR_LOADING_MORE_ITEMS);
    }
}
