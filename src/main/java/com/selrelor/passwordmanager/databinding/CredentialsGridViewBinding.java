/*
 * Declares the typed handle for the credentials_grid_view screen layout. It holds seven view
 * fields, set once in the constructor, plus a view-model and an Activity as bindable variables.
 * Static factories either inflate the layout or bind a view already inflated from it. The setters
 * are abstract, so a subclass stores each value and schedules the refresh. The getters return the
 * last value stored, which is null before any set.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.credentials.CredentialsViewModel;

public abstract class CredentialsGridViewBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.ImageView ivGoogleDrive;
    @NonNull
    public final android.widget.RelativeLayout llRestore;
    @NonNull
    public final android.widget.RelativeLayout rlContent;
    @NonNull
    public final android.widget.LinearLayout rlEmptyMessage;
    @NonNull
    public final android.widget.RelativeLayout rlLoading;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvUserCredentialsList;
    @NonNull
    public final com.selrelor.andorid.util.MyriadFontTextView tvAddApp;
    @Bindable
    protected CredentialsViewModel mViewModel;
    /**
     * This is a plain reference to an Activity, so the Activity stays reachable from this binding
     * for as long as it is set here.
     */
    @Bindable
    protected Activity mActivity;

    /**
     * The views arrive already resolved. The 0 tells the base class that this binding observes no
     * fields.
     */
    protected CredentialsGridViewBinding(Object bindingComponent, View root_
            , android.widget.ImageView ivGoogleDrive
            , android.widget.RelativeLayout llRestore
            , android.widget.RelativeLayout rlContent
            , android.widget.LinearLayout rlEmptyMessage
            , android.widget.RelativeLayout rlLoading
            , androidx.recyclerview.widget.RecyclerView rvUserCredentialsList
            , com.selrelor.andorid.util.MyriadFontTextView tvAddApp
    ) {
        super(bindingComponent, root_, 0);


        this.ivGoogleDrive = ivGoogleDrive;
        this.llRestore = llRestore;
        this.rlContent = rlContent;
        this.rlEmptyMessage = rlEmptyMessage;
        this.rlLoading = rlLoading;
        this.rvUserCredentialsList = rvUserCredentialsList;
        this.tvAddApp = tvAddApp;
    }

    @NonNull
    public static CredentialsGridViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component. With attachToRoot true the inflated root is added to
        // root; with false, root only supplies layout params.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CredentialsGridViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast relies on the credentials_grid_view layout id mapping to a binding of this
        // type.
        return (CredentialsGridViewBinding) ViewDataBinding.inflateInternal(inflater, com.selrelor.passwordmanager.R.layout.credentials_grid_view, root, attachToRoot, bindingComponent);
    }

    @Nullable
    public CredentialsViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(@Nullable CredentialsViewModel viewModel);

    @Nullable
    public Activity getActivity() {
        return mActivity;
    }

    public abstract void setActivity(@Nullable Activity activity);

    @NonNull
    public static CredentialsGridViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the returned root gets no layout params from a container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CredentialsGridViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (CredentialsGridViewBinding) ViewDataBinding.inflateInternal(inflater, com.selrelor.passwordmanager.R.layout.credentials_grid_view, null, false, bindingComponent);
    }

    @NonNull
    public static CredentialsGridViewBinding bind(@NonNull View view) {
        // Attaches to a view that was already inflated from credentials_grid_view instead of
        // inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CredentialsGridViewBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast holds only when the view comes from this layout.
        return (CredentialsGridViewBinding) bind(bindingComponent, view, com.selrelor.passwordmanager.R.layout.credentials_grid_view);
    }
}
