/*
 * Shows the paired devices in a RecyclerView, with one data-bound row per device. The list lives
 * in the package-visible devices field. PairedDevicesListActivity assigns that field before it
 * sends the matching notify or diff calls, and the adapter never changes it itself. Each row gets
 * its device and the shared delete listener through its binding.
 */
package com.selrelor.passwordmanager.pluginintegration.paireddevices;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.passwordmanager.databinding.PairedDeviceItemBinding;
import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDeviceInfo;
import com.selrelor.passwordmanager.util.ResourceProvider;

import java.util.List;

public final class PairedDevicesAdapter extends RecyclerView.Adapter<PairedDevicesAdapter.PairedDeviceViewHolder> {

    @Override
    public PairedDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        PairedDeviceItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.paired_device_item,
                parent, false);
        return new PairedDeviceViewHolder(binding);
    }

    private PairedDevicesListActivity.DeleteListener deleteCallback;

    PairedDevicesAdapter(PairedDevicesListActivity.DeleteListener deleteListener) {
        deleteCallback = deleteListener;
    }

    @Override
    public void onBindViewHolder(PairedDeviceViewHolder holder, int position) {
        holder.binding.setPairedDevice(devices.get(position));
        holder.binding.setDeleteCallBack(deleteCallback);
        // Every row shows the same chrome_icon drawable, whatever the device's browser name is.
        holder.binding.ivPairedDeviceIcon.setImageDrawable(ResourceProvider.getInstance().getDrawable(R.drawable.chrome_icon));


    }

    /**
     * Stays null until the activity assigns the first list; getItemCount counts a null list as
     * zero rows.
     */
    List<PairedDeviceInfo> devices;

    @Override
    public int getItemCount() {
        if (devices != null && !devices.isEmpty()) {
            return devices.size();
        } else {
            return 0;
        }
    }

    static final class PairedDeviceViewHolder extends RecyclerView.ViewHolder {
        PairedDeviceItemBinding binding;

        PairedDeviceViewHolder(PairedDeviceItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
