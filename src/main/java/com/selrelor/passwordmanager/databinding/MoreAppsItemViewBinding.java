/*
 * Declares the binding for the more_apps_item_view layout. It holds typed references to the app
 * icon, a plain View, two RelativeLayout containers and the name text. It also carries two
 * variables: the AppDetailsEntity shown and an AppClickListener callback. The static inflate and
 * bind methods create or attach instances for R.layout.more_apps_item_view using the default
 * binding component unless one is passed. Storing either variable is left to a subclass through
 * the abstract setters.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.credentials.AppClickListener;
import com.selrelor.passwordmanager.model.AppDetailsEntity;

public abstract class MoreAppsItemViewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivAppIcon;
    /**
     * Typed as a plain View, so only View methods are available on it.
     */
    @NonNull
    public final View rlDiffColor;
    @NonNull
    public final RelativeLayout rlMoreAppsAppName;
    @NonNull
    public final RelativeLayout rlMoreAppsDetails;
    @NonNull
    public final MyriadFontTextView tvAppName;
    /**
     * Backs setAppDetailsEntity and getAppDetailsEntity; null until set.
     */
    protected AppDetailsEntity appDetails;
    /**
     * Click callback returned by getCallBack; null until setCallBack stores one.
     */
    protected AppClickListener callBack;

    protected MoreAppsItemViewBinding(Object _bindingComponent, View _root, ImageView ivAppIcon
            , View rlDiffColor, RelativeLayout rlMoreAppsAppName, RelativeLayout rlMoreAppsDetails, MyriadFontTextView tvAppName) {
        // No observable fields are watched, so only the setters can trigger a rebind.
        super(_bindingComponent, _root, 0);
        this.ivAppIcon = ivAppIcon;
        this.rlDiffColor = rlDiffColor;
        this.rlMoreAppsAppName = rlMoreAppsAppName;
        this.rlMoreAppsDetails = rlMoreAppsDetails;
        this.tvAppName = tvAppName;
    }

    public abstract void setAppDetailsEntity(@Nullable AppDetailsEntity appDetails);

    public abstract void setCallBack(@Nullable AppClickListener callBack);

    @Nullable
    public AppDetailsEntity getAppDetailsEntity() {
        return appDetails;
    }

    @Nullable
    public AppClickListener getCallBack() {
        return callBack;
    }

    /**
     * root supplies layout params, and attachToRoot decides whether the view is added to it.
     */
    public static MoreAppsItemViewBinding inflate(@NonNull LayoutInflater inflater,
     @NonNull android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoreAppsItemViewBinding inflate(@NonNull LayoutInflater inflater,
     @NonNull android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<MoreAppsItemViewBinding>inflateInternal(inflater, R.layout.more_apps_item_view,
                root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the returned view is detached.
     */
    public static MoreAppsItemViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoreAppsItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<MoreAppsItemViewBinding>inflateInternal(inflater, R.layout.more_apps_item_view,
                null, false, component);
    }

    /**
     * Wraps a view already inflated from more_apps_item_view; the cast in the component-taking
     * overload relies on that.
     */
    public static MoreAppsItemViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoreAppsItemViewBinding bind(@NonNull View view, @Nullable Object component) {
        return (MoreAppsItemViewBinding) bind(component, view, R.layout.more_apps_item_view);
    }
}
