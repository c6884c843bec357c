/*
 * Shows saved credentials as cards in a two-column grid whose card heights alternate. The
 * constructor computes card sizes once into static fields that every instance shares.
 * setCredentials copies the caller's list, reverses it if asked and interleaves it, and
 * onBindViewHolder picks a large or small height from the position's parity. updateCredentialList
 * reorders new data the same way and diffs it against the displayed list, so both lists are
 * compared in display order. Long presses reach the listener unless the entry's password is marked
 * invisible.
 */
package com.selrelor.passwordmanager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.passwordmanager.credentials.CredentialCardListener;
import com.selrelor.passwordmanager.databinding.CredentialGridItemBinding;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CredentialGridAdapter extends RecyclerView.Adapter<CredentialGridAdapter.CredentialViewHolder> {

    private static final String TAG = "pswd_mgr:  " + CredentialGridAdapter.class.getSimpleName();

    private CredentialCardListener callback;
    private List<PasswordEntry> credentials;
    private boolean editMode ;

    private final boolean reversed;

    public CredentialGridAdapter(CredentialCardListener cardListener, List<PasswordEntry> credentials, boolean editMode, boolean reversed) {
        Context context = PasswordManagerCore.getInstance().getApplication();
        // smallCardHeightPx stays 0 until the first adapter is built, so later instances skip this
        // block and reuse the static sizes. Example: 340dp of usable width gives a card width of
        // 170dp, a small width of 200dp (340/1.7) and a large width of 227dp (340/1.5, rounded).
        // If cardHeightDp is at most 200, the heights become those widths in px; otherwise the
        // fixed small and large dimensions are used.
        if (smallCardHeightPx == 0) {
            cardHeightDp = CommonUtils.pxToDp((int) context.getResources().getDimension(R.dimen.required_card_height_for_my_apps), context);
            int smallCardHeightDp = (int) context.getResources().getDimension(R.dimen.default_small_height_for_my_apps);
            int largeCardHeightDp = (int) context.getResources().getDimension(R.dimen.default_large_height_for_my_apps);
            int marginPx = (int) context.getResources().getDimension(R.dimen.my_apps_horizontal_total_margin);
            final int availableScreenWidth = CommonUtils.getScreenWidthInDp(context) - CommonUtils.pxToDp(marginPx, context);
            cardWidthPx = CommonUtils.dpToPx(availableScreenWidth / 2, context);

            smallCardWidthDp = Math.round((float) availableScreenWidth / 1.7f);
            int largeCardWidthDp = Math.round((float) availableScreenWidth / 1.5f);
            smallCardHeightPx = smallCardWidthDp >= cardHeightDp ? CommonUtils.dpToPx(smallCardWidthDp, context) : smallCardHeightDp;
            largeCardHeightPx = smallCardWidthDp >= cardHeightDp ? CommonUtils.dpToPx(largeCardWidthDp, context) : largeCardHeightDp;
        }
        this.callback = cardListener;
        this.reversed = reversed;
        setCredentials(credentials);
        this.editMode = editMode;
    }

    // Copies the list, reverses it if requested and reorders it for the staggered grid
    private void setCredentials(List<PasswordEntry> credentials) {
        this.credentials = new ArrayList<>(credentials);
        if (reversed) Collections.reverse(this.credentials);
        interleaveForGrid(this.credentials);
    }

    /**
     * These are computed in the constructor and read in onBindViewHolder. Comparing
     * smallCardWidthDp with cardHeightDp also decides whether icons are shrunk.
     */
    private static int cardWidthPx, smallCardHeightPx, largeCardHeightPx, smallCardWidthDp, cardHeightDp;


    @Override
    public CredentialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CredentialGridItemBinding itemBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.credential_grid_item,
                /* parent */ parent,
                /* attachToRoot */ false);

        return new CredentialViewHolder(itemBinding);
    }

    @Override
    public void onBindViewHolder(CredentialViewHolder holder, int position) {
        // Every entry must be a UserCredential, or this cast fails.
        PasswordEntry credential = credentials.get(position);
        holder.binding.setUserCredential((UserCredential) credential);
        holder.binding.setCallback(callback);

        String appLogoUrl = credential.getAppDetailsEntity().getAppLogoUrl();
        ImageLoader.displayImage(holder.binding.ivAppIcon, appLogoUrl, null, R.drawable.company_logo);

        Context context = holder.binding.getRoot().getContext();
        // Odd positions get the small height and even positions the large one, so positions 0, 1,
        // 2 and 3 render large, small, large, small.
        int height = position % 2 == 1 ? smallCardHeightPx : largeCardHeightPx;
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(cardWidthPx, height);
        holder.binding.rlCredentialItem.setLayoutParams(lParams);

        // This is the same condition that chose the fixed heights in the constructor; those cards
        // get a 60dp square icon, centered horizontally.
        if (smallCardWidthDp < cardHeightDp) {
            // for adjusting the app icon for small height
            int imageWidth = CommonUtils.dpToPx(60, context);
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                    imageWidth, imageWidth);
            imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.binding.ivAppIcon.setLayoutParams(imgParams);
        }

        // Applies the new binding variables now rather than on the next frame, so the card shows
        // this credential before layout.
        holder.binding.executePendingBindings();

        // INVISIBLE rather than GONE keeps the icon's space reserved, so the card layout stays the
        // same in both modes.
        if (editMode) {
            holder.binding.ivEditIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.binding.ivEditIcon.setVisibility(View.VISIBLE);
        }

        // The position is read at click time because diff updates can move the holder after it is
        // bound. NO_POSITION means the holder is leaving the list, and the press is still
        // consumed. Exceptions are printed and swallowed. Returning true stops a normal click from
        // following.
        holder.binding.rlCredentialItem.setOnLongClickListener(v -> {
            try {
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) return true;
                // Entries flagged with an invisible password only show a warning toast and never
                // reach the listener.
                if (!credentials.get(currentPosition).isInvisiblePassword())
                    callback.credentialCardLongPress(credentials.get(currentPosition));
                else
                    PasswordManagerCore.getInstance().showToast(context.getString(R.string.share_warning));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        if (credentials != null) return credentials.size();
        return 0;
    }

    public void updateCredentialList(List<PasswordEntry> credentials) {
        // Null counts as an empty list. An empty current list is filled with a plain insert
        // notification, and an empty new list over an empty current one changes nothing.
        if (credentials == null) credentials = new ArrayList<>();
        if (this.credentials == null || this.credentials.isEmpty()) {
            if (credentials != null && !credentials.isEmpty()) {
                setCredentials(credentials);
                notifyItemRangeInserted(0, credentials.size());
            }
        } else {
            // Gets the same reverse and interleave as setCredentials, so the diff works on display
            // order.
            List<PasswordEntry> updated = new ArrayList<>(credentials);
            if (reversed) Collections.reverse(updated);
            interleaveForGrid(updated);
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public final int getOldListSize() {
                    return CredentialGridAdapter.this.credentials.size();
                }

                @Override
                public final int getNewListSize() {
                    return updated.size();
                }

                @Override
                public final boolean areItemsTheSame(int old, int aNew) {
                    // Items match by id alone. Contents compare id, app name, user name and logo
                    // URL, so changes to other fields do not rebind a card.
                    return TextUtils.equals(CredentialGridAdapter.this.credentials.get(old).getId(),updated.get(aNew).getId());
                }

                @Override
                public final boolean areContentsTheSame(int old, int aNew) {
                    final PasswordEntry newModel = updated.get(aNew);
                    final PasswordEntry oldModel = CredentialGridAdapter.this.credentials.get(old);

                    return TextUtils.equals(newModel.getId(), oldModel.getId()) &&
                            TextUtils.equals(newModel.getAppDetailsEntity().getAppName(),
                                    oldModel.getAppDetailsEntity().getAppName()) &&
                            TextUtils.equals(newModel.getUserName(), oldModel.getUserName()) &&
                            TextUtils.equals(newModel.getAppDetailsEntity().getAppLogoUrl(),
                                    oldModel.getAppDetailsEntity().getAppLogoUrl());
                }
            });
            // This must follow calculateDiff, whose callback reads the old list, and precede
            // dispatchUpdatesTo, so that rebinds read the new list. It rebuilds the same order as
            // the updated list.
            setCredentials(credentials);
            diffResult.dispatchUpdatesTo(this);
        }
    }

    static final class CredentialViewHolder extends RecyclerView.ViewHolder {
        CredentialGridItemBinding binding;

        CredentialViewHolder(CredentialGridItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Swaps the third and fourth items of each group of four, building a temporary list and then
     * replacing the contents in place. Example: A,B,C,D,E,F,G becomes A,B,D,C,E,F,G; G, alone at
     * the third slot of its group, stays put.
     */
    private static void interleaveForGrid(List<PasswordEntry> items) {
        int size = items.size();
        List<PasswordEntry> updated = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            int remainder = i % 4;
            if (remainder == 2 && (i + 1) < size) {
                updated.add(items.get(i + 1));
            } else if (remainder == 3) {
                updated.add(items.get(i - 1));
            } else {
                updated.add(items.get(i));
            }
        }
        items.clear();
        items.addAll(updated);
    }
}
