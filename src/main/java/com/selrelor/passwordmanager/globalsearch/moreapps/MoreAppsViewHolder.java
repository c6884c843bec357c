/*
 * Shows one "more apps" search result and, on a tap, starts adding a credential for that app.
 * populateData binds the entity into the layout and sets a click listener for that item. The click
 * reports the selection, saves the app to the local store if it is missing, then opens the
 * add-credential screen.
 */
package com.selrelor.passwordmanager.globalsearch.moreapps;

import android.app.Activity;
import android.view.View;

import com.selrelor.passwordmanager.PasswordManagerActivity;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;
import com.selrelor.passwordmanager.databinding.MoreAppsGlobalSearchResItemBinding;
import com.selrelor.passwordmanager.globalsearch.SearchDataType;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.RealmMoreAppsStore;
import com.selrelor.logging.Logger;

public class MoreAppsViewHolder extends SearchResultViewHolder<AppDetailsEntity> {

    private static final String logTag = "glbl_srch: " +
            MoreAppsViewHolder.class.getSimpleName();

    private MoreAppsGlobalSearchResItemBinding binding;

    MoreAppsViewHolder(MoreAppsGlobalSearchResItemBinding binding) {
        super(binding.getRoot());
        Logger.d(logTag, "MoreAppsSearchResultVH constructor");
        this.binding = binding;
    }

    @Override
    public void populateData(AppDetailsEntity appDetails) {
        Logger.d(logTag, "populateData");
        this.binding.setAppDetails(appDetails);
        // The listener is replaced on every bind, so a recycled view always acts on the item it
        // shows now.
        binding.getRoot().setOnClickListener(v -> onItemClicked(appDetails, v));
    }

    private void onItemClicked(AppDetailsEntity appDetails, View view) {
        if (mSearchResultItemSelectedListener != null) {
            mSearchResultItemSelectedListener.onSearchResultItemSelected(SearchDataType.SEARCH_DATA_TYPE_MORE_APPS, appDetails.getId());
        }
        // Saving an app that is not yet stored lets later id lookups, such as
        // MoreAppsDataFetcher.getDataFromIds, find an app that first came from provider
        // suggestions.
        if (RealmMoreAppsStore.getInstance().getAppById(appDetails.getId())==null) {
            RealmMoreAppsStore.getInstance().saveApp(appDetails);
        }
        // The cast needs the item view's context to be an Activity.
        PasswordManagerActivity.launchToAddNewCredential(appDetails, (Activity) binding.getRoot().getContext());

    }

}
