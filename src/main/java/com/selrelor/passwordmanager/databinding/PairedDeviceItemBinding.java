/*
 * Abstract binding for the paired_device_item row, which shows a paired device's browser name,
 * system name and paired time, plus a cross view for deleting it. It exposes the six views as
 * fields and keeps the device and its delete listener in protected fields that only the abstract
 * setters assign. The static inflate overloads create the row from its layout, and the bind
 * overloads wrap an existing view; overloads without a component use the default from
 * DataBindingUtil.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDeviceInfo;
import com.selrelor.passwordmanager.pluginintegration.paireddevices.PairedDevicesListActivity;

public abstract class PairedDeviceItemBinding extends ViewDataBinding {

    /**
     * This is null until setPairedDevice runs, and getPairedDevice returns it as it is.
     */
    protected PairedDeviceInfo mPairedDevice;

    /**
     * The listener that receives delete clicks; it is null until setDeleteCallBack runs.
     */
    protected PairedDevicesListActivity.DeleteListener mDeleteCallBack;

    @NonNull
    public final MyriadFontTextView ivCross;

    @NonNull
    public final ImageView ivPairedDeviceIcon;

    @NonNull
    public final LinearLayout llPairedDeviceInfo;

    @NonNull
    public final MyriadFontTextView tvBrowserName;

    @NonNull
    public final MyriadFontTextView tvPairedTime;

    @NonNull
    public final MyriadFontTextView tvSystemName;

    protected PairedDeviceItemBinding(Object _bindingComponent, View _root
        , MyriadFontTextView ivCross
        , ImageView ivPairedDeviceIcon
        , LinearLayout llPairedDeviceInfo
        , MyriadFontTextView tvBrowserName
        , MyriadFontTextView tvPairedTime
        , MyriadFontTextView tvSystemName
    ) {
        // 0 observable fields, so changes are driven only by the setters.
        super(_bindingComponent, _root, 0);
        this.ivCross = ivCross;
        this.ivPairedDeviceIcon = ivPairedDeviceIcon;
        this.llPairedDeviceInfo = llPairedDeviceInfo;
        this.tvBrowserName = tvBrowserName;
        this.tvPairedTime = tvPairedTime;
        this.tvSystemName = tvSystemName;
    }

    /**
     * Both setters are abstract, so storage and rebinding happen in the concrete binding.
     */
    public abstract void setDeleteCallBack(@Nullable PairedDevicesListActivity.DeleteListener deleteCallBack);
    public abstract void setPairedDevice(@Nullable PairedDeviceInfo pairedDevice);
    @Nullable
    public PairedDeviceInfo getPairedDevice() {
      return mPairedDevice;
    }
    @Nullable
    public PairedDevicesListActivity.DeleteListener getDeleteCallBack() {
      return mDeleteCallBack;
    }

    @NonNull
    public static PairedDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the default component to the four-argument overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PairedDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // attachToRoot decides whether the new row is added to root or only given its layout
        // parameters.
        return ViewDataBinding.<PairedDeviceItemBinding>inflateInternal(inflater, R.layout.paired_device_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static PairedDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PairedDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // Uses a null parent and false, so nothing is attached.
        return ViewDataBinding.<PairedDeviceItemBinding>inflateInternal(inflater, R.layout.paired_device_item, null, false, bindingComponent);
    }

    @NonNull
    public static PairedDeviceItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PairedDeviceItemBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        // The cast assumes the view was inflated from paired_device_item.
        return (PairedDeviceItemBinding)bind(bindingComponent, view, R.layout.paired_device_item);
    }

}
