/*
 * Supplies a RecyclerView with one row per stored Mac and, after them, a single row that starts
 * adding a Mac. macIds is kept index-aligned with macInfoList, so refreshMacView and macUnLinked
 * can find a row's position from a Mac identifier. The item count and view type depend on the list
 * size. With exactly one Mac, that Mac fills a big row and no add row appears. With none or
 * several, Macs use medium rows and the add row follows.
 */
package com.selrelor.secureid.maclock.maclist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.app.MacInfo;
import com.selrelor.secureid.maclock.MacLockManager;

import java.util.ArrayList;
import java.util.List;

public class MacListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String logTag = "b";

    public static interface MacListListener {
        void onAddMac();
        MacItemView.MacItemListener getMacViewEventListener();
    }

    private Context context;
    private List<MacInfo> macInfoList; //all MacInfo objects shown by the adapter
    private MacListListener listener;
    private List<String> macIds; //list of the mac identifiers of macInfoList

    private static int viewTypeMac = 1;
    private static int defaultViewType;
    public MacListAdapter(List<MacInfo> macInfoList,
                          Context context,
                          MacListListener listener) {
        // The constructor copies the caller's list, but updateAdapterData keeps the list it is
        // given, so macUnLinked may then remove entries from the caller's list.
        this.macInfoList = new ArrayList<>(macInfoList);
        this.context = context;
        this.listener = listener;
        buildIdentifiers();

        Logger.d(logTag, "mMacInfoList: " + this.macInfoList.toString());
    }
    /**
     * Rebuilds macIds position by position from macInfoList. A null entry is stored as "" so the
     * later positions stay aligned with their MacInfo.
     */
    private void buildIdentifiers() {

        macIds = new ArrayList<>();

        if (macInfoList == null || macInfoList.isEmpty()) {
            return;
        }

        for (MacInfo macInfo : this.macInfoList) {
            if (macInfo != null)
                macIds.add(macInfo.getMacIdentifier());
            else
                macIds.add("");
        }
    }

    /**
     * A null or invalid MacInfo redraws every row. An identifier not in macIds is logged and
     * ignored. Otherwise only that position is rebound, e.g. macIds ["A","B"] and Mac "B" gives
     * notifyItemChanged(1).
     */
    public void refreshMacView(MacInfo macInfo) {

        Logger.d(logTag, "refreshMacView for MacInfo: " + macInfo);
        if (macInfo == null || !macInfo.isValid()) {
            notifyDataSetChanged();
            return;
        }

        int index = macIds.indexOf(macInfo.getMacIdentifier());
        if (index < 0) {
            Logger.e(logTag, "refreshMacView macinfo not existing in the list: " + macInfo);
            return;
        }

        notifyItemChanged(index);
    }

    public void updateAdapterData(List<MacInfo> macInfoList) {
        this.macInfoList = macInfoList;
        buildIdentifiers();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 2 is the add row and type 1 a medium Mac row; any other type, in practice 3,
        // inflates the big Mac row.
        if (viewType == 2) {
            return new AddMacViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_mac, parent, false));
        }
        return new MacViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(viewType == 1 ? R.layout.mac_view_medium : R.layout.mac_view_big, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        // The add row has nothing to bind, so only Mac rows are updated.
        if (holder instanceof MacViewHolder) {
            ((MacViewHolder) holder).updateMacView(macInfoList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        Logger.d(logTag, "getItemCount: "+macInfoList.size());
        // With 3 Macs the count is 4: positions 0-2 are Macs and 3 is the add row. With 0 Macs the
        // count is 1, the add row alone. With 1 Mac the count is 1, that Mac only.
        if(macInfoList.size() == 1){
            return 1;
        }
        return macInfoList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Any position past the last Mac is the trailing add row.
        if (position < macInfoList.size()) {
            if(macInfoList.size() == 1){
                return 3;
            }
            return 1;
        }

        return 2;
    }

    public final class MacViewHolder extends RecyclerView.ViewHolder{

        private MacItemView macView;

        MacViewHolder(View itemView) {
            super(itemView);
            // Adapter rows are never in setup mode, and each holder asks the MacListListener once
            // for the row event listener.
            macView = new MacItemView(itemView, listener.getMacViewEventListener(), false);
        }

        public final void updateMacView(MacInfo macInfo) {
            // The DeviceManager is fetched again on every bind rather than cached in the holder.
            macView.updateMacView(macInfo, MacLockManager.getInstance().getMacLockMainServiceApi(), context);
        }
    }

    public final class AddMacViewHolder extends RecyclerView.ViewHolder{
        private ImageView addIcon;
        AddMacViewHolder(View itemView) {
            super(itemView);
            addIcon = itemView.findViewById(R.id.ivAddMacIcon);
            addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The add row only forwards the tap; the listener decides how a Mac is added.
                    listener.onAddMac();
                }
            });
        }
    }

    public void macUnLinked(MacInfo macInfo) {
        if (macInfo == null || !macInfo.isValid()) {
            return;
        }

        int index = macIds.indexOf(macInfo.getMacIdentifier());
        Logger.d(logTag, "macUnLinked index: " + index + " " + macInfo);
        // The Mac is removed from both lists at the same index, which keeps macIds aligned with
        // macInfoList. An identifier that is not present changes nothing.
        if (index >= 0 && index < macInfoList.size()) {
            macInfoList.remove(index);
            macIds.remove(index);
            notifyItemRemoved(index);
        }

        // Dropping to one Mac or none changes the item count rule and, for one Mac, the remaining
        // row's view type. notifyItemRemoved alone is not enough, so the list is fully redrawn.
        if (macInfoList.size() <= 1) {
            notifyDataSetChanged();
        }
    }

    public List<String> getMacIdList() {
        // Returns the adapter's own list, so later unlinks and updates show through it.
        return macIds;
    }

}
