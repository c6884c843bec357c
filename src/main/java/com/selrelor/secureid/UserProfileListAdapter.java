/*
 * A RecyclerView adapter that shows one row per phone number or email in mDiffPhoneNos. The
 * account list at the same position comes from mMerchantObjectListToDiffPhoneNos. getItemCount
 * uses the identifier list while onBindViewHolder indexes both lists, so the account list needs at
 * least as many entries. Each row labels its identifier as mail when it contains "@" and as a
 * phone number otherwise. It fills a horizontal nested list with MerchantListAdapter built with
 * true, and non-email rows also get a vertical nested list built with false. updateAdapterData
 * swaps both lists and redraws every row.
 */
package com.selrelor.secureid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AccountInfo;

import java.util.List;

public class UserProfileListAdapter extends RecyclerView.Adapter<UserProfileListAdapter.UserProfileViewHolder> {

    private static final String TAG = "b";

    /**
     * Public and replaced wholesale by updateAdapterData. The constructor and updateAdapterData
     * store the references they are given.
     */
    public Context context;
    public List<List<AccountInfo>> mMerchantObjectListToDiffPhoneNos;
    public List<String> mDiffPhoneNos;

    public UserProfileListAdapter(List<List<AccountInfo>> merchantObjectListToDiffPhoneNos,
                                  List<String> diffPhoneNos, Context context) {
        this.mMerchantObjectListToDiffPhoneNos = merchantObjectListToDiffPhoneNos;
        this.mDiffPhoneNos = diffPhoneNos;
        this.context = context;
    }

    @Override
    public UserProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_profile_list, parent, false);

        UserProfileListAdapter.UserProfileViewHolder viewHolder = new UserProfileListAdapter.UserProfileViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(UserProfileListAdapter.UserProfileViewHolder holder, int position) {

        if (holder.phoneNoText != null) {
            if (mDiffPhoneNos.get(position).contains("@")) {
                holder.phoneNoLabel.setText(context.getResources().getString(R.string.text_user_mail));
            } else {
                holder.phoneNoLabel.setText(context.getResources().getString(R.string.text_user_phoneno));
            }
            holder.phoneNoText.setText(mDiffPhoneNos.get(position));
        }
        List<AccountInfo> merchantObjectListToMobile = mMerchantObjectListToDiffPhoneNos.get(position);

        Logger.d(TAG, "mMerchantObjectListToDiffPhoneNos: " + mMerchantObjectListToDiffPhoneNos.toString());
        // A new nested adapter is built on every bind, including rebinds of recycled rows after
        // scrolling.
        MerchantListAdapter merchantListAdapter = new MerchantListAdapter(merchantObjectListToMobile, true, context);
        if (holder.merchantRecyclerView != null) {
            holder.merchantRecyclerView.setAdapter(merchantListAdapter);
        }

        if (!mDiffPhoneNos.get(position).contains("@")) {
            MerchantListAdapter emailAdapter = new MerchantListAdapter(merchantObjectListToMobile, false, context);
            if (holder.emailRecyclerView != null) {
                holder.emailRecyclerView.setAdapter(emailAdapter);
            }
        } else if (holder.emailRecyclerView != null) {
            holder.emailRecyclerView.setAdapter(null);
        }
    }

    @Override
    public int getItemCount() {
        return mDiffPhoneNos.size();
    }

    /**
     * A non-static inner class, so the constructor can read the adapter's context for the layout
     * managers.
     */
    public final class UserProfileViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mobileLayout;
        TextView phoneNoLabel;
        TextView phoneNoText;
        RecyclerView merchantRecyclerView;
        RecyclerView emailRecyclerView;

        public UserProfileViewHolder(View itemView) {
            super(itemView);
            mobileLayout = itemView.findViewById(R.id.rl_mobile);
            phoneNoLabel = itemView.findViewById(R.id.user_list_phoneno_text);
            phoneNoText = itemView.findViewById(R.id.user_list_phoneno_no);
            merchantRecyclerView = itemView.findViewById(R.id.user_list_merchant_recyclerview);
            emailRecyclerView = itemView.findViewById(R.id.user_list_email_recyclerview);

            if (merchantRecyclerView != null) {
                // reverseLayout is true for both nested lists, so their items are laid out from
                // the end: right to left here and bottom up below.
                merchantRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
            }

            if (emailRecyclerView != null) {
                emailRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
            }
        }
    }

    public void updateAdapterData(List<List<AccountInfo>> mMerchantObjectListToDiffPhoneNos,
                                  List<String> mDiffPhoneNos) {
        this.mMerchantObjectListToDiffPhoneNos = mMerchantObjectListToDiffPhoneNos;
        this.mDiffPhoneNos = mDiffPhoneNos;

        // notifyDataSetChanged rebinds every visible row, and each rebind builds fresh nested
        // adapters.
        notifyDataSetChanged();
    }
}
