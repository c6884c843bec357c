/*
 * Two-way binds the username edit field. Its text shows uiState.userCredential.userName, typing
 * writes back into that credential through an inverse listener, and the field's error comes from
 * the LiveData errorState.userNameError. The dirty bits are 0x1 for a change in that LiveData, 0x2
 * for uiState, 0x4 for errorState and 0x8 for a full redraw. executeBindings tests masks built
 * from these bits, so each change updates only the views that depend on it. The LiveData is
 * observed under local field id 0, and its changes come back through onFieldChange.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.addcredential.CredentialErrorState;
import com.selrelor.passwordmanager.addcredential.UIState;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.util.GIAutoCompleteEditText;

public final class UsernameFieldBinding extends UsernameBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_user_name_desription, 2);
        // The description text and the input layout are found by id into slots 2 and 3. Slot 0
        // holds the root layout and slot 1 the edit text.
        sViewsWithIds.put(R.id.til_username, 3);
    }


    /**
     * Runs on each text change reported by the watcher installed in executeBindings. The typed
     * text is stored only when both uiState and its userCredential are non-null; otherwise it is
     * dropped. For example, typing "bob" with no credential bound saves nothing.
     */
    private androidx.databinding.InverseBindingListener etUsernameChangedListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            // Inverse of uiState.userCredential.userName
            //         is uiState.userCredential.setUserName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etUsername);
            // uiState
            UIState uiState = UsernameFieldBinding.this.uiState;
            // uiState.userCredential
            UserCredential uiStateUserCredential = null;
            // uiState.userCredential != null
            boolean uiStateUserCredentialJavaLangObjectNull = false;
            // uiState != null
            boolean uiStateJavaLangObjectNull = false;



            uiStateJavaLangObjectNull = (uiState) != (null);
            if (uiStateJavaLangObjectNull) {


                uiStateUserCredential = uiState.getUserCredential();

                uiStateUserCredentialJavaLangObjectNull = (uiStateUserCredential) != (null);
                if (uiStateUserCredentialJavaLangObjectNull) {




                    uiStateUserCredential.setUserName(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private long mDirtyFlags = -1L;

    public UsernameFieldBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private UsernameFieldBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, ((GIAutoCompleteEditText) bindings[1]), ((ConstraintLayout) bindings[0])
                , ((com.google.android.material.textfield.TextInputLayout) bindings[3])
                , ((com.selrelor.andorid.util.MyriadFontTextView) bindings[2])
        );
        this.etUsername.setTag(null);
        this.relativeLayout.setTag(null);
        setRootTag(root);
        // Schedules the first full pass, which also installs the text watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 on its own matches all three masks used in executeBindings: 0xa, 0xd and 0x8.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.uiState == variableId) {
            setUiState((UIState) variable);
        } else if (BR.errorState == variableId) {
            setErrorState((CredentialErrorState) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setUiState(@Nullable UIState uiState) {
        this.uiState = uiState;
        synchronized (this) {
            // Bit 0x2 falls only in mask 0xa, so a new uiState resets the text but leaves the
            // error LiveData registration as it is.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.uiState);
        super.requestRebind();
    }

    public void setErrorState(@Nullable CredentialErrorState errorState) {
        this.errorState = errorState;
        synchronized (this) {
            // Bit 0x4 falls in mask 0xd, which re-reads userNameError and moves the observer to
            // it.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.errorState);
        super.requestRebind();
    }



    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the userNameError LiveData registered in executeBindings. No other id is
        // tracked.
        switch (localFieldId) {
            case 0 :
                return handleAllChanged(fieldId);
        }
        return false;
    }

    private boolean handleAllChanged(int fieldId) {
        // A LiveData change arrives with BR._all. It sets bit 0x1, and returning true lets the
        // base class request a rebind. Any other field id is ignored.
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the flags under the lock, so a change that arrives mid-pass sets a
            // fresh bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // uiState
        UIState uiState = this.uiState;
        // uiState.userCredential.userName
        java.lang.String uiStateUserCredentialUserName = null;
        // errorState
        CredentialErrorState errorState = this.errorState;
        // errorState.userNameError
        androidx.lifecycle.MutableLiveData<java.lang.String> errorStateUserNameError = null;


        // Mask 0xa means uiState (0x2) or full redraw (0x8). A null uiState or credential leaves
        // the name null, so the field is cleared.
        if ((dirtyFlags & 0xaL) != 0) {


            if (uiState != null) {
                // read uiState.userCredential
                UserCredential uiStateUserCredential = uiState.getUserCredential();


                if (uiStateUserCredential != null) {
                    // read uiState.userCredential.userName
                    uiStateUserCredentialUserName = uiStateUserCredential.getUserName();
                }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {





            if (errorState != null) {
                // read errorState.userNameError
                errorStateUserNameError = errorState.getUserNameError();
            }
            // Moves the observer under id 0 to the current LiveData. A null value drops the old
            // observation, so a replaced errorState stops driving this field.
            updateLiveDataRegistration(0, errorStateUserNameError);


            if (errorStateUserNameError != null) {
                // read errorState.userNameError.getValue()
                errorStateUserNameError.getValue();
            }
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // The adapter leaves the view untouched when the text already matches, so writes that
            // come from the inverse listener do not feed back into the field.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etUsername, uiStateUserCredentialUserName);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // The edit text receives the LiveData object itself, possibly null, rather than its
            // current value.
            this.etUsername.setErrorLiveData(errorStateUserNameError);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // The watcher is attached only on a full redraw, and later passes rely on the one
            // already installed.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etUsername, null, null, null, etUsernameChangedListener);
        }
    }
}
