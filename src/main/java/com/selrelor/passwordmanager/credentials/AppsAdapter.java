/*
 * Shows a list of app entries as fixed-size cards in a RecyclerView, each inflated through data
 * binding. The constructor computes one card size that all adapters share, and onBindViewHolder
 * applies that size, loads the logo and alternates two colour themes by position. Taps are routed
 * through the AppClickListener stored in each binding.
 */
package com.selrelor.passwordmanager.credentials;

import com.selrelor.passwordmanager.R;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.passwordmanager.databinding.MoreAppsItemViewBinding;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.util.CommonUtils;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {
    private final static String TAG = "pswd_mgr:  " + AppsAdapter.class.getSimpleName();

    List<AppDetails> apps;
    private final AppClickListener listener;
    /**
     * Card size in pixels, shared across all instances. Zero means it has not been computed yet,
     * so the first constructor call fills both values and later calls reuse them.
     */
    private static int cardWidth = 0, cardHeight = 0;

    AppsAdapter(Context context, List<AppDetails> apps, AppClickListener listener) {
        if (cardWidth == 0) {
            // The margin resource is converted to dp and subtracted from the screen width. The
            // card takes half of what remains, and its height is that remainder divided by 2.5.
            // Example: a 400dp screen with a 40dp margin leaves 360dp, giving a 180dp by 144dp
            // card before conversion back to pixels.
            int margin = CommonUtils.pxToDp((int) context.getResources()
                    .getDimension(R.dimen.more_apps_horizontal_total_maring), context);
            int availableWidthDp = CommonUtils.getScreenWidthInDp(context) - margin;
            cardWidth = CommonUtils.dpToPx(availableWidthDp / 2, context);
            cardHeight = CommonUtils.dpToPx(Math.round(availableWidthDp / 2.5F), context);
        }
        this.apps = apps;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        MoreAppsItemViewBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.more_apps_item_view, parent, false);
        return new AppViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int i) {
        Context context = holder.binding.getRoot().getContext();

        // Each list element must really be an AppDetailsEntity, or this cast throws.
        holder.binding.setAppDetailsEntity((AppDetailsEntity) this.apps.get(i));
        holder.binding.setCallBack(listener);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.binding.rlMoreAppsDetails.setLayoutParams(layoutParams);

        ImageLoader.displayImage(holder.binding.ivAppIcon, this.apps.get(i).getAppLogoUrl(), null, R.drawable.company_logo);

        int differentBackgrounds;
        int shadowColor;

        // Positions whose remainder mod 4 is 1 or 2 get brown and the rest get blue: 0 blue, 1
        // brown, 2 brown, 3 blue, 4 blue, and so on.
        if (i % 4 == 1 || i % 4 == 2) {
            differentBackgrounds = R.drawable.more_apps_curvy_brown_rectangle;
            shadowColor = R.color.more_apps_app_name_brown_shaodow;
        } else {
            differentBackgrounds = R.drawable.more_apps_curvy_blue_rectangle;
            shadowColor = R.color.more_apps_app_name_blue_shadow;
        }

        Resources res = context.getResources();
        holder.binding.rlDiffColor.setBackground(res.getDrawable(differentBackgrounds));
        holder.binding.tvAppName.setShadowLayer(
                res.getInteger(R.integer.text_shadow_dx_dy),
                res.getInteger(R.integer.text_shadow_dx_dy),
                res.getInteger(R.integer.text_shadow_radius),
                res.getColor(shadowColor)
        );
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static final class AppViewHolder extends RecyclerView.ViewHolder {

        MoreAppsItemViewBinding binding;

        AppViewHolder(MoreAppsItemViewBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }
    }
}
