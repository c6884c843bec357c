/*
 * DiffUtil callback that compares MoreAppsAdapter's current items with a new list whose elements
 * are cast to AppDetailsEntity. It reads the adapter's items field as it runs, so the diff must be
 * computed before that field is replaced. Items match by id, and contents match when app name and
 * logo URL are both equal.
 */
package com.selrelor.passwordmanager;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.selrelor.passwordmanager.model.AppDetailsEntity;

import java.util.List;

final class MoreAppsAdapter$1 extends DiffUtil.Callback {
    final MoreAppsAdapter adapter;
    final List newItems;

    MoreAppsAdapter$1(MoreAppsAdapter adapter, List list) {
        this.adapter = adapter;
        this.newItems = list;
    }

    public final int getOldListSize() {
        return adapter.items.size();
    }

    public final int getNewListSize() {
        return this.newItems.size();
    }

    public final boolean areItemsTheSame(int old, int aNew) {
        return TextUtils.equals(adapter.items.get(old).getId(), ((AppDetailsEntity) newItems.get(aNew)).getId());
    }

    public final boolean areContentsTheSame(int old, int aNew) {
        return TextUtils.equals(((AppDetailsEntity) newItems.get(aNew)).getAppName(), adapter.items.get(old).getAppName()) &&
                TextUtils.equals(((AppDetailsEntity) newItems.get(aNew)).getAppLogoUrl(), adapter.items.get(old).getAppLogoUrl());
    }
}
