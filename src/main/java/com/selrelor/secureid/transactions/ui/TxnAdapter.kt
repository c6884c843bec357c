/*
 * Shows transactions as RecyclerView rows and puts a day heading above each row that starts a new
 * day. The adapter keeps a mutable list that refreshData replaces in place. onBindViewHolder
 * passes each item to the holder's populateViews. It then compares the item's start-of-day with
 * the previous item's to choose whether setGrpTitle shows the group title or hides the heading.
 * Clicks and long clicks on a row go to the hosting context when it implements TxnClickListener.
 */
package com.selrelor.secureid.transactions.ui

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.daab.secureid.R
import com.selrelor.andorid.util.ImageLoader
import com.selrelor.passwordmanager.util.ViewUtils.setText
import com.selrelor.secureid.databinding.TxnsListItemLayoutBinding
import com.selrelor.secureid.transactions.getDisplayTitle
import com.selrelor.secureid.transactions.getGroupTitle
import com.selrelor.secureid.transactions.getLogoUrl
import com.selrelor.secureid.transactions.getStartOfTheDay
import com.selrelor.secureid.transactions.getSubTitle
import com.selrelor.secureid.transactions.statusBackgroundDrawable
import com.selrelor.secureid.transactions.model.TransactionInfo

/**
 * Adapter class for Recycler View containing the available txn list
 *
 * @property mData list of txn objects to be displayed
 */
class TxnAdapter(
    val mContext: Context,
    val mData: MutableList<TransactionInfo>,
    val viewModel: TxnHistoryViewModel
) : RecyclerView.Adapter<TxnAdapter.TxnViewHolder>() {

    /**
     * Holds the data binding for one row; populateViews resets every view and listener, so a
     * recycled row keeps nothing from its previous item.
     */
    class TxnViewHolder(private val binding: TxnsListItemLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun populateViews(transactionInfo: TransactionInfo, viewModel: TxnHistoryViewModel) {
            binding.transaction = transactionInfo

            // Loads the logo from the transaction's URL and falls back to the bundled logo
            // drawable.
            ImageLoader.displayImage(
                binding.ivLogo,
                transactionInfo.getLogoUrl(),
                null,
                R.drawable.secureid_logo2
            )

            setText(binding.tvTxnTitle, transactionInfo.getDisplayTitle())
            setText(binding.tvTxnTime, viewModel.getDisplayTimeStamp(transactionInfo.timeStamp))
            // The holder has no context of its own, so the drawable is resolved through the logo
            // view's context.
            binding.tvTxnStatus.background = ContextCompat.getDrawable(
                binding.ivLogo.context,
                transactionInfo.statusBackgroundDrawable()
            )

            // An empty subtitle is collapsed with GONE so the row takes no space for it.
            if (!TextUtils.isEmpty(transactionInfo.getSubTitle())) {
                binding.tvTxnSubTitle.visibility = View.VISIBLE
                setText(binding.tvTxnSubTitle, transactionInfo.getSubTitle())
            } else {
                binding.tvTxnSubTitle.visibility = View.GONE
            }

            // The context is checked when the click happens; if it doesn't implement
            // TxnClickListener, the click does nothing.
            binding.rlContent.setOnClickListener {
                if (it.context is TxnClickListener) {
                    (it.context as TxnClickListener)
                        .onTxnClicked(transactionInfo)
                }
            }

            binding.rlContent.setOnLongClickListener {
                if (it.context is TxnClickListener) {
                    (it.context as TxnClickListener)
                        .onTxnLongClicked(transactionInfo)
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return@setOnLongClickListener true
            }
        }

        /**
         * An empty title hides the heading, which clears a heading left on a recycled row by an
         * earlier bind.
         */
        fun setGrpTitle(title: String) {
            if (!TextUtils.isEmpty(title)) {
                binding.tvTxnGrpTitle.visibility = View.VISIBLE
                setText(binding.tvTxnGrpTitle, title)
            } else {
                binding.tvTxnGrpTitle.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TxnViewHolder {
        val binding: TxnsListItemLayoutBinding =
            DataBindingUtil.inflate(
                LayoutInflater.from(viewGroup.context),
                R.layout.txns_list_item_layout,
                viewGroup,
                false
            )
        return TxnViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: TxnViewHolder, position: Int) {
        viewHolder.populateViews(mData[position], viewModel)
        // A heading appears at position 0 or where the day differs from the previous row. For days
        // A, A, B, positions 0 and 2 get titles and position 1 gets "". Same-day items share one
        // heading only when they sit next to each other in mData.
        val showTitle = mData[position].let {
            (if (position == 0) {
                true
            } else if (it.getStartOfTheDay() == mData[position - 1].getStartOfTheDay()) {
                false
            } else {
                true
            }).let { shouldShowTitle ->
                if (shouldShowTitle) {
                    it.getGroupTitle()
                } else {
                    ""
                }
            }
        }
        viewHolder.setGrpTitle(showTitle)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Empties and refills the list object given to the constructor, so its holder sees the new
     * contents. Every row is then redrawn.
     */
    fun refreshData(data: MutableList<TransactionInfo>) {
        this.mData.clear()
        this.mData.addAll(data)

        notifyDataSetChanged()
    }
}
