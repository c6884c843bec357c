/*
 * Keeps the app-name text field in two-way sync with
 * uiState.userCredential.appDetailsEntity.appName and feeds the app-name error LiveData into that
 * field. Setters and the LiveData callback only OR bits into pendingFlags and request a rebind.
 * executeBindings then takes and clears those bits under the lock and redoes just the view updates
 * whose masks they hit. The text watcher installed on the first full pass writes edits back into
 * the same nested model objects that executeBindings reads from.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.textfield.TextInputLayout;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.addcredential.CredentialErrorState;
import com.selrelor.passwordmanager.addcredential.UIState;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.util.GIAutoCompleteEditText;

public final class AppNameBindingImpl extends AppNameBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // writes the edited text back to uiState.userCredential.appDetailsEntity.appName
    private InverseBindingListener etAppnameWatcher = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // uiState
            UIState uiState = AppNameBindingImpl.this.uiState;
            // uiState.userCredential
            UserCredential userCredentialCalc = null;
            // uiState.userCredential.appDetailsEntity
            AppDetailsEntity appDetailsEntityCalc = null;
            // uiState != null
            boolean uiStateJavaLangObjectNull = false;
            // uiState.userCredential != null
            boolean uiStateUserCredentialJavaLangObjectNull = false;
            String etAppnameGetTextString = null;
            // uiState.userCredential.appDetailsEntity != null
            boolean appDetailsEntityJavaLangObjectNull = false;

            // The current text is read first. It is written back only when uiState, its
            // userCredential and the appDetailsEntity are all non-null; otherwise the edit is
            // dropped and the model keeps its old value.
            etAppnameGetTextString = TextViewBindingAdapter.getTextString(etAppname);

            uiStateJavaLangObjectNull = (uiState) != (null);
            if (uiStateJavaLangObjectNull) {

                userCredentialCalc = uiState.getUserCredential();

                uiStateUserCredentialJavaLangObjectNull = (userCredentialCalc) != (null);
                if (uiStateUserCredentialJavaLangObjectNull) {

                    appDetailsEntityCalc = userCredentialCalc.getAppDetailsEntity();

                    appDetailsEntityJavaLangObjectNull = (appDetailsEntityCalc) != (null);
                    if (appDetailsEntityJavaLangObjectNull) {

                        appDetailsEntityCalc.setAppName(etAppnameGetTextString);
                    }
                }
            }
        }
    };

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only til_appname is found by id, into slot 2. Slots 0 and 1, the root layout and the
        // edit text, are found through binding tags, which is why the constructor clears exactly
        // those two tags.
        sViewsWithIds.put(R.id.til_appname, 2);
    }

    // bit 0: errorState.appNameError, bit 1: uiState, bit 2: errorState, bit 3: text watcher setup
    private long pendingFlags = -1;

    /**
     * The casts follow slot numbers, not argument order: slot 1 is the edit text, slot 0 the root
     * RelativeLayout, slot 2 the TextInputLayout.
     */
    private AppNameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (GIAutoCompleteEditText) bindings[1]
                , (RelativeLayout) bindings[0]
                , (TextInputLayout) bindings[2]
        );
        this.etAppname.setTag(null);
        this.relativeLayout.setTag(null);
        setRootTag(root);
        // Sets the full-invalidate bit, so the first executeBindings fills the text, attaches the
        // error LiveData and installs the text watcher.
        invalidateAll();
    }

    public AppNameBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three view slots are needed because the highest index used, including sViewsWithIds, is
        // 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, because bit 3 alone falls inside every mask in
            // executeBindings (0xa, 0xd and 0x8), so any earlier bits would add nothing.
            pendingFlags = 8L;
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
        // Any other id returns false, telling the caller this layout has no such variable. A value
        // of the wrong type throws ClassCastException at the cast.
        if (BR.uiState == variableId) {
            setUiState((UIState) variable);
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
        // The field is assigned before the bit is set and the rebind requested, so the next
        // executeBindings reads the new object.
        synchronized(this) {
            pendingFlags |= 2;
        }
        notifyPropertyChanged(BR.uiState);
        super.requestRebind();
    }

    @Override
    public final void setErrorState(CredentialErrorState CredentialErrorState) {
        this.errorState = CredentialErrorState;
        synchronized(this) {
            pendingFlags |= 4;
        }
        notifyPropertyChanged(BR.errorState);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is the only observed field, the error LiveData registered in executeBindings.
            // Any other slot returns false.
            case 0 :
                return onFieldAllChange(fieldId);
        }

        return false;
    }

    private boolean onFieldAllChange(int fieldId) {
        switch (fieldId) {
            // A change of the observed LiveData value arrives as BR._all. Bit 0 matches mask 0xd
            // but not 0xa, so only the error is refreshed, not the text.
            case BR._all: {
                synchronized(this) {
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
            // Copies and clears the bits in one locked step, using the same lock as the setters. A
            // change that arrives during this pass therefore sets fresh bits for a later pass
            // rather than being wiped.
            dirtyFlagsCopy = pendingFlags;
            pendingFlags = 0;
        }
        // uiState
        UIState uiStateCalc = uiState;
        // errorState
        CredentialErrorState errorStateCalc = errorState;
        // errorState.appNameError
        androidx.lifecycle.MutableLiveData<String> errorStateAppNameError = null;
        // uiState.userCredential
        UserCredential uiStateUserCredentialCalc = null;
        // uiState.userCredential.appDetailsEntity
        AppDetailsEntity uiStateUserCredentialAppDetailsEntityCalc = null;
        // uiState != null
        boolean uiStateJavaLangObjectNull = false;
        // uiState.userCredential.appDetailsEntity.appName
        String uiStateUserCredentialAppDetailsEntityAppName = null;
        // uiState.userCredential != null
        boolean uiStateUserCredentialJavaLangObjectNull = false;
        // errorState != null
        boolean errorStateJavaLangObjectNull = false;
        // uiState.userCredential.appDetailsEntity != null
        boolean uiStateUserCredentialAppDetailsEntityJavaLangObjectNull = false;

        // Mask 0xa is bits 1 and 3, so model text is read only after setUiState or a full
        // invalidate. For example, setErrorState alone leaves 0x4, and 0x4 & 0xa is 0, so the
        // typed text stays as it is.
        if ((dirtyFlagsCopy & 0xaL) != 0) {

                // uiState != null
                uiStateJavaLangObjectNull = (uiStateCalc) != (null);
                if (uiStateJavaLangObjectNull) {

                    uiStateUserCredentialCalc = uiStateCalc.getUserCredential();

                    uiStateUserCredentialJavaLangObjectNull = (uiStateUserCredentialCalc) != (null);
                    if (uiStateUserCredentialJavaLangObjectNull) {

                        uiStateUserCredentialAppDetailsEntityCalc = uiStateUserCredentialCalc.getAppDetailsEntity();

                        uiStateUserCredentialAppDetailsEntityJavaLangObjectNull = (uiStateUserCredentialAppDetailsEntityCalc) != (null);
                        if (uiStateUserCredentialAppDetailsEntityJavaLangObjectNull) {

                                    uiStateUserCredentialAppDetailsEntityAppName = uiStateUserCredentialAppDetailsEntityCalc.getAppName();
                        }
                    }
                }
        }
        // Mask 0xd is bits 0, 2 and 3: a new errorState, a new value in its LiveData, or a full
        // invalidate. A null errorState leaves errorStateAppNameError null.
        if ((dirtyFlagsCopy & 0xdL) != 0) {

                // errorState != null
                errorStateJavaLangObjectNull = (errorStateCalc) != (null);
                if (errorStateJavaLangObjectNull) {

                    errorStateAppNameError = errorStateCalc.getAppNameError();
                }

                // Registering null in slot 0 stops observing the previous LiveData. A non-null
                // LiveData is observed, so its value changes come back through onFieldChange.
                updateLiveDataRegistration(0, errorStateAppNameError);

                if (errorStateAppNameError != null) {
                    // read errorState.appNameError.getValue()
                    errorStateAppNameError.getValue();
                }
        }

        if ((dirtyFlagsCopy & 0xaL) != 0) {

            // When any link of the chain is null, the text is set to null. setText leaves the view
            // alone when the new text equals the current one, so the watcher's write-back does not
            // echo into the field.
            TextViewBindingAdapter.setText(this.etAppname, uiStateUserCredentialAppDetailsEntityAppName);
        }
        if ((dirtyFlagsCopy & 0xdL) != 0) {

            // Passes the LiveData object itself, possibly null, rather than its current value.
            this.etAppname.setErrorLiveData(errorStateAppNameError);
        }
        if ((dirtyFlagsCopy & 0x8L) != 0) {

            // Runs only under bit 3, so ordinary rebinds do not attach the listener again. The
            // three nulls leave the before, on and after text-changed callbacks unset.
            TextViewBindingAdapter.setTextWatcher(this.etAppname, null, null, null, etAppnameWatcher);
        }
    }
}
