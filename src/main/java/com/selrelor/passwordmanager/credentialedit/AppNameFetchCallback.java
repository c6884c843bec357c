/*
 * Takes the app suggestions fetched for the typed name and installs them as the dropdown of the
 * app-name field. Along with them goes a click listener that fills the form from the chosen entry.
 */
package com.selrelor.passwordmanager.credentialedit;

import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.PasswordCredentialsHelper;
import com.selrelor.passwordmanager.model.AppDetailsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class AppNameFetchCallback implements PasswordCredentialsHelper.FetchSuggestedAppsCallback {
    final AppNameTextWatcher textWatcher;

    AppNameFetchCallback(AppNameTextWatcher appNameTextWatcher) {
        textWatcher = appNameTextWatcher;
    }

    /**
     * A null list becomes an empty adapter, which clears the dropdown. If the fragment has no
     * activity, nothing in the form changes.
     */
    public final void onFetched(String query, List<AppDetailsEntity> list, JSONArray jsonArray) {
        if (list == null) {
            list = new ArrayList<>();
        }
        AppSuggestionAdapter appSuggestionAdapter = null;
        AddOrEditCredentialsFragment fragment = textWatcher.fragment;
        androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            appSuggestionAdapter = new AppSuggestionAdapter(activity, R.layout.suggested_app_name, list);
        }
        if (appSuggestionAdapter != null) {
            fragment.binding.etAppName.setAdapter(appSuggestionAdapter);
            fragment.binding.etAppName.setOnItemClickListener(new AppSuggestionClickListener(fragment, textWatcher.viewModel));
        }
    }
}
