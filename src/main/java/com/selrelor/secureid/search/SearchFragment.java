/*
 * Runs the global search screen: a search box, quick action shortcuts and a list of result
 * sections, one per data type. Typed text goes to GlobalSearchViewModel, which fills its results
 * map and signals through LiveData. The observers here then reload SearchResultsAdapter, swap in
 * the empty message and drop the keyboard. Before any query, recently used items of each data type
 * are written into the same results map, so the list starts out showing recents. Result rows open
 * fragments through launchFragment and request the PIN screen through ensureAuthenticated; both
 * are handed down through the adapters.
 */
package com.selrelor.secureid.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.daab.secureid.R;
import com.selrelor.app.AppUtils;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordAuthManager;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.notes.SecureNotesList;
import com.selrelor.passwordmanager.callbacks.Identifiable;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;
import com.selrelor.secureid.app.ApprovalFlowManager;
import com.selrelor.secureid.databinding.GlobalSearchFragmentBinding;
import com.selrelor.secureid.esign.ESignWebActivity;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.secureid.QrScannerActivity;
import com.selrelor.secureid.secureid.UserProfileActivity;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupActivity;
import com.selrelor.secureid.settings.SettingsActionHandler;
import com.selrelor.secureid.settings.SettingsActivity;
import com.selrelor.view.ViewVisibility;

import java.util.List;

public class SearchFragment extends Fragment {
    private static final String LOG_TAG = "glbl_srch: " + SearchFragment.class.getSimpleName();

    private GlobalSearchViewModel viewModel;
    private GlobalSearchFragmentBinding binding;
    private SearchResultsAdapter resultsAdapter;

    /**
     * Method references passed to both adapters, so result rows can open fragments and request
     * authentication without holding this fragment directly.
     */
    private SearchResultViewHolder.FragmentLauncher fragmentLauncher = this::launchFragment;
    private SearchResultViewHolder.AuthScreenLauncher authScreenLauncher = this::ensureAuthenticated;

    /**
     * Adds rather than replaces, so the search fragment and its state stay underneath. The back
     * stack entry named after the class lets back pop the new fragment. Slide animations play on
     * enter and exit only, with none on pop. Always returns true.
     */
    private boolean launchFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_anim, R.anim.slide_out_anim, 0, 0)
                .add(R.id.fragment_content, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                .commit();
        return true;
    }

    /**
     * Returns false when an auth session is already alive, meaning the caller may go ahead.
     * Otherwise it starts the PIN screen and returns true.
     */
    private boolean ensureAuthenticated(int requestCode) {
        if (ApprovalFlowManager.getInstance().isAuthSessionAlive()) {
            return false;
        }
        PasswordAuthManager.getInstance().launchPinScreenToUnlockTotpMain(this);
        return true;
    }

    static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        Logger.d(LOG_TAG, "onActivityResult");
        // The settings handler sees every result first. Whatever it returns, the list is reloaded,
        // because the action may have changed searchable data.
        boolean handled = SettingsActionHandler.getInstance()
                .onActivityResult(getActivity(), request, result, data);
        Logger.d(LOG_TAG, "onActivityResult SettingActionHandler handled: " + handled);

        refreshResults();
        super.onActivityResult(request, result, data);
    }

    /**
     * Does nothing until onActivityCreated has built the adapter, so calls that arrive earlier
     * have no effect.
     */
    void refreshResults() {
        if (resultsAdapter != null) {
            resultsAdapter.loadFromViewModel();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.global_search_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so the query and results survive configuration changes.
        viewModel = ViewModelProviders.of(this).get(GlobalSearchViewModel.class);

        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                GlobalSearchViewModel searchViewModel = viewModel;
                Logger.d(GlobalSearchViewModel.TAG, "onQueryTextSubmit query: " + s);
                // Submitting the same text as the current query starts nothing new. Different text
                // cancels any pending delayed search and searches at once.
                if (!TextUtils.equals(s, searchViewModel.query)) {
                    searchViewModel.cancelDebounce();
                    searchViewModel.search(s);
                }
                if (TextUtils.isEmpty(s)) {
                    searchViewModel.query = "";
                    searchViewModel.clearResults();
                }
                searchViewModel.updateEmptyMessage();
                // Returning false lets the SearchView carry out its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                GlobalSearchViewModel searchViewModel = viewModel;
                Logger.d(GlobalSearchViewModel.TAG, "onQueryTextChange newText: " + s);
                // Every non-empty change cancels the pending timer, so only the last text typed
                // within the delay gets searched.
                if (!TextUtils.isEmpty(s)) {
                    searchViewModel.cancelDebounce();
                    // search is only started after a delay, once at least 3 characters are typed
                    if (!TextUtils.isEmpty(s) && s.length() >= 3) {
                        // Example: typing a, b, c starts a timer for abc only. Deleting back to ab
                        // cancels that timer and leaves the earlier results in place, since
                        // nothing is cleared on this path.
                        searchViewModel.debounceTimer = new SearchDelayTimer(searchViewModel, s).start();
                    } else {
                        Logger.i(GlobalSearchViewModel.TAG,
                                "Search character count - " + (s != null ? s.length() : 0)
                                        + " | minimum=3 | not starting timer to search after");
                    }
                } else {
                    // An emptied box resets the stored query to empty and drops all results.
                    searchViewModel.query = "";
                    searchViewModel.clearResults();
                }
                searchViewModel.updateEmptyMessage();
                return false;
            }
        });
        binding.searchView.requestFocus();

        binding.ivBack.setOnClickListener(this::onBackClicked);
        binding.setQuickActionCallback(new SearchActions() {
            @Override
            public void launchSettings() {
                // Started for a result, so returning from settings passes through onActivityResult
                // and reloads the list.
                startActivityForResult(new Intent(getActivity(), SettingsActivity.class), 789);
            }

            @Override
            public void launchUserProfile() {
                UserProfileActivity.startActivity(requireActivity());
            }

            @Override
            public void addAccount() {
                AccountSetupActivity.startActivity(getActivity(), null, null);
            }

            @Override
            public void launchQrScreen() {
                QrScannerActivity.startActivity(requireActivity());

            }

            @Override
            public void launchMyApps() {
                PasswordManagerCore.getInstance().launchPasswordManager(requireActivity());

            }

            @Override
            public void launchESign() {
                ESignWebActivity.startActivity(requireActivity());

            }

            @Override
            public void launchMyNotes() {
                SecureNotesList.startActivity(requireActivity());
            }
        });

        // Hide user profile for Guest user
        boolean isExistingGuestAccount = MerchantPrefs.checkOnlyGuestUserSetup();
        if (isExistingGuestAccount) {
            ViewVisibility.hide(binding.rlUserProfile.getRoot());
        }

        {
            // The adapter keeps the view model and both launchers. refreshResults relies on this
            // field being set here.
            binding.rvSearchResultsMain.setLayoutManager(new LinearLayoutManager(getContext()));
            resultsAdapter = new SearchResultsAdapter(viewModel, fragmentLauncher, authScreenLauncher);
            binding.rvSearchResultsMain.setAdapter(resultsAdapter);
        }

        // Observers are tied to the view lifecycle, so they stop when the view is destroyed even
        // while the fragment waits in the back stack. isSearching toggles the recents label,
        // refreshRequired reloads the list, emptyMessage swaps list and message, and isLoading
        // false drops focus and keyboard.
        viewModel.isSearching.observe(getViewLifecycleOwner(), this::setRecentsVisible);
        viewModel.refreshRequired.observe(getViewLifecycleOwner(), this::onResultsUpdated);
        viewModel.emptyMessage.observe(getViewLifecycleOwner(), this::showMessage);
        viewModel.isLoading.observe(getViewLifecycleOwner(), this::onSearchActiveChanged);

        // load recently used items of every data type
        GlobalSearchViewModel searchViewModel = viewModel;
        for (Identifiable dt : searchViewModel.dataTypes) {
            RecentSearchStore.getInstance();
            // Saved ids are resolved into full items by the type's fetcher, and types with no
            // saved ids are skipped. searchConfigs must hold an entry for every type in dataTypes,
            // or the lookup below fails.
            List<String> recentIds = RecentSearchStore.getSavedRecents(dt);
            if (!recentIds.isEmpty()) {
                List recentResults = searchViewModel.searchConfigs.get(dt).getSearchDataFetcher().getDataFromIds(recentIds);
                if (recentResults != null && !recentResults.isEmpty()) {
                    if (recentResults != null && !recentResults.isEmpty()) {
                        Logger.d(GlobalSearchViewModel.TAG,
                                "updateResults dt: " + dt + " res: " + recentResults.size());
                    }
                    // Recents are written into results only while the query is still empty, so
                    // text already searched is not overwritten. isSearching is set true either
                    // way, which shows the recents label.
                    if (TextUtils.equals("", searchViewModel.query)) {
                        searchViewModel.results.put(dt, recentResults);
                        searchViewModel.notifyRefresh();
                    }
                    searchViewModel.updateEmptyMessage();
                    // postValue hands the value to the main thread to deliver later, not during
                    // this loop.
                    searchViewModel.isSearching.postValue(Boolean.TRUE);
                }
            }
        }
    }

    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }

    private void setRecentsVisible(boolean show) {
        binding.tvRecents.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Scrolls back to the top so a new result set starts at its first section.
     */
    private void onResultsUpdated(Boolean v) {
        resultsAdapter.loadFromViewModel();
        binding.rvSearchResultsMain.scrollToPosition(0);
    }

    /**
     * null means results should show: the message is hidden and the list shown. Any text instead
     * replaces the list with that message.
     */
    private void showMessage(@Nullable String message) {
        if (message == null) {
            ViewVisibility.hide(binding.tvMessage);
            ViewVisibility.show(binding.rvSearchResultsMain);
        } else {
            binding.tvMessage.setText(message);
            ViewVisibility.show(binding.tvMessage);
            ViewVisibility.hide(binding.rvSearchResultsMain);
        }
    }

    private void onSearchActiveChanged(Boolean active) {
        // When isLoading turns false, the search box loses focus and the keyboard is hidden; true
        // changes nothing.
        if (!active) {
            binding.searchView.clearFocus();
            AppUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the view model each time the screen comes back, picking up changes made in
        // screens opened from here.
        refreshResults();
    }

    /**
     * Implemented inline in onActivityCreated and set on the layout binding, whose quick action
     * views call these methods.
     */
    public interface SearchActions {
        void launchSettings();

        void launchUserProfile();

        void addAccount();

        void launchQrScreen();

        void launchMyApps();

        void launchESign();

        void launchMyNotes();
    }
}
