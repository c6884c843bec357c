/*
 * Concrete binding for a paired-device row. It places the device's browser name, operating system
 * and paired time into three text views, and attaches one click listener to the cross view.
 * Setters mark dirty bits and request a rebind. executeBindings copies and clears the bits under
 * the lock, then fills the text views or attaches the listener. A click on the cross comes back
 * through _internalCallbackOnClick, which hands the current device to the delete listener.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDeviceInfo;
import com.selrelor.passwordmanager.pluginintegration.paireddevices.PairedDevicesListActivity;

public final class PairedDeviceItemBindingImpl extends PairedDeviceItemBinding implements OnClickCallbackAdapter.ClickCallback {
    
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These two views take slots 5 and 6 only so they can be held as fields; the slots from 1
        // to 4 are found by tag.
        sViewsWithIds.put(R.id.iv_paired_device_icon, 5);
        sViewsWithIds.put(R.id.ll_paired_device_info, 6);
    }
    @NonNull
    private final RelativeLayout rootLayout;
    @Nullable
    private final View.OnClickListener deleteClickListener;

    public PairedDeviceItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root at index 0, the tagged views at 1 to 4 and the two id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PairedDeviceItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings
            ) {
        // The arguments are in the parent's order: index 4 is the cross, 5 the icon, 6 the info
        // layout, 1 the browser name, 3 the paired time and 2 the system name.
        super(bindingComponent, root, (MyriadFontTextView) bindings[4]
            , (ImageView) bindings[5]
            , (LinearLayout) bindings[6]
            , (MyriadFontTextView) bindings[1]
            , (MyriadFontTextView) bindings[3]
            , (MyriadFontTextView) bindings[2]
            );
        this.ivCross.setTag(null);
        // The root is kept privately at index 0 and is not exposed by the parent.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvBrowserName.setTag(null);
        this.tvPairedTime.setTag(null);
        this.tvSystemName.setTag(null);
        setRootTag(root);
        // listeners
        deleteClickListener = new OnClickCallbackAdapter(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // This replaces all bits. Bit 4 matches both the 0x5 mask (texts) and the 0x4 mask
            // (listener), so everything is rebound.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.pairedDevice == variableId) {
            setPairedDevice((PairedDeviceInfo) variable);
        }
        else if (BR.deleteCallBack == variableId) {
            setDeleteCallBack((PairedDevicesListActivity.DeleteListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPairedDevice(@Nullable PairedDeviceInfo PairedDevice) {
        this.mPairedDevice = PairedDevice;
        synchronized(this) {
            // Bit 0x1 falls within the 0x5 mask, so a new device refreshes the three texts.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.pairedDevice);
        super.requestRebind();
    }
    @Override
    public void setDeleteCallBack(@Nullable PairedDevicesListActivity.DeleteListener DeleteCallBack) {
        this.mDeleteCallBack = DeleteCallBack;
        synchronized(this) {
            // Bit 0x2 matches no mask in executeBindings, so nothing is redrawn; the listener is
            // read at click time.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.deleteCallBack);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Bits are copied and cleared under the lock, so changes made during binding stay queued
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.selrelor.passwordmanager.pluginintegration.contracts.PairedDeviceInfo pairedDevice = mPairedDevice;
        java.lang.String browserName = null;
        java.lang.String operatingSystem = null;
        java.lang.String devicePairedTime = null;

        if ((dirtyFlags & 0x5L) != 0) {

                // With a null device, all three texts stay null and the views are set empty.
                if (pairedDevice != null) {
                    // read pairedDevice.browserName
                    browserName = pairedDevice.getBrowserName();
                    // read pairedDevice.operatingSystem
                    operatingSystem = pairedDevice.getOperatingSystem();
                    // read pairedDevice.devicePairedTime
                    devicePairedTime = pairedDevice.getDevicePairedTime();
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The listener is attached only on a full invalidation, not on each device change.
            this.ivCross.setOnClickListener(deleteClickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvBrowserName, browserName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPairedTime, devicePairedTime);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSystemName, operatingSystem);
        }
    }
    /**
     * The device and listener are read when the click arrives. A null listener ignores the click,
     * and a null device is passed through unchanged.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , View view) {
        // pairedDevice
        com.selrelor.passwordmanager.pluginintegration.contracts.PairedDeviceInfo pairedDevice = mPairedDevice;
        // deleteCallBack
        com.selrelor.passwordmanager.pluginintegration.paireddevices.PairedDevicesListActivity.DeleteListener deleteCallBack = mDeleteCallBack;
        // deleteCallBack != null
        boolean deleteCallBackJavaLangObjectNull = false;



        deleteCallBackJavaLangObjectNull = (deleteCallBack) != (null);
        if (deleteCallBackJavaLangObjectNull) {


            deleteCallBack.onDeleteClicked(pairedDevice);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // No observable fields exist, so field changes never cause a rebind.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
