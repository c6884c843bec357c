package com.selrelor.passwordmanager.callbacks;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base class for the view holders of global search results.
 * Implementations should provide a method ( {@link #populateData(T)} )  to fill data
 */
public abstract class SearchResultViewHolder<T extends SearchResultItem> extends RecyclerView.ViewHolder {

    /**
     * Null until setDataUpdateCallback is called; MyAppsViewHolder hands it to the edit fragment
     * as it is, null included.
     */
    protected DataUpdateCallback<T> dataUpdateCallback;

    /**
     * Null until set; MyAppsViewHolder opens the edit screen only when this is non-null.
     */
    protected FragmentLauncher fragmentLauncher;

    /**
     * Null until setAuthScreenLauncher is called.
     */
    protected AuthScreenLauncher authScreenLauncher;

    /**
     * Public and null until set; every click path here checks it before calling.
     */
    public ItemSelectedListener mSearchResultItemSelectedListener;

    /**
     * itemView becomes the root view of this holder; all listener fields start null.
     */
    public SearchResultViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Set dataUpdateCallback to listen data updates in VH
     */
    public void setDataUpdateCallback(DataUpdateCallback<T> dataUpdateCallback) {
        this.dataUpdateCallback = dataUpdateCallback;
    }

    /**
     * Set fragmentLauncher to launch a new fragment from VH
     */
    public void setFragmentLauncher(FragmentLauncher fragmentLauncher) {
        this.fragmentLauncher = fragmentLauncher;
    }

    /**
     * Set an authScreenLauncher to launch an authentication screen from VH
     */
    public void setAuthScreenLauncher(AuthScreenLauncher authScreenLauncher) {
        this.authScreenLauncher = authScreenLauncher;
    }

    /**
     * Set an ItemSelectedListener to pass item selection to listeners
     *
     * @param listener ItemSelectedListener
     */
    public void setSearchResultItemSelectedListener(ItemSelectedListener listener) {
        this.mSearchResultItemSelectedListener = listener;
    }

    /**
     * Called when the item view is attached to the window; does nothing by default.
     */
    public void onViewAttachedToWindow() {
    }

    /**
     * Called when the item view is detached from the window; does nothing by default.
     */
    public void onViewDetachedFromWindow() {
    }

    /**
     * Method that is called to populate the data in view holders
     *
     * @param item data for the current list item
     */
    public abstract void populateData(T item);

    /**
     * Interface passed to the ViewHolders to launch a fragment.
     * Returns true / false to indicate success
     */
    public interface FragmentLauncher {
        /**
         * Returns whether the fragment was launched; MyAppsViewHolder does not read the result.
         */
        boolean launchFragment(Fragment fragment);
    }

    /**
     * Interface passed to the ViewHolders to launch an authentication screen.
     * Returns true / false to indicate success
     */
    public interface AuthScreenLauncher {
        boolean launchAuthScreenForUserApproval(int referenceId);
    }

    /**
     * Interface to be implemented by client classes, who want to
     * listen for item selections
     */
    public interface ItemSelectedListener {
        /**
         * Method to be called when an item is selected.
         *
         * @param id item's id as string
         */
        void onSearchResultItemSelected(Identifiable identifiable, String id);
    }

}
