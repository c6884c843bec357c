/*
 * Declares the abstract binding for a global-search result row showing a saved credential: an edit
 * icon, a logo and two text views, plus the PasswordEntry variable that the subclass setter fills.
 * The inflate and bind overloads without a component delegate to the ones taking DataBindingUtil's
 * default component, which then create the concrete binding for this layout.
 */
package com.selrelor.passwordmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.model.PasswordEntry;

public abstract class MyAppsGlobalSearchResItemBinding extends ViewDataBinding {
    public final ImageView ivEdit;
    public final ImageView ivLogo;
    public final MyriadFontTextView tvAppTitle;
    public final MyriadFontTextView tvUserTitle;
    /**
     * Set through setCredential in the subclass so that a dirty bit is marked and a rebind is
     * requested.
     */
    protected PasswordEntry credential;

    protected MyAppsGlobalSearchResItemBinding(Object _bindingComponent, View _root, ImageView ivEdit, ImageView ivLogo, MyriadFontTextView tvAppTitle, MyriadFontTextView tvUserTitle) {
        // No observable local fields are tracked.
        super(_bindingComponent, _root, 0);
        this.ivEdit = ivEdit;
        this.ivLogo = ivLogo;
        this.tvAppTitle = tvAppTitle;
        this.tvUserTitle = tvUserTitle;
    }

    public PasswordEntry getCredential() {
        return credential;
    }

    /**
     * Implementations only schedule the view update; the text and logo change after
     * executeBindings runs.
     */
    public abstract void setCredential(PasswordEntry passwordEntry);

    public static MyAppsGlobalSearchResItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MyAppsGlobalSearchResItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // attachToRoot decides if the inflated row is added to root.
        return (MyAppsGlobalSearchResItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.my_apps_global_search_res_item, root, attachToRoot, component);
    }

    public static MyAppsGlobalSearchResItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MyAppsGlobalSearchResItemBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates with no parent and without attaching.
        return (MyAppsGlobalSearchResItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.my_apps_global_search_res_item, null, false, component);
    }

    public static MyAppsGlobalSearchResItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MyAppsGlobalSearchResItemBinding bind(View view, Object component) {
        // Wraps an existing view of this layout rather than inflating one.
        return (MyAppsGlobalSearchResItemBinding) bind(component, view, R.layout.my_apps_global_search_res_item);
    }
}
