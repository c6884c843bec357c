/*
 * Describes how TOTP results look in global search: a "My TOTP/2FA" section title, no list
 * background, a vertical list, and one holder per item inflated from the
 * totp_apps_global_search_res_item layout.
 */
package com.selrelor.passwordmanager.search.totp;

import com.selrelor.passwordmanager.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.passwordmanager.callbacks.SearchResultUIConfig;
import com.selrelor.passwordmanager.callbacks.SearchResultViewHolder;

public final class TotpAppsSearchUIConfig implements SearchResultUIConfig {

    @Override
    public String getTitle() {
        return "My TOTP/2FA";
    }

    @Override
    public Drawable getListViewBg(Context context) {
        return null;
    }

    @Override
    public SearchResultViewHolder getSearchResultItemViewHolder(Context context, ViewGroup parent) {
        // Inflation uses the parent's context with attachToParent false, as RecyclerView attaches
        // item views itself; each call yields a new holder with its own refresh handlers.
        return new TotpAppsSearchResultViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.totp_apps_global_search_res_item, parent, false));
    }

    @Override
    public int getResultListOrientation() {
        return RecyclerView.VERTICAL;
    }

}
