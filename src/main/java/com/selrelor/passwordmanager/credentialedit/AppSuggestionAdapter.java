/*
 * Supplies app suggestions, each shown as a name and a logo, holding its own copy of the list so
 * that update can swap the contents wholesale. getCount and getItem read that copy rather than the
 * list passed to the ArrayAdapter constructor. getView binds one item into the row layout,
 * inflating a new row only when there is no convertView to reuse.
 */
package com.selrelor.passwordmanager.credentialedit;

import com.selrelor.passwordmanager.R;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.model.AppDetailsEntity;

import java.util.ArrayList;
import java.util.List;

public final class AppSuggestionAdapter extends ArrayAdapter<AppDetailsEntity> {

    private List<AppDetailsEntity> apps;
    private int layoutResId;
    private Context context;

    public AppSuggestionAdapter(Context ctx, int layoutResId, List<AppDetailsEntity> apps) {
        super(ctx, layoutResId, apps);
        this.context = ctx;
        this.layoutResId = layoutResId;
        this.apps = new ArrayList<>(apps);
    }

    /**
     * Replaces the list with a fresh copy and invalidates, so views built from the old list are
     * dropped.
     */
    public final void update(List<AppDetailsEntity> newApps) {
        this.apps = new ArrayList<>(newApps);
        notifyDataSetInvalidated();
    }

    @Override
    public final int getCount() {
        return this.apps.size();
    }

    @Override
    public final AppDetailsEntity getItem(int position) {
        // Positions at or past the end return null instead of throwing; getView then returns null
        // for them.
        return position < this.apps.size() ? this.apps.get(position) : null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppDetailsEntity item = getItem(position);
        View view = null;
        if (item != null) {
            try {
                if (convertView == null) {
                    // Inflating requires the adapter's context to be an Activity. If a bind step
                    // throws, the catch returns whatever convertView holds.
                    Activity activity = (Activity) this.context;
                    LayoutInflater inflater = activity.getLayoutInflater();
                    int layout = this.layoutResId;
                    convertView = inflater.inflate(layout, parent, false);
                }

                TextView textView = convertView.findViewById(R.id.tv_app_nameeeee);
                ImageView imageView = convertView.findViewById(R.id.iv_app_logo);
                String imageUrl = item.getAppLogoUrl();
                ImageLoader.displayImage(imageView, imageUrl, null, 0);

                String appName = item.getAppName();
                textView.setText(appName);

                // Stores the bound entity as the view tag so it can be read back from the row.
                convertView.setTag(item);
                view = convertView;
            } catch (Exception e) {
                e.printStackTrace();
                view = convertView;
            }
        }

        String tag = "AddCredViewPagerAdapter";
        String message = "getView position: " + position + " view: " + view;
        Logger.d(tag, message);
        return view;
    }
}
