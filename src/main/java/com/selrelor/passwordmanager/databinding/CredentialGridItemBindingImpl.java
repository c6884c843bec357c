/*
 * Binds one credential card. It keeps the current credential and click listener and marks what
 * changed in a bit mask. On each executeBindings pass it copies the credential's app name, user
 * name and two flags into the text and visibility of the card's views. The constructor locates the
 * views, creates three click adapters with ids 1 to 3, and calls invalidateAll so that the first
 * pass attaches them. Clicks return through _internalCallbackOnClick, which reads the listener and
 * credential at click time. Every read and write of the mask holds this object's monitor.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;

public final class CredentialGridItemBindingImpl extends CredentialGridItemBinding implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps views that have ids but no binding expression to their slots in the array that
     * mapBindings fills, here slots 7 and 8.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * The card root and an inner layout sit in slots 0 and 2. They are kept here because no public
     * field exposes them.
     */
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView2;
    /**
     * The adapters carry ids 1, 2 and 3, and each id selects one case in _internalCallbackOnClick.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.rl_app_details, 7);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.iv_app_icon, 8);
    }

    // 0x1: userCredential, 0x2: callback, 0x4: initial binding; higher bits record the boolean branches taken
    private long mDirtyFlags = -1L;

    public CredentialGridItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has nine slots, indexes 0 to 8, one for each view this binding reaches.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private CredentialGridItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root,
                                          @Nullable Object[] bindings) {
        // Slot order follows the layout's binding indexes. The two views with ids come from slots
        // 8 and 7, and the rest come from their binding tags.
        super(bindingComponent, root, (android.widget.ImageView) bindings[8]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.RelativeLayout) bindings[7]
                , (android.widget.RelativeLayout) bindings[1]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[4]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[5]
        );


        // Clears the tags that mapBindings used to find these views, so they no longer carry
        // binding markers.
        this.ivEditIcon.setTag(null);
        this.ivShareIcon.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.rlCredentialItem.setTag(null);
        this.tvAppName.setTag(null);
        this.tvUserName.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickCallbackAdapter(this, 1);
        mCallback2 = new OnClickCallbackAdapter(this, 2);
        mCallback3 = new OnClickCallbackAdapter(this, 3);
        // Sets the mask to 0x4, which overwrites the -1 start value before any pass runs.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces the mask rather than ORing into it. 0x4 alone still passes every check,
            // since the credential branches test 0x5 and the listener branch tests 0x4.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit counts as pending, including one set by a setter after the last pass cleared
            // the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Unknown ids return false, so a caller that sets variables generically can tell this
        // layout does not use them.
        if (com.selrelor.passwordmanager.BR.userCredential == variableId) {
            setUserCredential((com.selrelor.passwordmanager.model.UserCredential) variable);
        } else if (com.selrelor.passwordmanager.BR.callback == variableId) {
            setCallback((com.selrelor.passwordmanager.credentials.CredentialCardListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setUserCredential(@Nullable com.selrelor.passwordmanager.model.UserCredential userCredential) {
        // The field is written before the bit is set, so a pass that sees 0x1 reads the new
        // credential.
        this.mUserCredential = userCredential;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies this binding's observers, then requests a pass. Several setter calls before
        // that pass runs merge into one mask.
        notifyPropertyChanged(com.selrelor.passwordmanager.BR.userCredential);
        super.requestRebind();
    }

    @Override
    public final void setCallback(@Nullable com.selrelor.passwordmanager.credentials.CredentialCardListener callback) {
        this.mCallback = callback;
        synchronized (this) {
            // No branch in executeBindings acts on 0x2 alone: 0x2 & 0x5 = 0 and 0x2 & 0x4 = 0. The
            // click handlers read mCallback when a click happens, so a new listener takes effect
            // without any view update.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.selrelor.passwordmanager.BR.callback);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes and clears the mask in one locked step. A setter that runs during the pass
            // sets bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads the field once, so the whole pass works from one credential even if the field is
        // replaced meanwhile.
        com.selrelor.passwordmanager.model.UserCredential userCredential = mUserCredential;
        boolean userCredentialInvisiblePassword = false;
        int userCredentialInvisiblePasswordViewGONEViewVISIBLE = 0;
        String userCredentialAppDetailsEntityAppName = null;
        int userCredentialSharedPasswordViewVISIBLEViewGONE = 0;
        String userCredentialUserName = null;
        boolean userCredentialSharedPassword = false;
        com.selrelor.passwordmanager.model.AppDetailsEntity userCredentialAppDetailsEntity = null;

        // Runs when the credential changed or on the first pass: 0x1 & 0x5 = 1 and 0x4 & 0x5 = 4.
        if ((dirtyFlags & 0x5L) != 0) {
            // A null credential leaves the defaults. Both flags stay false and both names stay
            // null, so mboundView2 goes GONE, the share icon stays VISIBLE and both texts are set
            // from null.
            if (userCredential != null) {
                // read userCredential.sharedPassword
                userCredentialSharedPassword = userCredential.isSharedPassword();
                // read userCredential.appDetailsEntity
                userCredentialAppDetailsEntity = userCredential.getAppDetailsEntity();
                // read userCredential.userName
                userCredentialUserName = userCredential.getUserName();
                // read userCredential.invisiblePassword
                userCredentialInvisiblePassword = userCredential.isInvisiblePassword();
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (userCredentialSharedPassword) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (userCredentialInvisiblePassword) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }


            // read userCredential.sharedPassword ? View.VISIBLE : View.GONE
            userCredentialSharedPasswordViewVISIBLEViewGONE = ((userCredentialSharedPassword) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read userCredential.invisiblePassword ? View.GONE : View.VISIBLE
            userCredentialInvisiblePasswordViewGONEViewVISIBLE = ((userCredentialInvisiblePassword) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            // The app name stays null when the credential has no app details entity, and tvAppName
            // is then set from null.
            if (userCredentialAppDetailsEntity != null) {
                // read userCredential.appDetailsEntity.appName
                userCredentialAppDetailsEntityAppName = userCredentialAppDetailsEntity.getAppName();
            }
        }
        // Only invalidateAll sets 0x4, so listeners are attached once per invalidation and not on
        // each credential change.
        if ((dirtyFlags & 0x4L) != 0) {

            this.ivEditIcon.setOnClickListener(mCallback2);
            this.ivShareIcon.setOnClickListener(mCallback3);
            this.rlCredentialItem.setOnClickListener(mCallback1);
        }
        // For example, sharedPassword true with invisiblePassword false makes mboundView2 and the
        // share icon both VISIBLE. invisiblePassword true sets the share icon to GONE whatever the
        // sharing flag is.
        if ((dirtyFlags & 0x5L) != 0) {

            this.ivShareIcon.setVisibility(userCredentialInvisiblePasswordViewGONEViewVISIBLE);
            this.mboundView2.setVisibility(userCredentialSharedPasswordViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAppName, userCredentialAppDetailsEntityAppName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUserName, userCredentialUserName);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // The ids match the constructor's adapters: 1 is the whole item layout, 2 the edit icon
        // and 3 the share icon.
        switch (sourceId) {
            case 3: {
                // localize variables for thread safety
                com.selrelor.passwordmanager.model.UserCredential userCredential = mUserCredential;
                // Both fields are copied into locals, so the null check and the call see the same
                // listener.
                com.selrelor.passwordmanager.credentials.CredentialCardListener callback = mCallback;
                boolean callbackJavaLangObjectNull = false;


                // With no listener set, the click is dropped. A null credential is still passed on
                // when a listener exists.
                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {


                    callback.shareCredentialClicked(userCredential);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.selrelor.passwordmanager.model.UserCredential userCredential = mUserCredential;
                com.selrelor.passwordmanager.credentials.CredentialCardListener callback = mCallback;
                boolean callbackJavaLangObjectNull = false;


                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {


                    // The edit icon hands the credential shown at click time to the listener.
                    callback.updateCredentialClicked(userCredential);
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                com.selrelor.passwordmanager.model.UserCredential userCredential = mUserCredential;
                com.selrelor.passwordmanager.credentials.CredentialCardListener callback = mCallback;
                boolean callbackJavaLangObjectNull = false;


                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {


                    // A whole-card click uses the same null handling as the icon cases.
                    callback.credentialCardClicked(userCredential);
                }
                break;
            }
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the base got 0, so there are no field changes
        // to react to.
        return false;
    }
}
