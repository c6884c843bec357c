package com.selrelor.passwordmanager.callbacks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

/**
 * Per-category look of the result list. Both categories build a new config on every getUIConfig
 * call.
 */
public interface SearchResultUIConfig {

    /**
     * getResultListOrientation returns one of these two: more apps returns 0 and my apps returns
     * 1.
     */
    int ORIENTATION_HORIZONTAL = 0;
    int ORIENTATION_VERTICAL = 1;

    /**
     *  One of
     *  1) {@link #ORIENTATION_HORIZONTAL} denoting the items must be arranged in a horizontal layout
     *  2) {@link #ORIENTATION_VERTICAL} denoting the items must be arranged in a vertical layout.
     */
    int getResultListOrientation();

    /**
     *
     * @param parent item views are inflated with this as their parent.
     * @return a new {@link SearchResultViewHolder} for the result items of this category.
     * User should use databinding methods to get a binding object.
     */
    SearchResultViewHolder getSearchResultItemViewHolder(Context context, ViewGroup parent);
    /**
     *
     * @param context context which should be used for resource access
     * @return returns the background of the list.
     */
    Drawable getListViewBg(Context context);


    /**
     * The title to be used in UI to denote this category
     */
    String getTitle();
}
