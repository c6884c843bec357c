/*
 * Main password manager screen: a fragment that hosts a ViewPager2 of tabs, a search overlay and a
 * bottom sheet for adding credentials. The tabs are My Apps, TOTP and More Apps, or only the
 * credentials grid in autofill-browsing mode. Launch arguments carry an action string and an
 * optional deep link. onCreate reads the autofill flag; onCreateView then builds the view models,
 * pager, tabs and sheet; on first creation only, onActivityCreated opens the add sheet or the More
 * Apps tab. Two anonymous navigators take callbacks from the view models and child screens and
 * turn them into fragment transactions, bottom sheets and visibility changes. A back press goes
 * first to the current page, then to the add sheet, then to the view model.
 */
package com.selrelor.passwordmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.selrelor.logging.Logger;
import com.selrelor.app.AppUtils;
import com.selrelor.passwordmanager.addcredential.AddCredentialNavigator;
import com.selrelor.passwordmanager.addcredential.AddCredentialViewModel;
import com.selrelor.passwordmanager.addcredential.NewCredentialSheet;
import com.selrelor.passwordmanager.autofill.AutofillAuthHelper;
import com.selrelor.passwordmanager.credential.OptionsBottomSheet;
import com.selrelor.passwordmanager.credential.ShareCredentialBottomSheet;
import com.selrelor.passwordmanager.credentialedit.AddOrEditCredentialsFragment;
import com.selrelor.passwordmanager.credentials.CredentialsGridFragment;
import com.selrelor.passwordmanager.credentials.CredentialsNavigator;
import com.selrelor.passwordmanager.credentials.CredentialsViewModel;
import com.selrelor.passwordmanager.credentials.MoreAppsFragment;
import com.selrelor.passwordmanager.credentials.MoreAppsViewModel;
import com.selrelor.passwordmanager.databinding.PasswordManagerMainBinding;
import com.selrelor.passwordmanager.import_passwords.ImportPasswordsFragment;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.notes.SecureNotesEditor;
import com.selrelor.passwordmanager.notes.data.UserNote;
import com.selrelor.passwordmanager.otp.ui.TotpFragment;
import com.selrelor.passwordmanager.pluginintegration.contracts.OnBackPressedListener;
import com.selrelor.passwordmanager.util.AppLauncher;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.view.ViewVisibility;

import java.util.ArrayList;
import java.util.List;

public class PasswordManagerMainFragment extends Fragment implements OnBackPressedListener {
    private static final String LOG_TAG = "pswd_mgr:  " + PasswordManagerMainFragment.class.getSimpleName();

    static String MAIN_FRAGMENT_TAG = "passwordManagerMainFragment";

    /**
     * Copies the extras into a new Bundle so the caller's bundle is not changed. The action is
     * stored under the key that onCreate and onActivityCreated read back, and the deep link is
     * stored only when one is given.
     */
    public static PasswordManagerMainFragment getFragment(String action, Bundle extras, Uri deepLink) {
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putString("password_manager_intent_action", action);
        if (deepLink != null)
            args.putParcelable("password_manager_intent_data_uri", deepLink);
        PasswordManagerMainFragment fragment = new PasswordManagerMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the same action string and app-details key that onActivityCreated checks in the
     * arguments. When appDetails is null the extra is left out, and the sheet then opens with no
     * details.
     */
    static void launchAddNewCredential(AppDetailsEntity appDetails, Activity activity) {
        Intent addNewCredentialIntent = new Intent(activity, PasswordManagerActivity.class);
        addNewCredentialIntent.setAction("intent.action.add_new_cred");
        if (appDetails != null) {
            addNewCredentialIntent.putExtra("intent.extra.app_details", appDetails);
        }
        activity.startActivity(addNewCredentialIntent);
    }

    static void launchSecureNoteEditor(UserNote userNote, Activity activity) {
        Intent secureNoteEditor = new Intent(activity, SecureNotesEditor.class);
        if (userNote != null) {
            secureNoteEditor.putExtra("data", userNote);
        }
        // NEW_TASK lets the editor start as a new task rather than only inside the caller's task.
        secureNoteEditor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(secureNoteEditor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Skipped when state is being restored, so rotating the screen does not reopen the sheet
        // or jump back to More Apps.
        super.onActivityCreated(savedInstanceState);

        // only on first creation, not on restore.
        if (savedInstanceState == null) {
            boolean showedAddNewCred = false;
            if (getArguments() != null && getArguments().containsKey("password_manager_intent_action")
                    && TextUtils.equals(getArguments().getString("password_manager_intent_action"), "intent.action.add_new_cred")) {
                // Returns null if the extra is absent, and the sheet is then shown without
                // prefilled app details.
                AppDetailsEntity appDetails = getArguments().getParcelable("intent.extra.app_details");
                showAddNewCredSheet(appDetails);
                showedAddNewCred = true;
            }

            // launch to "More Apps" page only if no credential present and we are not launching to add any new cred.
            if (!showedAddNewCred
                    && viewModel.shouldShowMoreAppsWhenLaunched()) {
                showMoreAppsTab();
            }
        }
    }

    // bottom sheet to create new credential
    private NewCredentialSheet addNewCredController;
    /**
     * onCreateView already builds the controller, so in the normal flow this only resets it and
     * shows it again. The else branch creates the fragment-scoped view model and the controller
     * when they do not exist yet.
     */
    private void showAddNewCredSheet(AppDetails appDetails) {
        if (addNewCredController != null) {
            addNewCredController.reset();
        } else {
            if (this.addCredentialViewModel == null) {
                Application application = (Application) getContext().getApplicationContext();
                this.addCredentialViewModel = ViewModelProviders.of(PasswordManagerMainFragment.this, new ViewModelProvider.AndroidViewModelFactory(application)).get(AddCredentialViewModel.class);
            }
            addNewCredController = new NewCredentialSheet(binding.addNewCredSheet, mainNavigator, this.addCredentialViewModel);
        }

        addNewCredController.show(appDetails);
    }

    // Totp
    private boolean isAddTotpPending = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(LOG_TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        // result of the QR scanner
        if (requestCode == 5) {
            // The flag is set only by launchQrScannerToAddTotp, so a scanner result this screen
            // did not ask for is ignored. A missing intent or extra is passed on as an empty
            // string.
            if (isAddTotpPending) {
                String qr = data != null && data.hasExtra("extra_qr_result_id")
                        ? data.getStringExtra("extra_qr_result_id") : "";
                addCredentialViewModel.onTotpQrReturned(qr);
            }
        } else {
            // Any other request code, such as the autofill auth code 5116 used below, goes to the
            // default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isAutofillBrowsing = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Worked out here, before onCreateView, because the page list, tab visibility and
        // view-model flags all depend on it. TextUtils.equals returns false when either argument
        // is null.
        isAutofillBrowsing = TextUtils.equals("intent.action.browse_creds_for_autofill"
                , getArguments() != null ? getArguments().getString("password_manager_intent_action") : null);
    }

    PasswordManagerViewModel viewModel;
    private CredentialsViewModel browseViewModel;
    private SearchViewModel searchViewModel;
    PasswordManagerMainBinding binding;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (PasswordManagerMainBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_password_manager_main,
                container, false);
        // Scoped to this fragment, so it lives as long as the screen does; the pager and search
        // code below write selectedTab and the search state into it.
        viewModel = ViewModelProviders.of(this).get(PasswordManagerViewModel.class);
        viewModel.setCredentialsNavigator(credentialsNavigator);
        binding.setViewModel(viewModel);

        // The My Apps menu shows in this screen's toolbar. An editor added over this screen makes its own toolbar the
        // action bar, so this one is set again once the back stack is empty.
        Toolbar toolbar = binding.getRoot().findViewById(R.id.pm_toolbar);
        Activity host = getActivity();
        // Clears the title so only the menu shows. Also used by the back stack listener below.
        Runnable showToolbar = () -> CommonUtils.initToolbar(toolbar, host).setTitle("");
        showToolbar.run();
        FragmentManager hostFragmentManager = getParentFragmentManager();
        hostFragmentManager.addOnBackStackChangedListener(() -> {
            // Count 0 means every editor or import screen added over this one has been popped.
            if (hostFragmentManager.getBackStackEntryCount() == 0) showToolbar.run();
        });

        // Activity-scoped, so any fragment that gets CredentialsViewModel from the same activity
        // gets this instance, with the autofill flags and navigator set here.
        browseViewModel = ViewModelProviders.of(getActivity()).get(CredentialsViewModel.class);
        browseViewModel.setIsForAutofillBrowsing(isAutofillBrowsing);
        browseViewModel.setNavigator(credentialsNavigator);
        browseViewModel.setIsLaunchedToBrowsePasswords(isAutofillBrowsing);

        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        searchViewModel.navigator = credentialsNavigator;
        View searchView = binding.getRoot().findViewById(R.id.rl_search_view);
        // The overlay shares browseViewModel with the pages. It stays hidden until searchMyApps or
        // searchMoreApps calls init on it.
        searchOverlay = new SearchScreenController(searchView, getViewLifecycleOwner(), browseViewModel, searchViewModel, isAutofillBrowsing);
        // MoreApps credentials view model
        ViewModelProviders.of(getActivity()).get(MoreAppsViewModel.class).setNavigator(credentialsNavigator);

        // viewpager 2
        ViewPager2 viewPager = binding.viewPager;
        // Autofill mode has one page. Otherwise the order grid, TOTP, More Apps fixes the indices
        // used elsewhere: the tab titles, hiding the search button at position 1,
        // showMoreAppsTab's index 2 and the view model's selectedTab.
        if (isAutofillBrowsing) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            List<Fragment> fragments = new ArrayList<>();
            CredentialsGridFragment credentialsGridFrag = new CredentialsGridFragment();
            fragments.add(credentialsGridFrag);
            pagerAdapter = new FragmentsPagerAdapter(childFragmentManager, fragments, getActivity(), getLifecycle());
        } else {
            int mainFragContainerId = binding.mainFragmentContainer.getId();
            int addAccountsFragContainerId = binding.accountListSheetContainerMain.getId();
            int darkOverlayId = binding.darkOverlayMain.getId();
            FragmentManager childFragmentManager = getChildFragmentManager();
            List<Fragment> fragments = new ArrayList<>();
            CredentialsGridFragment credentialsGridFrag = new CredentialsGridFragment();
            fragments.add(credentialsGridFrag);
            // Passes the ids of containers in this layout so the TOTP page can place its own views
            // and overlay in them.
            fragments.add(TotpFragment.newInstance(mainFragContainerId, addAccountsFragContainerId, darkOverlayId));
            MoreAppsFragment moreAppsFraggment = new MoreAppsFragment();
            fragments.add(moreAppsFraggment);
            pagerAdapter = new FragmentsPagerAdapter(childFragmentManager, fragments, getActivity(), getLifecycle());
        }

        // actual viewpager setup
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // floating search button
                if (position == 1) {
                    // Position 1 is the TOTP page, which has no credential search.
                    binding.fabSearchCredentials.setVisibility(View.GONE);
                } else {
                    binding.fabSearchCredentials.setVisibility(View.VISIBLE);
                }

                // correct search behavior
                viewModel.selectedTab = position;
                if (viewModel.navigator != null) {
                    // Selecting My Apps closes the My Apps search, and any other page closes the
                    // More Apps search; each close also makes the pager visible again.
                    if (position == 0) {
                        viewModel.navigator.closeMyAppsSearch();
                    } else {
                        viewModel.navigator.closeMoreAppsSearch();
                    }
                }
            }
        });

        // tab layout
        TabLayout tabLayout = binding.tabLayout;
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            String title;
            if (position == 0) {
                title = pagerAdapter.context.getString(R.string.my_apps_tab_title);
            } else if (position == 1) {
                title = pagerAdapter.context.getString(R.string.totp_tab_title);
            } else if (position == 2) {
                title = pagerAdapter.context.getString(R.string.more_apps_tab_title);
            } else {
                // Only reached if the adapter has more than three pages; the fragment's tag is
                // then used as the title.
                title = pagerAdapter.getFragmentAt(position).getTag();
            }
            tab.setText(title);
        }).attach();

        if (isAutofillBrowsing) {
            // In autofill mode there is a single page, so the tab strip is hidden.
            ViewVisibility.hide(new View[]{binding.tabBgView, binding.tabLayout});
        }

        // bottom sheet to create new credential
        Application application = (Application) getContext().getApplicationContext();
        // Created here so that onActivityResult and showAddNewCredSheet can use it. close() then
        // makes the sheet start hidden.
        this.addCredentialViewModel = ViewModelProviders.of(PasswordManagerMainFragment.this, new ViewModelProvider.AndroidViewModelFactory(application)).get(AddCredentialViewModel.class);
        addNewCredController = new NewCredentialSheet(binding.addNewCredSheet, mainNavigator, this.addCredentialViewModel);
        addNewCredController.close();

        return binding.getRoot();
    }

    private void showMoreAppsTab() {
        // Index 2 is More Apps in the three-page layout.
        binding.viewPager.setCurrentItem(2);
    }

    private AddCredentialViewModel addCredentialViewModel;

    // search logic
    private SearchScreenController searchOverlay;

    /**
     * Handles callbacks from the add-credential sheet. The page methods are empty; only the QR
     * launch, closeAddView and showMoreAppsPage change anything here.
     */
    private AddCredentialNavigator mainNavigator = new AddCredentialNavigator() {
        @Override
        public void showAppNamePage() {

        }

        @Override
        public void showAppUrlPage() {

        }

        @Override
        public void showUsernamePage() {

        }

        @Override
        public void showPswdPage() {

        }

        @Override
        public void showTotpPage() {

        }

        @Override
        public void launchQrScannerToAddTotp() {
            // Set before launching so that onActivityResult accepts the scanner's request code 5
            // result.
            isAddTotpPending = true;

            AppConfig config = PasswordManagerCore.getInstance().getConfig();
            config.getContentProvider().launchQrPageToAddTotp(getActivity(), PasswordManagerMainFragment.this, false);
        }

        @Override
        public void closeAddView(String eid) {
            // Only a non-empty id closes the search overlay and brings back the pager and search
            // button; null or empty leaves the screen as it is.
            if (!TextUtils.isEmpty(eid)) {
                // close the search overlay
                searchOverlay.binding.rlSearchView.setVisibility(View.GONE);
                viewModel.setIsSearchViewShowing(false);
                binding.viewPager.setVisibility(View.VISIBLE);
                binding.rlFabSearchCredentials.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void showMoreAppsPage() {
            // close the search overlay
            searchOverlay.binding.rlSearchView.setVisibility(View.GONE);
            viewModel.setIsSearchViewShowing(false);
            binding.viewPager.setVisibility(View.VISIBLE);
            binding.rlFabSearchCredentials.setVisibility(View.VISIBLE);
            // Hides the search overlay first so the More Apps tab is actually visible when
            // selected.
            showMoreAppsTab();
        }

        @Override
        public String getCurrentViewId() {
            return null;
        }
    };

    /**
     * Shared by this fragment's view model, the activity-scoped browse and More Apps view models
     * and the search view model. Their callbacks all land here.
     */
    private CredentialsNavigator credentialsNavigator = new CredentialsNavigator() {
        @Override
        public void openCredentialDetails(String credId) {
            AddOrEditCredentialsFragment editView = null;

            // Looks in the activity's fragment manager, not the child one, because the editor is
            // added over the whole content area.
            Fragment editCredFrag = getActivity().getSupportFragmentManager().findFragmentByTag(AddOrEditCredentialsFragment.TAG);
            if (editCredFrag instanceof AddOrEditCredentialsFragment)
                editView = (AddOrEditCredentialsFragment) editCredFrag;

            // Adds an editor only when none is open, so a second tap does not stack another one.
            // It goes on the back stack, so back removes it and the listener above then restores
            // this toolbar.
            if (editView == null) {
                AddOrEditCredentialsFragment addCredFrag = AddOrEditCredentialsFragment.getNewInstance(credId, null);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(AddOrEditCredentialsFragment.TAG)
                        .add(R.id.fragment_content, addCredFrag, AddOrEditCredentialsFragment.TAG)
                        .commit();
            }
        }

        @Override
        public void credentialLongPress(PasswordEntry credential) {
            if (credential != null) {
                // Hides the keyboard first so the sheet is not partly covered by it.
                AppUtils.hideKeyboard(getActivity());
                FragmentTransaction manager = getActivity().getSupportFragmentManager().beginTransaction();
                OptionsBottomSheet export = OptionsBottomSheet.newInstance(credential);
                export.show(manager,
                        "tag");
            }
        }

        @Override
        public void openShareCredentialBottomSheet(PasswordEntry credential) {
            if (credential != null) {
                AppUtils.hideKeyboard(getActivity());
                FragmentTransaction manager = getActivity().getSupportFragmentManager().beginTransaction();
                ShareCredentialBottomSheet export = ShareCredentialBottomSheet.newInstance(credential);
                export.show(manager,
                        "tag");
            }
        }

        @Override
        public void launchApp(PasswordEntry credential) {
            if (!AppLauncher.getInstance().launchAppForCredential(credential, getActivity())) {
                // Shown when the launcher reports it could not open an app for the credential.
                PasswordManagerCore.getInstance().getConfig().showToast("Please check your app url");
            }
        }

        @Override
        public void showPairedDevicesList() {
            PasswordManagerCore.getInstance().getBrowserPluginIntegrationMgr().showPairedDevicesList(getActivity());
        }

        @Override
        public void supplyCredentialsToAutofill(String credentialId) {
            // Acts only on Android O and later when the host is PasswordManagerActivity. It stores
            // the chosen id on the activity, then starts authentication with request code 5116; in
            // any other case nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getActivity() instanceof PasswordManagerActivity) {
                ((PasswordManagerActivity) getActivity()).credentialSelectedForAutofill = credentialId;
                AutofillAuthHelper.authenticateForDataset(getActivity(), credentialId, 5116);
            }
        }

        @Override
        public void showMoreAppsPage() {
            showMoreAppsTab();
        }

        @Override
        public void launchImportCredentialsPage(Uri uri) {
            // launch import credentials fragment
            Logger.d(LOG_TAG, "import_test showImportCredentials");
            ImportPasswordsFragment fragment = ImportPasswordsFragment.getNewInstance();
            // Uses the slide animations for both entering and popping, and adds the fragment to
            // the back stack so back closes the import page.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_anim, R.anim.slide_out_anim, R.anim.slide_in_anim, R.anim.slide_out_anim)
                    .add(R.id.fragment_content, fragment, ImportPasswordsFragment.TAG)
                    .addToBackStack(ImportPasswordsFragment.TAG)
                    .commit();
        }

        @Override
        public void showAddNewCredentialPage(AppDetails appDetails) {
            showAddNewCredSheet(appDetails);
        }

        /**
         * Search business logic.
         */
        // search my apps
        @Override
        public void searchMyApps() {
            // Passing false opens the overlay in My Apps mode. The view model is marked as showing
            // search so the next back press closes it, and the pager and button are hidden behind
            // the overlay.
            searchOverlay.init(false, browseViewModel.getIsForAutofillBrowsing());
            viewModel.setIsSearchViewShowing(true);
            binding.viewPager.setVisibility(View.GONE);
            binding.rlFabSearchCredentials.setVisibility(View.GONE);
        }

        // search more apps
        @Override
        public void searchMoreApps() {
            // Same as searchMyApps but in More Apps mode.
            searchOverlay.init(true, browseViewModel.getIsForAutofillBrowsing());
            viewModel.setIsSearchViewShowing(true);
            binding.viewPager.setVisibility(View.GONE);
            binding.rlFabSearchCredentials.setVisibility(View.GONE);
        }

        // close my apps search
        @Override
        public void closeMyAppsSearch() {
            // close the search overlay
            searchOverlay.binding.rlSearchView.setVisibility(View.GONE);
            // Clearing the flag stops the view model from consuming later back presses.
            viewModel.setIsSearchViewShowing(false);
            binding.viewPager.setVisibility(View.VISIBLE);
            binding.rlFabSearchCredentials.setVisibility(View.VISIBLE);
        }

        // close more apps search
        @Override
        public void closeMoreAppsSearch() {
            // close the search overlay
            searchOverlay.binding.rlSearchView.setVisibility(View.GONE);
            viewModel.setIsSearchViewShowing(false);
            binding.viewPager.setVisibility(View.VISIBLE);
            binding.rlFabSearchCredentials.setVisibility(View.VISIBLE);
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Only logs which view holds focus on resume.
        View focusedView = getView().findFocus();
        Logger.i(LOG_TAG, "focusedView " + focusedView);
    }

    /**
     * Returns true when any step consumes the press. The order is: current pager page,
     * add-credential sheet, then the view model's open search. False lets the host handle it.
     */
    @Override
    public boolean onBackPressed() {
        // let the view pager item handle it
        if (pagerAdapter != null && binding != null
                && pagerAdapter.getFragmentAt(binding.viewPager.getCurrentItem()) instanceof OnBackPressedListener) {
            OnBackPressedListener child = (OnBackPressedListener) pagerAdapter.getFragmentAt(binding.viewPager.getCurrentItem());
            boolean handled = child.onBackPressed();
            if (handled) return true;
        }

        // handle add new cred sheet
        if (addNewCredController != null && addNewCredController.onBackPressed()) return true;

        // handle in view model
        if (viewModel != null && viewModel.onBackPressed()) return true;

        return false;
    }

    private FragmentsPagerAdapter pagerAdapter;
}
