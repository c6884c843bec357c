/*
 * Declares the view handles and the uiState and errorState variables for the
 * new_credential_enter_username layout, plus static inflate and bind entry points. Concrete
 * subclasses implement the two setters. The getters just return the protected fields those setters
 * assign, so both return null until a setter has run.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.addcredential.CredentialErrorState;
import com.selrelor.passwordmanager.addcredential.UIState;
import com.selrelor.passwordmanager.util.GIAutoCompleteEditText;

public abstract class UsernameBinding extends ViewDataBinding {

    // views
    public final GIAutoCompleteEditText etUsername;
    public final ConstraintLayout relativeLayout;
    public final TextInputLayout tilUsername;
    public final MyriadFontTextView tvUserNameDesription;
    // variables
    protected UIState uiState;
    protected CredentialErrorState errorState;

    protected UsernameBinding(Object _bindingComponent, View _root, GIAutoCompleteEditText etUsername, ConstraintLayout relativeLayout, TextInputLayout tilUsername, MyriadFontTextView tvUserNameDesription) {
        // The final argument reserves one observed-field slot in which a subclass can register
        // LiveData.
        super(_bindingComponent, _root, 1);
        this.etUsername = etUsername;
        this.relativeLayout = relativeLayout;
        this.tilUsername = tilUsername;
        this.tvUserNameDesription = tvUserNameDesription;
    }
    public abstract void setUiState(UIState UIState);
    public abstract void setErrorState(CredentialErrorState CredentialErrorState);
    public UIState getUiState() {
        return uiState;
    }
    public CredentialErrorState getErrorState() {
        return errorState;
    }
    public static UsernameBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Fills in DataBindingUtil's default component and delegates to the four-argument
        // overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static UsernameBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static UsernameBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // Inflates the username layout into root, attaching it only when attachToRoot is true, and
        // casts the binding the mapper creates for that layout.
        return (UsernameBinding) inflateInternal(inflater, R.layout.new_credential_enter_username, root, attachToRoot, bindingComponent);
    }
    @Deprecated
    public static UsernameBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // With a null parent, LayoutInflater ignores the root view's layout parameters, and the
        // caller must attach the returned root view itself.
        return (UsernameBinding) inflateInternal(inflater, R.layout.new_credential_enter_username, null, false, bindingComponent);
    }
    public static UsernameBinding bind(View view) {
        // Binds a view that was already inflated, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static UsernameBinding bind(View view, Object bindingComponent) {
        // Passing the layout id selects the binding class that the data binding mapper builds for
        // this view.
        return (UsernameBinding) bind(bindingComponent, view, R.layout.new_credential_enter_username);
    }

}
