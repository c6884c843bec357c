/*
 * Declares the binding for the more_apps_global_search_res_item layout: a circular logo image, a
 * title text and one AppDetailsEntity variable from which the subclass fills both. The static
 * inflate and bind methods create or attach an instance for
 * R.layout.more_apps_global_search_res_item. They use DataBindingUtil's default component unless
 * one is passed.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.model.AppDetailsEntity;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class MoreAppsGlobalSearchResItemBinding extends ViewDataBinding {
    @NonNull
    public final CircleImageView ivLogo;
    @NonNull
    public final MyriadFontTextView tvAppTitle;
    /**
     * Null until setAppDetails assigns it; the subclass then passes null for both the logo URL and
     * the name.
     */
    protected AppDetailsEntity appDetails;

    protected MoreAppsGlobalSearchResItemBinding(Object _bindingComponent, View _root,
     CircleImageView ivLogo, MyriadFontTextView tvAppTitle) {
        // No observable fields are tracked, so edits inside an AppDetailsEntity after binding show
        // only when setAppDetails is called again.
        super(_bindingComponent, _root, 0);
        this.ivLogo = ivLogo;
        this.tvAppTitle = tvAppTitle;
    }

    public abstract void setAppDetails(@Nullable AppDetailsEntity appDetails);

    @Nullable
    public AppDetailsEntity getAppDetails() {
        return appDetails;
    }

    /**
     * With attachToRoot false, root only supplies layout params and the caller adds the view.
     */
    public static MoreAppsGlobalSearchResItemBinding inflate(@NonNull LayoutInflater inflater,
     @NonNull android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoreAppsGlobalSearchResItemBinding inflate(@NonNull LayoutInflater inflater,
     @NonNull android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<MoreAppsGlobalSearchResItemBinding>inflateInternal(inflater, R.layout.more_apps_global_search_res_item
        , root, attachToRoot, component);
    }

    /**
     * No parent is given, so the returned view is detached.
     */
    public static MoreAppsGlobalSearchResItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoreAppsGlobalSearchResItemBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable Object component) {
        return ViewDataBinding.<MoreAppsGlobalSearchResItemBinding>inflateInternal(inflater,
        R.layout.more_apps_global_search_res_item
        , null, false, component);
    }

    /**
     * Wraps a view already inflated from this layout; the cast in the component-taking overload
     * relies on that.
     */
    public static MoreAppsGlobalSearchResItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoreAppsGlobalSearchResItemBinding bind(@NonNull View view,
    @Nullable Object component) {
        return (MoreAppsGlobalSearchResItemBinding) bind(component, view, R.layout.more_apps_global_search_res_item);
    }
}
