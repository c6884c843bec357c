/*
 * Binds the share-credential row layout: the credential's app logo, app name, user name and
 * password text, a switch for hiding the password, and two cards for sharing it. The setters for
 * model, viewModel and clickHandler each set a dirty bit and schedule a rebind. executeBindings
 * later copies and clears those bits under the object lock and refreshes only the views whose
 * inputs changed. The switch is two-way: the view model's invisiblePassword LiveData sets its
 * checked state, and toggling it writes back through mInvisiblePasswordListener. Card clicks reach
 * _internalCallbackOnClick through OnClickCallbackAdapter, which reads the current clickHandler at
 * click time.
 */
package com.selrelor.passwordmanager.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;

public final class ShareCredentialItemBinding extends ShareCredentialBottomSheetBinding implements com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter.ClickCallback {

    /**
     * There are no included layouts and no views found only by id, so mapBindings fills its 8
     * slots only from the views tagged in the layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Views 0 to 7 from mapBindings; every one takes part in a binding, so each is kept and has
     * its binding tag cleared in the constructor.
     */
    @NonNull
    private final LinearLayout llRoot;
    @NonNull
    private final ImageView ivAppLogo;
    @NonNull
    private final MyriadFontTextView tvAppName;
    @NonNull
    private final MyriadFontTextView tvUserName;
    @NonNull
    private final MyriadFontTextView tvPassword;
    @NonNull
    private final SwitchCompat switchInvisiblePassword;
    @NonNull
    private final CardView cvShareWithApp;
    @NonNull
    private final CardView cvShareWithOther;
    /**
     * Listener for cvShareWithApp, reporting source id 1; mCallback2 reports id 2 for
     * cvShareWithOther. Both are attached once, on a full rebind.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;

    /**
     * Reverse half of the two-way switch binding: when the switch changes, isChecked is copied
     * into viewModel.getInvisiblePassword(). If the view model or its LiveData is null, the change
     * is dropped and the switch keeps its new state. Setting the LiveData triggers
     * onInvisiblePasswordChanged, and the rebind that follows sets the switch to the same value.
     */
    private androidx.databinding.InverseBindingListener mInvisiblePasswordListener = new androidx.databinding.InverseBindingListener(){
        @Override
        public void onChange() {
            // viewModel.getInvisiblePassword().setValue(switchInvisiblePassword.isChecked())
            boolean invisiblePasswordJavaLangObjectNull = false;
            boolean invisiblePasswordGetJavaLangObjectBooleanGetValue = false;
            // The field is read once, so the null check and the call see the same view model.
            com.selrelor.passwordmanager.credential.ShareCredentialViewModel viewModel = ShareCredentialItemBinding.this.viewModel;
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> invisiblePasswordGet = null;
            boolean switchInvisiblePasswordChecked =  switchInvisiblePassword.isChecked();


            invisiblePasswordGetJavaLangObjectBooleanGetValue = (java.lang.Boolean) switchInvisiblePasswordChecked;
            // viewModel != null
            invisiblePasswordJavaLangObjectNull = (viewModel) != (null);
            if (invisiblePasswordJavaLangObjectNull) {




                invisiblePasswordGet = viewModel.getInvisiblePassword();

                invisiblePasswordJavaLangObjectNull = (invisiblePasswordGet) != (null);
                if (invisiblePasswordJavaLangObjectNull) {


                    invisiblePasswordGet.setValue(((java.lang.Boolean) (invisiblePasswordGetJavaLangObjectBooleanGetValue)));
                }
            }
        }
    };

    /**
     * mapBindings walks root and collects the 8 bound views into an array indexed by their binding
     * tags, then passes the array to the private constructor.
     */
    public ShareCredentialItemBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ShareCredentialItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Array indices must match the layout's binding tags; a view of another type at an index
        // fails the cast.
        this.llRoot = (android.widget.LinearLayout) bindings[0];
        this.llRoot.setTag(null);
        this.ivAppLogo = (android.widget.ImageView) bindings[1];
        this.ivAppLogo.setTag(null);
        this.tvAppName = (com.selrelor.andorid.util.MyriadFontTextView) bindings[2];
        this.tvAppName.setTag(null);
        this.tvUserName = (com.selrelor.andorid.util.MyriadFontTextView) bindings[3];
        this.tvUserName.setTag(null);
        this.tvPassword = (com.selrelor.andorid.util.MyriadFontTextView) bindings[4];
        this.tvPassword.setTag(null);
        this.switchInvisiblePassword = (androidx.appcompat.widget.SwitchCompat) bindings[5];
        this.switchInvisiblePassword.setTag(null);
        this.cvShareWithApp = (androidx.cardview.widget.CardView) bindings[6];
        this.cvShareWithApp.setTag(null);
        this.cvShareWithOther = (androidx.cardview.widget.CardView) bindings[7];
        this.cvShareWithOther.setTag(null);
        // Stores this binding on the root, so a later bind() or DataBindingUtil lookup on that
        // view returns this instance.
        setRootTag(root);
        // listeners
        mCallback1 = new com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter(this, 1);
        mCallback2 = new com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter(this, 2);
        // Marks a full rebind, so the first executeBindings sets every view and attaches the
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x10 is in every mask that executeBindings tests, so this bit alone rebinds all
                // views; it replaces the earlier bits because a full rebind covers them.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including a lone clickHandler bit 0x4 that refreshes
            // no view.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches on the BR id. An unknown id returns false and changes nothing; a value of the
     * wrong type for a known id throws ClassCastException at the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.model == variableId) {
            setModel((com.selrelor.passwordmanager.model.PasswordEntry) variable);
        }
        else if (BR.clickHandler == variableId) {
            setClickHandler((com.selrelor.passwordmanager.credential.ShareCredentialBottomSheet.ShareCredentialClickHandler) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.selrelor.passwordmanager.credential.ShareCredentialViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x2 feeds mask 0x12, so a new model refreshes only the logo, app name, user name and
     * password views.
     */
    public void setModel(@Nullable com.selrelor.passwordmanager.model.PasswordEntry Model) {
        this.model = Model;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }
    /**
     * Bit 0x4 is in none of executeBindings' masks. A new handler schedules a rebind but updates
     * no view, because each click reads this.clickHandler when it happens.
     */
    public void setClickHandler(@Nullable com.selrelor.passwordmanager.credential.ShareCredentialBottomSheet.ShareCredentialClickHandler ClickHandler) {
        this.clickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }
    /**
     * Bit 0x8 feeds mask 0x19, which re-reads invisiblePassword and moves the LiveData observation
     * to the new view model's instance.
     */
    public void setViewModel(@Nullable com.selrelor.passwordmanager.credential.ShareCredentialViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Local field 0 is the invisiblePassword LiveData registered in executeBindings; any other id
     * is ignored.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onInvisiblePasswordChanged(fieldId);
        }
        return false;
    }
    /**
     * Only a whole-value change (BR._all), which is what LiveData reports, sets bit 0x1; returning
     * true lets the base class schedule a rebind.
     */
    private boolean onInvisiblePasswordChanged(int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags under the lock means changes that arrive while views are
        // being updated set fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelUserName = null;
        java.lang.String modelAppDetailsEntityAppLogoUrl = null;
        java.lang.String modelAppDetailsEntityAppName = null;
        com.selrelor.passwordmanager.model.PasswordEntry Model = model;
        java.lang.String modelPasssword = null;
        com.selrelor.passwordmanager.model.AppDetailsEntity modelAppDetailsEntity = null;
        com.selrelor.passwordmanager.credential.ShareCredentialViewModel ViewModel = viewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelInvisiblePassword = null;
        boolean ViewModelInvisiblePasswordGetBoolean = false;
        java.lang.Boolean ViewModelInvisiblePasswordGet = null;

        // Mask 0x12 is model (0x2) or full rebind (0x10). A null model or a null appDetailsEntity
        // leaves the matching strings null, which clears those views.
        if ((dirtyFlags & 0x12L) != 0) {
            if (Model != null) {
                // read model.userName
                modelUserName = Model.getUserName();
                // read model.appDetailsEntity
                modelAppDetailsEntity = Model.getAppDetailsEntity();
                // read model.passsword
                modelPasssword = Model.getPasssword();
            }


            if (modelAppDetailsEntity != null) {
                // read model.appDetailsEntity.appLogoUrl
                modelAppDetailsEntityAppLogoUrl = modelAppDetailsEntity.getAppLogoUrl();
                // read model.appDetailsEntity.appName
                modelAppDetailsEntityAppName = modelAppDetailsEntity.getAppName();
            }
        }
        // Mask 0x19 is the invisiblePassword value (0x1), viewModel (0x8) or full rebind (0x10).
        // Example: setViewModel alone sets 0x8, which enters this block but not the 0x12 block.
        if ((dirtyFlags & 0x19L) != 0) {

                if (ViewModel != null) {
                    // read viewModel.invisiblePassword
                    ViewModelInvisiblePassword = ViewModel.getInvisiblePassword();
                }
                // Observes the current LiveData as local field 0 and replaces any earlier one;
                // with a null view model this passes null and stops observing.
                updateLiveDataRegistration(0, ViewModelInvisiblePassword);


                // A LiveData with no value yet gives null, which safeUnbox turns into false, so
                // the switch shows as unchecked.
                if (ViewModelInvisiblePassword != null) {
                    // read viewModel.invisiblePassword.get()
                    ViewModelInvisiblePasswordGet = ViewModelInvisiblePassword.getValue();
                }

                // read viewModel.invisiblePassword.get()?.booleanValue()
                ViewModelInvisiblePasswordGetBoolean = ViewDataBinding.safeUnbox(ViewModelInvisiblePasswordGet);
        }
        if((dirtyFlags & 0x12L) != 0) {

            // How the URL is loaded into the image, including a null URL, is left to
            // BindingAdapters.setImage.
            com.selrelor.passwordmanager.binding.BindingAdapters.setImage(this.ivAppLogo, modelAppDetailsEntityAppLogoUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAppName, modelAppDetailsEntityAppName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUserName, modelUserName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPassword, modelPasssword);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchInvisiblePassword, ViewModelInvisiblePasswordGetBoolean);
        }
        // Listeners are attached only on a full rebind because they do not change after
        // construction; the OnCheckedChangeListener slot is null, so only the inverse listener is
        // installed.
        if((dirtyFlags & 0x10L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchInvisiblePassword, (android.widget.CompoundButton.OnCheckedChangeListener)null, mInvisiblePasswordListener);
            this.cvShareWithApp.setOnClickListener(mCallback1);
            this.cvShareWithOther.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // clickHandler != null
        boolean clickHandlerJavaLangObjectNull = false;
        // clickHandler
        com.selrelor.passwordmanager.credential.ShareCredentialBottomSheet.ShareCredentialClickHandler clickHandler = this.clickHandler;



        // Source id 1 comes from cvShareWithApp and calls shareCreential(false); id 2 comes from
        // cvShareWithOther and calls shareCreential(true). With a null handler, the click does
        // nothing.
        switch(sourceId) {
            case 1: {
                // clickHandler != null
                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {


                    clickHandler.shareCreential((false));
                }
                break;
            }
            case 2: {
                // clickHandler != null
                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {


                    clickHandler.shareCreential((true));
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: viewModel.invisiblePassword
        0x2L: model
        0x4L: clickHandler
        0x8L: viewModel
        0x10L: full rebind
    */
}
