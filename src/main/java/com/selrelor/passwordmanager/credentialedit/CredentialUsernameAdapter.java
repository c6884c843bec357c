/*
 * ArrayAdapter showing username suggestions in the tv_usr_name text view of the given layout. It
 * keeps its own copy of the items, and count, item lookup and view creation read that copy. update
 * swaps in a new copy and invalidates the data set.
 */
package com.selrelor.passwordmanager.credentialedit;

import com.selrelor.passwordmanager.R;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrelor.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public final class CredentialUsernameAdapter extends ArrayAdapter<String> {
    private Context context;
    private int layoutResId;
    private List<String> items;

    public CredentialUsernameAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        this.context = context;
        this.layoutResId = resource;
        // Copied, so later changes to the caller's list do not affect what is shown until update
        // is called.
        this.items = new ArrayList<>(items);
    }

    /**
     * Replaces the whole list and calls notifyDataSetInvalidated so attached views rebuild.
     */
    public final void update(List<String> newItems) {
        this.items = new ArrayList<>(newItems);
        notifyDataSetInvalidated();
    }

    public final int getCount() {
        return this.items.size();
    }

    /**
     * Positions past the end give null instead of throwing.
     */
    public final String getItem(int position) {
        return position < this.items.size() ? (String) this.items.get(position) : null;
    }

    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = null;
        String item = getItem(position);
        if (!TextUtils.isEmpty(item)) {
            view = convertView;
            try {
                if (view == null) {
                    // The context must be an Activity for this cast; any exception while inflating
                    // or binding is caught and printed.
                    view = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
                }
                ((TextView) view.findViewById(R.id.tv_usr_name)).setText(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.d("AddCredViewPagerAdapter-UsernameAdapter", "getView position : " + position + "view : " + view);
        return view;
    }

}
