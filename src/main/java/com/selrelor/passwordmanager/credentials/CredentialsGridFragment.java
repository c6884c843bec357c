/*
 * Shows the user's saved credentials in a two-column staggered grid and reacts to taps, long
 * presses and menu items. It takes the activity-scoped CredentialsViewModel in onActivityCreated,
 * so the card listener and options menu rely on that having run first. A LiveData observer feeds
 * each new credential list to the adapter, toggles the empty message and scrolls to the top when
 * the count grows. A second observer on the shared backup loading state shows or hides a
 * full-screen loading overlay.
 */
package com.selrelor.passwordmanager.credentials;

import com.selrelor.passwordmanager.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.CredentialGridAdapter;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.credential.OptionsBottomSheet;
import com.selrelor.passwordmanager.databinding.CredentialsGridViewBinding;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.pluginintegration.contracts.OnBackPressedListener;
import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDeviceInfo;
import com.selrelor.passwordmanager.pluginintegration.paireddevices.PairedDevicesDaoHolder;
import com.selrelor.passwordmanager.util.SpacingItemDecoration;
import com.selrelor.view.ViewVisibility;

import java.util.List;

public class CredentialsGridFragment extends Fragment implements OnBackPressedListener {

    static final String TAG = "pswd_mgr:  " + CredentialsGridFragment.class.getSimpleName();

    CredentialGridAdapter adapter;
    CredentialsGridViewBinding binding;
    CredentialsViewModel viewModel;
    LoadingIndicator loadingOverlay;

    /**
     * Routes card events to the view model's navigator. On a plain tap, autofill-browsing mode
     * supplies the credential id to autofill, otherwise the entry's app is launched. Nothing
     * happens while no navigator is set.
     */
    private CredentialCardListener cardListener =  new CredentialCardListener() {
        @Override
        public void credentialCardClicked(PasswordEntry clickedItem) {
            CredentialsViewModel currentViewModel = viewModel;
            if (currentViewModel.getIsForAutofillBrowsing()) {
                if (currentViewModel.navigator != null) {
                    currentViewModel.navigator.supplyCredentialsToAutofill(clickedItem.getId());
                }
            } else if (currentViewModel.navigator != null) {
                currentViewModel.navigator.launchApp(clickedItem);
            }
        }

        @Override
        public void updateCredentialClicked(PasswordEntry clickedItem) {
            viewModel.updateCredentialClicked(clickedItem.getId());
        }

        @Override
        public void shareCredentialClicked(PasswordEntry clickedItem) {
            viewModel.shareClicked(clickedItem);
        }

        @Override
        public void credentialCardLongPress(PasswordEntry longPressedItem) {
            // A null entry is ignored; otherwise the options sheet is shown over the hosting
            // activity.
            if (longPressedItem != null) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                OptionsBottomSheet.newInstance(longPressedItem).show(fragmentTransaction, "tag");
            }
        }
    };

    /**
     * Stays null until onActivityCreated first runs. The null check there keeps both observers
     * from being registered twice on the same fragment.
     */
    private Observer<List<PasswordEntry>> credentialsObserver = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.credentials_grid_view, container, false);
        setHasOptionsMenu(true);
        loadingOverlay = new LoadingIndicator(binding.rlLoading, true);
        loadingOverlay.setBacKGroundColour(getResources().getColor(R.color.light_dark_black));
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu,  MenuInflater inflater) {
        // The menu is offered only outside autofill browsing, and only when the paired-devices
        // LiveData currently holds a non-empty list. A null LiveData, an unset value or an empty
        // list leaves the menu out.
        if (!viewModel.getIsForAutofillBrowsing()) {
            LiveData<List<PairedDeviceInfo>> devicesLd = PairedDevicesDaoHolder.getInstance(getActivity().getApplication())
                    .getPairedDevicesDao().getAllPairedDevices();
            boolean hasAtleastOnePairedDevice = (devicesLd != null && devicesLd.getValue() != null && !devicesLd.getValue().isEmpty());
            if (hasAtleastOnePairedDevice) {
                inflater.inflate(R.menu.credential_list_menu, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Logger.d(TAG, "onOptionsItemSelected item: " + item);

        // The paired-devices item opens the device list, and the delete item returns false so it
        // is left unhandled here. Any other item falls through to the activity's back press.
        if (item.getItemId() == R.id.menu_id_paired_devices) {
            viewModel.navigator.showPairedDevicesList();
            return true;
        } else if (item.getItemId() == R.id.menu_id_delete){
            return false;
        }

        getActivity().onBackPressed();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so other fragments of the same activity share this instance and
        // its navigator.
        viewModel = ViewModelProviders.of(requireActivity()).get(CredentialsViewModel.class);
        binding.setViewModel(viewModel);
        binding.setActivity(getActivity());

        // The adapter survives view recreation on the same fragment. It is built once from the
        // credentials the view model already holds, which must be non-null here, and that list's
        // size seeds lastCredentialCount.
        if (adapter == null) {
            adapter = new CredentialGridAdapter(cardListener, viewModel.getCurrentCredentials(), viewModel.launchedToBrowsePasswords, true);
            lastCredentialCount = viewModel.getCurrentCredentials().size();
        }

        binding.rvUserCredentialsList.setAdapter(adapter);
        binding.rvUserCredentialsList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        int horizontalPadding = (int) getResources().getDimension(R.dimen.my_apps_item_left_margin);
        int verticalPadding = (int) getResources().getDimension(R.dimen.my_apps_item_top_margin);
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration( horizontalPadding, verticalPadding, false);
        binding.rvUserCredentialsList.addItemDecoration(spacingItemDecoration);

        if (credentialsObserver == null) {
            credentialsObserver =  new Observer<List<PasswordEntry>>() {
                @Override
                public void onChanged(List<PasswordEntry> credentials) {
                    Logger.d(TAG, "onChanged");
                    updateEmptyState(credentials.isEmpty());
                    adapter.updateCredentialList(credentials);

                    //scroll to 0th position if new credential added
                    if (credentials.size() > lastCredentialCount) {
                        binding.rvUserCredentialsList.scrollToPosition(0);
                    }
                    lastCredentialCount = credentials.size();
                }
            };

            viewModel.userCredentials.observe(this, credentialsObserver);
            binding.executePendingBindings();

            CredentialsViewModel.getLoadingLiveData().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean showLoading) {
                    if (loadingOverlay != null) {
                        // The overlay appears only when the backup is loading and the view model
                        // flag set by restoreClicked is on. Any hide clears that flag, so later
                        // loading signals stay hidden until the next restore.
                        if (showLoading && viewModel.shouldShowLoadingIndicator()) {
                            loadingOverlay.show();
                        } else {
                            viewModel.setShouldShowLoadingIndicator(false);
                            loadingOverlay.hide();
                        }
                    }
                }
            });
        }


        // Sets the empty state from the current value right away instead of waiting for the
        // observer, then starts a metadata fetch for apps that lack it.
        updateEmptyState(viewModel.getCurrentCredentials().isEmpty());
        CredentialsViewModel.checkAndFetchMissingAppsMetadata();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only while the loading overlay is visible, telling the caller that the back
        // press came during loading.
        return binding != null && binding.rlLoading.getVisibility() == View.VISIBLE;
    }

    final void updateEmptyState(boolean credentialsEmpty) {
        if (credentialsEmpty) {
            ViewVisibility.show(binding.rlEmptyMessage);
            ViewVisibility.hide(binding.rvUserCredentialsList);
        } else {
            ViewVisibility.hide(binding.rlEmptyMessage);
            ViewVisibility.show(binding.rvUserCredentialsList);
        }
    }

    /**
     * Last list size seen. The first list delivered is compared against the size recorded when the
     * adapter was built.
     */
    int lastCredentialCount = -1;
}
