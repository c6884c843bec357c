/*
 * Shows account entries in a RecyclerView in one of two modes fixed at construction. Merchant mode
 * shows every entry with its logo and a test or retest label. Mail mode shows only entries with a
 * mail id. Tapping a merchant row or a mail button opens the entry's stored test URL in a VIEW
 * intent. When no URL is stored, requestTestUrl fetches one from the organization's
 * "organization/details" endpoint, saves it through MerchantPrefs and opens it only if that
 * request is still the latest. pendingMerchantId links the click handlers and that callback by
 * recording which merchant's request is the latest.
 */
package com.selrelor.secureid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.andorid.util.NetworkUtils;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.secureid.api.TestUrlPresenter;
import com.selrelor.secureid.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MerchantListAdapter extends RecyclerView.Adapter<MerchantListAdapter.MerchantViewHolder> {
    /**
     * Backing list for every position. In merchant mode it is the caller's list itself; in mail
     * mode it is the same object as filteredMerchants.
     */
    private List<AccountInfo> merchants;
    private List<AccountInfo> filteredMerchants;
    Context context;
    /**
     * Boxed flag that selects the layout and binding path. The constructor unboxes it, so a null
     * argument throws a NullPointerException.
     */
    private Boolean isMerchantMode;
    /**
     * Merchant id of the latest test-URL request. Each new request overwrites it, and a callback
     * clears it only when the callback's merchant id matches.
     */
    private String pendingMerchantId;
    /**
     * Holds the view inflated by the most recent onCreateViewHolder call; each call replaces it.
     */
    View currentView;
    private static final String TAG = "e";

    /**
     * Looks up the ids of both row layouts. onBindViewHolder touches only the fields for the
     * current mode: layout, logo, button and merchantTick in merchant mode, and the mail fields
     * otherwise.
     */
    public final class MerchantViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView logo;
        TextView button;
        TextView mailText;
        TextView mailButton;
        ImageView merchantTick;
        ImageView mailTick;

        public MerchantViewHolder(View rootView) {
            super(rootView);
            this.layout = rootView.findViewById(R.id.merchant_mail_layout);
            this.logo = rootView.findViewById(R.id.user_profile_merchant_list_image);
            this.button = rootView.findViewById(R.id.user_profile_merchant_list_button);
            this.mailText = rootView.findViewById(R.id.user_profile_mail_list_mail_mail);
            this.mailButton = rootView.findViewById(R.id.user_profile_mail_list_mail_button);
            merchantTick = rootView.findViewById(R.id.rightTickmerchant);
            mailTick = rootView.findViewById(R.id.righttickmail);
        }
    }


    /**
     * When z is true the list is kept without copying. Otherwise a new list is built. For example,
     * three entries where one has an empty mail id give a mail-mode item count of 2.
     */
    public MerchantListAdapter(List<AccountInfo> list, Boolean z, Context context) {
        if (z) {
            this.merchants = list;
        } else {
            // Mail mode only lists entries that have a mail id
            this.filteredMerchants = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (!TextUtils.isEmpty(list.get(i).getmMailId())) {
                    this.filteredMerchants.add(list.get(i));
                }
            }
            this.merchants = this.filteredMerchants;
        }
        this.isMerchantMode = z;
        this.context = context;
    }

    @Override
    public MerchantListAdapter.MerchantViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The layout depends only on the mode; the view type argument is ignored.
        if (isMerchantMode) {
            currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_profile_merchant_list, parent, false);
        } else {
            currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_profile_mail_list, parent, false);
        }
        return new MerchantViewHolder(currentView);
    }


    @Override
    public void onBindViewHolder(MerchantViewHolder holder, int position) {
        Logger.d(TAG, "onBindViewHolder()");
        if (this.isMerchantMode) {
            // The button label and the tick both come from the entry's test-completed flag, so a
            // completed test shows the retest label with the tick visible.
            if (!this.merchants.get(position).getis_Test_Completed()) {
                holder.button.setText(R.string.text_button_mail);
                holder.merchantTick.setVisibility(View.GONE);
            } else {
                holder.button.setText(R.string.text_button_mail_retest);
                holder.merchantTick.setVisibility(View.VISIBLE);
            }
            ImageLoader.displayImage(holder.logo, this.merchants.get(position).getmMerchantLogoUrl(), null, R.drawable.company_logo);
            // The listener captures the position from bind time, and each rebind replaces it. With
            // no stored test URL the row shows the wait label and requests one; otherwise the
            // stored URL opens directly.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    String testUrl = merchants.get(position).getmMerchantTestUrl();
                    if (TextUtils.isEmpty(testUrl)) {
                        Logger.d(TAG, "url is empty");
                        holder.button.setText(R.string.text_button_wait);
                        String orgUrl = merchants.get(position).getFinalUrlForOrg();
                        Logger.d(TAG, "finalOrgUrl" + orgUrl);
                        // No separator is added before "organization/details", so any trailing
                        // slash must already be part of the organization URL.
                        requestTestUrl(holder, position, orgUrl + "organization/details", merchants.get(position).getmMerchantId());
                    } else {
                        Logger.d(TAG, "url-" + testUrl);
                        Uri parse = Uri.parse(testUrl);
                        Logger.d(TAG, "uri: " + parse);
                        Intent intent = new Intent("android.intent.action.VIEW", parse);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            if (TextUtils.isEmpty(this.merchants.get(position).getmMailId())) {
                currentView.setVisibility(View.GONE);
            } else {
                holder.mailText.setVisibility(View.VISIBLE);
                holder.mailButton.setVisibility(View.VISIBLE);
            }
            // Uses the same completed-flag rule as merchant mode, applied to the mail button and
            // mail tick.
            if (!this.merchants.get(position).getis_Test_Completed()) {
                holder.mailButton.setText(R.string.text_button_mail);
                holder.mailTick.setVisibility(View.GONE);
            } else {
                holder.mailButton.setText(R.string.text_button_mail_retest);
                holder.mailTick.setVisibility(View.VISIBLE);
            }
            String mailId = merchants.get(position).getmMailId();
            holder.mailText.setText(mailId);
            holder.mailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Refresh every other row while a request is pending
                    if (!TextUtils.isEmpty(pendingMerchantId)) {
                        Logger.d(TAG, "current merchant iD: " + pendingMerchantId);
                        // The two ranges cover every row except this one. For example, with size 5
                        // and position 2, rows 0 to 1 and rows 3 to 4 are refreshed, each range
                        // having a count of 2. Those rows rebind and drop a wait label left by the
                        // earlier request.
                        MerchantListAdapter.this.notifyItemRangeChanged(0, position);
                        MerchantListAdapter.this.notifyItemRangeChanged(position + 1, MerchantListAdapter.this.merchants.size() - position - 1);
                    }

                    String merchantButtonUrl = merchants.get(position).getmMerchantTestUrl();
                    if (TextUtils.isEmpty(merchantButtonUrl)) {
                        Logger.d(TAG, "merhant button-url is empty");
                        String merchantButtonOrgUrl = merchants.get(position).getFinalUrlForOrg();
                        Logger.d(TAG, "merchantButton-finalOrgUrl " + merchantButtonOrgUrl);
                        requestTestUrl(holder, position, merchantButtonOrgUrl + "organization/details", merchants.get(position).getmMerchantId());
                    } else {
                        Logger.d(TAG, "merchantButton-url: " + merchantButtonUrl);
                        // The offline check happens only on this path, before the browser intent
                        // is started. The fetch path reports being offline from its callback
                        // instead.
                        if (!NetworkUtils.isConnected(context)) {
                            ToastUtils.shortToast("You seem to be offline");
                            return;
                        }
                        Uri merchantButtonUri = Uri.parse(merchantButtonUrl);
                        Intent merchantButtonIntent = new Intent("android.intent.action.VIEW", merchantButtonUri);
                        context.startActivity(merchantButtonIntent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.merchants.size();
    }

    /**
     * endpointUrl is the full endpoint and merchantId is the merchant id. The button shows the wait
     * label until the callback rebinds the row.
     */
    private void requestTestUrl(final MerchantViewHolder holder, final int position, String endpointUrl, final String merchantId) {
        if (this.isMerchantMode) {
            holder.button.setText(R.string.text_button_wait);
        } else {
            holder.mailButton.setText(R.string.text_button_wait);
        }
        // Recorded before the request so that the callback can tell whether a later click has
        // superseded it.
        this.pendingMerchantId = merchantId;
        // A new presenter is created for each request. The callback receives the merchant id back,
        // which is compared against pendingMerchantId.
        new TestUrlPresenter().getTestUrlResponse(endpointUrl, merchantId, new TestUrlPresenter.TestUrlCallback() {
            @Override
            public final void onResultCallback(boolean success, String orgMerchantId, String testUrl) {
                // A successful non-empty URL is always persisted, so the next tap opens it without
                // a request. The browser opens only for the latest request; an older response just
                // refreshes its own row.
                if (success && !TextUtils.isEmpty(testUrl)) {
                    MerchantPrefs.updateMerchantTestUrl(orgMerchantId, testUrl);
                    if (TextUtils.equals(pendingMerchantId, orgMerchantId)) {
                        Logger.d(TAG, "onBindViewHolder-callApi-testUrl: " + testUrl);
                        Logger.d(TAG, "onBindViewHolder-callApi-merchantId:" + orgMerchantId);
                        Uri data = Uri.parse(testUrl);
                        Intent browserIntent = new Intent("android.intent.action.VIEW", data);
                        context.startActivity(browserIntent);
                    } else {
                        notifyItemChanged(position);
                    }
                } else {
                    // Toasts are shown only for the latest request with an empty URL. A success
                    // with no URL shows a generic error. A failure shows the offline toast only
                    // when the device is not connected, and shows no toast when connected. The row
                    // is refreshed in every case so the wait label goes away.
                    if (TextUtils.equals(pendingMerchantId, orgMerchantId) && TextUtils.isEmpty(testUrl)) {
                        Logger.d(TAG, "empty url.");
                        if (success) {
                            ToastUtils.shortToast("Something went wrong");
                        } else if (!NetworkUtils.isConnected(context)) {
                            ToastUtils.shortToast("You seem to be offline");
                        }
                    }
                    notifyItemChanged(position);
                }
                // Clearing only on a match keeps an older response from erasing the marker of a
                // newer pending request.
                if (TextUtils.equals(pendingMerchantId, orgMerchantId)) {
                    pendingMerchantId = null;
                }
            }
        }
        );
    }
}
