/*
 * Tells DiffUtil how the adapter's current app list differs from a replacement list, so a caller
 * can dispatch only the changed rows. The old list is read live from the adapter, so the diff must
 * run before the adapter's list is replaced. Items match by id, and contents match when id, name,
 * app URL and logo URL are all equal.
 */
package com.selrelor.passwordmanager.credentials;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsEntity;

import java.util.List;

final class AppsDiffCallback extends DiffUtil.Callback {

    final AppsAdapter adapter;
    final List newApps;

    AppsDiffCallback(AppsAdapter appsAdapter, List appDetailsEntities) {
        this.adapter = appsAdapter;
        this.newApps = appDetailsEntities;
    }

    @Override
    public final int getOldListSize() {
        return adapter.apps.size();
    }

    @Override
    public final int getNewListSize() {
        return this.newApps.size();
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return TextUtils.equals(adapter.apps.get(oldItemPosition).getId(), ((AppDetails)this.newApps.get(newItemPosition)).getId());
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Both lists must hold AppDetailsEntity objects. TextUtils.equals treats two nulls as
        // equal.
        AppDetailsEntity newApp = (AppDetailsEntity)this.newApps.get(newItemPosition);
        AppDetailsEntity oldApp = (AppDetailsEntity) adapter.apps.get(oldItemPosition);
        return TextUtils.equals(newApp.getId(), oldApp.getId())
                && TextUtils.equals(newApp.getAppName(), oldApp.getAppName())
                && TextUtils.equals(newApp.getAppUrl(), oldApp.getAppUrl())
                && TextUtils.equals(newApp.getAppLogoUrl(), oldApp.getAppLogoUrl());
    }
}
