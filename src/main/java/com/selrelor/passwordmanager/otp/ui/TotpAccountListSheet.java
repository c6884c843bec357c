/*
 * Drives the grid of TOTP accounts in a bottom sheet, with a search field and an expand/collapse
 * arrow. The constructor finds or inflates the binding and sets the grid column count from the
 * screen width. It then connects the SearchView to the view model and observes four LiveData
 * streams: the account list, the selected account, the search results and the close-search signal.
 * List changes replace the adapter's data. A selection change rebinds the old and new cells, and a
 * close-search request clears the query and scrolls the grid back to the start. The sheet stays
 * hideable until it first collapses, and hide() makes it hideable again.
 */
package com.selrelor.passwordmanager.otp.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.databinding.OtpAccountListSheetBinding;
import com.selrelor.passwordmanager.databinding.PasswordManagerMainBinding;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.totp.TotpViewModel;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.util.LockableBottomSheetBehavior;

import java.util.List;

public class TotpAccountListSheet {
    static final String TAG = "pswd_mgr: " + TotpAccountListSheet.class.getSimpleName();
    private TotpViewModel viewModel;
    /**
     * Shared by every instance and rewritten by each constructor; onAccountsChanged reads it.
     */
    private static int itemsPerRow = -1;
    private Context context;
    TotpAccountsAdapter adapter;
    BottomSheetBehavior sheetBehavior;
    private SearchView searchView;
    OtpAccountListSheetBinding binding;

    public TotpAccountListSheet (OtpAccountListSheetBinding binding, ViewGroup container
            , TotpViewModel viewModel, LifecycleOwner lifecycleOwner) {
        // With no binding passed in, an existing binding on the container is reused first, either
        // the sheet's own binding or the sheet child of the main screen binding. The layout is
        // inflated only if neither is found.
        if(binding == null){
            ViewDataBinding vdbForacctListSheet = DataBindingUtil.findBinding(container);
            if (vdbForacctListSheet instanceof OtpAccountListSheetBinding) {
                Logger.i(TAG, "binding already exists 1");
                this.binding = (OtpAccountListSheetBinding) vdbForacctListSheet;
            } else if (vdbForacctListSheet instanceof PasswordManagerMainBinding) {
                Logger.i(TAG, "binding already exists 2");
                this.binding = ((PasswordManagerMainBinding)vdbForacctListSheet).rlTotpAccountListBottomSheet;
            } else {
                Logger.i(TAG, "binding doesnt exist vdb - " + vdbForacctListSheet);
                this.binding = DataBindingUtil.inflate(LayoutInflater.from(container.getContext()),
                        R.layout.otp_account_list_sheet,
                        container,
                        true);
            }
        }else{
            this.binding = binding;
        }

        this.viewModel = viewModel;
        context = this.binding.getRoot().getContext();

        sheetBehavior = BottomSheetBehavior.from(this.binding.rlTotpAccountListBottomSheet);
        // Hideable until the callback sees the first collapse, which turns hiding off.
        setHideable(true);
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Logger.d(TAG, "onStateChanged newState - " + newState);
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    setHideable(false);
                }
                // The arrow points the other way when expanded (180 degrees) and back when
                // collapsed (0).
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    TotpAccountListSheet.this.binding.ivTotpAccountsDirection.setRotation(180);
                }
                else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    TotpAccountListSheet.this.binding.ivTotpAccountsDirection.setRotation(0);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        this.binding.ivTotpAccountsDirection.setOnClickListener(
                view -> onToggleClicked(view));


        // Starts from the list's current value; later lists arrive through the observer below.
        adapter = new TotpAccountsAdapter(this.viewModel.getOtpAccountsList().getValue(),
                context, this.viewModel);

        this.binding.rvOtpAccounts.setAdapter(adapter);

        int screenWidthPx = CommonUtils.getScreenWidthInPixels(context);
        int availableWidthForRV = screenWidthPx
                - context.getResources().getDimensionPixelOffset(R.dimen.totp_account_grid_start_margin)
                - context.getResources().getDimensionPixelOffset(R.dimen.totp_account_grid_end_margin);
        int singleItemWidth = context.getResources().getDimensionPixelOffset(R.dimen.totp_account_grid_app_name_width);

        // Integer division floors the count; for example 1080 px minus 48 and 48 px margins gives
        // 984, and 984 / 240 gives 4 columns. GridLayoutManager needs the result to be at least 1.
        int itemsPerRow = availableWidthForRV / singleItemWidth;
        Logger.d(TAG, "calculateNoOfGritItems screenWidthPx: " + screenWidthPx +
                " availableWidthForRV: " + availableWidthForRV + " singleItemWidth: " + singleItemWidth +
                " itemsPerRow: " + itemsPerRow);

        // The local variable hides the static field, so the value is copied across here.
        TotpAccountListSheet.itemsPerRow = itemsPerRow;



        GridLayoutManager layoutManager = new GridLayoutManager(context, itemsPerRow);
        this.binding.rvOtpAccounts.setLayoutManager(layoutManager);

        searchView = this.binding.serchViewTotp;


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                viewModel.onQueryTextSubmited(query);
                // Returning false lets the SearchView run its own default handling after the view
                // model is told.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                viewModel.onQueryTextChanged(newText);
                return false;
            }
        });

        View closeButton = searchView
                .findViewById(R.id.search_close_btn);
        // Replaces the SearchView's own clear-button handler, so tapping it only asks the view
        // model to close the search.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.closeTOTPSearch();
            }
        });


        // All four observers are bound to lifecycleOwner, so they stop when it is destroyed.
        this.viewModel.getOtpAccountsList().observe(lifecycleOwner, otpAccounts -> onAccountsChanged(otpAccounts));

        this.viewModel.getCurrentSelectedOtpAccountLiveData().observe(lifecycleOwner, selectedOTPAccount -> onSelectedAccountChanged(selectedOTPAccount));
        this.viewModel.getOTPAccountsDataForSearch().observe(lifecycleOwner, listOfSearchedAccounts -> onSearchResultsChanged(listOfSearchedAccounts));
        this.viewModel.getShouldCloseSearchView().observe(lifecycleOwner, shouldClearSearh -> onCloseSearchRequested(shouldClearSearh));


    }

    final void setHideable(boolean isHideable) {
        Logger.i(TAG, "setHideable hideable - " + isHideable);
        sheetBehavior.setHideable(isHideable);
        // The lock always takes the opposite value of hideable.
        if (sheetBehavior instanceof LockableBottomSheetBehavior) {
            // make the sheet non draggable when it is hideable and vice versa.
            ((LockableBottomSheetBehavior) sheetBehavior).setLocked(!isHideable);
        }
    }

    final void hide() {
        Logger.d(TAG,"hide");
        // The search is cleared before the sheet hides, and the adapter's countdown timer is
        // stopped last.
        clearSearch();
        setHideable(true);
        this.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        adapter.stopProgessbar();
    }

    private void clearSearch(){
        binding.serchViewTotp.clearFocus();
        // Submitting an empty query erases the text; if the text was not empty, the change
        // listener passes the empty text to the view model.
        binding.serchViewTotp.setQuery("",true);
    }



    public void startProgressBar() {
        adapter.startProgressBar();
    }


    public boolean onBackPressed() {
        Logger.d(TAG,"onBackPressed");
        // Only an expanded sheet consumes back, by collapsing; collapsed or hidden sheets return
        // false.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        } else {
            return false;
        }
    }

    private void onAccountsChanged(List<OtpAccount> accounts) {
        // The view model's dummy-data value is unboxed here, so it must be set before the list is
        // posted.
        this.adapter.refreshList(accounts, viewModel.mShowDummyData.getValue());
        // With at least one full row, the cell at the end of the first row is rebound; with 4 per
        // row and 6 accounts, position 3 is redrawn.
        if (accounts != null && accounts.size() >= itemsPerRow) {
            adapter.notifyItemChanged(itemsPerRow - 1);
        }
    }


    private void onSelectedAccountChanged(TotpAccount selectedOtpAccount) {
        TotpAccountsAdapter adapter = this.adapter;
        // indexOf matches by equals; if that fails, findPosition retries by matching id and
        // current OTP.
        int oldAccPos = adapter.accounts.indexOf(adapter.selectedAccount);
        int newAccPos = adapter.accounts.indexOf(selectedOtpAccount);
        Logger.i(TotpAccountsAdapter.TAG, "onNewAccountSelected1 oldPos: " + oldAccPos + " newPos: " + newAccPos +
                " size: " + adapter.accounts.size());
        if (oldAccPos == -1 && adapter.selectedAccount!= null) {
            oldAccPos = adapter.findPosition(adapter.selectedAccount);
        }

        if (newAccPos == -1 && selectedOtpAccount != null) {
            newAccPos = adapter.findPosition(selectedOtpAccount);
        }

        Logger.i(TotpAccountsAdapter.TAG, "onNewAccountSelected2 oldPos: " + oldAccPos + " newPos: " + newAccPos +
                " size: " + adapter.accounts.size());

        // If the new account is not in the list, nothing is rebound and the adapter keeps its
        // previous selection.
        if (newAccPos >= 0) {

            adapter.selectedAccount = selectedOtpAccount;
            Logger.i(TotpAccountsAdapter.TAG, "onNewAccountSelected notifyItemChanged newAccPos - " + newAccPos);
            // Both cells are rebound so the new one shows its selected color and progress bar, and
            // the old one loses them. Each bind reads the selection from the view model's
            // LiveData.
            adapter.notifyItemChanged(newAccPos);

            if (oldAccPos >= 0) {
                Logger.i(TotpAccountsAdapter.TAG, "onNewAccountSelected notifyItemChanged oldAccPos - " + oldAccPos);
                adapter.notifyItemChanged(oldAccPos);
            }
        }
    }


    private void onSearchResultsChanged(List<OtpAccount> otpAccounts) {
        List<OtpAccount> searchedOtpAccounts = otpAccounts;
        // Search results replace the adapter's list in the same way as a full list update.
        adapter.refreshList(searchedOtpAccounts,viewModel.mShowDummyData.getValue());
    }

    private void onCloseSearchRequested(Boolean shouldCloseSearchView) {
        Context context = binding.getRoot().getContext();
        if (shouldCloseSearchView) {
            // Read before clearSearch(), which erases the query.
            boolean userHadEnteredSearchQuery =
                    !TextUtils.isEmpty(binding.serchViewTotp.getQuery());

            clearSearch();

            if (userHadEnteredSearchQuery) {
                // Posted to the current thread's looper with a 5 ms delay, so the scroll runs
                // after the current work. It scrolls to position 0; selectedPosition is only
                // logged.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        int selectedPosition = adapter.getSelectedTOTPPosition();
                        Logger.d(TAG, "height_test selectedPosition : " + selectedPosition);
                        binding.rvOtpAccounts.getLayoutManager().smoothScrollToPosition(binding.rvOtpAccounts,
                                new RecyclerView.State(), 0);
                    }
                }, 5);
            }


        }
    }



    private void onToggleClicked(View view) {

        // Collapsed expands; any other state clears search focus and collapses.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            binding.serchViewTotp.clearFocus();
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }






}
