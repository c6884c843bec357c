package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract binding for share_credential_bottom_sheet. It holds the view model, click handler and
 * password entry, all nullable; subclasses implement the setters and the rebind.
 */
public abstract class ShareCredentialBottomSheetBinding extends androidx.databinding.ViewDataBinding {
    @Nullable
    protected com.selrelor.passwordmanager.credential.ShareCredentialViewModel viewModel;
    @Nullable
    protected com.selrelor.passwordmanager.credential.ShareCredentialBottomSheet.ShareCredentialClickHandler clickHandler;
    @Nullable
    protected com.selrelor.passwordmanager.model.PasswordEntry model;
    protected ShareCredentialBottomSheetBinding(Object _bindingComponent, View _root) {
        // The 1 reserves one observable local field: the invisiblePassword LiveData, which the
        // subclass registers under id 0.
        super(_bindingComponent, _root, 1);
    }
    public abstract void setViewModel(@Nullable com.selrelor.passwordmanager.credential.ShareCredentialViewModel viewModel);
    @Nullable
    public com.selrelor.passwordmanager.credential.ShareCredentialViewModel getViewModel() {
        return viewModel;
    }
    public abstract void setClickHandler(@Nullable com.selrelor.passwordmanager.credential.ShareCredentialBottomSheet.ShareCredentialClickHandler clickHandler);
    @Nullable
    public com.selrelor.passwordmanager.credential.ShareCredentialBottomSheet.ShareCredentialClickHandler getClickHandler() {
        return clickHandler;
    }
    public abstract void setModel(@Nullable com.selrelor.passwordmanager.model.PasswordEntry model);
    @Nullable
    public com.selrelor.passwordmanager.model.PasswordEntry getModel() {
        return model;
    }


    /** Inflates the layout in {@code share_credential_bottom_sheet.xml}.
     *
     * @param inflater The LayoutInflater used to inflate the XML
     * @param root The parent view group
     * @param attachToRoot Whether the inflated view is attached to root
     * @return the ViewDataBinding
     */
    @NonNull
    public static ShareCredentialBottomSheetBinding inflate(@NonNull android.view.LayoutInflater inflater,
                                                           android.view.ViewGroup root,
                                                           boolean attachToRoot) {
        // Uses the app-wide default binding component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /** Inflates the layout in {@code share_credential_bottom_sheet.xml}.
     *
     * @param inflater The LayoutInflater used to inflate the XML
     * @param root The parent view group
     * @param attachToRoot Whether the inflated view is attached to root
     * @param bindingComponent The binding component for this layout
     * @return the ViewDataBinding
     */
    @NonNull
    @Deprecated
    public static ShareCredentialBottomSheetBinding inflate(@NonNull android.view.LayoutInflater inflater,
                                                           android.view.ViewGroup root,
                                                           boolean attachToRoot,
                                                           Object bindingComponent) {
        // With attachToRoot false, root only supplies layout parameters, and the inflated view is
        // not added to it.
        return (ShareCredentialBottomSheetBinding) ViewDataBinding.inflateInternal(inflater, com.selrelor.passwordmanager.R.layout.share_credential_bottom_sheet, root, attachToRoot, bindingComponent);
    }
    /** Inflates the layout in {@code share_credential_bottom_sheet.xml}.
     *
     * @param inflater The LayoutInflater used to inflate the XML
     * @return the ViewDataBinding
     */
    @NonNull
    public static ShareCredentialBottomSheetBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Inflates without a parent, so the inflated root gets no layout parameters from a
        // container.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /** Inflates the layout in {@code share_credential_bottom_sheet.xml}.
     *
     * @param inflater The LayoutInflater used to inflate the XML
     * @param bindingComponent The binding component for this layout
     * @return the ViewDataBinding
     */
    @NonNull
    @Deprecated
    public static ShareCredentialBottomSheetBinding inflate(@NonNull android.view.LayoutInflater inflater,
                                                           Object bindingComponent) {
        return (ShareCredentialBottomSheetBinding) ViewDataBinding.inflateInternal(inflater, com.selrelor.passwordmanager.R.layout.share_credential_bottom_sheet,
                null, false, bindingComponent);
    }
    /** Binds a new instance of the layout in {@code share_credential_bottom_sheet.xml} to the provided root. */
    @NonNull
    public static ShareCredentialBottomSheetBinding bind(@NonNull View root) {
        return bind(root, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /** Binds a new instance of the layout in {@code share_credential_bottom_sheet.xml} to the provided root.
     * @param root Root view to bind
     * @param bindingComponent The binding component for this layout
     * @return the binding layout for {@code root}
     */
    @Deprecated
    public static ShareCredentialBottomSheetBinding bind(@NonNull View root, Object bindingComponent) {
        // The layout id selects which binding class is created for root.
        return (ShareCredentialBottomSheetBinding) bind(bindingComponent, root, com.selrelor.passwordmanager.R.layout.share_credential_bottom_sheet);
    }


}
