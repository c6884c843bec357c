/*
 * Declares the typed view holder for the fragment_import_passwords layout. It exposes a ViewPager2
 * and a loading view and holds a CsvImportViewModel for the layout to bind. Callers get an
 * instance from inflate, which inflates the layout, or from bind, which attaches to an existing
 * view. Both return the concrete subclass paired with the layout. setViewModel is abstract so that
 * subclass can record the change and schedule a rebind.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.selrelor.passwordmanager.import_passwords.CsvImportViewModel;

@SuppressWarnings("unused")
public abstract class FragmentImportPasswordsBinding extends ViewDataBinding {

    public final ViewPager2 VPImportPasswords;

    /**
     * This is typed as a plain View, so callers can only use generic View operations on it, such
     * as changing its visibility.
     */
    public final View loading;

    protected CsvImportViewModel viewModel;

    protected FragmentImportPasswordsBinding(Object _bindingComponent, View _root, ViewPager2 VPImportPasswords,
            View loading) {
        // The 0 means this binding tracks no observable fields.
        super(_bindingComponent, _root, 0);
        this.VPImportPasswords = VPImportPasswords;
        this.loading = loading;
    }

    public CsvImportViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(CsvImportViewModel viewModel);

    @NonNull
    public static FragmentImportPasswordsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentImportPasswordsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only provides layout parameters, and the new view is not
        // added to it.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_import_passwords, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentImportPasswordsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentImportPasswordsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_import_passwords, null, false, component);
    }

    /**
     * view must be the root of a fragment_import_passwords layout for the cast below to hold.
     */
    public static FragmentImportPasswordsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentImportPasswordsBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentImportPasswordsBinding)bind(component, view, R.layout.fragment_import_passwords);
    }
}
