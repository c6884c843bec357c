/*
 * Loads images into ImageViews with Glide 3, using a request manager tied either to a fragment or
 * to the view's context. The displayImage overloads and displayImageWithTransformation all route
 * into loadImage. loadImage refuses to load when the fragment's activity is destroyed or when
 * there is no usable view or context. It then builds a request with source disk caching, optional
 * placeholders and an optional 90x90 transformation, plus a custom target that reports results to
 * an ImageLoadingListener. The local-resource and internal-file methods call Glide directly with
 * the view's or the given context.
 */
package com.selrelor.andorid.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.selrelor.logging.Logger;

public class ImageLoader {

    private static final String TAG = "f";
    /**
     * Shared by every loadImage request as its Glide request listener.
     */
    private static RequestListener requestListener;


    /**
     * Sets only a placeholder, with no error drawable, listener or transformation.
     */
    public static void displayImage(ImageView imageView, String imageURL, Fragment fragment, int placeHolder) {
        loadImage(imageView, fragment, imageURL, placeHolder, 0, null, null);
    }

    public static void displayImage(ImageView imageView, String imageURL, Fragment fragment, int placeHolder, int
            errorPlaceholder) {
        loadImage(imageView, fragment, imageURL, placeHolder, errorPlaceholder, null, null);
    }

    public static void displayImage(ImageView imageView, String imageURL, Fragment fragment, int placeHolder, ImageLoadingListener imageLoadingListener) {
        loadImage(imageView, fragment, imageURL, placeHolder, 0, imageLoadingListener, null);
    }

    /**
     * Goes through loadImage with the given transformation, so the result is sized to 90x90. No
     * error drawable is set.
     */
    public static void displayImageWithTransformation(ImageView circleImageView, String sellerContactImage, Fragment
            fragment, int defaultProfileImage, Transformation<Bitmap> imageTransformation) {
        loadImage(circleImageView, fragment, sellerContactImage, defaultProfileImage,0, null, imageTransformation);
    }

    /**
     * Loads a drawable resource at immediate priority with no fade. Glide rejects loads for
     * destroyed activities with IllegalArgumentException, which is logged here and otherwise
     * ignored.
     */
    public static void displayImageFromLocalResources(ImageView imageView, int imageResourceId) {
        try {
            Glide.with(imageView.getContext()).load(imageResourceId).dontAnimate().priority(Priority.IMMEDIATE).into(imageView);
        } catch (IllegalArgumentException e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Same as the resource version but for a Uri. An IllegalArgumentException is swallowed without
     * logging.
     */
    public static void displayImageFromLocalResources(ImageView imageView, Uri uri) {
        try {
            Glide.with(imageView.getContext()).load(uri).dontAnimate().priority(Priority.IMMEDIATE).into(imageView);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * A null fragment, or one that is detached, being removed or without an activity, falls
     * through to the view's context.
     */
    private static void loadImage(final ImageView imageView, Fragment fragment, String imageURL, int placeHolder, int errorPlaceholder, final
    ImageLoadingListener imageLoadingListener, Transformation imageTransformation) {

        try {
            RequestManager glide;
            // A usable fragment whose activity is destroyed ends the load here rather than falling
            // back to the view's context.
            if (fragment != null && !fragment.isDetached() && !fragment
                    .isRemoving() && fragment.getActivity() !=
                    null) {
                Activity activity = fragment.getActivity();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                    Logger.d(TAG, "Not lib_loading image - activity destroyed - " +
                            " imageView = [" + imageView + "], fragment = [" + fragment + "], imageURL = [" +
                            imageURL + "], placeHolder = [" + placeHolder + "], errorPlaceholder = [" +
                            errorPlaceholder + "], imageLoadingListener = [" + imageLoadingListener + "], " +
                            "transformation" + " = [" + imageTransformation + "]");
                    return;
                } else {
                    glide = Glide.with(fragment);
                }
            } else if (imageView == null || imageView.getContext() == null) {
                Logger.d(TAG, "Not lib_loading image - activity NULL - " +
                        " imageView = [" + imageView + "], fragment = [" + fragment + "], imageURL = [" +
                        imageURL + "], placeHolder = [" + placeHolder + "], errorPlaceholder = [" +
                        errorPlaceholder + "], imageLoadingListener = [" + imageLoadingListener + "], " +
                        "transformation" + " = [" + imageTransformation + "]");
                return;

            } else {
                // The destroyed check only applies when the context is an Activity; other
                // contexts, such as the application, load straight away.
                Context context = imageView.getContext();
                if (context instanceof Activity) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (((Activity) context).isDestroyed())) {
                        Logger.d(TAG, "Not lib_loading image - activity destroyed - " +
                                " imageView = [" + imageView + "], fragment = [" + fragment + "], imageURL = [" +
                                imageURL + "], placeHolder = [" + placeHolder + "], errorPlaceholder = [" +
                                errorPlaceholder + "], imageLoadingListener = [" + imageLoadingListener + "], " +
                                "transformation" + " = [" + imageTransformation + "]");
                        return;
                    } else {
                        glide = Glide.with(context);
                    }
                } else {
                    glide = Glide.with(context);
                }
            }
            DrawableTypeRequest<String> requestBuilder = glide
                    .load(imageURL);
            // SOURCE caches the downloaded original, so differently sized requests decode from
            // disk instead of fetching again.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            // 0 means no placeholder, while the error drawable below is set only for a positive
            // id.
            if (placeHolder != 0) {
                requestBuilder.placeholder(placeHolder);
            }

            // Images loaded with a transformation are requested at a fixed 90x90 size.
            if (imageTransformation != null) {
                requestBuilder.bitmapTransform(imageTransformation);
                requestBuilder.override(90, 90);
            }

            if (errorPlaceholder > 0) {
                requestBuilder.error(errorPlaceholder);
            }
            requestBuilder.priority(Priority.NORMAL);
            requestBuilder.listener(requestListener);
            // The overrides call super first so Glide's own view handling runs, and only then
            // notify the caller.
            requestBuilder.into(new GlideDrawableImageViewTarget(imageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    // The listener is told before the drawable is set on the view a second time.
                    if (imageLoadingListener != null) {
                        imageLoadingListener.onLoadingCompleted(resource);
                    }
                    imageView.setImageDrawable(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    if (imageLoadingListener != null) {
                        imageLoadingListener.onLoadingFailed(e, errorDrawable);
                    }
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                }
            });
        } catch (IllegalArgumentException e) {
            // Catches Glide's IllegalArgumentException for an invalid context or target, so a bad
            // load only logs.
            Logger.printStackTrace(e);
        }
    }

    /**
     * Skips both the memory and disk caches, so a file rewritten at the same path is read fresh on
     * every call.
     */
    public static void displayImageFromInternalFile(String absolutePath, ImageView imageView, Context context) {
        Glide.with(context).load(absolutePath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

}
