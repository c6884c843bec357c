/*
 * Shows or hides views, either passed directly or looked up by id under a root view. Hiding uses
 * GONE, so a hidden view also gives up its layout space.
 */
package com.selrelor.view;

import android.view.View;

/**
 * This class help us to show/hide view with less code.
 *
 */
@SuppressWarnings("unused")
public final class ViewVisibility {

    public static void show(View... views) {
        setVisibilityForAll(true, views);
    }

    public static void show(View rootView, int viewId) {
        setVisibilityById(true, rootView, viewId);
    }

    public static void hide(View... views) {
        setVisibilityForAll(false, views);
    }

    public static void hide(View rootView, int viewId) {
        setVisibilityById(false, rootView, viewId);
    }

    /**
     * Null entries in the array are skipped, so optional views can be passed as they are.
     */
    private static void setVisibilityForAll(boolean isVisible, View... views) {

        for (View v : views) {
            if (v != null) {
                if (isVisible) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The root view must not be null, since findViewById is called on it directly; an id that is
     * not found is ignored.
     */
    private static void setVisibilityById(boolean isVisible, View view, int resId) {
        View _view = view.findViewById(resId);
        if (_view != null) {
            if (isVisible) {
                _view.setVisibility(View.VISIBLE);
            } else {
                _view.setVisibility(View.GONE);
            }
        }
    }

}
