/*
 * Shows one tab's page of transactions, choosing its filter by the index stored in its arguments.
 * onCreateView inflates the layout and loading indicator. onActivityCreated shows the spinner and
 * gets the activity-scoped TxnHistoryViewModel shared by all tabs. After a short wait, it loads
 * the filtered list on the main thread and reloads it on every change to the view model's
 * transaction LiveData. Each load goes through getAndShowTxns, onDataRefreshed and
 * populateFIlteredData, which hides the spinner, toggles the empty view, and creates the adapter
 * once before refreshing it in place. Create instances with newInstance so the index argument is
 * set.
 */
package com.selrelor.secureid.transactions.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.daab.secureid.R
import com.selrelor.logging.Logger
import com.selrelor.passwordmanager.binding.LoadingIndicator
import com.selrelor.secureid.databinding.FilteredTxnListBinding
import com.selrelor.secureid.transactions.model.TransactionInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class TxnListFragment : Fragment() {
    /**
     * Null until the first data arrives; populateFIlteredData creates it once and reuses it
     * afterwards.
     */
    private var txnAdapter: TxnAdapter? = null
    private lateinit var binding: FilteredTxnListBinding
    private lateinit var loadingIndicator: LoadingIndicator
    /**
     * Set in onActivityCreated; getCurrentFilter and every load need it to be set first.
     */
    lateinit var viewModel: TxnHistoryViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.filtered_txn_list_layout,
            container,
            false
        )

        binding.recyclerView.layoutManager = LinearLayoutManager(
            context
        )

        // showLoading uses this indicator, so onCreateView must run before any loading call.
        loadingIndicator = LoadingIndicator(binding.root)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Logger.d(TAG, getLogPrefix() + "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
        showLoading(true)

        // Scoped to the activity, so every tab fragment gets the same instance and the same
        // filters.
        viewModel = ViewModelProvider(requireActivity()).get(
            TxnHistoryViewModel::class.java
        )
        // Load after a short delay, then show and observe the list on the main thread
        viewModel.viewModelScope.async(Dispatchers.IO) {
            // The wait is 500 ms on the IO dispatcher before the main-thread work starts.
            delay(500)
            withContext(Dispatchers.Main) {
                getAndShowTxns()
                // The observed value is ignored; each change re-reads the list through this tab's
                // filter. The observer is tied to the view lifecycle, so it goes away with the
                // view.
                viewModel.txnListLiveData.observe(viewLifecycleOwner, { getAndShowTxns() })
            }
        }
    }

    private fun showLoading(shouldShow: Boolean) {
        Logger.d(TAG, "showLoading shouldShow: $shouldShow")
        if (shouldShow) {
            loadingIndicator.show()
        } else {
            loadingIndicator.hide()
        }
        // The list is hidden while loading; populateFIlteredData then sets visibility by whether
        // the data is empty.
        binding.recyclerView.visibility = if (shouldShow) View.GONE else View.VISIBLE
    }

    /**
     * Returns null when the index is -1 or beyond the view model's filter list, and the caller
     * then shows an empty list.
     */
    fun getCurrentFilter(): TxnFilter? {
        return try {
            viewModel.getFiltersInfo()[getFilterIndex()]
        } catch (ex: IndexOutOfBoundsException) {
            null
        }
    }

    private fun getFilterIndex(): Int {
        // Returns -1 when there is no arguments bundle or the key is absent.
        return arguments?.getInt("intent_key_filter_index", -1) ?: return -1
    }

    private fun getLogPrefix(): String {
        return "${getFilterIndex()} - "
    }

    fun onDataRefreshed(data: List<TransactionInfo>) {
        Logger.d(TAG, getLogPrefix() + "onDataRefreshed size: " + data.size)
        showLoading(false)
        populateFIlteredData(data)
    }

    /**
     * The list is copied before it reaches the adapter, so the adapter's in-place refresh never
     * changes the caller's list.
     */
    fun populateFIlteredData(filteredTxns: List<TransactionInfo>) {
        if (filteredTxns.isEmpty()) {
            binding.recyclerView.visibility = View.GONE
            binding.emptyView.visibility = View.VISIBLE
        } else {
            binding.recyclerView.visibility = View.VISIBLE
            binding.emptyView.visibility = View.GONE
        }
        if (txnAdapter == null) {
            Logger.d(TAG, getLogPrefix() + "onDataRefreshed setAdapter")
            txnAdapter = TxnAdapter(requireActivity(), filteredTxns.toMutableList(), viewModel)
            binding.recyclerView.adapter = txnAdapter
        } else {
            Logger.d(TAG, getLogPrefix() + "onDataRefreshed refreshData")
            txnAdapter!!.refreshData(filteredTxns.toMutableList())
        }
    }

    /**
     * A null filter and a null result both end in an empty list, so the spinner is hidden on every
     * path.
     */
    private fun getAndShowTxns() {
        getCurrentFilter()?.let {
            val filteredTxns = viewModel.getFilteredTxns(getCurrentFilter()!!)
            if (filteredTxns != null) {
                onDataRefreshed(filteredTxns)
            } else {
                onDataRefreshed(mutableListOf())
            }
        } ?: onDataRefreshed(mutableListOf())
    }

    companion object {
        private val TAG = TxnListFragment::class.java.simpleName

        /**
         * Stores the tab position under the same key that getFilterIndex reads.
         */
        @JvmStatic
        fun newInstance(filterIndex: Int): TxnListFragment {
            val fragment = TxnListFragment()
            val args = Bundle()
            args.putInt("intent_key_filter_index", filterIndex)
            fragment.arguments = args
            return fragment
        }
    }
}
