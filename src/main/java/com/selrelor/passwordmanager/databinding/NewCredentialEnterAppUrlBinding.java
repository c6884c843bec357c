/*
 * Declares the abstract binding for the app-URL entry step of adding a credential: a custom text
 * input, its TextInputLayout and a container as final fields, plus the UIState and
 * CredentialErrorState variables that subclass setters fill. The inflate and bind overloads
 * without a component delegate to the ones taking DataBindingUtil's default component, which
 * inflate or bind this layout.
 */
package com.selrelor.passwordmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.addcredential.CredentialErrorState;
import com.selrelor.passwordmanager.addcredential.UIState;
import com.selrelor.passwordmanager.util.GITextInputEditText;

public abstract class NewCredentialEnterAppUrlBinding extends ViewDataBinding {
    public final GITextInputEditText etAppUrl;
    public final RelativeLayout relativeLayout;
    public final TextInputLayout tilAppUrl;
    /**
     * Both variables are written through the abstract setters so an implementation can schedule
     * the rebind along with the value.
     */
    protected UIState uiState;
    protected CredentialErrorState errorState;

    protected NewCredentialEnterAppUrlBinding(Object _bindingComponent, View _root, GITextInputEditText etAppUrl, RelativeLayout relativeLayout, TextInputLayout tilAppUrl) {
        // Unlike the other bindings here, one observable local field slot is reserved, so an
        // implementation can listen for changes on one observed value.
        super(_bindingComponent, _root, 1);
        this.etAppUrl = etAppUrl;
        this.relativeLayout = relativeLayout;
        this.tilAppUrl = tilAppUrl;
    }

    public UIState getUiState() {
        return uiState;
    }

    /**
     * Implementations store the state and schedule a rebind; views update after the next
     * executeBindings.
     */
    public abstract void setUiState(UIState uIState);

    public CredentialErrorState getErrorState() {
        return errorState;
    }

    /**
     * Same contract as setUiState: the value takes effect on the next rebind.
     */
    public abstract void setErrorState(CredentialErrorState credentialErrorState);

    public static NewCredentialEnterAppUrlBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NewCredentialEnterAppUrlBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // Uses the given component; attachToRoot decides if the view is added to root.
        return (NewCredentialEnterAppUrlBinding) ViewDataBinding.inflateInternal(inflater, R.layout.new_credential_enter_app_url, root, attachToRoot, component);
    }

    public static NewCredentialEnterAppUrlBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NewCredentialEnterAppUrlBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates with no parent and does not attach.
        return (NewCredentialEnterAppUrlBinding) ViewDataBinding.inflateInternal(inflater, R.layout.new_credential_enter_app_url, null, false, component);
    }

    public static NewCredentialEnterAppUrlBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NewCredentialEnterAppUrlBinding bind(View view, Object component) {
        // Wraps an existing view of this layout instead of inflating a new one.
        return (NewCredentialEnterAppUrlBinding) bind(component, view, R.layout.new_credential_enter_app_url);
    }
}
