/*
 * Binds one Mac row layout to a MacInfo and the device state held by a DeviceManager. The
 * constructor looks up the child views once, and updateMacView must then be called to fill them
 * in. Each call sets each view's visibility and content from setupMode and the Mac's current
 * state, then re-attaches the click handlers. The handlers read the stored macInfo field when they
 * fire, so they always report the Mac from the latest update, not the one from the call that
 * attached them.
 */
package com.selrelor.secureid.maclock.maclist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daab.secureid.R;
import com.selrelor.app.AppExtraKeys.DeviceLockState;
import com.selrelor.app.DeviceManager;
import com.selrelor.app.MacInfo;
import com.selrelor.logging.Logger;
import com.selrelor.notification.MacLockNotification;
import com.selrelor.passwordmanager.binding.LoadingIndicator;

public class MacItemView {

    private static final String logTag = "c";

    /**
     * Callbacks for the row's touch events; the row only forwards events and leaves every action
     * to the implementer.
     */
    public static interface MacItemListener {
        void onLockIconClicked(boolean isDeviceLocked, MacInfo macInfo, boolean setupMode);
        void onLockIconLongClicked();
        void onUnlinkMacClicked(MacInfo macInfo);
    }

    MacItemListener listener;
    MacInfo macInfo;

    private ImageView macIcon;
    private ImageView lockStatusIcon;
    private ImageView bluetoothIcon;
    private ImageView wifiIcon;
    private TextView macNameView;
    private TextView lockStatusText;
    private ImageView unlinkIcon;
    private ImageView addSymbolIcon;
    private LoadingIndicator loadingIndicator;

    /**
     * Fixed at construction. When true, the connection icons and status text are hidden, the add
     * symbol replaces the lock icon, the name becomes a fixed label, and long clicks are not
     * consumed.
     */
    boolean setupMode = false;

    public MacItemView(View rootView, MacItemListener listener, boolean setupMode) {
        this.listener = listener;
        this.setupMode = setupMode;

        macIcon = rootView.findViewById(R.id.ivMacIcon);
        lockStatusIcon = rootView.findViewById(R.id.iv_lockStatus);
        bluetoothIcon = rootView.findViewById(R.id.ivBluetooth);
        wifiIcon = rootView.findViewById(R.id.ivWifi);
        macNameView = rootView.findViewById(R.id.tvMacName);
        lockStatusText = rootView.findViewById(R.id.tv_lockStatus);
        unlinkIcon = rootView.findViewById(R.id.ivCross);
        addSymbolIcon = rootView.findViewById(R.id.ivAddSymbol);
        loadingIndicator = new LoadingIndicator(rootView);
    }

    public void updateMacView(final MacInfo macInfo, final DeviceManager deviceManager, final Context context) {

        // A null MacInfo leaves the row with its previous content and handlers unchanged.
        if (macInfo == null) {
            return;
        }

        Logger.d(logTag, "updateMacView");

        // Stored so that the click handlers below, which read MacItemView.this.macInfo, pick up
        // whatever Mac was bound most recently.
        this.macInfo = macInfo;

        //show/hide bluetoothIcon
        if (bluetoothIcon != null) {
            if (setupMode) {
                bluetoothIcon.setVisibility(View.GONE);
            } else {
                bluetoothIcon.setVisibility(View.VISIBLE);
                bluetoothIcon.setImageResource(MacLockNotification.getBLEConnectionStatusIconResID(deviceManager,
                        macInfo.getMacIdentifier(), context));
            }
        }

        //show/hide wifiIcon
        if (wifiIcon != null) {
            if (setupMode) {
                wifiIcon.setVisibility(View.GONE);
            } else {
                wifiIcon.setVisibility(View.VISIBLE);
                wifiIcon.setImageResource(MacLockNotification.getFirebaseConnectionStatusIconResID(deviceManager,
                        macInfo.getMacIdentifier()));
            }
        }

        //show/hide macIcon(lock/unlock)
        if (lockStatusIcon != null) {
            if (setupMode) {
                // The lock icon is swapped for the add symbol only when the layout contains an add
                // symbol; otherwise the lock icon's visibility and image are left as they were.
                if (addSymbolIcon != null) {
                    lockStatusIcon.setVisibility(View.GONE);
                    addSymbolIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (addSymbolIcon != null) {
                    addSymbolIcon.setVisibility(View.GONE);
                    lockStatusIcon.setVisibility(View.VISIBLE);
                }
                // Runs outside setup mode whether or not an add symbol exists, so the lock image
                // stays current in layouts without one.
                lockStatusIcon.setImageResource(MacLockNotification.getLockStatusIconResID(deviceManager,
                        macInfo.getMacIdentifier()));
            }
        }

        //show/hide lockStatus
        if (lockStatusText != null) {
            if (setupMode) {
                lockStatusText.setVisibility(View.GONE);
            } else {
                lockStatusText.setVisibility(View.VISIBLE);
                String macLockStatus = MacLockNotification.getLockStatusText(deviceManager, macInfo.getMacIdentifier());
                Logger.d(logTag, "updateMacLockStatusText: " + macLockStatus);
                lockStatusText.setText(macLockStatus);
                lockStatusText.setTextColor(MacLockNotification.getLockStatusTextColor(deviceManager,
                        macInfo.getMacIdentifier(), context));
            }
        }

        //show/hide macName
        if (macNameView != null) {
            String macName = setupMode ? "Setup MacLock" : macInfo.getMacName();
            macNameView.setText(macName);
        }

        if (loadingIndicator != null) {

            boolean showLoader = false;
            Logger.d(logTag, "shouldShowLoadingIndicator DeviceLockState: "
                    + deviceManager.getDeviceLockState(macInfo.getMacIdentifier()));
            // Only the in-progress states LOCKING and UNLOCKING show the spinner; every other
            // state, LOCKED included, hides it.
            switch (deviceManager.getDeviceLockState(macInfo.getMacIdentifier())) {
                case LOCKING:
                case UNLOCKING:
                    showLoader = true;
                    break;
            }

            Logger.d(logTag, "showOrHideMacLoadingIndicator should show: " + showLoader);
            if (showLoader) {
                loadingIndicator.show();
            } else {
                loadingIndicator.hide();
            }
        }

        // setOnClickListener replaces the previous handler, so rebinding a recycled row never
        // stacks handlers.
        macIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The lock state is read when the tap happens, not at bind time. It counts as
                // locked only for LOCKED, so a tap during LOCKING reports false.
                boolean isDeviceLocked = deviceManager.getDeviceLockState(
                        MacItemView.this.macInfo.getMacIdentifier()) == DeviceLockState.LOCKED;
                listener.onLockIconClicked(isDeviceLocked, MacItemView.this.macInfo, setupMode);
            }
        });

        macIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed in setup mode, so the listener
                // is never told about it.
                if (setupMode) {
                    return false;
                }
                listener.onLockIconLongClicked();
                return true;
            }

        });

        if (unlinkIcon != null) {
            unlinkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Reports the Mac from the latest update, which matters after the row is
                    // recycled for another Mac.
                    listener.onUnlinkMacClicked(MacItemView.this.macInfo);
                }
            });
        }
    }
}
