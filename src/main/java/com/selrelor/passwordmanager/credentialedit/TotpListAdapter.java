/*
 * RecyclerView adapter listing OTP accounts through data binding, marking the previously selected
 * account and loading each issuer image. An empty image path shows the company_logo drawable, a
 * URL is loaded remotely with that drawable as fallback, and any other path is read as an internal
 * file. updateTotpList refreshes everything on the first load and otherwise applies a DiffUtil
 * diff. Each row gets the shared TotpSelectListener through its binding.
 */
package com.selrelor.passwordmanager.credentialedit;

import com.selrelor.passwordmanager.R;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.app.AppUtils;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.databinding.TotpItemBinding;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.otp.model.TotpAccount;

import java.util.List;

public class TotpListAdapter extends RecyclerView.Adapter<TotpListAdapter.ViewHolder> {

    private static final String TAG = "pswd_mgr:  " + TotpListAdapter.class.getSimpleName();

    private OtpAccount previouslySelected;
    private TotpSelectListener listener;
    /**
     * Holds the caller's list itself, not a copy; null until the first updateTotpList call.
     */
    private List<OtpAccount> totpEntries;

    public TotpListAdapter(TotpSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        TotpItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.totp_item, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every entry must be a TotpAccount, or this cast throws.
        holder.binding.setTotpEntry((TotpAccount)totpEntries.get(position));

        if (previouslySelected != null) {
            // The check mark is only changed when a previous selection is set; the match uses
            // equals.
            if (totpEntries.get(position).equals(previouslySelected)) {
                holder.binding.ivSlelected.setVisibility(View.VISIBLE);
            } else {
                holder.binding.ivSlelected.setVisibility(View.GONE);
            }
        }

        String imageUrl = totpEntries.get(position).getImagePath();
        Logger.d(TAG, "onBindViewHolder imageUrl: " + imageUrl);
        Logger.d(TAG, "imageUrl: " + imageUrl);
        if(TextUtils.isEmpty(imageUrl)) {
            holder.binding.ivTotpImage.setImageResource(R.drawable.company_logo);
        } else {
            if(AppUtils.isPathUrl(imageUrl)) {
                ImageLoader.displayImage(
                        holder.binding.ivTotpImage,
                        imageUrl,
                        null,
                        R.drawable.company_logo
                );
            } else {
                ImageLoader.displayImageFromInternalFile(imageUrl, holder.binding.ivTotpImage, PasswordManagerCore.getInstance().getApplication());
            }
        }

        holder.binding.tvTotpIssuerName.setSemiBold(PasswordManagerCore.getInstance().getApplication());
        holder.binding.setTotpSelectListener(listener);
        // Applies the bindings now, so the row is complete before the RecyclerView measures it.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        if(this.totpEntries == null) {
            return 0;
        }
        return this.totpEntries.size();
    }

    /**
     * Takes effect only on the next bind; nothing is redrawn here.
     */
    public void setPreviouslySelectedTotp(OtpAccount previouslySelectedTotp) {
        this.previouslySelected = previouslySelectedTotp;
    }

    public void updateTotpList(final List<OtpAccount> newTotpEntries) {
        Logger.d(TAG, "DiffResult mOtpEntryList isEmpty: " + (totpEntries == null || totpEntries.isEmpty()));
        // With no old rows there is nothing to diff, so the new list is taken and a full refresh
        // is sent.
        if (totpEntries == null || totpEntries.isEmpty()) {
            this.totpEntries = newTotpEntries;
            notifyDataSetChanged();
            return;
        }

        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return totpEntries.size();
            }

            @Override
            public int getNewListSize() {
                return newTotpEntries.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Rows count as the same item when their issuer names match, null included; two
                // accounts of the same issuer may be paired as one moved or changed row.
                return TextUtils.equals(totpEntries.get(oldItemPosition).getIssuerName(),
                        newTotpEntries.get(newItemPosition).getIssuerName());
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return newTotpEntries.get(newItemPosition).equals(totpEntries.get(oldItemPosition));
            }
        });

        // The new list must be in place before dispatching, since the dispatched updates lead to
        // rebinds that read totpEntries at the new positions.
        this.totpEntries= newTotpEntries;
        result.dispatchUpdatesTo(this);
    }

    /**
     * Keeps the generated binding so onBindViewHolder can set data and views without lookups.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {

        TotpItemBinding binding;

        ViewHolder(TotpItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
