/*
 * Binds one saved-credential row. It copies a PasswordEntry's app logo, app name, user name and
 * password, plus a sender user id, into eight tagged views, and sends clicks on two cards to a
 * SaveCredentialClickHandler. Each setter sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings later reads and clears those bits under the object lock and updates only the
 * views whose inputs changed. The bits are 0x1 for the model, 0x2 for the click handler, 0x4 for
 * the sender id and 0x8 for everything, and each view group is guarded by its own bit OR-ed with
 * 0x8.
 */
package com.selrelor.passwordmanager.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.credential.SaveCredentialBottomSheet.SaveCredentialClickHandler;

public final class CredentialItemBinding extends com.selrelor.passwordmanager.databinding.SaveCredentialBottomSheetBinding {

    // Views With Ids
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null means no view is looked up by id, so all eight views come from layout binding tags, at
     * indices 0 to 7 of the array that mapBindings returns.
     */
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * mboundView0 to mboundView7 hold the tagged views in array order. View 1 shows the sender id,
     * 2 the logo, and 3 to 5 the app name, user name and password. Views 6 and 7 are the dismiss
     * and add cards.
     */
    private final android.widget.LinearLayout mboundView0;
    private final com.selrelor.andorid.util.MyriadFontTextView mboundView1;
    private final android.widget.ImageView mboundView2;
    private final com.selrelor.andorid.util.MyriadFontTextView mboundView3;
    private final com.selrelor.andorid.util.MyriadFontTextView mboundView4;
    private final com.selrelor.andorid.util.MyriadFontTextView mboundView5;
    private final androidx.cardview.widget.CardView mboundView6;
    private final androidx.cardview.widget.CardView mboundView7;
    // listeners
    private AddCredentialListener mAddCredentialListener;
    private DismissCredentialListener mDismissListener;

    public CredentialItemBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated hierarchy and fills an array of 8 slots, one per tagged
        // view, which the private constructor then unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CredentialItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The tag is cleared once the view is captured, because it served only to locate the view
        // during mapping.
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.selrelor.andorid.util.MyriadFontTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.selrelor.andorid.util.MyriadFontTextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.selrelor.andorid.util.MyriadFontTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (com.selrelor.andorid.util.MyriadFontTextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (androidx.cardview.widget.CardView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (androidx.cardview.widget.CardView) bindings[7];
        this.mboundView7.setTag(null);
        setRootTag(root);
        // The field initializer has already set mDirtyFlags to all ones by this point.
        // invalidateAll replaces that with 0x8 so the first executeBindings fills every view.
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x8 alone matches all three masks used in executeBindings (0x9, 0xa and 0xc),
                // which forces a full bind.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit means at least one view still shows old values.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Sends a generic variable id to the matching typed setter. An object of the wrong type
        // fails the cast with ClassCastException, and an unknown id returns false so the caller
        // knows nothing was applied.
        if (BR.model == variableId) {
            setModel((com.selrelor.passwordmanager.model.PasswordEntry) variable);
        }
        else if (BR.clickHandler == variableId) {
            setClickHandler((com.selrelor.passwordmanager.credential.SaveCredentialBottomSheet.SaveCredentialClickHandler) variable);
        }
        else if (BR.senderUserId == variableId) {
            setSenderUserId((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setModel(com.selrelor.passwordmanager.model.PasswordEntry Model) {
        this.mModel = Model;
        synchronized(this) {
            // Setting the bit under the lock pairs with the read-and-clear in executeBindings. A
            // set that races with a bind is either seen by that bind or left dirty for the next
            // pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }
    @Override
    public final void setClickHandler(com.selrelor.passwordmanager.credential.SaveCredentialBottomSheet.SaveCredentialClickHandler ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }
    @Override
    public final void setSenderUserId(String SenderUserId) {
        this.mSenderUserId = SenderUserId;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.senderUserId);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never marks this binding dirty.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and then zeroing means a setter called after this point sets a fresh bit and
            // schedules another pass, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.selrelor.passwordmanager.model.PasswordEntry model = mModel;
        com.selrelor.passwordmanager.credential.SaveCredentialBottomSheet.SaveCredentialClickHandler clickHandler = mClickHandler;
        String senderUserId = mSenderUserId;
        java.lang.String modelAppDetailsEntityAppLogoUrl = null;
        com.selrelor.passwordmanager.model.AppDetailsEntity modelAppDetailsEntity = null;
        java.lang.String modelAppDetailsEntityAppName = null;
        java.lang.String modelUserName = null;
        java.lang.String modelPasssword = null;
        com.selrelor.passwordmanager.credential.SaveCredentialBottomSheet.SaveCredentialClickHandler clickHandlerOnAddCreential = null;
        com.selrelor.passwordmanager.credential.SaveCredentialBottomSheet.SaveCredentialClickHandler clickHandlerOnDismiss = null;
        AddCredentialListener androidViewViewOnClickAddCredentialListener = null;
        DismissCredentialListener androidViewViewOnClickDismissCredentialListener = null;

        // 0x9 is the model bit OR the invalidate-all bit. For example, after only setSenderUserId,
        // dirtyFlags is 0x4: this block and both 0xa blocks are skipped, and only the sender text
        // under 0xc is rewritten.
        if ((dirtyFlags & 0x9L) != 0) {
                // A null model leaves every model-derived local null, so the four model views
                // receive null text and a null logo url.
                if (model != null) {
                    // read model.userName
                    modelUserName = model.getUserName();
                    // read model.appDetailsEntity
                    modelAppDetailsEntity = model.getAppDetailsEntity();
                    // read model.passsword
                    modelPasssword = model.getPasssword();
                }

                // appDetailsEntity may be null even when the model is not. Logo and app name then
                // stay null while user name and password are still shown.
                if (modelAppDetailsEntity != null) {
                    // read model.appDetailsEntity.appLogoUrl
                    modelAppDetailsEntityAppLogoUrl = modelAppDetailsEntity.getAppLogoUrl();
                    // read model.appDetailsEntity.appName
                    modelAppDetailsEntityAppName = modelAppDetailsEntity.getAppName();
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {
                // With a null handler both listener locals stay null, so the later
                // setOnClickListener calls pass null to both cards.
                if (clickHandler != null) {
                    clickHandlerOnAddCreential = clickHandler;
                    clickHandlerOnDismiss = clickHandler;

                    // listeners are created once and reused on later rebinds
                    androidViewViewOnClickAddCredentialListener = (mAddCredentialListener == null) ? (mAddCredentialListener = new AddCredentialListener()) : mAddCredentialListener;
                    // setValue points the reused listener at the current handler; its return value
                    // is not used here.
                    androidViewViewOnClickAddCredentialListener.setValue(clickHandlerOnAddCreential);

                    androidViewViewOnClickDismissCredentialListener = (mDismissListener == null) ? (mDismissListener = new DismissCredentialListener()) : mDismissListener;
                    androidViewViewOnClickDismissCredentialListener.setValue(clickHandlerOnDismiss);
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, senderUserId);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // The logo url goes through the app's own BindingAdapters.setImage, while the texts
            // use the standard TextViewBindingAdapter.setText.
            com.selrelor.passwordmanager.binding.BindingAdapters.setImage(this.mboundView2, modelAppDetailsEntityAppLogoUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, modelAppDetailsEntityAppName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, modelUserName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, modelPasssword);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // Card 6 forwards clicks to dismiss on the handler, and card 7 forwards them to
            // addCreential.
            this.mboundView6.setOnClickListener(androidViewViewOnClickDismissCredentialListener);
            this.mboundView7.setOnClickListener(androidViewViewOnClickAddCredentialListener);
        }
    }
    // Listener Stub Implementations
    public static final class DismissCredentialListener implements android.view.View.OnClickListener{
        /**
         * Holds the handler that the dismiss card forwards to; onClick calls dismiss on it with
         * the clicked view.
         */
        private SaveCredentialClickHandler value;
        public final DismissCredentialListener setValue(SaveCredentialClickHandler value) {
            this.value = value;
            // Returns null when given a null handler and returns this listener otherwise.
            return value == null ? null : this;
        }
        @Override
        public final void onClick(android.view.View arg0) {
            this.value.dismiss(arg0); 
        }
    }
    public static final class AddCredentialListener implements android.view.View.OnClickListener{
        /**
         * Same pattern as DismissCredentialListener, but the stored handler receives addCreential
         * with the clicked view.
         */
        private SaveCredentialClickHandler value;
        public final AddCredentialListener setValue(SaveCredentialClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public final void onClick(android.view.View arg0) {
            this.value.addCreential(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
