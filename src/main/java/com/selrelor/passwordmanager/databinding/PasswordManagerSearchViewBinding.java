/*
 * Abstract binding for the password_manager_search_view layout. It exposes eighteen views as
 * fields: a search view, two recycler lists, loading and search-bar containers, and three option
 * rows, each with an icon and a label. It also holds one SearchViewModel variable, which a
 * subclass assigns through the abstract setter. The static inflate overloads create the layout and
 * the bind overloads wrap an already inflated view; those without a component pass
 * DataBindingUtil's default.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.SearchViewModel;

public abstract class PasswordManagerSearchViewBinding extends ViewDataBinding {

    /**
     * This stays null until setSearchViewModel stores a value; getSearchViewModel returns it as it
     * is.
     */
    protected SearchViewModel mSearchViewModel;

    @NonNull
    public final ImageView ivCustomApp;

    @NonNull
    public final ImageView ivImport;

    @NonNull
    public final ImageView ivRestore;

    @NonNull
    public final LinearLayout llOptions;

    @NonNull
    public final RelativeLayout rlCustom;

    @NonNull
    public final RelativeLayout rlImport;

    @NonNull
    public final RelativeLayout rlLoading;

    @NonNull
    public final RelativeLayout rlRestore;

    @NonNull
    public final RelativeLayout rlSearchBarGrey;

    @NonNull
    public final RelativeLayout rlSearchBarWhite;

    @NonNull
    public final RelativeLayout rlSearchLoading;

    @NonNull
    public final RelativeLayout rlSearchView;

    @NonNull
    public final RecyclerView rvMoreApps;

    @NonNull
    public final RecyclerView rvMyApps;

    @NonNull
    public final SearchView searchViewPasswordManager;

    @NonNull
    public final MyriadFontTextView tvCustomApp;

    @NonNull
    public final MyriadFontTextView tvImport;

    @NonNull
    public final MyriadFontTextView tvRestore;

    protected PasswordManagerSearchViewBinding(Object _bindingComponent, View _root
        , ImageView ivCustomApp
        , ImageView ivImport
        , ImageView ivRestore
        , LinearLayout llOptions
        , RelativeLayout rlCustom
        , RelativeLayout rlImport
        , RelativeLayout rlLoading
        , RelativeLayout rlRestore
        , RelativeLayout rlSearchBarGrey
        , RelativeLayout rlSearchBarWhite
        , RelativeLayout rlSearchLoading
        , RelativeLayout rlSearchView
        , RecyclerView rvMoreApps
        , RecyclerView rvMyApps
        , SearchView searchViewPasswordManager
        , MyriadFontTextView tvCustomApp
        , MyriadFontTextView tvImport
        , MyriadFontTextView tvRestore
    ) {
        // 0 means no observable fields; updates come only through the setter.
        super(_bindingComponent, _root, 0);
        this.ivCustomApp = ivCustomApp;
        this.ivImport = ivImport;
        this.ivRestore = ivRestore;
        this.llOptions = llOptions;
        this.rlCustom = rlCustom;
        this.rlImport = rlImport;
        this.rlLoading = rlLoading;
        this.rlRestore = rlRestore;
        this.rlSearchBarGrey = rlSearchBarGrey;
        this.rlSearchBarWhite = rlSearchBarWhite;
        this.rlSearchLoading = rlSearchLoading;
        this.rlSearchView = rlSearchView;
        this.rvMoreApps = rvMoreApps;
        this.rvMyApps = rvMyApps;
        this.searchViewPasswordManager = searchViewPasswordManager;
        this.tvCustomApp = tvCustomApp;
        this.tvImport = tvImport;
        this.tvRestore = tvRestore;
    }

    @Nullable
    public SearchViewModel getSearchViewModel() {
      return mSearchViewModel;
    }
    /**
     * Abstract, so the concrete binding decides how the model is stored and rebound.
     */
    public abstract void setSearchViewModel(@Nullable SearchViewModel searchViewModel);

    @NonNull
    public static PasswordManagerSearchViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards with the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PasswordManagerSearchViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // With attachToRoot set to false, root only provides layout parameters and the returned
        // view is not added to it.
        return ViewDataBinding.<PasswordManagerSearchViewBinding>inflateInternal(inflater, R.layout.password_manager_search_view, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static PasswordManagerSearchViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PasswordManagerSearchViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // Inflates without a parent, so no container layout parameters are applied.
        return ViewDataBinding.<PasswordManagerSearchViewBinding>inflateInternal(inflater, R.layout.password_manager_search_view, null, false, bindingComponent);
    }

    @NonNull
    public static PasswordManagerSearchViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PasswordManagerSearchViewBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        // The cast requires the view to come from password_manager_search_view, so the existing
        // binding is of this type.
        return (PasswordManagerSearchViewBinding)bind(bindingComponent, view, R.layout.password_manager_search_view);
    }

}
