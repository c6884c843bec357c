/*
 * Callbacks from ImageLoader's target: success with the loaded drawable, or failure with the
 * exception and error drawable.
 */
package com.selrelor.andorid.util;

import android.graphics.drawable.Drawable;

public interface ImageLoadingListener {

    void onLoadingCompleted(Drawable imageDrawable);
    void onLoadingFailed(Exception e, Drawable errorDrawable);
}
