/*
 * Shows an ordered map of label/value pairs as rows, with each value rendered as HTML. The keys
 * are copied into a list at construction, so a position maps to the map's insertion order. Keys
 * added to the map later do not change the item count.
 */
package com.selrelor.secureid.transactions.ui

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daab.secureid.R
import com.selrelor.passwordmanager.util.ViewUtils.findTextView
import com.selrelor.passwordmanager.util.ViewUtils.setText

class TxnDetailsAdapter(private val data: LinkedHashMap<String, String>) :
    RecyclerView.Adapter<TxnDetailsAdapter.TxnDetailsViewHolder>() {
    /**
     * Position i is the i-th inserted key; for example, with "Amount" inserted before "Date",
     * Amount is row 0.
     */
    private val keys: List<String> = data.keys.toList()

    class TxnDetailsViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        // Both views are found once per holder, so each bind skips the lookup.
        private val titleView: TextView = findTextView(view, R.id.tv_txn_title)
        private val subtitleView: TextView = findTextView(view, R.id.tv_txn_sub_title)

        fun populateViews(title: String, description: String) {
            setText(titleView, title)
            val html: Spanned
            // API 24 and later use the flags overload; older releases only have the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                html = Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY)
            } else {
                html = Html.fromHtml(description)
            }
            subtitleView.text = html
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TxnDetailsViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.txn_details_item_layout, viewGroup, false)
        return TxnDetailsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return keys.size
    }

    override fun onBindViewHolder(viewHolder: TxnDetailsViewHolder, position: Int) {
        val key = keys[position]
        // "NONE" is shown when the key maps to null or is no longer in the map.
        val value = data[key] ?: "NONE"
        viewHolder.populateViews(key, value)
    }
}
