package com.selrelor.secureid.view.listener;

import android.view.View;

/** A convenience class to handle View clicks via the ClickCallback. */
public final class IndexedClickListener implements View.OnClickListener {

    final int position;

    final ClickCallback callback;

    public IndexedClickListener(ClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Passes the position fixed at construction, so one callback can serve many views and tell
        // them apart by index.
        callback._internalCallbackOnClick(position, view);
    }

    /** A callback to replace the typical OnClickListener pattern. */
    public interface ClickCallback {
        void _internalCallbackOnClick(int position, View view);
    }

}
