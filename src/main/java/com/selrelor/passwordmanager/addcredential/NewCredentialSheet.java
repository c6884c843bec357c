/*
 * Drives the bottom sheet where the user adds a credential, tying together an
 * AddCredentialViewModel, a non-swipeable ViewPager2 of field pages built by CredentialAdapter,
 * and the layout binding. The constructor installs pageNavigator as the view model's navigator, so
 * view-model logic moves the pager, while header and button clicks go back to the view model. Each
 * UIState the view model emits reaches refreshUI through an observeForever observer, which is
 * detached by reset or by the hidden-state callback. A global layout listener detects the soft
 * keyboard by height and shrinks the action button and app icon while it is up. The constructor
 * leaves the sheet hidden; show must be called to expand it and wire the click listeners.
 */
package com.selrelor.passwordmanager.addcredential;

import com.selrelor.passwordmanager.R;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.ActivityUtils;
import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.andorid.util.ImageLoadingListener;
import com.selrelor.app.AppUtils;
import com.selrelor.passwordmanager.databinding.AddCredHostBottomSheetBinding;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.util.LockableBottomSheetBehavior;

public class NewCredentialSheet {
    static final String TAG = "e";
    AddCredHostBottomSheetBinding binding;
    private AddCredentialViewModel viewModel;
    private AddCredentialNavigator callback = null;
    private BottomSheetBehavior bottomSheetBehavior;
    Context context;
    private boolean navigatingToPage = false;
    private CredentialAdapter pagerAdapter;
    /**
     * Implements navigation for the view model by pager index: page 0 app name, 1 username, 2
     * password, 3 app URL, 4 TOTP. Each jump also asks the adapter to focus that page.
     */
    private AddCredentialNavigator pageNavigator = new AddCredentialNavigator() {
        @Override
        public String getCurrentViewId() {
            Logger.entryLog(TAG);
            // Maps the pager position to the adapter's visibleFields entry, so the id follows
            // whichever fields the adapter currently lists at that index.
            return pagerAdapter.visibleFields.get(binding.contentPager.getCurrentItem());
        }

        @Override
        public void showAppNamePage() {
            Logger.entryLog(TAG);
            // Set before the jump and cleared by pageChangeListener once scrolling settles to
            // idle.
            navigatingToPage = true;
            binding.contentPager.setCurrentItem(0);
            pagerAdapter.requestFocusToCurrentView(0);

        }

        @Override
        public void showAppUrlPage() {
            Logger.entryLog(TAG);
            navigatingToPage = true;
            binding.contentPager.setCurrentItem(3);
            pagerAdapter.requestFocusToCurrentView(3);

        }

        @Override
        public void showUsernamePage() {
            Logger.entryLog(TAG);
            navigatingToPage = true;
            binding.contentPager.setCurrentItem(1);
            pagerAdapter.requestFocusToCurrentView(1);
        }

        @Override
        public void showPswdPage() {
            Logger.entryLog(TAG);
            navigatingToPage = true;
            binding.contentPager.setCurrentItem(2);
            pagerAdapter.requestFocusToCurrentView(2);
        }

        @Override
        public void showTotpPage() {
            Logger.entryLog(TAG);
            binding.contentPager.setCurrentItem(4);
            pagerAdapter.requestFocusToCurrentView(4);
        }

        @Override
        public void launchQrScannerToAddTotp() {
            Logger.entryLog(TAG);
            if (callback != null) callback.launchQrScannerToAddTotp();
        }

        // Notifies the outer callback first, then hides and resets the sheet; the toast appears
        // only for a non-empty message, so null or an empty string closes silently.
        @Override
        public void closeAddView(String toastMsg) {
            Logger.entryLog(TAG);
            if (callback != null) callback.closeAddView(toastMsg);
            NewCredentialSheet.this.close();
            if (!TextUtils.isEmpty(toastMsg))
                Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void showMoreAppsPage() {
            Logger.entryLog(TAG);
            if (callback != null) callback.showMoreAppsPage();
        }
    };

    /**
     * Skipping TOTP setup takes the same view-model path as the bottom action button.
     */
    private CredentialAdapter.TotpViewHolder.TotpActionListener actionListener = new CredentialAdapter.TotpViewHolder.TotpActionListener() {
        @Override
        public void onSkipNowClicked() {
            viewModel.onActionButtonClicked();
        }

        @Override
        public void onSetupTotpClicked() {
            viewModel.onSetupWithTotpClicked();
        }
    };

    private boolean sheetShown = false;

    /**
     * The navigator is assigned before the adapter is built, and the adapter starts from whatever
     * values the UI and error LiveData hold at this moment. Swiping is disabled, so only navigator
     * calls change pages.
     */
    public NewCredentialSheet(AddCredHostBottomSheetBinding binding, AddCredentialNavigator callback, AddCredentialViewModel viewModel) {
        this.binding = binding;
        this.viewModel = viewModel;
        this.viewModel.navigator = pageNavigator;
        this.callback = callback;
        bottomSheetBehavior = BottomSheetBehavior.from(this.binding.bsRoot);
        this.context = binding.getRoot().getContext();
        setUpBottomSheet();
        pagerAdapter = new CredentialAdapter(binding.bsRoot.getContext(), viewModel.getUIStateLiveData().getValue(),
                viewModel.getErrorStateLiveData().getValue(), viewModel, actionListener);
        this.binding.contentPager.setAdapter(pagerAdapter);
        this.binding.contentPager.setUserInputEnabled(false);
        // observeForever has no lifecycle owner, so this observer stays attached until reset or
        // the hidden-state callback removes it.
        this.viewModel.getUIStateLiveData().observeForever(uiStateObserver);
        this.binding.contentPager.registerOnPageChangeCallback(pageChangeListener);
    }

    /**
     * Clears data and reassigns the navigator and observer, which an earlier close may have
     * removed; registering again is harmless because LiveData ignores an observer already added
     * with observeForever.
     */
    public void show(AppDetails appDetails) {
        viewModel.resetData();
        viewModel.navigator = pageNavigator;
        viewModel.getUIStateLiveData().observeForever(uiStateObserver);
        // The observer is attached before the app details are set, so any state change they cause
        // reaches refreshUI.
        viewModel.setAppDetails(appDetails);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        binding.tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onActionButtonClicked();
            }
        });
        binding.ivPrevNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onNavToPrevButtonClicked();
            }
        });
        binding.rlNewCredentialHeader.ivEditAppUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the pager to the app URL page before asking the view model to refresh.
                viewModel.navigator.showAppUrlPage();
                viewModel.refreshUi();
            }
        });
        binding.rlNewCredentialHeader.tvMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.moreAppsBtnClicked();
            }
        });

        // Removing before adding keeps repeated show calls from stacking duplicate layout
        // listeners.
        this.binding.bsContent.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        this.binding.bsContent.getViewTreeObserver()
                .addOnGlobalLayoutListener(globalLayoutListener);
    }

    private int getDimensionPx(int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    /**
     * Detaches the layout listener and UI observer before clearing data, so any state emitted by
     * resetData is not rendered.
     */
    public void reset() {

        binding.bsContent.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        viewModel.getUIStateLiveData().removeObserver(uiStateObserver);
        viewModel.resetData();
    }

    public void close() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        reset();
    }

    /**
     * Returns true when the back press was consumed by hiding an open sheet. Only the state is
     * changed here; the hidden-state callback then returns to page 0, hides the keyboard and
     * detaches the observer.
     */
    public boolean onBackPressed() {
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        }
        return false;
    }


    private void onOverlayClicked(View view) {
            close();
    }

    /**
     * Runs on every layout pass of the content. Only the visible display-frame height decides
     * anything; the root height, screen height and their difference are only logged.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            Rect r = new Rect();
            binding.bsContent.getWindowVisibleDisplayFrame(r);
            int viewHeightInPx = binding.bsContent.getRootView().getHeight();
            int viewHeightInDp = CommonUtils.pxToDp(viewHeightInPx, context);
            Logger.i(TAG, "onGlobalLayout viewHeightInPx: " + viewHeightInPx + " viewHeightInDp: " + viewHeightInDp);
            int viewRectHeightInPx = r.bottom - r.top;
            int viewRectHeightInDp = CommonUtils.pxToDp(viewRectHeightInPx, context);
            Logger.i(TAG, "onGlobalLayout viewRectHeightInPx: " + viewRectHeightInPx + " viewRectHeightInDp: " + viewRectHeightInDp);

            int screenHeightPx = CommonUtils.getScreenHeightInPixels(context);
            int screenHeightDp = CommonUtils.pxToDp(screenHeightPx, context);
            Logger.i(TAG, "onGlobalLayout screenHeightInPx: " + screenHeightPx + " screenHeightInDp: " + screenHeightDp);

            int heightDiffPx = viewHeightInPx - viewRectHeightInPx;
            int heightDiffDp = CommonUtils.pxToDp(heightDiffPx, context);
            Logger.d(TAG, "onGlobalLayout heightDiffInPx: " + heightDiffPx + " heightDiffInDp: " + heightDiffDp);

            // Keyboard is showing if viewRect height (displayed height) is less than threshold
            boolean isKeyboardShowing = viewRectHeightInDp < keyboardThresholdDp;
            // Because setUpBottomSheet fixes the content at keyboardThresholdDp tall, the keyboard
            // counts as up when the visible frame is shorter than the content; with the 500 dp
            // threshold a 640 dp frame means hidden and a 380 dp frame means showing. Work is done
            // only on a change from the stored state, since this listener fires on every layout.
            if (isKeyboardShowing != keyboardShowing) {
                Logger.d(TAG, "onGlobalLayout handleKeyboardVisChange isKeyboardShowing " + isKeyboardShowing);
                handleKeyboardStateChange(isKeyboardShowing);
            }

        }
    };

    /**
     * Stores the new state first so later layout passes at the same height do nothing. Each
     * dimension switches to its _s variant while the keyboard is up, shrinking the action button
     * and app icon to fit the reduced space.
     */
    private void handleKeyboardStateChange(boolean isKeyboardShowing) {
        keyboardShowing = isKeyboardShowing;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.tvAction.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, getDimensionPx(isKeyboardShowing
                ? R.dimen.new_cred_bottom_action_btn_margin_bottom_s
                : R.dimen.new_cred_bottom_action_btn_margin_bottom));

        params.height = getDimensionPx(isKeyboardShowing
                ? R.dimen.new_cred_bottom_action_btn_height_s
                : R.dimen.new_cred_bottom_action_btn_height);
        binding.tvAction.setLayoutParams(params);


        // The icon takes its side margins from the action button's params
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) binding.rlNewCredentialHeader.ivAppIcon.getLayoutParams();
        iconParams.setMargins(params.leftMargin,
                getDimensionPx(isKeyboardShowing ? R.dimen.new_cred_header_top_margin_s
                        : R.dimen.new_cred_header_top_margin),
                params.rightMargin,
                getDimensionPx(isKeyboardShowing ? R.dimen.new_cred_header_bottom_margin_s
                        : R.dimen.new_cred_header_bottom_margin));
        // One value is assigned to both width and height, keeping the icon square in either state.
        iconParams.height = iconParams.width = getDimensionPx(isKeyboardShowing
                ? R.dimen.new_cred_header_app_icon_height_width_s
                : R.dimen.new_cred_header_app_icon_height_width);
        binding.rlNewCredentialHeader.ivAppIcon.setLayoutParams(iconParams);

        // Update adapter to handle keyboard visibility change
        pagerAdapter.setkeyboardVisChanged(isKeyboardShowing, binding.contentPager.getCurrentItem());
    }

    private boolean keyboardShowing = false;
    /**
     * Doubles as the fixed content height in setUpBottomSheet and the visible-height cut-off for
     * keyboard detection, so changing it moves both.
     */
    private int keyboardThresholdDp = 500;

    /**
     * Called once from the constructor: fixes the content to keyboardThresholdDp converted to
     * pixels, leaves any lockable behaviour unlocked, makes the sheet hideable and starts it
     * hidden, so nothing shows until show expands it.
     */
    private void setUpBottomSheet() {

        if (bottomSheetBehavior instanceof LockableBottomSheetBehavior) {
            LockableBottomSheetBehavior lockableBehavior = (LockableBottomSheetBehavior) bottomSheetBehavior;
            lockableBehavior.setLocked(false);
        }

        int screenHeightPx = CommonUtils.getScreenHeightInPixels(context);
        int contentHeightPx = CommonUtils.dpToPx(keyboardThresholdDp, context);

        Logger.d(TAG, "setUpBottomSheet screenHeight: " + screenHeightPx + " contentHeight: " + contentHeightPx);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.bsContent.getLayoutParams();
        params.height = contentHeightPx;
        binding.bsContent.setLayoutParams(params);

        if (bottomSheetBehavior instanceof LockableBottomSheetBehavior) {
            LockableBottomSheetBehavior lockableBehavior = (LockableBottomSheetBehavior) bottomSheetBehavior;
            lockableBehavior.setLocked(false);
        }

        // Must be hideable for STATE_HIDDEN, set here, in close and in onBackPressed, to take
        // effect.
        bottomSheetBehavior.setHideable(true);
        binding.bgOverlay.setOnClickListener(this::onOverlayClicked);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Remove-then-add keeps a single registration of the callback.
        bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
    }

    BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                binding.contentPager.setCurrentItem(0);
                AppUtils.hideKeyboard(binding.getRoot());
                viewModel.getUIStateLiveData().removeObserver(uiStateObserver);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };


    ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only this method does work: it ends a navigator-driven jump once the pager comes to
            // rest.
            if (navigatingToPage && state == ViewPager2.SCROLL_STATE_IDLE)
                navigatingToPage = false;

        }

        public void set() {
        }
    };

    /**
     * Renders every state the view model emits, whether or not the sheet is currently expanded.
     */
    private Observer<UIState> uiStateObserver = new Observer<UIState>() {
        @Override
        public void onChanged(UIState uiState) {
            Logger.d(TAG, "onUIStateChanged : " + uiState.toString());

            Logger.i(TAG, "updating ui as sheet is shown");
            refreshUI(uiState);


        }
    };

    private void refreshUI(UIState uiState) {
        Logger.d(TAG, "refreshUI state: " + uiState.toString());
        // The logo URL is read through getUserCredential, so the state must carry a UserCredential
        // with app details set.
        String imageUrl = uiState.getUserCredential().getAppDetailsEntity().getAppLogoUrl();
        Logger.d(TAG, "refreshUI imageUrl: " + imageUrl);

        ImageLoader.displayImage(binding.rlNewCredentialHeader.ivAppIcon, imageUrl, null, R.drawable.company_logo, new ImageLoadingListener() {
            @Override
            public void onLoadingCompleted(Drawable drawable) {
                Logger.d(TAG, "onLoadingCompleted " + context);
                // The image arrives asynchronously; if ActivityUtils reports the context's
                // callback as expired, the drawable is dropped instead of being set.
                if (ActivityUtils.isCallbackExpired(context)) {
                    return;
                }
                binding.rlNewCredentialHeader.ivAppIcon.setImageDrawable(drawable);
            }

            @Override
            public void onLoadingFailed(Exception e, Drawable drawable) {

            }
        });
        // Layout bindings and the header get the new state before the adapter refreshes its pages
        // for the current position.
        binding.setUiData(uiState);
        binding.rlNewCredentialHeader.setHeaderUIData(uiState.getHeaderUIItem());
        if (pagerAdapter != null) {
            pagerAdapter.refreshState(uiState, binding.contentPager.getCurrentItem() );
        }
    }


}
