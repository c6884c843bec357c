/*
 * Declares the typed handle for the credential_grid_item layout. It holds seven view fields, set
 * once by the constructor, and two bindable variables: a click listener and the credential on
 * display. Static factories either inflate the layout or attach to a view already inflated from
 * it. Both setters are abstract, so a subclass stores each value and schedules the view refresh.
 * Every factory goes through ViewDataBinding, which picks the concrete binding class for the
 * layout id, and the result is cast back to this type.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.credentials.CredentialCardListener;
import com.selrelor.passwordmanager.model.UserCredential;

public abstract class CredentialGridItemBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.ImageView ivAppIcon;
    @NonNull
    public final android.widget.ImageView ivEditIcon;
    @NonNull
    public final android.widget.ImageView ivShareIcon;
    @NonNull
    public final android.widget.RelativeLayout rlAppDetails;
    @NonNull
    public final android.widget.RelativeLayout rlCredentialItem;
    @NonNull
    public final com.selrelor.andorid.util.MyriadFontTextView tvAppName;
    @NonNull
    public final com.selrelor.andorid.util.MyriadFontTextView tvUserName;
    /**
     * Read by getCallback and written only through the abstract setCallback, so a subclass can
     * mark the change before any rebind.
     */
    @Bindable
    protected CredentialCardListener mCallback;
    @Bindable
    protected UserCredential mUserCredential;

    /**
     * Receives views that the subclass has already located in the inflated tree. The 0 passed to
     * the base means this binding registers no observable fields.
     */
    protected CredentialGridItemBinding(Object bindingComponent, View root_
            , android.widget.ImageView ivAppIcon
            , android.widget.ImageView ivEditIcon
            , android.widget.ImageView ivShareIcon
            , android.widget.RelativeLayout rlAppDetails
            , android.widget.RelativeLayout rlCredentialItem
            , com.selrelor.andorid.util.MyriadFontTextView tvAppName
            , com.selrelor.andorid.util.MyriadFontTextView tvUserName
    ) {
        super(bindingComponent, root_, 0);


        this.ivAppIcon = ivAppIcon;
        this.ivEditIcon = ivEditIcon;
        this.ivShareIcon = ivShareIcon;
        this.rlAppDetails = rlAppDetails;
        this.rlCredentialItem = rlCredentialItem;
        this.tvAppName = tvAppName;
        this.tvUserName = tvUserName;
    }

    @NonNull
    public static CredentialGridItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the application-wide default binding component. With attachToRoot false, root only
        // supplies layout params and the inflated view is not added to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CredentialGridItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only because this layout id maps to a binding of this type.
        return (CredentialGridItemBinding) ViewDataBinding.inflateInternal(inflater, com.selrelor.passwordmanager.R.layout.credential_grid_item, root, attachToRoot, bindingComponent);
    }

    @Nullable
    public CredentialCardListener getCallback() {
        return mCallback;
    }

    public abstract void setCallback(@Nullable CredentialCardListener callback);

    @Nullable
    public UserCredential getUserCredential() {
        return mUserCredential;
    }

    public abstract void setUserCredential(@Nullable UserCredential userCredential);

    @NonNull
    public static CredentialGridItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the returned root has no container layout params until it is
        // added somewhere.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CredentialGridItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (CredentialGridItemBinding) ViewDataBinding.inflateInternal(inflater, com.selrelor.passwordmanager.R.layout.credential_grid_item, null, false, bindingComponent);
    }

    @NonNull
    public static CredentialGridItemBinding bind(@NonNull View view) {
        // The view must have been inflated from credential_grid_item for the cast in the overload
        // below to hold.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CredentialGridItemBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (CredentialGridItemBinding) bind(bindingComponent, view, com.selrelor.passwordmanager.R.layout.credential_grid_item);
    }
}
