/*
 * Declares typed view handles and two bound variables for the new_credential_enter_appname layout,
 * plus static inflate and bind entry points that build a binding through ViewDataBinding.
 * Subclasses implement the setters. The getters only return the protected fields those setters
 * assign, so they return null until a setter has run.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.selrelor.passwordmanager.addcredential.CredentialErrorState;
import com.selrelor.passwordmanager.addcredential.UIState;
import com.selrelor.passwordmanager.util.GIAutoCompleteEditText;

public abstract class AppNameBinding extends ViewDataBinding {

    // views
    public final GIAutoCompleteEditText etAppname;
    public final RelativeLayout relativeLayout;
    public final TextInputLayout tilAppname;
    // variables
    protected UIState uiState;
    protected CredentialErrorState errorState;

    protected AppNameBinding(Object _bindingComponent, View _root, GIAutoCompleteEditText etAppname, RelativeLayout relativeLayout, TextInputLayout tilAppname) {
        // The final argument reserves one observed-field slot. AppNameBindingImpl fills that slot
        // with the app-name error LiveData.
        super(_bindingComponent, _root, 1);
        this.etAppname = etAppname;
        this.relativeLayout = relativeLayout;
        this.tilAppname = tilAppname;
    }
    public abstract void setUiState(UIState UIState);
    public abstract void setErrorState(CredentialErrorState CredentialErrorState);
    public UIState getUiState() {
        return uiState;
    }
    public CredentialErrorState getErrorState() {
        return errorState;
    }
    public static AppNameBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component from DataBindingUtil and delegates to the
        // four-argument overload, which does the actual inflation.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static AppNameBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static AppNameBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // inflateInternal inflates the fixed layout resource and returns the binding that the data
        // binding mapper creates for it. The cast assumes that binding is an AppNameBinding.
        return (AppNameBinding) inflateInternal(inflater, R.layout.new_credential_enter_appname, root, attachToRoot, bindingComponent);
    }
    @Deprecated
    public static AppNameBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // No parent is given and attachToRoot is false, so the caller must attach the returned
        // root view itself.
        return (AppNameBinding) inflateInternal(inflater, R.layout.new_credential_enter_appname, null, false, bindingComponent);
    }
    public static AppNameBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static AppNameBinding bind(View view, Object bindingComponent) {
        // Wraps an already inflated view of this layout instead of inflating a new one.
        return (AppNameBinding) bind(bindingComponent, view, R.layout.new_credential_enter_appname);
    }

}
