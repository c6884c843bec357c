/*
 * Concrete data binding for the credential details screen, extending AddCredentialsBinding and
 * filling the view fields it inherits. Three inputs drive it: a password strength value, an
 * AddCredentialViewModel and an OtpAccount. Each setter ORs a bit into mDirtyFlags and requests a
 * rebind, and executeBindings takes a snapshot of the flags, reads only what those bits need and
 * pushes the values to the views through BindingAdapters. Four InverseBindingListeners write
 * edited text back into the credential object. Seven OnClickCallbackAdapter instances route
 * clicks, by number, to view model methods in _internalCallbackOnClick. The included totp_list
 * binding, mboundView0, receives the same view model and lifecycle owner, is invalidated along
 * with this binding and is executed after it.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.binding.BindingAdapters;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.credentialedit.AddCredentialViewModel;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.model.UserCredential;

/**
 * Implementing ClickCallback lets each OnClickCallbackAdapter pass its fixed source id and the
 * clicked view back here, so a single method handles every click.
 */
public final class CredentialDetailsBinding extends AddCredentialsBinding implements OnClickCallbackAdapter.ClickCallback {

    /**
     * Describes the one included layout, totp_list, and the slot in the bindings array where its
     * binding object is stored.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array for views that need a field but carry no
     * binding expression, which are slots 19 to 31.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final CoordinatorLayout coordinatorLayout;
    /**
     * Binding of the included totp_list layout, taken from slot 18; it is read without null checks
     * throughout, so the included layout must always be present.
     */
    @Nullable
    private final TotpListBinding mboundView0;
    /**
     * Each callback wraps this binding with the number matching a case in
     * _internalCallbackOnClick, for example mCallback7 is attached to tvSave and reaches case 7,
     * saveCredential.
     */
    private final View.OnClickListener mCallback7;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback3;
    /**
     * Two-way path for the app name field: it reads etAppName's text and walks view model, then
     * credential, then app details, storing the text as appName. A null at any step drops the edit
     * silently, and the view is not rebound afterwards.
     */
    private androidx.databinding.InverseBindingListener nameEtandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            // Inverse of addOrUpdateCredentialViewModel.credential.appDetailsEntity.appName
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etAppName);
            // localize variables for thread safety
            // addOrUpdateCredentialViewModel
            AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
            // addOrUpdateCredentialViewModel != null
            boolean addOrUpdateCredentialViewModelJavaLangObjectNull = (addOrUpdateCredentialViewModel) != (null);
            // addOrUpdateCredentialViewModel.getCredential()
            UserCredential credential = null;
            // addOrUpdateCredentialViewModel.getCredential() != null
            boolean credentialJavaLangObjectNull = false;
            // addOrUpdateCredentialViewModel.getCredential().getAppDetailsEntity()
            AppDetailsEntity credentialAppDetailsEntity = null;
            // addOrUpdateCredentialViewModel.getCredential().getAppDetailsEntity() != null
            boolean credentialAppDetailsEntityJavaLangObjectNull = false;

            if (addOrUpdateCredentialViewModelJavaLangObjectNull) {
                credential = addOrUpdateCredentialViewModel.getCredential();

                credentialJavaLangObjectNull = (credential) != (null);
                if (credentialJavaLangObjectNull) {

                    credentialAppDetailsEntity = credential.getAppDetailsEntity();

                    credentialAppDetailsEntityJavaLangObjectNull = (credentialAppDetailsEntity) != (null);
                    if (credentialAppDetailsEntityJavaLangObjectNull) {

                        // Writes straight into the credential object, which is not observed, so
                        // other views bound to appName only refresh on the next view model or full
                        // rebind.
                        credentialAppDetailsEntity.setAppName(callbackArg_0);
                    }
                }
            }
        }
    };
    /**
     * Same chain as the app name listener, but it copies etAppUrl's text into the app details'
     * appUrl.
     */
    private androidx.databinding.InverseBindingListener nameEtandroidTextAttrChanged1 = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            // Inverse of addOrUpdateCredentialViewModel.credential.appDetailsEntity.appUrl
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etAppUrl);
            // localize variables for thread safety
            // addOrUpdateCredentialViewModel
            AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
            // addOrUpdateCredentialViewModel != null
            boolean addOrUpdateCredentialViewModelJavaLangObjectNull = (addOrUpdateCredentialViewModel) != (null);
            // addOrUpdateCredentialViewModel.getCredential()
            UserCredential credential = null;
            // addOrUpdateCredentialViewModel.getCredential() != null
            boolean credentialJavaLangObjectNull = false;
            // addOrUpdateCredentialViewModel.getCredential().getAppDetailsEntity()
            AppDetailsEntity credentialAppDetailsEntity = null;
            // addOrUpdateCredentialViewModel.getCredential().getAppDetailsEntity() != null
            boolean credentialAppDetailsEntityJavaLangObjectNull = false;

            if (addOrUpdateCredentialViewModelJavaLangObjectNull) {
                credential = addOrUpdateCredentialViewModel.getCredential();

                credentialJavaLangObjectNull = (credential) != (null);
                if (credentialJavaLangObjectNull) {

                    credentialAppDetailsEntity = credential.getAppDetailsEntity();

                    credentialAppDetailsEntityJavaLangObjectNull = (credentialAppDetailsEntity) != (null);
                    if (credentialAppDetailsEntityJavaLangObjectNull) {

                        credentialAppDetailsEntity.setAppUrl(callbackArg_0);
                    }
                }
            }
        }
    };
    /**
     * Shorter chain with no app details step: etPassword's text goes straight into the
     * credential's pswd, and only the view model and credential need to be non-null.
     */
    private androidx.databinding.InverseBindingListener nameEtandroidTextAttrChanged2 = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            // Inverse of addOrUpdateCredentialViewModel.credential.pswd
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etPassword);
            // localize variables for thread safety
            // addOrUpdateCredentialViewModel
            AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
            // addOrUpdateCredentialViewModel != null
            boolean addOrUpdateCredentialViewModelJavaLangObjectNull = (addOrUpdateCredentialViewModel) != (null);
            // addOrUpdateCredentialViewModel.getCredential()
            UserCredential credential = null;
            // addOrUpdateCredentialViewModel.getCredential() != null
            boolean credentialJavaLangObjectNull = false;

            if (addOrUpdateCredentialViewModelJavaLangObjectNull) {
                credential = addOrUpdateCredentialViewModel.getCredential();

                credentialJavaLangObjectNull = (credential) != (null);
                if (credentialJavaLangObjectNull) {

                    credential.setPswd(callbackArg_0);
                }
            }
        }
    };
    /**
     * Copies etUsername's text into the credential's userName; it has the same two null checks as
     * the password listener.
     */
    private androidx.databinding.InverseBindingListener nameEtandroidTextAttrChanged3 = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            // Inverse of addOrUpdateCredentialViewModel.credential.userName
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etUsername);
            // localize variables for thread safety
            // addOrUpdateCredentialViewModel
            AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
            // addOrUpdateCredentialViewModel != null
            boolean addOrUpdateCredentialViewModelJavaLangObjectNull = (addOrUpdateCredentialViewModel) != (null);
            // addOrUpdateCredentialViewModel.getCredential()
            UserCredential credential = null;
            // addOrUpdateCredentialViewModel.getCredential() != null
            boolean credentialJavaLangObjectNull = false;

            if (addOrUpdateCredentialViewModelJavaLangObjectNull) {
                credential = addOrUpdateCredentialViewModel.getCredential();

                credentialJavaLangObjectNull = (credential) != (null);
                if (credentialJavaLangObjectNull) {

                    credential.setUserName(callbackArg_0);
                }
            }
        }
    };
    // 0x1 userNameErrorMsg, 0x2 appUrlErrorMsg, 0x4 appNameErrorMsg, 0x8 passwordStrength,
    // 0x10 view model, 0x20 otpEntry, 0x40 full rebind
    private long mDirtyFlags = -1L;

    static {
        // 32 is the total slot count for bound views, as used by mapBindings in the public
        // constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(32);
        // The include sits under slot 0, the root coordinator layout, and its binding lands in
        // slot 18, which the constructor casts to TotpListBinding.
        sIncludes.setIncludes(0, new String[]{"totp_list"}, new int[]{18}, new int[]{R.layout.totp_list});
        // Slots 19 to 31 are id-only views; the constructor passes several of them to the
        // superclass, for example slot 31 as the TOTP progress bar.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_toolbar, 19);
        sViewsWithIds.put(R.id.tv_website_details, 20);
        sViewsWithIds.put(R.id.rl_appImage_name, 21);
        sViewsWithIds.put(R.id.til_app_url, 22);
        sViewsWithIds.put(R.id.tv_user_details, 23);
        sViewsWithIds.put(R.id.rl_user_name1, 24);
        sViewsWithIds.put(R.id.til_username, 25);
        sViewsWithIds.put(R.id.rl_user_name, 26);
        sViewsWithIds.put(R.id.til_password, 27);
        sViewsWithIds.put(R.id.rl_totp, 28);
        sViewsWithIds.put(R.id.tv_add_authenticator_apps, 29);
        sViewsWithIds.put(R.id.tv_authenticator_app, 30);
        sViewsWithIds.put(R.id.progress_bar_totp, 31);
    }

    @NonNull
    private final MyriadFontTextView tvTitle;
    @NonNull
    private final ImageView mboundView3;

    /**
     * The superclass parameter order follows the bindings array slots, not layout order: slot 3 is
     * the app name field, slot 4 the URL field, slot 7 the password field and slot 5 the username
     * field.
     */
    private CredentialDetailsBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
        super(bindingComponent, root
                , (com.selrelor.passwordmanager.util.GIAutoCompleteEditText) bindings[3]
                , (com.selrelor.passwordmanager.util.GITextInputEditText) bindings[4]
                , (com.google.android.material.textfield.TextInputEditText) bindings[7]
                , (com.selrelor.passwordmanager.util.GITextInputEditText) bindings[5]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ProgressBar) bindings[31]
                , (android.widget.RelativeLayout) bindings[21]
                , (android.widget.RelativeLayout) bindings[17]
                , (androidx.appcompat.widget.Toolbar) bindings[19]
                , (android.widget.RelativeLayout) bindings[28]
                , (android.widget.RelativeLayout) bindings[12]
                , (android.widget.RelativeLayout) bindings[10]
                , (android.widget.RelativeLayout) bindings[26]
                , (android.widget.RelativeLayout) bindings[24]
                , (com.google.android.material.textfield.TextInputLayout) bindings[22]
                , (com.google.android.material.textfield.TextInputLayout) bindings[27]
                , (com.google.android.material.textfield.TextInputLayout) bindings[25]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[29]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[30]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[9]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[16]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[11]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[15]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[13]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[23]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[20]
        );
        // Clearing the tags that mapBindings used to find bound views leaves them free for other
        // uses once the references are held in fields.
        this.etAppName.setTag(null);
        this.etAppUrl.setTag(null);
        this.etPassword.setTag(null);
        this.etUsername.setTag(null);
        this.ivAppImage.setTag(null);
        this.ivCopyPassword.setTag(null);
        this.ivCopyUsername.setTag(null);
        this.coordinatorLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);
        this.mboundView0 = (TotpListBinding) bindings[18];
        // Registers the included binding as a child so that its pending work is tied to this
        // binding.
        setContainedBinding(this.mboundView0);

        this.tvTitle = (MyriadFontTextView) bindings[1];
        this.tvTitle.setTag(null);
        this.mboundView3 = (ImageView) bindings[14];
        this.mboundView3.setTag(null);
        this.rlLoading.setTag(null);
        this.rlTotpCode.setTag(null);
        this.rlTotpSetup.setTag(null);
        this.tvPasswordStrength.setTag(null);
        this.tvSave.setTag(null);
        this.tvSetupTotp.setTag(null);
        this.tvShowTotp.setTag(null);
        this.tvTotpCode.setTag(null);
        // Tags the root view with this binding so the library can return this instance when asked
        // for the root view's binding.
        setRootTag(root);
        // listeners
        mCallback7 = new OnClickCallbackAdapter(this, 7);
        // The numbers 1 to 7 given to the adapters must stay in step with the case labels in
        // _internalCallbackOnClick; a mismatch would run the wrong view model action.
        mCallback2 = new OnClickCallbackAdapter(this, 2);
        mCallback5 = new OnClickCallbackAdapter(this, 5);
        mCallback1 = new OnClickCallbackAdapter(this, 1);
        mCallback4 = new OnClickCallbackAdapter(this, 4);
        mCallback6 = new OnClickCallbackAdapter(this, 6);
        mCallback3 = new OnClickCallbackAdapter(this, 3);
        // Sets the full-rebind bit, so the first executeBindings attaches the listeners and fills
        // every view.
        invalidateAll();
    }

    public CredentialDetailsBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated hierarchy and fills a 32-slot array using sIncludes and
        // sViewsWithIds, then the private constructor wires the slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    @Override
    public final void invalidateAll() {
        // Assigns 0x40 rather than OR-ing it in. Every mask tested in executeBindings (0x77, 0x51,
        // 0x52, 0x50, 0x54, 0x70, 0x48, 0x60) contains 0x40, so a full rebind reaches every branch
        // whatever other bits were set.
        synchronized (this) {
                mDirtyFlags = 0x40L;
        }
        // The included binding is invalidated too, so the totp_list views are refilled in the same
        // pass.
        mboundView0.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Pending if any local bit is set or the included binding has work; the child is
            // checked outside the lock on this binding.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Dispatches a generic variable by BR id; the passwordStrength value is cast to Integer
        // and then unboxed for the int setter.
        if (BR.passwordStrength == variableId) {
            setPasswordStrength((Integer) variable);
        }
        else if (BR.addOrUpdateCredentialViewModel == variableId) {
            setAddOrUpdateCredentialViewModel((AddCredentialViewModel) variable);
        }
        else if (BR.otpEntry == variableId) {
            setOtpEntry((OtpAccount) variable);
        }
        else {
            // Unknown ids return false so the caller can tell that the variable does not belong to
            // this layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setPasswordStrength(int PasswordStrength) {
        // The value is stored in the inherited field, and bit 0x8 is only tested by mask 0x48, so
        // a strength change alone touches just the password color and strength label.
        this.passwordStrength = PasswordStrength;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.passwordStrength);
        super.requestRebind();
    }


    @Override
    public final void setAddOrUpdateCredentialViewModel(@Nullable AddCredentialViewModel AddOrUpdateCredentialViewModel) {
        // Bit 0x10 is inside almost every mask, so a new view model re-reads the error LiveData,
        // the credential and the authentication flag and re-registers the observers.
        this.mAddOrUpdateCredentialViewModel = AddOrUpdateCredentialViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.addOrUpdateCredentialViewModel);
        super.requestRebind();
    }

    @Override
    public final void setOtpEntry(@Nullable OtpAccount OtpEntry) {
        // Bit 0x20 feeds only the 0x70 and 0x60 blocks, which hold the TOTP code, show-TOTP and
        // setup views.
        this.mOtpEntry = OtpEntry;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.otpEntry);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included binding's LiveData observers follow the same lifecycle as this
        // binding's.
        mboundView0.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids 0, 1 and 2 are the slots passed to updateLiveDataRegistration for the
        // username, URL and app name error LiveData; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeUserNameErrorMsg(fieldId);
            case 1 :
                return onChangeAppUrlErrorMsg(fieldId);
            case 2 :
                return onChangeAppNameErrorMsg(fieldId);
        }
        return false;
    }
    private boolean onChangeUserNameErrorMsg(int fieldId) {
        // A LiveData change arrives as BR._all. Setting 0x1 makes the next executeBindings re-read
        // and re-apply the username error, and returning true asks the base class to schedule that
        // pass.
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeAppUrlErrorMsg(int fieldId) {
        // Same pattern for the URL error LiveData registered in slot 1, which sets bit 0x2.
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeAppNameErrorMsg(int fieldId) {
        // Same pattern for the app name error LiveData registered in slot 2, which sets bit 0x4.
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the flags under the lock means a setter that runs during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // field currentpasswordStrength
        int passwordStrength = this.passwordStrength;
        // field currentaddOrUpdateCredentialViewModel
        AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
        // field currentotpEntry
        OtpAccount otpEntry = mOtpEntry;
        androidx.lifecycle.MutableLiveData<String> addOrUpdateCredentialViewModelAppNameErrorMsg;
        UserCredential credential;
        String credentialPswd;
        String credentialUserName;
        boolean shouldAuthenticateUser;
        String credentialAppDetailsEntityAppUrl;
        androidx.lifecycle.MutableLiveData<String> addOrUpdateCredentialViewModelUserNameErrorMsg;
        String credentialAppDetailsEntityAppName;
        boolean editable;
        androidx.lifecycle.MutableLiveData<String> addOrUpdateCredentialViewModelAppUrlErrorMsg;
        boolean totpCodeVisible;
        String credentialAppDetailsEntityAppLogoUrl;

        // 0x77 is every bit except 0x8. If only setPasswordStrength ran, dirtyFlags is 0x8, so 0x8
        // & 0x77 is 0 and the else branch nulls the locals; only the 0x48 block below then
        // applies, using the strength snapshot.
        if ((dirtyFlags & 0x77L) != 0L) {

            // 0x51 covers a username error change (0x1), a new view model (0x10) or a full rebind
            // (0x40).
            if ((dirtyFlags & 0x51L) != 0L) {
                if (addOrUpdateCredentialViewModel != null) {
                    // read addOrUpdateCredentialViewModel.userNameErrorMsg
                    addOrUpdateCredentialViewModelUserNameErrorMsg = addOrUpdateCredentialViewModel.getUserNameErrorMsg();
                } else {
                    addOrUpdateCredentialViewModelUserNameErrorMsg = null;
                }
                // Observes this LiveData under local id 0 in place of any earlier one; passing
                // null stops observing when the view model is null.
                updateLiveDataRegistration(0, addOrUpdateCredentialViewModelUserNameErrorMsg);
                if (addOrUpdateCredentialViewModelUserNameErrorMsg != null) {
                    addOrUpdateCredentialViewModelUserNameErrorMsg.getValue();
                }
            } else {
                addOrUpdateCredentialViewModelUserNameErrorMsg = null;
            }
            if ((dirtyFlags & 0x52L) != 0L) {
                if (addOrUpdateCredentialViewModel != null) {
                    // read addOrUpdateCredentialViewModel.appUrlErrorMsg
                    addOrUpdateCredentialViewModelAppUrlErrorMsg = addOrUpdateCredentialViewModel.getAppUrlErrorMsg();
                } else {
                    addOrUpdateCredentialViewModelAppUrlErrorMsg = null;
                }
                updateLiveDataRegistration(1, addOrUpdateCredentialViewModelAppUrlErrorMsg);
                if (addOrUpdateCredentialViewModelAppUrlErrorMsg != null) {
                    addOrUpdateCredentialViewModelAppUrlErrorMsg.getValue();
                }
            } else {
                addOrUpdateCredentialViewModelAppUrlErrorMsg = null;
            }
            // The credential is only re-read on a new view model or a full rebind. Because nothing
            // observes the credential itself, changing its contents needs
            // setAddOrUpdateCredentialViewModel or invalidateAll to refresh the views.
            if ((dirtyFlags & 0x50L) != 0L) {
                if (addOrUpdateCredentialViewModel != null) {
                    // read addOrUpdateCredentialViewModel.credential
                    credential = addOrUpdateCredentialViewModel.getCredential();
                } else {
                    credential = null;
                }
                boolean credentialInvisiblePassword;
                AppDetailsEntity credentialAppDetailsEntity;
                if (credential != null) {
                    // read addOrUpdateCredentialViewModel.credential.pswd
                    credentialPswd = credential.getPswd();
                    // read addOrUpdateCredentialViewModel.credential.userName
                    credentialUserName = credential.getUserName();
                    // read addOrUpdateCredentialViewModel.credential.invisiblePassword
                    credentialInvisiblePassword = credential.isInvisiblePassword();
                    // read addOrUpdateCredentialViewModel.credential.appDetailsEntity
                    credentialAppDetailsEntity = credential.getAppDetailsEntity();
                } else {
                    credentialPswd = null;
                    credentialUserName = null;
                    credentialInvisiblePassword = false;
                    credentialAppDetailsEntity = null;
                }
                // read !addOrUpdateCredentialViewModel.credential.invisiblePassword
                editable = !credentialInvisiblePassword;
                if (credentialAppDetailsEntity != null) {
                    credentialAppDetailsEntityAppUrl = credentialAppDetailsEntity.getAppUrl();
                    credentialAppDetailsEntityAppName = credentialAppDetailsEntity.getAppName();
                    credentialAppDetailsEntityAppLogoUrl = credentialAppDetailsEntity.getAppLogoUrl();
                } else {
                    credentialAppDetailsEntityAppUrl = null;
                    credentialAppDetailsEntityAppLogoUrl = null;
                    credentialAppDetailsEntityAppName = null;
                }
            } else {
                // These defaults are never applied, because the 0x50 block that uses them is
                // skipped whenever this branch runs.
                editable = false;
                credential = null;
                credentialPswd = null;
                credentialUserName = null;
                credentialAppDetailsEntityAppUrl = null;
                credentialAppDetailsEntityAppLogoUrl = null;
                credentialAppDetailsEntityAppName = null;
            }
            if ((dirtyFlags & 0x54L) != 0L) {
                if (addOrUpdateCredentialViewModel != null) {
                    // read addOrUpdateCredentialViewModel.appNameErrorMsg
                    addOrUpdateCredentialViewModelAppNameErrorMsg = addOrUpdateCredentialViewModel.getAppNameErrorMsg();
                } else {
                    addOrUpdateCredentialViewModelAppNameErrorMsg = null;
                }
                updateLiveDataRegistration(2, addOrUpdateCredentialViewModelAppNameErrorMsg);
                if (addOrUpdateCredentialViewModelAppNameErrorMsg != null) {
                    addOrUpdateCredentialViewModelAppNameErrorMsg.getValue();
                }
            } else {
                addOrUpdateCredentialViewModelAppNameErrorMsg = null;
            }
            // 0x70 means view model, OTP entry or full rebind. A null view model gives
            // shouldAuthenticateUser false, so totpCodeVisible is true.
            if ((dirtyFlags & 0x70L) != 0L) {
                if (addOrUpdateCredentialViewModel != null) {
                    // read addOrUpdateCredentialViewModel.shouldAuthenticateUser
                    shouldAuthenticateUser = addOrUpdateCredentialViewModel.shouldAuthenticateUser();
                } else {
                    shouldAuthenticateUser = false;
                }
                totpCodeVisible = !shouldAuthenticateUser;
            } else {
                shouldAuthenticateUser = false;
                totpCodeVisible = false;
            }
        } else {
            credentialAppDetailsEntityAppUrl = null;
            credentialAppDetailsEntityAppName = null;
            addOrUpdateCredentialViewModelAppUrlErrorMsg = null;
            editable = false;
            addOrUpdateCredentialViewModelAppNameErrorMsg = null;
            credentialUserName = null;
            credentialAppDetailsEntityAppLogoUrl = null;
            credential = null;
            credentialPswd = null;
            shouldAuthenticateUser = false;
            totpCodeVisible = false;
            addOrUpdateCredentialViewModelUserNameErrorMsg = null;
        }
        // batch finished
        if ((dirtyFlags & 0x50L) != 0L) {
            // TextViewBindingAdapter.setText returns early when the text already matches, which
            // keeps the inverse text watcher from echoing the value back in a loop.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etAppName, credentialAppDetailsEntityAppName);
            BindingAdapters.shouldEditText(this.etAppName, editable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etAppUrl, credentialAppDetailsEntityAppUrl);
            BindingAdapters.shouldEditText(this.etAppUrl, editable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etPassword, credentialPswd);
            BindingAdapters.shouldEditText(this.etPassword, editable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etUsername, credentialUserName);
            BindingAdapters.shouldEditText(this.etUsername, editable);
            BindingAdapters.setImage(this.ivAppImage, credentialAppDetailsEntityAppLogoUrl);
            BindingAdapters.showOrHide(this.ivCopyPassword, credential);
            BindingAdapters.showOrHide(this.ivCopyUsername, credential);
            // Hands the same view model to the included totp_list binding; its own rebind then
            // runs through executeBindingsOn at the end of this method.
            this.mboundView0.setAddOrUpdateCredentialViewModel(addOrUpdateCredentialViewModel);
            BindingAdapters.setTitle(this.tvTitle, credential);
        }
        if ((dirtyFlags & 0x54L) != 0L) {
            // Passes the LiveData object itself, not its current value, to the custom field.
            this.etAppName.setErrorLiveData(addOrUpdateCredentialViewModelAppNameErrorMsg);
        }
        if ((dirtyFlags & 0x40L) != 0L) {
            // Text watchers and click listeners are attached only on a full rebind. They read
            // mAddOrUpdateCredentialViewModel when they fire, so a later view model swap needs no
            // re-attachment.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etAppName, null, null, null, nameEtandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etAppUrl, null, null, null, nameEtandroidTextAttrChanged1);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etPassword, null, null, null, nameEtandroidTextAttrChanged2);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etUsername, null, null, null, nameEtandroidTextAttrChanged3);
            this.ivCopyPassword.setOnClickListener(mCallback2);
            this.ivCopyUsername.setOnClickListener(mCallback1);
            this.mboundView3.setOnClickListener(mCallback5);
            this.tvSave.setOnClickListener(mCallback7);
            this.tvSetupTotp.setOnClickListener(mCallback3);
            this.tvShowTotp.setOnClickListener(mCallback6);
            this.tvTotpCode.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x52L) != 0L) {
            this.etAppUrl.setErrorLiveData(addOrUpdateCredentialViewModelAppUrlErrorMsg);
        }
        if ((dirtyFlags & 0x48L) != 0L) {
            // 0x48: the strength color and label update on a strength change or a full rebind,
            // using the int from the snapshot.
            BindingAdapters.setColor(this.etPassword, passwordStrength);
            BindingAdapters.setAppearance(this.tvPasswordStrength, passwordStrength);
        }
        if ((dirtyFlags & 0x51L) != 0L) {
            this.etUsername.setErrorLiveData(addOrUpdateCredentialViewModelUserNameErrorMsg);
        }
        if ((dirtyFlags & 0x70L) != 0L) {
            // The TOTP code row and the show-TOTP button depend on both the OTP entry and the
            // authentication flag, so they follow the combined 0x70 mask.
            BindingAdapters.setVisibilityForTotpCode(this.rlTotpCode, otpEntry, totpCodeVisible);
            BindingAdapters.showOrHideTOTPProtectedView(this.tvShowTotp, otpEntry, shouldAuthenticateUser);
        }
        if ((dirtyFlags & 0x60L) != 0L) {
            // Setup visibility and the displayed code depend only on the OTP entry, bit 0x20, or a
            // full rebind.
            BindingAdapters.setVisibilityForSetupTotp(this.rlTotpSetup, otpEntry);
            BindingAdapters.setOtp(this.tvTotpCode, otpEntry);
        }
        // Runs last so the included binding sees the view model set above in the same pass.
        executeBindingsOn(mboundView0);
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source ids: 1 is username copy, 2 is credential copy from the password icon, 3 is TOTP
        // setup, 4 is a TOTP code tap, 5 is the mboundView3 icon that copies the TOTP, 6 is show
        // TOTP and 7 is save. Each case reads the fields at click time and does nothing while the
        // view model is null.
        switch(sourceId) {
            case 7: {
                // localize variables for thread safety
                // addOrUpdateCredentialViewModel
                AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
                // addOrUpdateCredentialViewModel != null
                boolean addOrUpdateCredentialViewModelJavaLangObjectNull = (addOrUpdateCredentialViewModel) != (null);

                if (addOrUpdateCredentialViewModelJavaLangObjectNull) {

                    addOrUpdateCredentialViewModel.saveCredential();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // addOrUpdateCredentialViewModel
                AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
                // addOrUpdateCredentialViewModel != null
                boolean addOrUpdateCredentialViewModelJavaLangObjectNull = (addOrUpdateCredentialViewModel) != (null);

                if (addOrUpdateCredentialViewModelJavaLangObjectNull) {

                    addOrUpdateCredentialViewModel.copyCredentialsClicked();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // addOrUpdateCredentialViewModel
                AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
                // addOrUpdateCredentialViewModel != null
                boolean addOrUpdateCredentialViewModelJavaLangObjectNull = (addOrUpdateCredentialViewModel) != (null);

                if (addOrUpdateCredentialViewModelJavaLangObjectNull) {

                    addOrUpdateCredentialViewModel.setUpTotpClicked();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // addOrUpdateCredentialViewModel
                AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
                // otpEntry
                OtpAccount otpEntry = mOtpEntry;
                // addOrUpdateCredentialViewModel != null
                boolean addOrUpdateCredentialViewModelJavaLangObjectNull = (addOrUpdateCredentialViewModel) != (null);
                // otpEntry != null
                boolean otpEntryJavaLangObjectNull = (otpEntry) != (null);

                // Both the view model and an OTP entry are required. The code is taken from
                // getCurrentOtp at the moment of the click, not from the text shown in tvTotpCode.
                if (addOrUpdateCredentialViewModelJavaLangObjectNull && otpEntryJavaLangObjectNull) {

                    addOrUpdateCredentialViewModel.copyTotp(otpEntry.getCurrentOtp());
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // addOrUpdateCredentialViewModel
                AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
                // addOrUpdateCredentialViewModel != null
                boolean addOrUpdateCredentialViewModelJavaLangObjectNull = (addOrUpdateCredentialViewModel) != (null);

                if (addOrUpdateCredentialViewModelJavaLangObjectNull) {

                    addOrUpdateCredentialViewModel.showTOTPClicked();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // addOrUpdateCredentialViewModel
                AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
                // addOrUpdateCredentialViewModel != null
                boolean addOrUpdateCredentialViewModelJavaLangObjectNull = (addOrUpdateCredentialViewModel) != (null);

                if (addOrUpdateCredentialViewModelJavaLangObjectNull) {

                    addOrUpdateCredentialViewModel.onTOTPCodeClicked();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // addOrUpdateCredentialViewModel
                AddCredentialViewModel addOrUpdateCredentialViewModel = mAddOrUpdateCredentialViewModel;
                // addOrUpdateCredentialViewModel != null
                boolean addOrUpdateCredentialViewModelJavaLangObjectNull = (addOrUpdateCredentialViewModel) != (null);

                if (addOrUpdateCredentialViewModelJavaLangObjectNull) {

                    addOrUpdateCredentialViewModel.copyUserName();
                }
                break;
            }
        }
    }

}
