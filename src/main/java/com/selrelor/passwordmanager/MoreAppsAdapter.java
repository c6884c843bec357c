/*
 * Binds a list of app details to search rows. Each row gets its entity, the click listener, and a
 * logo loaded through ImageLoader with the company_logo drawable. The list is held by reference
 * and is package-visible, so MoreAppsAdapter$1 can read it while diffing.
 */
package com.selrelor.passwordmanager;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.passwordmanager.credentials.AppClickListener;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.databinding.MoreAppsItemBinding;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder> {

    private static final String TAG = "pswd_mgr:  " + MoreAppsAdapter.class.getSimpleName();
    /**
     * Not copied, so changes the caller makes to this list show up after the next notify. Null is
     * allowed and counts as empty.
     */
    List<AppDetailsEntity> items;
    private AppClickListener callback;

    public MoreAppsAdapter(List<AppDetailsEntity> items, AppClickListener callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MoreAppsItemBinding itemBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.more_apps_search_item_view,
                parent, /* attachToRoot */ false);

        return new AppViewHolder(itemBinding);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.binding.setAppDetailsEntity(items.get(position));
        holder.binding.setCallBack(callback);
        // The logo URL comes from the same entity bound above, so a recycled row loads its icon
        // again on every bind.
        ImageLoader.displayImage(holder.binding.ivAppIcon, items.get(position).getAppLogoUrl(), null, R.drawable.company_logo);
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public final class AppViewHolder extends RecyclerView.ViewHolder {
        public MoreAppsItemBinding binding;

        public AppViewHolder(MoreAppsItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
