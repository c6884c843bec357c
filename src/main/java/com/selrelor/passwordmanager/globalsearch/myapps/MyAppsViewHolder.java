/*
 * Shows one saved credential in search results with two actions. Tapping the row launches the
 * credential's app. Tapping the edit icon opens the add-or-edit fragment through the launcher that
 * was injected from the base class. Both actions first report the selection as a "my apps" item,
 * keyed by the entry's database index.
 */
package com.selrelor.passwordmanager.globalsearch.myapps;

import android.view.View;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;
import com.selrelor.passwordmanager.credentialedit.AddOrEditCredentialsFragment;
import com.selrelor.passwordmanager.databinding.MyAppsGlobalSearchResItemBinding;
import com.selrelor.passwordmanager.globalsearch.SearchDataType;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.util.AppLauncher;

public class MyAppsViewHolder extends SearchResultViewHolder<PasswordEntry> {

    private static final String logTag = "glbl_srch: " +
            MyAppsViewHolder.class.getSimpleName();

    private MyAppsGlobalSearchResItemBinding binding;

    MyAppsViewHolder(MyAppsGlobalSearchResItemBinding binding) {
        super(binding.getRoot());
        Logger.d(logTag, "MyAppsSearchResultVH constructor");
        this.binding = binding;
    }

    @Override
    public void populateData(PasswordEntry credential) {
        Logger.d(logTag, "populateData");
        this.binding.setCredential(credential);
        // Listeners are replaced on each bind, so a recycled view always acts on the credential it
        // shows now.
        binding.ivEdit.setOnClickListener(v -> onItemClicked(credential, v));
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (mSearchResultItemSelectedListener != null) {
                    // The database index becomes the id string, so index 42 is reported as "42".
                    // MyAppsDataFetcher.getDataFromIds parses that same form back.
                    mSearchResultItemSelectedListener.onSearchResultItemSelected(SearchDataType.SEARCH_DATA_TYPE_MY_APPS, credential.getDbIndex() + "");
                }
                // A toast appears only when the launcher reports failure. The selection has
                // already been reported by then.
                if (!AppLauncher.getInstance().launchAppForCredential(credential, v.getContext())) {
                    PasswordManagerCore.getInstance().getConfig().showToast("Please check your app url");
                }
            }
        });
    }

    private void onItemClicked(PasswordEntry passwordEntry, View view) {
        if (mSearchResultItemSelectedListener != null) {
            mSearchResultItemSelectedListener.onSearchResultItemSelected(SearchDataType.SEARCH_DATA_TYPE_MY_APPS, passwordEntry.getDbIndex() + "");
        }
        // Nothing opens without a fragment launcher, although the selection is still reported. The
        // fragment is built from getId(), not from the database index used above.
        if (fragmentLauncher != null) {
            AddOrEditCredentialsFragment fragment = AddOrEditCredentialsFragment.getNewInstance(passwordEntry.getId(), passwordEntry.getAppDetailsEntity());
            // Handing the holder's data-update callback to the editor lets saved edits flow back
            // to whoever set that callback.
            fragment.setDataUpdateCallback(dataUpdateCallback);
            fragmentLauncher.launchFragment(fragment);
        }
    }
}
