/*
 * Keeps the app URL edit text in two-way sync with uiState.userCredential.appDetailsEntity.appUrl
 * and feeds the URL error LiveData into it. It relies on NewCredentialEnterAppUrlBinding for
 * etAppUrl, relativeLayout, uiState and errorState. Setters and the LiveData callback OR bits into
 * pendingFlags. executeBindings swaps those bits for 0 under the lock and runs only the branches
 * whose masks they hit. The listener attached on a full pass carries typed text back into the
 * model.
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
import com.selrelor.passwordmanager.util.GITextInputEditText;

public final class AppUrlBindingImpl extends NewCredentialEnterAppUrlBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // writes the edited text back to uiState.userCredential.appDetailsEntity.appUrl
    private InverseBindingListener etAppUrlWatcher = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // uiState
            UIState uiState = AppUrlBindingImpl.this.uiState;
            // uiState.userCredential
            UserCredential userCredentialCalc = null;
            // uiState.userCredential.appDetailsEntity
            AppDetailsEntity appDetailsEntityCalc = null;
            // uiState != null
            boolean uiStateJavaLangObjectNull = false;
            // uiState.userCredential != null
            boolean uiStateUserCredentialJavaLangObjectNull = false;
            String etAppUrlgetTextString = null;
            // uiState.userCredential.appDetailsEntity != null
            boolean appDetailsEntityJavaLangObjectNull = false;

            // The text is fetched unconditionally but stored only when uiState, its userCredential
            // and the appDetailsEntity are all non-null. Otherwise the edited URL is discarded.
            etAppUrlgetTextString = TextViewBindingAdapter.getTextString(etAppUrl);

            uiStateJavaLangObjectNull = (uiState) != (null);
            if (uiStateJavaLangObjectNull) {

                userCredentialCalc = uiState.getUserCredential();

                uiStateUserCredentialJavaLangObjectNull = (userCredentialCalc) != (null);
                if (uiStateUserCredentialJavaLangObjectNull) {

                    appDetailsEntityCalc = userCredentialCalc.getAppDetailsEntity();

                    appDetailsEntityJavaLangObjectNull = (appDetailsEntityCalc) != (null);
                    if (appDetailsEntityJavaLangObjectNull) {

                        appDetailsEntityCalc.setAppUrl(etAppUrlgetTextString);
                    }
                }
            }
        }
    };

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // til_app_url is found by id into slot 2. Slots 0 and 1, the root and the edit text, come
        // from binding tags, the two tags the constructor clears.
        sViewsWithIds.put(R.id.til_app_url, 2);
    }

    // bit 0: errorState.urlError, bit 1: uiState, bit 2: errorState, bit 3: text watcher setup
    private long pendingFlags = -1;

    private AppUrlBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is the GITextInputEditText and slot 0 the root RelativeLayout. The casts must
        // match those slot numbers, not the order of the arguments.
        super(bindingComponent, root
                , (GITextInputEditText) bindings[1]
                , (RelativeLayout) bindings[0]
                , (TextInputLayout) bindings[2]
        );
        this.etAppUrl.setTag(null);
        this.relativeLayout.setTag(null);
        setRootTag(root);
        // Leaves only bit 3 set, which every mask in executeBindings includes, so the first pass
        // sets the text, the error source and the watcher.
        invalidateAll();
    }

    public AppUrlBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots, enough for index 2, the highest one used.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Overwrites instead of ORing because bit 3 already selects every branch.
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
        if (BR.uiState == variableId) {
            // Casts to the expected type, so a mismatched object throws ClassCastException.
            // Unknown ids return false.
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
        synchronized(this) {
            // Bit 1 selects the 0xa branches only, so a new uiState refreshes the URL text but
            // leaves the error source untouched.
            pendingFlags |= 2;
        }
        notifyPropertyChanged(BR.uiState);
        super.requestRebind();
    }

    @Override
    public final void setErrorState(CredentialErrorState CredentialErrorState) {
        this.errorState = CredentialErrorState;
        synchronized(this) {
            // Bit 2 selects the 0xd branches only: the URL error LiveData is read again and
            // re-registered, and the text is not rewritten.
            pendingFlags |= 4;
        }
        notifyPropertyChanged(BR.errorState);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // The single observed slot is 0, filled by updateLiveDataRegistration. Other slots are
            // not observed and return false.
            case 0 :
                return onFieldAllChange(fieldId);
        }

        return false;
    }

    private boolean onFieldAllChange(int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    // A new value in errorState.urlError sets bit 0. For example 0x1 & 0xd is 1
                    // and 0x1 & 0xa is 0, so only setErrorLiveData runs again.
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
            // Taking and clearing in one synchronized step means setters running concurrently add
            // bits for the next pass instead of being lost.
            dirtyFlagsCopy = pendingFlags;
            pendingFlags = 0;
        }
        // uiState
        UIState uiStateCalc = uiState;
        // errorState
        CredentialErrorState errorStateCalc = errorState;
        // errorState.urlError
        androidx.lifecycle.MutableLiveData<String> errorStateUrlError = null;
        // uiState.userCredential
        UserCredential uiStateUserCredentialCalc = null;
        // uiState.userCredential.appDetailsEntity
        AppDetailsEntity uiStateUserCredentialAppDetailsEntityCalc = null;
        // uiState != null
        boolean uiStateJavaLangObjectNull = false;
        // uiState.userCredential.appDetailsEntity.appUrl
        String uiStateUserCredentialAppDetailsEntityAppUrl = null;
        // uiState.userCredential != null
        boolean uiStateUserCredentialJavaLangObjectNull = false;
        // uiState.userCredential.appDetailsEntity != null
        boolean uiStateUserCredentialAppDetailsEntityJavaLangObjectNull = false;
        // errorState.urlError != null
        boolean errorStateUrlErrorJavaLangObjectNull = false;

        // Bits 1 and 3: the model URL is copied into the field after setUiState or a full
        // invalidate. Write-backs from the watcher set no bit, so they never trigger a copy back.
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

                                    uiStateUserCredentialAppDetailsEntityAppUrl = uiStateUserCredentialAppDetailsEntityCalc.getAppUrl();
                        }
                    }
                }
        }
        if ((dirtyFlagsCopy & 0xdL) != 0) {

                // With errorState null, errorStateUrlError stays null. The registration below then
                // clears slot 0, and the field receives null.
                if (errorStateCalc != null) {
                    // read errorState.urlError
                    errorStateUrlError = errorStateCalc.getUrlError();
                }

                // Replaces whatever LiveData slot 0 observed before, so only the current
                // errorState's urlError can mark bit 0.
                updateLiveDataRegistration(0, errorStateUrlError);

                // errorState.urlError != null
                errorStateUrlErrorJavaLangObjectNull = (errorStateUrlError) != (null);
                if (errorStateUrlErrorJavaLangObjectNull) {

                    errorStateUrlError.getValue();
                }
        }

        if ((dirtyFlagsCopy & 0xaL) != 0) {

            // Null when the chain is broken. setText skips the update when the text already
            // matches, which keeps the watcher from looping.
            TextViewBindingAdapter.setText(this.etAppUrl, uiStateUserCredentialAppDetailsEntityAppUrl);
        }
        if ((dirtyFlagsCopy & 0xdL) != 0) {

            this.etAppUrl.setErrorLiveData(errorStateUrlError);
        }
        // On the first pass flags are 0x8, so all three earlier branches have already run before
        // the watcher is attached here. It is not attached again on later partial passes.
        if ((dirtyFlagsCopy & 0x8L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.etAppUrl, null, null, null, etAppUrlWatcher);
        }
    }
}
