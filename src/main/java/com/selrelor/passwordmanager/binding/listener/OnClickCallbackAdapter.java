/*
 * Adapts a standard view click listener to a callback that also receives a fixed position, so one
 * callback can serve many views and still tell which one was clicked.
 */
package com.selrelor.passwordmanager.binding.listener;

import android.view.View;

public final class OnClickCallbackAdapter implements View.OnClickListener {

    final ClickCallback callback;
    final int position;

    public OnClickCallbackAdapter(ClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        callback._internalCallbackOnClick(position, v);
    }

    public interface ClickCallback {
        void _internalCallbackOnClick(int position, View v);
    }
}
