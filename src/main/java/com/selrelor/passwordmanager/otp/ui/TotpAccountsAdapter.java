/*
 * Binds TOTP accounts into grid cells. Each cell shows an icon and a name, colored by whether it
 * matches the selected account in the view model's LiveData. The selected cell also shows a
 * progress bar, driven by one CountDownTimer shared by the whole adapter. Each time that timer
 * ends, it asks the view model to reload the selected account and then restarts itself.
 * TotpAccountListSheet writes selectedAccount and calls refreshList, which diffs the old list
 * against the new one before swapping them.
 */
package com.selrelor.passwordmanager.otp.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.databinding.OtpListItemViewBinding;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.totp.TotpViewModel;
import com.selrelor.view.ViewVisibility;

import java.util.List;

public class TotpAccountsAdapter extends RecyclerView.Adapter<TotpAccountsAdapter.AccountViewHolder> {
    static final String TAG = "pswd_mgr: " + TotpAccountsAdapter.class.getSimpleName();
    /**
     * Elements are cast to TotpAccount during binding, so every element must be a TotpAccount.
     */
    List<? extends OtpAccount> accounts;
    /**
     * Set by TotpAccountListSheet and used only for position lookups; drawing the selection relies
     * on the view model's LiveData instead.
     */
    OtpAccount selectedAccount;
    /**
     * Only one timer runs at a time: each new start cancels the previous one.
     */
    private CountDownTimer countDownTimer;
    private TotpViewModel viewModel;
    private int lastPosition = 0;
    private Context context;
    private boolean showingDummyData;

    public TotpAccountsAdapter(List<? extends OtpAccount> accounts
            , Context context, TotpViewModel viewModel) {
        this.accounts = accounts;
        this.context = context;
        this.viewModel = viewModel;
        // Unboxed from LiveData, so mShowDummyData must already hold a value.
        showingDummyData = viewModel.mShowDummyData.getValue();

    }

    public void showDummyData(){
        // Does nothing if already in that mode; otherwise every cell is rebound.
        if (showingDummyData) return;

        showingDummyData = true;
        notifyDataSetChanged();
    }

    public void showRealData(){
        if (!showingDummyData) return;

        showingDummyData = false;
        notifyDataSetChanged();
    }


    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AccountViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.otp_list_item_view,
                parent, false));
    }

    private boolean isSelected(OtpAccount account) {
        // Compared with equals against the LiveData value, so with no selection no cell is
        // selected.
        OtpAccount selectedAccount = viewModel.getCurrentSelectedOtpAccountLiveData().getValue();
        if (selectedAccount != null) {
            return selectedAccount.equals(account);
        } else {
            return false;
        }
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        Logger.d(TAG, "image_test onBindViewHolder position: " + position);
        Logger.d(TAG, "image_test onBindViewHolder getAdapterPosition: " + holder.getAdapterPosition());
        TotpAccount tempAcc = (TotpAccount) accounts.get(position);
        holder.bindAccount(tempAcc, isSelected(tempAcc));
    }




    @Override
    public int getItemCount() {
        return accounts.size();
    }


    private void updateProgressBar(AccountViewHolder holder, OtpAccount selectedAccount) {
        // For the selected account, the bar's maximum is set to the period and the timer's length
        // to the seconds remaining. For example, a 30 s period with 12 s left gives a 12000 ms
        // timer that sets the progress from 12 down to 0 about every 100 ms.
        if (isSelected(selectedAccount)) {
            Logger.d(TAG, "updateProgressBar selected otpAccount: " + selectedAccount);

            // The holder is null when called from startProgressBar; then only the timer restarts,
            // and the rebind that follows supplies the view.
            if (holder != null && holder.binding != null) {
                holder.binding.progressBarTotp.setMax(
                        selectedAccount.getPeriodInSec());
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            TotpAccount totpAccount = (TotpAccount) viewModel
                    .getCurrentSelectedOtpAccountLiveData().getValue();
            // Read from LiveData rather than from the account passed in, so the time remaining
            // matches the live selection.
            int currentProgressCount = totpAccount.getRemainingTimeInSec();

            countDownTimer = new CountDownTimer(currentProgressCount * 1000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Logger.i(TAG, "updateProgressBar timer onTick");
                    TotpAccount totpAccount = (TotpAccount) viewModel
                            .getCurrentSelectedOtpAccountLiveData().getValue();
                    // If the selection has been cleared, ticks stop updating the bar but the timer
                    // keeps running.
                    if (totpAccount == null) return;

                    int updatedRemainingTime = totpAccount.getRemainingTimeInSec();
                    if (holder != null && holder.binding != null) {
                        holder.binding.progressBarTotp.setProgress(updatedRemainingTime);
                    }
                }

                @Override
                public void onFinish() {
                    Logger.i(TAG, "updateProgressBar timer onFinish");

                    //Reload the current Selected OTP in Adapter when the timer finishes
                    viewModel.onOtpAccountSelected(
                            viewModel.getCurrentSelectedOtpAccountLiveData().getValue()
                            , true);

                    // restart the timer because it has finshed now
                    updateProgressBar(holder,
                            viewModel.getCurrentSelectedOtpAccountLiveData().getValue());
                }
            };

            countDownTimer.start();
        } else {
            if (holder != null && holder.binding != null) {
                // Any other account has its bar hidden and leaves the shared timer running.
                ViewVisibility.hide(holder.binding.progressBarTotp);
            }
        }
    }

    public void startProgressBar() {
        updateProgressBar(null, viewModel.getCurrentSelectedOtpAccountLiveData().getValue());
        // Rebinds the selected cell so that bindAccount shows its bar and reattaches the timer to
        // a real holder.
        notifyItemChanged(getSelectedTOTPPosition());

    }

    public void stopProgessbar() {
        if(countDownTimer != null){
            countDownTimer.cancel();

        }
    }


    public void refreshList(List<OtpAccount> newAccounts, boolean showingDummyData) {
        Logger.d(TAG, "refreshList size: " + (newAccounts == null ? "null" : newAccounts.size()));
        // The diff must be computed while accounts still holds the old list; it is replaced only
        // afterwards and before dispatch, so rebinding reads the new list.
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Items count as the same only when their init URLs match, the same test used for
                // contents.
                return areContentsTheSame(oldItemPosition, newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                OtpAccount oldAccount = accounts.get(oldItemPosition);
                OtpAccount newAccount = newAccounts.get(newItemPosition);
                return TextUtils.equals(oldAccount.getInitUrl(), newAccount.getInitUrl());
            }

            @Override
            public int getOldListSize() {
                return accounts.size();
            }

            @Override
            public int getNewListSize() {
                return newAccounts.size();
            }
        });

        // The flag is stored without a full rebind; only the diffed positions are refreshed.
        this.showingDummyData = showingDummyData;
        accounts = newAccounts;
        result.dispatchUpdatesTo(this);
    }

    final int findPosition(OtpAccount searchedOtpAccount) {
        if (searchedOtpAccount != null) {
            for (OtpAccount otp: accounts) {
                // A match needs both the same id and the same current OTP, so an account whose
                // code has changed since is not found. Null or unmatched input gives -1.
                if (TextUtils.equals(otp.getId(), searchedOtpAccount.getId()) &&
                        TextUtils.equals(searchedOtpAccount.getCurrentOtp(), otp.getCurrentOtp())) {
                    return accounts.indexOf(otp);
                }
            }
        }

        return -1;
    }


    /**
     * Uses the selectedAccount field, not the LiveData, so it tracks the last selection
     * TotpAccountListSheet applied.
     */
    public int getSelectedTOTPPosition() {
        return findPosition(selectedAccount);
    }





    /**
     * As an inner class, it uses the adapter's view model, context and timer.
     */
    final class AccountViewHolder extends RecyclerView.ViewHolder {
        OtpListItemViewBinding binding;

        AccountViewHolder(OtpListItemViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.setViewModel(viewModel);

            this.binding.tvTotpAppName.setSemiBold(context);
        }

        final void bindAccount(final OtpAccount account, boolean isSelected) {
            binding.setOtpAccount((TotpAccount) account);

            // Returning true consumes the long press, so no normal click follows it.
            binding.getRoot().setOnLongClickListener(
                    view -> onAccountLongClick(account, view));

            AccountIconHelper.setImageIcon(context, binding.ivTotpListImage, binding.tvTotpListImage, false, account);

            int textColor;
            if (isSelected) {
                textColor = R.color.totp_accounts_grid_selected_text_color_color;
            } else {
                textColor = R.color.totp_accounts_grid_unselected_text_color_color;
            }

            // Every bind sets the color explicitly, because recycled cells would otherwise keep
            // the previous account's color.
            binding.tvTotpAppName.setTextColor(context.getResources().getColor(textColor));

            if (isSelected) {
                ViewVisibility.show(binding.progressBarTotp);
                // Binding the selected cell restarts the shared timer for this holder.
                updateProgressBar(this, account);

            } else {
                ViewVisibility.hide(binding.progressBarTotp);
            }
        }

        private boolean onAccountLongClick(OtpAccount account, View view) {
            viewModel.onOtpAccountLongClicked(account);
            return true;
        }
    }
}
