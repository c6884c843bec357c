/*
 * Shows a two-column grid of apps to pick from, backed by a view model shared with the host
 * activity. On start the first page comes from local storage, or from the server fetcher through a
 * FirstPageCallback if nothing is stored. Scrolling near the end hands over to
 * MoreAppsScrollListener for later pages. Results return only through the view model's LiveData: a
 * replaced list goes to updateApps, an appended page goes to appendApps, and isLoading drives the
 * spinner.
 */
package com.selrelor.passwordmanager.credentials;

import com.selrelor.passwordmanager.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.databinding.MoreAppsGridViewBinding;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.AppDetailsRepository;
import com.selrelor.passwordmanager.model.PaginationMetadata;
import com.selrelor.passwordmanager.pluginintegration.contracts.OnBackPressedListener;
import com.selrelor.passwordmanager.util.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsFragment extends Fragment implements OnBackPressedListener {
    static final String TAG = "pswd_mgr:  " + MoreAppsFragment.class.getSimpleName();
    MoreAppsGridViewBinding binding;
    MoreAppsViewModel viewModel;
    private LoadingIndicator loadingIndicator;

    /**
     * Opens the add-credential page for the tapped app through the view model's navigator. That
     * field is set only by setNavigator or the two-argument constructor.
     */
    private final AppClickListener appClickListener = new AppClickListener() {
        @Override
        public void onAppClicked(@NonNull final AppDetails currentItem) {
            Logger.d(TAG, "onAppClicked " + currentItem.toString());
            viewModel.navigator.showAddNewCredentialPage(currentItem);
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.more_apps_grid_view, container, false);
        loadingIndicator = new LoadingIndicator(binding.rlLoading);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to the activity, so the list, state and LiveData outlive this
        // fragment's view and are shared across that activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(MoreAppsViewModel.class);
        binding.setMoreAppsViewModel(viewModel);

        // The adapter starts empty; the first list arrives through the fetchedApps observer below.
        final List<AppDetails> apps = new ArrayList<>();
        adapter = new AppsAdapter(getContext(), apps, appClickListener);
        binding.rvMoreApps.setLayoutManager(new GridLayoutManager(binding.rvMoreApps.getContext(), 2));
        final int leftSpacing = (int) getResources().getDimension(R.dimen.more_apps_item_left_margin);
        final int topSpacing = (int) getResources().getDimension(R.dimen.more_apps_top_margin);
        binding.rvMoreApps.addItemDecoration(new SpacingItemDecoration(leftSpacing, topSpacing, false));
        binding.rvMoreApps.setAdapter(adapter);

        final MoreAppsFragment fragment = this;
        // The observers are tied to the view lifecycle and detach when the view is destroyed.
        // fetchedApps starts out holding the view model's own list, so this observer fires at once
        // with whatever that list already contains.
        viewModel.getFetchedAppsLiveData().observe(getViewLifecycleOwner(), apps1 -> fragment.updateApps(apps1));
        viewModel.getAppendFetchedAppsLiveData().observe(getViewLifecycleOwner(), apps1 -> fragment.appendApps(apps1));
        viewModel.isLoading.observe(getViewLifecycleOwner(), loading -> fragment.setFooterLoading(loading));
        // The footer flag is only logged here; the spinner follows isLoading.
        viewModel.getFooterLoadingCallback().observe(getViewLifecycleOwner(), MoreAppsFragment::logFooterLoading);

        binding.rvMoreApps.addOnScrollListener(new MoreAppsScrollListener(fragment));

        // Load the first page from local storage, or fetch it from the server if nothing is stored.
        Logger.d(MoreAppsViewModel.TAG, "loadInitialApps");
        // The state is set before the lookup, so the scroll listener refuses to start another load
        // while the first page is pending.
        viewModel.setLoadingState(MoreAppsViewModel.LoadState.STATE_LOADING_FIRST_PAGE);
        viewModel.isLoading.postValue(true);
        final List<AppDetailsEntity> savedMoreApps = MoreAppsViewModel.getMoreAppsDao()
                .getSavedMoreApps(PaginationMetadata.getDefaultItemsPerPage());
        if (savedMoreApps != null && !savedMoreApps.isEmpty()) {
            Logger.d(MoreAppsViewModel.TAG, "loadInitialApps local data existing total size: "
                    + MoreAppsViewModel.getMoreAppsDao().getSavedMoreApps().size());
            viewModel.apps.clear();
            viewModel.apps.addAll(savedMoreApps);
            viewModel.fetchedApps.postValue(viewModel.apps);
            viewModel.isLoading.postValue(false);
            viewModel.setLoadingState(MoreAppsViewModel.LoadState.STATE_LOADED_FIRST_PAGE);
            return;
        }
        Logger.d(MoreAppsViewModel.TAG, "loadInitialApps local data doesnt exist. fetching from server");
        // The callback posts to the same LiveData as the local path above, so the observers handle
        // both sources alike.
        AppDetailsRepository.getInstance().getMoreAppsDataFetcher().fetchMoreApps(new FirstPageCallback(viewModel));
    }

    private AppsAdapter adapter;

    private void updateApps(final List apps) {
        Logger.d(TAG, "FetchedAppsLiveData changed size: " + apps.size());
        // An empty adapter takes the whole list with a full refresh. Otherwise DiffUtil compares
        // the old and new lists so that only changed rows update.
        if (adapter.apps.isEmpty()) {
            adapter.apps.addAll(apps);
            adapter.notifyDataSetChanged();
        } else {
            final AppsDiffCallback diffCallback = new AppsDiffCallback(adapter, apps);
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
            // The new list must be in place before dispatching, because the adapter reads its list
            // when it rebinds the changed positions.
            adapter.apps = apps;
            diffResult.dispatchUpdatesTo(adapter);
        }
    }

    private void appendApps(final List apps) {
        Logger.d(TAG, "AppendFetchedAppsLiveData append size: " + apps.size());
        if (!apps.isEmpty()) {
            final int currentSize = adapter.apps.size();
            adapter.apps.addAll(apps);
            // Existing rows keep their positions: with 10 rows and 5 appended, positions 10 to 14
            // are reported as inserted. An empty page, such as the initial value of appendedApps,
            // is skipped.
            adapter.notifyItemRangeInserted(currentSize, apps.size());
        }
    }

    private void setFooterLoading(final Boolean show) {
        if (show) {
            loadingIndicator.show();
        } else {
            loadingIndicator.hide();
        }
    }

    private static void logFooterLoading(final Boolean show) {
        Logger.d(TAG, "FooterLoading show: " + show);
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, and takes no action of its own on back.
        return false;
    }
}
