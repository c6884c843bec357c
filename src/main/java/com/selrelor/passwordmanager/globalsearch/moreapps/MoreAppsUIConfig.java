/*
 * Sets how "more apps" results look: a horizontal list on a card background, titled "More Apps".
 * Each row comes from a data-bound layout that is wrapped in a MoreAppsViewHolder.
 */
package com.selrelor.passwordmanager.globalsearch.moreapps;

import com.selrelor.passwordmanager.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.selrelor.passwordmanager.callbacks.SearchResultUIConfig;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;
import com.selrelor.passwordmanager.databinding.MoreAppsGlobalSearchResItemBinding;

public final class MoreAppsUIConfig implements SearchResultUIConfig {
    @Override
    public final Drawable getListViewBg(Context context) {
        return context.getResources().getDrawable(R.drawable.more_apps_global_search_card_bg);
    }

    @Override
    public final SearchResultViewHolder getSearchResultItemViewHolder(Context context, ViewGroup parent) {
        // Inflates with the parent's context and with attachToParent false, because the
        // RecyclerView attaches item views itself. The context argument is not used.
        MoreAppsGlobalSearchResItemBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.more_apps_global_search_res_item, parent, false);
        MoreAppsViewHolder vh = new MoreAppsViewHolder(itemBinding);
        return vh;
    }

    @Override
    public final int getResultListOrientation() {
        // Lays these results out side by side instead of stacked.
        return SearchResultUIConfig.ORIENTATION_HORIZONTAL;
    }

    @Override
    public final String getTitle() {
        return "More Apps";
    }
}
