/*
 * Wraps the view with id v_loading, found inside an activity, a view or a container, and toggles
 * its visibility through ViewVisibility. With the container constructor and showContainer true,
 * show and hide also toggle the container itself. A null argument leaves loadingView null.
 */
package com.selrelor.passwordmanager.binding;

import com.selrelor.passwordmanager.R;
import android.app.Activity;
import android.view.View;

import com.selrelor.view.ViewVisibility;

public final class LoadingIndicator {

    private View loadingView = null;
    private View container = null;
    private boolean showContainer = false;

    public LoadingIndicator(Activity activity) {
        if(activity != null) {
            loadingView = activity.findViewById(R.id.v_loading);
        }
    }

    public LoadingIndicator(View view) {
        if(view != null) {
            loadingView = view.findViewById(R.id.v_loading);
        }
    }

    public LoadingIndicator(View container, boolean showContainer) {
        if(container != null) {
            this.showContainer = showContainer;
            this.container = container;
            loadingView = container.findViewById(R.id.v_loading);
        }
    }


    public final void show() {

        if(showContainer) {
            ViewVisibility.show(container);
        }

        ViewVisibility.show(loadingView);
    }

    public final void hide() {

        if(showContainer) {
            ViewVisibility.hide(container);
        }
        ViewVisibility.hide(loadingView);
    }

    public final void setBacKGroundColour(int color) {
        if(loadingView != null){
            loadingView.setBackgroundColor(color);

            // On Lollipop and later, an elevation of 50 pixels makes the view draw above
            // lower-elevation siblings.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                loadingView.setElevation(50);
            }

        }
    }
}
