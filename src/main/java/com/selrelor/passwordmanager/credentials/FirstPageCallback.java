/*
 * Receives the server's answer for the first page of apps and publishes it through the shared view
 * model. A failure sets an error state that the scroll listener will not load from, so scrolling
 * cannot retry the first page.
 */
package com.selrelor.passwordmanager.credentials;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.MoreAppsFetcher;

import java.util.List;

final class FirstPageCallback implements MoreAppsFetcher.MoreAppsCallback {
    final MoreAppsViewModel viewModel;

    FirstPageCallback(MoreAppsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onMoreAppsFetched(@Nullable final List<AppDetails> fetchedApps) {
        Logger.d(MoreAppsViewModel.TAG, "loadInitialApps onMoreAppsFetched size: " + (fetchedApps == null ? "0" : fetchedApps.size()));
        if (fetchedApps != null && !fetchedApps.isEmpty()) {
            viewModel.apps.clear();
            viewModel.apps.addAll(fetchedApps);
        }
        // This is posted even for a null or empty result, so observers still get the current list
        // and the spinner stops; the list is replaced only when the result has items.
        viewModel.fetchedApps.postValue(viewModel.apps);
        viewModel.isLoading.postValue(false);
        viewModel.setLoadingState(MoreAppsViewModel.LoadState.STATE_LOADED_FIRST_PAGE);
    }

    @Override
    public final void onFetchFailed(@NonNull final Exception ex) {
        Logger.e(MoreAppsViewModel.TAG, "loadInitialApps onFetchFailed " + ex.getMessage());
        viewModel.isLoading.postValue(false);
        viewModel.setLoadingState(MoreAppsViewModel.LoadState.STATE_ERROR_LOADING_FIRST_PAGE);
    }
}
