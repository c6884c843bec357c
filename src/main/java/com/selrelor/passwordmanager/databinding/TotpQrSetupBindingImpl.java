/*
 * Connects the TOTP setup card's two clickable views to a TotpActionListener: the scan-QR area
 * calls onSetupTotpClicked and the skip text calls onSkipNowClicked. Both listeners are
 * OnClickCallbackAdapter instances that route through _internalCallbackOnClick with ids 1 and 2.
 * They are attached only on the full-redraw pass, marked by bit 0x8. The listener is read from
 * mCallback when a click happens, so a new callback takes effect without another pass. uiState and
 * errorState are stored, but no view here reads them.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.addcredential.CredentialAdapter;
import com.selrelor.passwordmanager.addcredential.CredentialErrorState;
import com.selrelor.passwordmanager.addcredential.UIState;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;

public final class TotpQrSetupBindingImpl extends TotpQrSetupBinding implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Three views are located by id into slots 3 to 5. Slots 0 to 2 hold the root, the scan-QR
        // area and the skip text, and the constructor clears their tags.
        sViewsWithIds.put(R.id.tv_totp_desription, 3);
        sViewsWithIds.put(R.id.ivScan, 4);
        sViewsWithIds.put(R.id.tv_scan_qr, 5);
    }

    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;
    private long mDirtyFlags = -1L;

    public TotpQrSetupBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private TotpQrSetupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, ((ImageView) bindings[4])
                , ((RelativeLayout) bindings[0]), ((RelativeLayout) bindings[1])
                , ((com.selrelor.andorid.util.MyriadFontTextView) bindings[5])
                , ((com.selrelor.andorid.util.MyriadFontTextView) bindings[2])
                , ((com.selrelor.andorid.util.MyriadFontTextView) bindings[3])
        );
        this.relativeLayout.setTag(null);
        this.rlScanQr.setTag(null);
        this.tvSkip.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickCallbackAdapter(this, 1);
        // Ids 1 and 2 are the sourceId values that the switch in _internalCallbackOnClick
        // dispatches on.
        mCallback2 = new OnClickCallbackAdapter(this, 2);
        // Runs after both listeners exist, since the pass it schedules attaches them to their
        // views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is the only bit that executeBindings tests.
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

    /**
     * Accepts the uiState, errorState and callback ids and returns false for any other. A value of
     * the wrong type throws ClassCastException at its cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.uiState == variableId) {
            setUiState((UIState) variable);
        }
        else if (BR.errorState == variableId) {
            setErrorState((CredentialErrorState) variable);
        }
        else if (BR.callback == variableId) {
            setCallback((CredentialAdapter.TotpViewHolder.TotpActionListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setUiState(@Nullable UIState uiState) {
        // Only stores the value, which getUiState returns. executeBindings never reads it, so no
        // bit is set and no rebind is requested.
        this.mUiState = uiState;
    }

    public void setErrorState(@Nullable CredentialErrorState errorState) {
        // Stored the same way as uiState, with no dirty bit and no rebind.
        this.mErrorState = errorState;
    }

    public void setCallback(@Nullable CredentialAdapter.TotpViewHolder.TotpActionListener callback) {
        this.mCallback = callback;
        synchronized (this) {
            // Bit 0x4 lies outside the 0x8 mask, so the pass it triggers changes no view. The
            // click handler picks up the new callback from mCallback directly.
            mDirtyFlags |= 0x4;
        }
        notifyPropertyChanged(BR.callback);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so a bit set during the pass is kept for
        // the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Listeners are attached only when everything was invalidated, which the constructor
        // guarantees once.
        if ((dirtyFlags & 0x8L) != 0) {

            this.rlScanQr.setOnClickListener(mCallback1);
            this.tvSkip.setOnClickListener(mCallback2);
        }
    }

    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Any id other than 1 or 2 falls through and does nothing.
        switch(sourceId) {
            case 1: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                CredentialAdapter.TotpViewHolder.TotpActionListener callback = mCallback;



                // A null callback turns the scan-QR click into a no-op.
                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {


                    callback.onSetupTotpClicked();
                }
                break;
            }
            case 2: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                CredentialAdapter.TotpViewHolder.TotpActionListener callback = mCallback;



                // The same null check applies to the skip click.
                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {


                    callback.onSkipNowClicked();
                }
                break;
            }
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is tracked, so field changes never cause a rebind.
        return false;
    }
}
