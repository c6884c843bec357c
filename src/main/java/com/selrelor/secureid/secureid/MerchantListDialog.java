/*
 * Shows a dialog listing accounts by merchant name or mail id, each with its logo. Tapping a row
 * dismisses the dialog and passes that AccountInfo to the listener, and the optional negative
 * button dismisses it and passes null. MerchantListDialog is a lazily created singleton that holds
 * no per-dialog state; each showDialog call builds a fresh dialog and adapter. The adapter
 * recycles rows by keeping a ViewHolder in each row's tag.
 */
package com.selrelor.secureid.secureid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daab.secureid.R;
import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.app.AccountInfo;

import java.util.List;

public class MerchantListDialog {
    private static MerchantListDialog instance;
    private static final String TAG = "g";


    public static MerchantListDialog getInstance() {
        // The instance is created on the first call and then reused.
        if (instance == null) {
            instance = new MerchantListDialog();
        }
        return instance;
    }

    /**
     * Shows merchant list dialog
     *
     * @param context  context
     * @param title    title text
     * @param negetive negative button text
     * @param colors   list of merchants to show
     * @param listener selection callback
     */
    public void showDialog(final Activity context, String title, String negetive,
                           final List<AccountInfo> colors,
                           final OnMerchantSelectedListener listener) {
        // Delegates with showMailId set to false, so merchant names are shown.
        showDialog(context, title, negetive, colors, false, listener);
    }


    /**
     * Shows merchant list dialog
     *
     * @param context    context
     * @param title      title text
     * @param negetive   negative button text
     * @param colors     list of merchants to show
     * @param listener   selection callback
     * @param showMailId true to show the mail id instead of the merchant name
     */
    public void showDialog(final Activity context, String title, String negetive,
                           final List<AccountInfo> colors, boolean showMailId,
                           final OnMerchantSelectedListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.merchant_list_dialogue, null);

        MyriadFontTextView tvTitleMerchantList = dialogView.findViewById(R.id.tv_title_merchant_list);
        tvTitleMerchantList.setSemiBold(context);
        ViewUtils.setText(tvTitleMerchantList, title);

        ListView lv = dialogView.findViewById(R.id.custom_list);

        // The negative button is added only for non-empty text. Without it, the listener never
        // receives the null callback from that button.
        if (!TextUtils.isEmpty(negetive)) {
            dialogBuilder.setNegativeButton(negetive,
                    (dialog, which) -> onNegativeButtonClicked(listener, dialog, which));
        }
        dialogBuilder.setView(dialogView);
        // show() returns the dialog that the row click handler needs in order to dismiss it. The
        // list is filled after the dialog is shown.
        final AlertDialog alertDialog = dialogBuilder.show();

        // The adapter and the click handler use the same list, so a clicked position maps to the
        // same AccountInfo that was displayed.
        lv.setAdapter(new MerchantListAdapter(context, colors, showMailId));
        lv.setOnItemClickListener(
                (parent, view, position, id) ->
                        onMerchantItemClicked(alertDialog, listener, colors, parent, view, position, id));
    }

    private static void onNegativeButtonClicked(
            OnMerchantSelectedListener listener, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (listener != null) {
            // Null tells the listener that the user declined to pick an account.
            listener.onMerchantSelected(null);
        }
    }

    private static void onMerchantItemClicked(AlertDialog alertDialog,
                                              OnMerchantSelectedListener listener, List data,
                                              AdapterView<?> parent, View view, int position, long id) {
        alertDialog.dismiss();
        if (listener != null) {
            // The list parameter is a raw List, so the item is cast back to AccountInfo.
            listener.onMerchantSelected((AccountInfo) data.get(position));
        }
    }

    /**
     * List adapter
     */
    static final class MerchantListAdapter extends BaseAdapter {
        private final List<AccountInfo> merchants;
        private final LayoutInflater inflater;

        private final boolean showMailId;

        MerchantListAdapter(final Context context, List<AccountInfo> merchants, boolean showMailId) {
            this.merchants = merchants;
            inflater = LayoutInflater.from(context);
            this.showMailId = showMailId;
        }

        @Override
        public final int getCount() {
            return merchants.size();
        }

        @Override
        public final Object getItem(final int pos) {
            return merchants.get(pos);
        }

        @Override
        public final long getItemId(final int pos) {
            // The item id is the position itself.
            return pos;
        }

        @Override
        public final View getView(final int pos, View row, final ViewGroup parent) {

            ViewHolder viewholder;

            // A new row is inflated only when there is no recycled view. Recycled rows get their
            // cached views back from the tag instead of searching the layout again.
            if (row == null) {
                row = inflater.inflate(R.layout.merchan_list_item_dialogue, null);
                viewholder = new ViewHolder();
                viewholder.nameView = row.findViewById(R.id.tv_merchant_name);
                viewholder.iconView = row.findViewById(R.id.iv_merchantIcon);
                row.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) row.getTag();
            }
            // The showMailId flag picks the text for every row: the account's mail id when true,
            // the merchant name when false.
            viewholder.nameView.setText((showMailId) ? merchants.get(pos).getmMailId() : merchants.get(pos).getmMerchantName());
            ImageLoader.displayImage(viewholder.iconView, merchants.get(pos).getmMerchantLogoUrl(), null, R.drawable.company_logo);
            return row;
        }

        static final class ViewHolder {
            TextView nameView;
            ImageView iconView;
        }
    }

    /**
     * Callback interface for a click on a merchant entry.
     */
    public interface OnMerchantSelectedListener {
        void onMerchantSelected(AccountInfo item);
    }
}
