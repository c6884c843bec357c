/*
 * Binds backup history entries to rows that show a formatted timestamp and a check icon for the
 * restored entry. The activity supplies the list and one shared click listener. Each bound row is
 * tagged with its entry, so the listener can tell which version was tapped. setRestoredEntry swaps
 * the marked entry and redraws every row.
 */
package com.selrelor.secureid.backup.history.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.andorid.util.DateTimeUtils;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.backup.history.BackupHistoryEntry;

import java.util.List;

/**
 * An adapter for the backup versions
 */

public class BackupHistoryAdapter extends RecyclerView.Adapter<BackupHistoryAdapter.VersionViewHolder> {

    private static final String TAG = "a";

    /**
     * Held by reference, so the owner's changes show up on the next bind.
     */
    private List<BackupHistoryEntry> versions;
    private Context context;
    private View.OnClickListener clickListener;
    private BackupHistoryEntry restoredEntry;

    BackupHistoryAdapter(Context context, List<BackupHistoryEntry> versions, View.OnClickListener clickListener) {
        this.context = context;
        this.versions = versions;
        this.clickListener = clickListener;
    }

    final class VersionViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView timestampView;
        ImageView selectedIcon;

        VersionViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            timestampView = itemView.findViewById(R.id.tv_version_timestamp);
            selectedIcon = itemView.findViewById(R.id.iv_selected_version);
        }
    }

    @Override
    public VersionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(context);

        View layoutView = mInflater.inflate(R.layout.backup_history_item_view,
                parent, false);

        return new VersionViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(VersionViewHolder holder, int position) {

        BackupHistoryEntry entry = versions.get(position);

        ViewUtils.setText(holder.timestampView, getDisplayTimestamp(entry.getBackupTimeStamp()));

        // Matching uses the timestamp rather than object identity, so a different object with an
        // equal timestamp is still marked. Both branches set visibility because recycled holders
        // keep the state of their last bind. INVISIBLE keeps the icon's space, so rows don't
        // shift.
        if (restoredEntry != null && entry.getBackupTimeStamp() == restoredEntry.getBackupTimeStamp()) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        // Read back by the activity's click handler to know which version was tapped.
        holder.itemView.setTag(entry);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {

        return versions.size();
    }

    final void setRestoredEntry(BackupHistoryEntry restoredEntry) {

        this.restoredEntry = restoredEntry;
        // A full refresh is used because the positions of the old and new marked rows are not
        // tracked.
        notifyDataSetChanged();
    }

    public static String getDisplayTimestamp(long timestamp) {

        // Four-digit year, 24-hour clock, seconds included.
        final String datetimePattern = "yyyy-MM-dd HH:mm:ss";
        return DateTimeUtils.getTimeDisplayString(timestamp, datetimePattern);
    }
}
