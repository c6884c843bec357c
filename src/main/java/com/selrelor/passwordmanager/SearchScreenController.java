/*
 * Wires the search screen's views to a SearchViewModel and turns user input into searches. Typing
 * goes through a 500 ms debounce timer held on the view model, which then calls search; the view
 * model posts results, loading and visibility values, and the observers registered in the
 * constructor push them into the adapters and views. Clicks on cards and option rows go to the
 * view model's navigator, or to the share handler, and are ignored while no navigator is set. init
 * must run after construction to pick the more-apps, my-apps or autofill layout and to replay any
 * query already in the box.
 */
package com.selrelor.passwordmanager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.TextViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.credentials.CredentialCardListener;
import com.selrelor.passwordmanager.credentials.CredentialsViewModel;
import com.selrelor.passwordmanager.databinding.PasswordManagerSearchViewBinding;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.SpacingItemDecoration;
import com.selrelor.view.ViewVisibility;

import java.util.List;
import java.util.Objects;

/**
 * Binds the search screen layout to a SearchViewModel: a horizontal "more apps" list, a two-column
 * "my apps" grid, and an options row. The LiveData here is observed for the life of the view
 * that it was made for, so a controller made again for a new view leaves no observers behind.
 */
public class SearchScreenController {
    private static final String LOG_TAG = "pswd_mgr:  " + SearchScreenController.class.getSimpleName();

    PasswordManagerSearchViewBinding binding;
    private SearchView searchView;
    private MoreAppsAdapter moreAppsAdapter;
    private CredentialGridAdapter myAppsAdapter;
    private SearchViewModel searchViewModel;
    private CredentialsViewModel shareHandler;
    private LoadingIndicator loadingOverlay;
    private LoadingIndicator searchLoadingOverlay;

    SearchScreenController(View view, LifecycleOwner viewOwner, CredentialsViewModel shareHandler, SearchViewModel searchViewModel, boolean moreApps) {
        // findBinding only locates a binding made when the view was inflated through data binding;
        // for any other view it returns null and setSearchViewModel would throw.
        binding = DataBindingUtil.findBinding(view);
        binding.setSearchViewModel(searchViewModel);
        this.searchViewModel = searchViewModel;
        this.shareHandler = shareHandler;

        searchView = binding.searchViewPasswordManager;
        loadingOverlay = new LoadingIndicator(binding.rlLoading);
        searchLoadingOverlay = new LoadingIndicator(binding.rlSearchLoading);
        Context context = view.getContext();
        // Starts from the saved more-apps list, read synchronously; tapping an app closes the
        // more-apps search and opens the add-credential page prefilled with that app's details.
        moreAppsAdapter = new MoreAppsAdapter(SearchViewModel.getMoreApps(),
                appDetails -> {
                    if (searchViewModel.navigator != null) {
                        searchViewModel.navigator.closeMoreAppsSearch();
                        searchViewModel.navigator.showAddNewCredentialPage(appDetails);
                    }
                });
        binding.rvMoreApps.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        binding.rvMoreApps.setAdapter(moreAppsAdapter);
        // 15 dp converted to pixels for the screen density, passed as both spacing values of the
        // horizontal list.
        int moreAppsItemMargin = CommonUtils.dpToPx(15, context);
        binding.rvMoreApps.addItemDecoration(new SpacingItemDecoration(moreAppsItemMargin, moreAppsItemMargin, false));

        // Initial items are every stored credential, replaced later through updateCredentialList
        // whenever myAppsResults changes.
        myAppsAdapter = new CredentialGridAdapter(new CredentialCardListener() {
            @Override
            public void credentialCardClicked(PasswordEntry passwordEntry) {
                String credentialId = passwordEntry.getId();
                // In autofill mode a tap hands only the credential id to autofill; otherwise it
                // launches the app for that entry.
                if (searchViewModel.autofillMode) {
                    if (searchViewModel.navigator != null) {
                        searchViewModel.navigator.supplyCredentialsToAutofill(credentialId);
                    }
                } else {
                    if (searchViewModel.navigator != null) {
                        searchViewModel.navigator.launchApp(passwordEntry);
                    }
                }
            }

            @Override
            public void updateCredentialClicked(PasswordEntry passwordEntry) {
                if (searchViewModel.navigator != null) {
                    searchViewModel.navigator.closeMyAppsSearch();
                    searchViewModel.navigator.openCredentialDetails(passwordEntry.getId());
                }
            }

            @Override
            public void shareCredentialClicked(PasswordEntry passwordEntry) {
                // Sharing goes to the credentials view model with no navigator check, so it works
                // even before a navigator is set.
                shareHandler.shareClicked(passwordEntry);
            }

            @Override
            public void credentialCardLongPress(PasswordEntry passwordEntry) {
                if (searchViewModel.navigator != null) {
                    searchViewModel.navigator.credentialLongPress(passwordEntry);
                }
            }
        }, SearchViewModel.getUserCredentials(), moreApps, false);
        RecyclerView.LayoutManager myAppsLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        binding.rvMyApps.setLayoutManager(myAppsLayoutManager);
        binding.rvMyApps.setAdapter(myAppsAdapter);
        int myAppsItemLeftMargin = (int) context.getResources().getDimension(R.dimen.my_apps_item_left_margin);
        int myAppsItemTopMargin = (int) context.getResources().getDimension(R.dimen.my_apps_item_top_margin);
        binding.rvMyApps.addItemDecoration(new SpacingItemDecoration(myAppsItemLeftMargin, myAppsItemTopMargin, true));

        // The keyboard is requested only when the field gains focus; losing focus does nothing
        // here.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> SearchViewModel.showSoftInput(hasFocus, context));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Logger.d(SearchViewModel.LOG_TAG, "onQueryTextSubmit - query : " + query);
                // Cancelling first stops a pending debounced search for the same text from running
                // a second time after the submit.
                searchViewModel.cancelSearchTimer();
                searchViewModel.search(query);
                // false leaves the SearchView to run its own default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                Logger.d(SearchViewModel.LOG_TAG, "onQueryTextChange newText: " + query);
                // Compared with the last searched query, not the previous text: in more-apps mode
                // with currentQuery empty, typing a and ab starts no timer and abc starts one;
                // once abc has been searched, deleting back to ab starts a timer too, because 2 is
                // not more than 3.
                boolean queryLengthIncreased = searchViewModel.moreAppsMode && query.length() > searchViewModel.currentQuery.length();
                // Every keystroke drops the pending timer, so only text left unchanged for 500 ms
                // reaches search.
                searchViewModel.cancelSearchTimer();
                if (queryLengthIncreased && query.length() < 3) {
                    Logger.i(SearchViewModel.LOG_TAG, "Search character count - " + (query != null ? query.length() : 0) + " | minimum=3 | not starting timer to search after");
                } else {
                    // debounce: search only once typing has paused
                    searchViewModel.searchTimer = new CountDownTimer(500L, 500L) {
                        @Override
                        public void onFinish() {
                            // Text that was already searched is skipped. When init restores "abc"
                            // and currentQuery is already "abc", init runs that search itself.
                            if (!TextUtils.equals(query, searchViewModel.currentQuery)) {
                                searchViewModel.search(query);
                            }
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }
                    }.start();
                }
                return false;
            }
        });
        searchView.setOnCloseListener(() -> {
            // Closing only logs; returning false lets the SearchView clear and collapse as it
            // normally does.
            SearchViewModel.onSearchClosed();
            return false;
        });

        binding.rlCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a navigator the tap is only logged. A non-empty query becomes the app
                // name of the new entry, so typing foo and tapping the row opens the add page
                // prefilled with foo.
                if (searchViewModel.navigator != null) {
                    AppDetailsEntity appDetails = new AppDetailsEntity();
                    if (!TextUtils.isEmpty(searchViewModel.currentQuery)) {
                        appDetails.setAppName(searchViewModel.currentQuery);
                    }
                    searchViewModel.navigator.showAddNewCredentialPage(appDetails);
                }
                Logger.d(SearchViewModel.LOG_TAG, "rlCustom app click listener");
            }
        });
        binding.rlImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(SearchViewModel.LOG_TAG, "rlImport app click listener");
                if (searchViewModel.navigator != null) {
                    searchViewModel.navigator.closeMyAppsSearch();
                    searchViewModel.navigator.launchImportCredentialsPage(null);
                }
            }
        });

        binding.rlRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the backup LiveData already holds a value, observeForever delivers it at
                // once, and the view model's observer ignores that first delivery; the restore
                // started next produces the later changes.
                SearchViewModel.getLoadingLiveData().observeForever(searchViewModel.loadingObserver);
                BackupController.getInstance().restore(context, true);
            }
        });

        // The options row follows addCustomAppVisible, which search posts only in my-apps mode.
        searchViewModel.addCustomAppVisible.observe(viewOwner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                if (visible) {
                    ViewVisibility.show(binding.llOptions);
                } else {
                    ViewVisibility.hide(binding.llOptions);
                }
            }
        });

        // Field initializers run before the constructor body, so both observers already exist
        // here. The view model's own loading drives the small search overlay, and the backup
        // loading LiveData drives the full overlay.
        searchViewModel.loading.observe(viewOwner, moreAppsLoadingObserver);
        searchViewModel.getLoadingLiveData().observe(viewOwner, loadingObserver);
        searchViewModel.myAppsResults.observe(viewOwner, new Observer<List<PasswordEntry>>() {
            @Override
            public void onChanged(@NonNull List<PasswordEntry> passwordEntries) {
                myAppsAdapter.updateCredentialList(passwordEntries);
            }
        });
        // More-apps results go through updateMoreApps for diffing and the custom-app row, while
        // my-apps results replace the grid list directly.
        searchViewModel.moreAppsResults.observe(viewOwner, appDetails -> updateMoreApps(appDetails));
        searchViewModel.myAppsVisible.observe(viewOwner, new Observer<Boolean>() {
            @Override
            public void onChanged(@NonNull Boolean visible) {
                // Each visibility change first resets the custom-app row to its plain grey form,
                // dropping any add-this-app text left from an earlier empty more-apps result.
                updateCustomAppRow(false);
                if (visible) {
                    binding.rvMyApps.setVisibility(View.VISIBLE);
                } else {
                    binding.rvMyApps.setVisibility(View.GONE);
                }
            }
        });
    }

    private Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean loading) {
            if (loading) {
                loadingOverlay.show();
            } else {
                loadingOverlay.hide();
            }
        }
    };
    private Observer<Boolean> moreAppsLoadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean loading) {
            if (loading) {
                searchLoadingOverlay.show();
            } else {
                searchLoadingOverlay.hide();
            }
        }
    };

    /**
     * isMoreApps shows only the more-apps list. Otherwise, outside autofill both lists start
     * hidden and the options row shows; in autofill the my-apps grid shows and the options row is
     * hidden.
     */
    public void init(boolean isMoreApps, boolean autofillMode) {
        searchViewModel.moreAppsMode = isMoreApps;
        searchViewModel.autofillMode = autofillMode;
        boolean showOptions = true;
        if (autofillMode) {
            showOptions = false;
        }
        if (searchViewModel.moreAppsMode) {
            setMoreAppsVisible(true);
            setMyAppsVisible(false);
        } else {
            if (showOptions) {
                setMyAppsVisible(false);
                setMoreAppsVisible(false);
            } else {
                setMoreAppsVisible(false);
                setMyAppsVisible(true);
            }
        }
        if (showOptions) {
            binding.llOptions.setVisibility(View.VISIBLE);
        } else {
            binding.llOptions.setVisibility(View.GONE);
        }
        binding.rlSearchView.setVisibility(View.VISIBLE);
        binding.searchViewPasswordManager.requestFocus();
        // Clearing and then restoring the same text makes the SearchView report a text change
        // again, so the query listener runs for it under the modes just set; false keeps setQuery
        // from submitting.
        CharSequence currentQuery = binding.searchViewPasswordManager.getQuery();
        binding.searchViewPasswordManager.setQuery("", false);
        binding.searchViewPasswordManager.setQuery(currentQuery, false);
        // The timer started by the restore does nothing for already-searched text, so it is
        // cancelled and search runs at once; different text is left to that timer, and an empty
        // box gets no direct search.
        if (!TextUtils.isEmpty(currentQuery) && TextUtils.equals(currentQuery, searchViewModel.currentQuery)) {
            searchViewModel.cancelSearchTimer();
            searchViewModel.search(currentQuery.toString());
        }
    }

    /**
     * With shouldAddPlaceholder true and a non-empty query, the row offers to add that query as a
     * custom app in purple, autosizing from 12 to 16 sp in 1 sp steps; otherwise it shows the grey
     * custom label at a fixed 16 sp.
     */
    private void updateCustomAppRow(boolean shouldAddPlaceholder) {
        String query = searchViewModel.getCurrentQuery();

        if (!shouldAddPlaceholder || TextUtils.isEmpty(query)) {
            int grayColor = binding.getRoot().getContext().getResources().getColor(R.color.grey_gradient_5);
            binding.tvCustomApp.setTextColor(binding.getRoot().getContext().getResources().getColor(R.color.grey_gradient_5));
            binding.tvCustomApp.setText(binding.getRoot().getContext().getString(R.string.custom));
            binding.ivCustomApp.setImageTintList(ColorStateList.valueOf(grayColor));
            // Autosizing is switched off before setTextSize because TextView ignores a fixed size
            // while autosizing is on.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(binding.tvCustomApp, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
            binding.tvCustomApp.setTextSize(16);
        } else {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(binding.tvCustomApp, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            final int autoSizeMinTextSizeInSp = 12;
            final int autoSizeMaxTextSizeInSp = 16;
            final int autoSizeStepGranularityInSp = 1;
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(binding.tvCustomApp, autoSizeMinTextSizeInSp, autoSizeMaxTextSizeInSp, autoSizeStepGranularityInSp, TypedValue.COMPLEX_UNIT_SP);
            int primaryColor = binding.getRoot().getContext().getResources().getColor(R.color.purple);
            binding.tvCustomApp.setTextColor(primaryColor);
            binding.tvCustomApp.setText(binding.getRoot().getContext().getString(R.string.add_custom_app_format, query));
            binding.ivCustomApp.setImageTintList(ColorStateList.valueOf(primaryColor));
        }
    }

    private void setMyAppsVisible(boolean visible) {
        if (visible) {
            binding.rvMyApps.setVisibility(View.VISIBLE);
        } else {
            binding.rvMyApps.setVisibility(View.GONE);
        }
    }

    private void setMoreAppsVisible(boolean visible) {
        if (visible) {
            binding.rvMoreApps.setVisibility(View.VISIBLE);
        } else {
            binding.rvMoreApps.setVisibility(View.GONE);
        }
    }

    /**
     * A null list leaves the adapter as it is but still switches the custom row to its
     * add-this-app form, so a null or empty result for foo offers adding foo.
     */
    private void updateMoreApps(List<AppDetailsEntity> updated) {
        MoreAppsAdapter adapter = moreAppsAdapter;
        if (updated != null) {
            if (adapter.items != null && !adapter.items.isEmpty()) {
                // animate only the rows that changed between the old and the new results
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return adapter.items.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return updated.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        // Identity and contents both use equals, so an entry whose fields changed
                        // counts as a removal plus an insertion, not an in-place change.
                        return Objects.equals(adapter.items.get(oldItemPosition), updated.get(newItemPosition));
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        return Objects.equals(adapter.items.get(oldItemPosition), updated.get(newItemPosition));
                    }
                });
                // calculateDiff has already read the old list through adapter.items, so the
                // swap has to come after it and before dispatching.
                adapter.items = updated;
                diffResult.dispatchUpdatesTo(adapter);
            } else {
                // There is nothing to diff against, so 3 new results are announced as one insert
                // covering positions 0 to 2.
                adapter.items = updated;
                adapter.notifyItemRangeInserted(0, updated.size());
            }
        }
        // true when there are no results, which makes the row offer the typed query as a custom
        // app.
        updateCustomAppRow(updated == null || updated.isEmpty());
        // Jumps back to the first item so the top results of each update are in view.
        binding.rvMoreApps.scrollToPosition(0);
    }
}
