/*
 * Keeps the password field in two-way sync with uiState.userCredential.pswd and feeds the password
 * error LiveData into it. It also passes the strength value to BindingAdapters for both the field
 * and the strength label. Setters and the LiveData callback OR bits into pendingFlags.
 * executeBindings swaps those bits for 0 under the lock and runs only the updates whose masks they
 * hit. The watcher attached on a full pass writes each edit back into the model.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.textfield.TextInputLayout;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.addcredential.CredentialErrorState;
import com.selrelor.passwordmanager.addcredential.UIState;
import com.selrelor.passwordmanager.binding.BindingAdapters;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.util.GITextInputEditText;

public final class PswdBindingImpl extends PswdBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // writes the edited text back to uiState.userCredential.pswd
    private InverseBindingListener pswdWatcher = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // uiState
            UIState uiState = PswdBindingImpl.this.uiState;
            // uiState != null
            boolean uiStateJavaLangObjectNull = false;
            // uiState.userCredential
            UserCredential userCredentialCalc = null;
            // uiState.userCredential != null
            boolean uiStateUserCredentialJavaLangObjectNull = false;
            String etPswdGetTextString = null;

            // The typed password is stored only when uiState and its userCredential are both
            // non-null. Otherwise the edit is not kept.
            etPswdGetTextString = TextViewBindingAdapter.getTextString(etPswd);

            uiStateJavaLangObjectNull = (uiState) != (null);
            if (uiStateJavaLangObjectNull) {

                userCredentialCalc = uiState.getUserCredential();

                uiStateUserCredentialJavaLangObjectNull = (userCredentialCalc) != (null);
                if (uiStateUserCredentialJavaLangObjectNull) {

                    userCredentialCalc.setPswd(etPswdGetTextString);
                }
            }
        }
    };

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_pswd_desription, 3);
        // Two views are found by id: tv_pswd_desription into slot 3 and til_pswd into slot 4.
        // Slots 0 to 2 are the root, the edit text and the strength label, found by the binding
        // tags the constructor clears.
        sViewsWithIds.put(R.id.til_pswd, 4);
    }

    // bit 0: errorState.pswdError, bit 1: uiState, bit 2: strength, bit 3: errorState, bit 4: text watcher setup
    private long pendingFlags = -1;

    private PswdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow slot numbers: the TextInputLayout is slot 4, and the strength and
        // description labels are slots 2 and 3.
        super(bindingComponent, root
                , (GITextInputEditText) bindings[1]
                , (ConstraintLayout) bindings[0]
                , (TextInputLayout) bindings[4]
                , (MyriadFontTextView) bindings[2]
                , (MyriadFontTextView) bindings[3]
        );
        this.etPswd.setTag(null);
        this.relativeLayout.setTag(null);
        this.tvPasswordStrength.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public PswdBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots, covering the highest index, 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Bit 4 lies in every mask used by executeBindings (0x12, 0x19, 0x14 and 0x10), so it
            // alone forces a complete pass.
            pendingFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.uiState == variableId) {
            setUiState((UIState) variable);
        } else if (BR.strength == variableId) {
            // Unboxes the Integer, so a null strength throws NullPointerException. Any id not
            // listed returns false.
            setStrength((Integer) variable);
        } else if (BR.errorState == variableId) {
            setErrorState((CredentialErrorState) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setUiState(UIState UIState) {
        this.uiState = UIState;
        synchronized(this) {
            pendingFlags |= 2;
        }
        notifyPropertyChanged(BR.uiState);
        super.requestRebind();
    }

    @Override
    public final void setStrength(int Strength) {
        this.strength = Strength;
        synchronized(this) {
            // The value is stored before bit 2 is set, so the next pass reads the new strength.
            pendingFlags |= 4;
        }
        notifyPropertyChanged(BR.strength);
        super.requestRebind();
    }

    @Override
    public final void setErrorState(CredentialErrorState CredentialErrorState) {
        this.errorState = CredentialErrorState;
        synchronized(this) {
            pendingFlags |= 8;
        }
        notifyPropertyChanged(BR.errorState);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 holds the password error LiveData. Other slots are not observed.
                return onFieldAllChange(fieldId);
        }

        return false;
    }

    private boolean onFieldAllChange(int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    // A value change of the error LiveData sets bit 0, which only mask 0x19
                    // contains, so only the error source is refreshed.
                    pendingFlags |= 0x1;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlagsCopy;
        synchronized(this) {
            dirtyFlagsCopy = pendingFlags;
            // Taking and clearing the bits in one locked step means a setter that runs during this
            // pass leaves its bit for the next pass.
            pendingFlags = 0;
        }
        // uiState
        UIState uiStateCalc = uiState;
        // strength
        int strengthCalc = strength;
        // errorState
        CredentialErrorState errorStateCalc = errorState;
        // uiState != null
        boolean uiStateJavaLangObjectNull = false;
        // uiState.userCredential
        UserCredential uiStateUserCredentialCalc = null;
        // uiState.userCredential.pswd
        String uiStateUserCredentialPswd = null;
        // uiState.userCredential != null
        boolean uiStateUserCredentialJavaLangObjectNull = false;
        // errorState != null
        boolean errorStateJavaLangObjectNull = false;
        // errorState.pswdError
        androidx.lifecycle.MutableLiveData<String> errorStatePswdError = null;

        // Mask 0x12 is bits 1 and 4, so the model password is copied into the field only after
        // setUiState or a full invalidate. Write-backs from the watcher set no bit.
        if ((dirtyFlagsCopy & 0x12L) != 0) {

                // uiState != null
                uiStateJavaLangObjectNull = (uiStateCalc) != (null);
                if (uiStateJavaLangObjectNull) {

                    uiStateUserCredentialCalc = uiStateCalc.getUserCredential();

                    uiStateUserCredentialJavaLangObjectNull = (uiStateUserCredentialCalc) != (null);
                    if (uiStateUserCredentialJavaLangObjectNull) {

                                uiStateUserCredentialPswd = uiStateUserCredentialCalc.getPswd();
                    }
                }
        }
        // Mask 0x19 is bits 0, 3 and 4: a new errorState, a new LiveData value, or a full
        // invalidate. With errorState null, slot 0 is cleared and the field gets null.
        if ((dirtyFlagsCopy & 0x19L) != 0) {

                // errorState != null
                errorStateJavaLangObjectNull = (errorStateCalc) != (null);
                if (errorStateJavaLangObjectNull) {

                    errorStatePswdError = errorStateCalc.getPswdError();
                }

                updateLiveDataRegistration(0, errorStatePswdError);

                if (errorStatePswdError != null) {
                    // read errorState.pswdError.getValue()
                    errorStatePswdError.getValue();
                }
        }

        if ((dirtyFlagsCopy & 0x12L) != 0) {

            TextViewBindingAdapter.setText(this.etPswd, uiStateUserCredentialPswd);
        }
        if ((dirtyFlagsCopy & 0x19L) != 0) {

            this.etPswd.setErrorLiveData(errorStatePswdError);
        }
        // Mask 0x14 is bits 2 and 4. For example, setStrength(3) leaves flags 0x4: 0x4 & 0x12 and
        // 0x4 & 0x19 are both 0, while 0x4 & 0x14 is 0x4. So only setColor and setAppearance run,
        // each receiving 3.
        if ((dirtyFlagsCopy & 0x14L) != 0) {

            BindingAdapters.setColor(this.etPswd, strengthCalc);
            BindingAdapters.setAppearance(this.tvPasswordStrength, strengthCalc);
        }
        if ((dirtyFlagsCopy & 0x10L) != 0) {

            // Guarded by bit 4 alone, so the watcher is attached on full passes only and not on
            // every partial rebind.
            TextViewBindingAdapter.setTextWatcher(this.etPswd, null, null, null, pswdWatcher);
        }
    }
}
