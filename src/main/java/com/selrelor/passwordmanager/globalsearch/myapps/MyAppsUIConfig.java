/*
 * Sets how "my apps" results look: a vertical list titled "My Apps" with no custom background.
 * Each row comes from a data-bound layout that is wrapped in a MyAppsViewHolder.
 */
package com.selrelor.passwordmanager.globalsearch.myapps;

import com.selrelor.passwordmanager.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.selrelor.passwordmanager.callbacks.SearchResultUIConfig;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;
import com.selrelor.passwordmanager.databinding.MyAppsGlobalSearchResItemBinding;

public final class MyAppsUIConfig implements SearchResultUIConfig {
    @Override
    public final SearchResultViewHolder getSearchResultItemViewHolder(Context context, ViewGroup parent) {
        // Inflates with attachToParent false so that the RecyclerView attaches the view itself.
        // The parent's context is used and the context argument is not.
        MyAppsGlobalSearchResItemBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.my_apps_global_search_res_item, parent, false);
        MyAppsViewHolder vh = new MyAppsViewHolder(itemBinding);
        return vh;
    }

    @Override
    public final int getResultListOrientation() {
        return SearchResultUIConfig.ORIENTATION_VERTICAL;
    }

    @Override
    public final Drawable getListViewBg(Context context) {
        // Returns null, so callers must treat a missing background as allowed.
        return null;
    }

    @Override
    public final String getTitle() {
        return "My Apps";
    }
}
