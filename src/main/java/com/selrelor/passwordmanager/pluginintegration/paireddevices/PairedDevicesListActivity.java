/*
 * Lists the paired browsers and lets the user revoke one. The view model supplies the store's
 * LiveData list, and each emission reaches the adapter either as a full insert or as a DiffUtil
 * diff against the rows already shown. Revoking asks for confirmation in a dialog and sends a
 * device-revoked push to the browser's FCM token. Only after a successful send is the device
 * deleted from storage, and the screen then updates through the same LiveData path, not by
 * touching the adapter directly.
 */
package com.selrelor.passwordmanager.pluginintegration.paireddevices;

import com.selrelor.passwordmanager.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.databinding.ActivityPairedDevicesListBinding;
import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDeviceInfo;
import com.selrelor.passwordmanager.pluginintegration.handlers.DeviceRevokedSender;
import com.selrelor.passwordmanager.pluginintegration.handlers.FcmPushSender;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.ResourceProvider;

import java.util.List;

public class PairedDevicesListActivity extends AppCompatActivity {

    private static final String LOG_TAG = "pswd_mgr:  " + PairedDevicesListActivity.class.getSimpleName();
    ActivityPairedDevicesListBinding binding;
    PairedDevicesAdapter adapter;
    PairedDevicesViewModel viewModel;

    /**
     * Passed to the adapter and bound into every row, so a row's delete action calls this with
     * that row's device.
     */
    DeleteListener deleteListener = new DeleteListener() {
        @Override
        public void onDeleteClicked(final PairedDeviceInfo pairedDeviceInfo) {
            int positiveButtonColor = ResourceProvider.getInstance().getColor(R.color.colorAccent);
            int negativeButtonColor = ResourceProvider.getInstance().getColor(R.color.password_red);
            // The dismiss callback reports whether the positive button was pressed, and only that
            // case starts the revocation.
            AlertDialogs.showAlert("Confirm Revocation", "Do you really want to revoke the device?",
                    PairedDevicesListActivity.this, true,
                    "CANCEL", "REVOKE", positiveButtonColor, negativeButtonColor,
                    new AlertDialogs.AlertDismissCallback() {
                        @Override
                        public void alertDismissListener(boolean isPositiveButtonClick) {
                            if (isPositiveButtonClick) {
                                // Notify the browser first and remove the device only once the push was sent
                                String deviceName = PasswordManagerCore.getInstance().getBrowserPluginIntegrationMgr().getDeviceName();
                                DeviceRevokedSender pushSender = new DeviceRevokedSender();
                                pushSender.send(deviceName, pairedDeviceInfo.getBrowserFcmToken(), new FcmPushSender.PushCallback() {
                                    @Override
                                    public void onPushSent(boolean success) {
                                        // If the push fails, nothing is deleted and the device
                                        // stays listed, so the user can try again.
                                        if (success) {
                                            // Deleting rewrites the stored JSON in the store. The
                                            // row disappears once the store's list LiveData emits
                                            // the shorter list to the observer below.
                                            PairedDevicesViewModel.removeDevice(pairedDeviceInfo, getApplication());
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this activity, so it outlives configuration changes and
        // keeps handing out the same LiveData.
        initViewModel();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_paired_devices_list);
        CommonUtils.initToolbar(binding.rlToolbar, this).setTitle("");

        adapter = new PairedDevicesAdapter(deleteListener);
        binding.rvPairedDevicesList.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        binding.rvPairedDevicesList.addItemDecoration(dividerItemDecoration);

        // With this activity as the owner, updates stop once it is destroyed. A null list, which
        // the store holds when nothing is saved, is ignored, so the adapter keeps showing its
        // current rows.
        viewModel.allPairedDevices.observe(this, new Observer<List<PairedDeviceInfo>>() {
            @Override
            public void onChanged(final List<PairedDeviceInfo> devices) {
                final PairedDevicesAdapter currentAdapter = adapter;
                if (devices != null) {
                    // Diff against the shown list when it has items, otherwise insert the whole list
                    if (currentAdapter.devices != null && !currentAdapter.devices.isEmpty()) {
                        // For example, with old list [A, B] and new list [A], areItemsTheSame
                        // matches A by pairedDeviceId and B has no partner. One removal is
                        // dispatched, and A is rebound only if its token or paired time changed.
                        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                            @Override
                            public int getOldListSize() {
                                return currentAdapter.devices.size();
                            }

                            @Override
                            public int getNewListSize() {
                                return devices.size();
                            }

                            @Override
                            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                                return TextUtils.equals(currentAdapter.devices.get(oldItemPosition).getPairedDeviceId(), devices.get(newItemPosition).getPairedDeviceId());
                            }

                            @Override
                            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                                PairedDeviceInfo newDevice = devices.get(newItemPosition);
                                PairedDeviceInfo oldDevice = currentAdapter.devices.get(oldItemPosition);

                                // Only the id, token and paired time are compared, so a change in
                                // browser name, version or OS alone does not refresh the row.
                                return TextUtils.equals(newDevice.getPairedDeviceId(), oldDevice.getPairedDeviceId())
                                        && TextUtils.equals(newDevice.getBrowserFcmToken(), oldDevice.getBrowserFcmToken())
                                        && TextUtils.equals(newDevice.getDevicePairedTime(), oldDevice.getDevicePairedTime());
                            }
                        });
                        // The diff is computed against the old list first. The field is then
                        // switched, so the adapter already reads the new list when the dispatched
                        // updates ask for sizes and bind rows.
                        currentAdapter.devices = devices;
                        diffResult.dispatchUpdatesTo(currentAdapter);
                    } else {
                        currentAdapter.devices = devices;
                        // Used when nothing is shown yet; an empty new list inserts zero items.
                        currentAdapter.notifyItemRangeInserted(0, devices.size());
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up arrow, simply goes back.
        onBackPressed();
        return true;
    }

    public void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(PairedDevicesViewModel.class);
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, PairedDevicesListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Implemented by deleteListener above and passed through the adapter into each row binding.
     */
    public interface DeleteListener {
        void onDeleteClicked(PairedDeviceInfo pairedDeviceInfo);
    }
}
