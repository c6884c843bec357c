/*
 * Declares the view handles and three bound variables (uiState, strength and errorState) for the
 * new_credential_enter_pswd layout, with static inflate and bind entry points. PswdBindingImpl
 * implements the setters. The getters return the fields those setters assign.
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
import com.selrelor.passwordmanager.util.GITextInputEditText;

public abstract class PswdBinding extends ViewDataBinding {

    // views
    public final GITextInputEditText etPswd;
    public final ConstraintLayout relativeLayout;
    public final TextInputLayout tilPswd;
    public final MyriadFontTextView tvPasswordStrength;
    public final MyriadFontTextView tvPswdDesription;
    // variables
    protected UIState uiState;
    /**
     * A primitive int, so getStrength returns 0 until setStrength is called.
     */
    protected int strength;
    protected CredentialErrorState errorState;

    protected PswdBinding(Object _bindingComponent, View _root, GITextInputEditText etPswd, ConstraintLayout relativeLayout, TextInputLayout tilPswd, MyriadFontTextView tvPasswordStrength, MyriadFontTextView tvPswdDesription) {
        // Reserves one observed-field slot, which PswdBindingImpl uses for the password error
        // LiveData.
        super(_bindingComponent, _root, 1);
        this.etPswd = etPswd;
        this.relativeLayout = relativeLayout;
        this.tilPswd = tilPswd;
        this.tvPasswordStrength = tvPasswordStrength;
        this.tvPswdDesription = tvPswdDesription;
    }
    public abstract void setUiState(UIState UIState);
    public abstract void setStrength(int strength);
    public abstract void setErrorState(CredentialErrorState CredentialErrorState);
    public UIState getUiState() {
        return uiState;
    }
    public int getStrength() {
        return strength;
    }
    public CredentialErrorState getErrorState() {
        return errorState;
    }
    public static PswdBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Supplies DataBindingUtil's default component and delegates to the four-argument
        // overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static PswdBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static PswdBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // Inflates the fixed password layout and casts the binding that the data binding mapper
        // returns for it.
        return (PswdBinding) inflateInternal(inflater, R.layout.new_credential_enter_pswd, root, attachToRoot, bindingComponent);
    }
    @Deprecated
    public static PswdBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // With no parent and attachToRoot false, the caller must add the returned root view to a
        // parent itself.
        return (PswdBinding) inflateInternal(inflater, R.layout.new_credential_enter_pswd, null, false, bindingComponent);
    }
    public static PswdBinding bind(View view) {
        // Wraps an already inflated view of this layout in a binding, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static PswdBinding bind(View view, Object bindingComponent) {
        // The layout id tells the binding machinery which binding class to create for the given
        // view.
        return (PswdBinding) bind(bindingComponent, view, R.layout.new_credential_enter_pswd);
    }

}
