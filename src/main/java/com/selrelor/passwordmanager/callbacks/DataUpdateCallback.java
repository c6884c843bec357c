package com.selrelor.passwordmanager.callbacks;

/**
 * Callback to listen data updates
 */
public interface DataUpdateCallback<T extends SearchResultItem> {
    /**
     * Called with the item whose data changed; MyAppsViewHolder passes this callback on to the
     * edit fragment.
     */
    void onDataUpdated(T item);
}
