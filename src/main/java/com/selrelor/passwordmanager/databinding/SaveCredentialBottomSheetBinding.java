/*
 * Abstract base for the save-credential bottom sheet binding. It keeps the model, click handler
 * and sender user id that a subclass binds, exposes a getter for each, and supplies static
 * factories that inflate or bind the save_credential_bottom_sheet layout. The shorter overloads
 * supply DataBindingUtil's default component and delegate to the overload that takes an explicit
 * component.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.credential.SaveCredentialBottomSheet.SaveCredentialClickHandler;
import com.selrelor.passwordmanager.model.PasswordEntry;

public abstract class SaveCredentialBottomSheetBinding extends ViewDataBinding {

    /**
     * Stored by the concrete setClickHandler; CredentialItemBinding reads it in executeBindings to
     * wire its two card listeners.
     */
    protected SaveCredentialClickHandler mClickHandler;

    protected PasswordEntry mModel;

    protected String mSenderUserId;

    protected SaveCredentialBottomSheetBinding(Object _bindingComponent, View _root) {
        // The 0 tells ViewDataBinding that this binding observes no local fields.
        super(_bindingComponent, _root, 0);
    }

    public abstract void setClickHandler(SaveCredentialClickHandler clickHandler);

    public SaveCredentialClickHandler getClickHandler() {
        return mClickHandler;
    }

    public abstract void setModel(PasswordEntry model);

    public PasswordEntry getModel() {
        return mModel;
    }

    public abstract void setSenderUserId(String senderUserId);

    public String getSenderUserId() {
        return mSenderUserId;
    }

    /**
     * When attachToRoot is true the inflated layout is added to root; otherwise root only supplies
     * layout parameters.
     */
    public static SaveCredentialBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SaveCredentialBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // inflateInternal inflates R.layout.save_credential_bottom_sheet and returns the binding
        // created for it. The cast assumes that binding is of this type.
        return (SaveCredentialBottomSheetBinding)ViewDataBinding.<SaveCredentialBottomSheetBinding>inflateInternal(inflater, R.layout.save_credential_bottom_sheet, root, attachToRoot, component);
    }

    public static SaveCredentialBottomSheetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SaveCredentialBottomSheetBinding inflate(LayoutInflater inflater, Object component) {
        // A null parent with false inflates the layout unattached, with no parent to supply layout
        // parameters.
        return (SaveCredentialBottomSheetBinding)ViewDataBinding.<SaveCredentialBottomSheetBinding>inflateInternal(inflater, R.layout.save_credential_bottom_sheet, null, false, component);
    }

    public static SaveCredentialBottomSheetBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SaveCredentialBottomSheetBinding bind(View view, Object component) {
        // Binds a view that was already inflated from save_credential_bottom_sheet, instead of
        // inflating a new one.
        return (SaveCredentialBottomSheetBinding)bind(component, view, R.layout.save_credential_bottom_sheet);
    }
}
