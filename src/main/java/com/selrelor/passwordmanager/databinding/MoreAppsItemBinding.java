/*
 * Declares the abstract binding for the app-row layout: its three views as final fields, the
 * entity and click-listener variables that subclass setters fill, and static factories. Each
 * inflate or bind overload without a component delegates to one taking DataBindingUtil's default
 * component, which then builds the concrete binding for this layout.
 */
package com.selrelor.passwordmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.credentials.AppClickListener;
import com.selrelor.passwordmanager.model.AppDetailsEntity;

public abstract class MoreAppsItemBinding extends ViewDataBinding {
    public final ImageView ivAppIcon;
    public final RelativeLayout rlMoreAppsDetails;
    public final MyriadFontTextView tvAppName;
    /**
     * Written by the subclass setters, which also mark dirty bits and request a rebind; assigning
     * the field directly here would skip the redraw.
     */
    protected AppDetailsEntity appDetailsEntity;
    protected AppClickListener callBack;

    protected MoreAppsItemBinding(Object _bindingComponent, View _root, ImageView ivAppIcon, RelativeLayout rlMoreAppsDetails, MyriadFontTextView tvAppName) {
        // Zero observable local fields, matching an onFieldChange that always returns false.
        super(_bindingComponent, _root, 0);
        this.ivAppIcon = ivAppIcon;
        this.rlMoreAppsDetails = rlMoreAppsDetails;
        this.tvAppName = tvAppName;
    }

    public AppDetailsEntity getAppDetailsEntity() {
        return appDetailsEntity;
    }

    /**
     * Implementations store the value and schedule a rebind, so views only update after the next
     * executeBindings.
     */
    public abstract void setAppDetailsEntity(AppDetailsEntity appDetailsEntity);

    public AppClickListener getCallBack() {
        return callBack;
    }

    public abstract void setCallBack(AppClickListener callBack);

    public static MoreAppsItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoreAppsItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // Uses the given component rather than the default; attachToRoot decides if the row is
        // added to the parent.
        return (MoreAppsItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.more_apps_search_item_view, root, attachToRoot, component);
    }

    public static MoreAppsItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoreAppsItemBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates without a parent, so layout params from a parent are not applied.
        return (MoreAppsItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.more_apps_search_item_view, null, false, component);
    }

    public static MoreAppsItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoreAppsItemBinding bind(View view, Object component) {
        // Builds a binding over an already-inflated view instead of inflating a new one.
        return (MoreAppsItemBinding) bind(component, view, R.layout.more_apps_search_item_view);
    }
}
