/*
 * Declares the binding for the more_apps_grid_view layout, giving typed access to a loading
 * container and the RecyclerView of apps and holding a MoreAppsViewModel variable. The static
 * inflate and bind methods resolve R.layout.more_apps_grid_view through ViewDataBinding. They use
 * DataBindingUtil's default component unless one is given.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.passwordmanager.credentials.MoreAppsViewModel;

public abstract class MoreAppsGridViewBinding extends ViewDataBinding {

    /**
     * Loading container; the subclass's binding pass never changes it, so showing or hiding it is
     * up to the code holding the binding.
     */
    @NonNull
    public final RelativeLayout rlLoading;
    @NonNull
    public final RecyclerView rvMoreApps;
    /**
     * Null until assigned; the subclass only stores it.
     */
    protected MoreAppsViewModel moreAppsViewModel;

    protected MoreAppsGridViewBinding(Object _bindingComponent, View _root, RelativeLayout rlLoading,
                                      RecyclerView rvMoreApps) {
        // No observable fields are watched, so nothing inside the view model triggers a rebind.
        super(_bindingComponent, _root, 0);
        this.rlLoading = rlLoading;
        this.rvMoreApps = rvMoreApps;
    }

    public abstract void setMoreAppsViewModel(@Nullable MoreAppsViewModel moreAppsViewModel);

    @Nullable
    public MoreAppsViewModel getMoreAppsViewModel() {
        return moreAppsViewModel;
    }

    /**
     * root supplies layout params, and attachToRoot decides whether the view is added to it.
     */
    public static MoreAppsGridViewBinding inflate(@NonNull LayoutInflater inflater,
     @NonNull android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoreAppsGridViewBinding inflate(@NonNull LayoutInflater inflater,
                                                  @NonNull android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<MoreAppsGridViewBinding>inflateInternal(inflater, R.layout.more_apps_grid_view,
                root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the returned view is detached.
     */
    public static MoreAppsGridViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoreAppsGridViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<MoreAppsGridViewBinding>inflateInternal(inflater, R.layout.more_apps_grid_view,
                null, false, component);
    }

    /**
     * Wraps a view already inflated from more_apps_grid_view; the cast in the component-taking
     * overload relies on that.
     */
    public static MoreAppsGridViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoreAppsGridViewBinding bind(@NonNull View view, @Nullable Object component) {
        return (MoreAppsGridViewBinding) bind(component, view, R.layout.more_apps_grid_view);
    }
}
