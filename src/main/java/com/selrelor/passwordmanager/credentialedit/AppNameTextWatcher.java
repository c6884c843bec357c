/*
 * Starts a fresh app-name suggestion fetch on every change to the app-name field. The results go
 * to a new AppNameFetchCallback that carries this watcher's fragment and view model.
 */
package com.selrelor.passwordmanager.credentialedit;

import android.text.Editable;
import android.text.TextWatcher;

import com.selrelor.passwordmanager.PasswordManagerCore;

final class AppNameTextWatcher implements TextWatcher {
    final AddOrEditCredentialsFragment fragment;
    final AddCredentialViewModel viewModel;

    AppNameTextWatcher(AddOrEditCredentialsFragment addOrEditCredentialsFragment, AddCredentialViewModel addCredentialViewModel) {
        fragment = addOrEditCredentialsFragment;
        viewModel = addCredentialViewModel;
    }

    public final void afterTextChanged(Editable editable) {
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Sends the whole current text each time, including text set by
        // AppSuggestionClickListener, so picking a suggestion starts another fetch.
        PasswordManagerCore.getInstance().getPasswordCredentialsManager().fetchSuggestedAppNames(charSequence.toString(), new AppNameFetchCallback(this));
    }
}
