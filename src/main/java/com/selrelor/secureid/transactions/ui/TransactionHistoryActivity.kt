/*
 * Shows the transaction history as filter tabs over a ViewPager2 and opens a tapped transaction's
 * details in a bottom sheet. Loading goes through TxnHistoryViewModel: loadData asks it to
 * refresh, and its two LiveData streams call back into onTransactionsLoaded and
 * onPendingRedChanged. onTransactionsLoaded hides the indicators and builds the tab adapter on the
 * first data; onPendingRedChanged drives the swipe spinner. The hasTransactions flag from the last
 * load decides which indicator the next load shows. The details sheet switches between a
 * non-hideable expanded state and hidden, and a dimming overlay follows its state.
 */
package com.selrelor.secureid.transactions.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.daab.secureid.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.selrelor.logging.Logger
import com.selrelor.andorid.util.ImageLoader
import com.selrelor.passwordmanager.binding.LoadingIndicator
import com.selrelor.passwordmanager.util.CommonUtils
import com.selrelor.secureid.util.LockableBottomSheetBehavior
import com.selrelor.passwordmanager.util.ViewUtils
import com.selrelor.secureid.app.AppController
import com.selrelor.secureid.databinding.TxnHistoryBinding
import com.selrelor.secureid.push.PendingRequestManager
import com.selrelor.secureid.transactions.getDisplayTitle
import com.selrelor.secureid.transactions.getLogoUrl
import com.selrelor.secureid.transactions.getTxnStatus
import com.selrelor.secureid.transactions.model.TransactionInfo
import com.selrelor.secureid.transactions.model.TransactionStatus
import org.json.JSONException
import org.json.JSONObject

class TransactionHistoryActivity : AppCompatActivity(), TxnClickListener {
    /**
     * Becomes true after the first onResume, so only the first resume asks the ViewModel to fetch
     * pending requests; later resumes pass false.
     */
    private var resumed: Boolean = false
    /**
     * Result of the last load, read by updateLoadingState: a reload after non-empty data shows
     * only the swipe spinner and keeps the pager visible, while an empty list gets the full
     * loading view.
     */
    private var hasTransactions: Boolean = false
    private lateinit var binding : TxnHistoryBinding
    private lateinit var loadingView : LoadingIndicator
    private lateinit var detailsSheet: BottomSheetBehavior<*>
    /**
     * Created once, on the first data callback, together with the tab mediator; null until then.
     */
    private var pagerAdapter: TxnTabsAdapter? = null
    private lateinit var viewModel: TxnHistoryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.activity_txn_history,
            null,
            false
        )
        setContentView(binding.root)
        CommonUtils.initToolbar(ViewUtils.findToolbar(this, R.id.toolbar), this).setTitle("")

        // Get the ViewModel
        viewModel = ViewModelProvider(this).get(TxnHistoryViewModel::class.java)
        // LiveData delivers to a lifecycle owner only once it is started, so initViews below has
        // set loadingView before either callback can use it.
        viewModel.txnListLiveData.observe(this){ data ->
            onTransactionsLoaded(data)
        }
        viewModel.pendingRedLiveData.observe(this){data ->
            onPendingRedChanged(data)
        }

        initViews()
    }

    override fun onResume() {
        super.onResume()

        // Skipped while the swipe spinner shows, which includes while onPendingRedChanged holds it
        // on, so a running load is not started again.
        if(!binding.swipeView.isRefreshing) {
            loadData(!resumed)
        }

        resumed = true
    }

    /**
     * Hides the transaction detail bottom-sheet.
     */
    private fun hideDetailsSheet() {
        // The behavior only moves to STATE_HIDDEN while hideable, so this flag must be set before
        // the state; onTxnClicked clears it again when expanding.
        detailsSheet.isHideable = true
        detailsSheet.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Initialize view components. Set up listeners, adapters, etc.
     */
    fun initViews() {
        loadingView = LoadingIndicator(binding.root)

        // Setup the bottom-sheet for transaction details
        detailsSheet = BottomSheetBehavior.from(binding.sheet.root)
        // setLocked(true) is applied only when the layout supplies this behavior subclass; a plain
        // BottomSheetBehavior is left as it is.
        if (detailsSheet is LockableBottomSheetBehavior<*>) {
            (detailsSheet as LockableBottomSheetBehavior<*>).setLocked(true)
        }

        detailsSheet.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(sheet: View, newState: Int) {
                // The overlay shows whenever the sheet rests open; dragging or settling states
                // leave its visibility unchanged.
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_EXPANDED -> {
                        binding.bgOverlay.visibility = View.VISIBLE
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        binding.bgOverlay.visibility = View.GONE
                    }
                }
            }

            override fun onSlide(sheet: View, slideOffset: Float) {}
        })

        // Runs after the callback is registered, so the change to hidden also hides the overlay.
        hideDetailsSheet()

        // Keep the pager and the tabs in sync
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Selecting the already selected tab goes to onTabReselected, which does nothing,
                // so this listener and the page callback do not loop.
                binding.viewPager.currentItem = tab.position
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })

        // -1 is ViewPager2's default limit, which leaves keeping offscreen pages to RecyclerView
        // caching.
        binding.viewPager.offscreenPageLimit = -1
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val tab = binding.tabLayout.getTabAt(position)
                if(tab != null) {
                    tab.select()
                }
            }
        })

        binding.swipeView.setOnRefreshListener {
            onSwipeRefresh()
        }


    }

    /**
     * true starts a load, showing the swipe spinner if the last load had transactions and the full
     * loading view otherwise; false ends one and hides both. For example, after a load returned 5
     * items, pulling to refresh keeps the pager visible and only spins.
     */
    private fun updateLoadingState(loadingComplete: Boolean){
        if (!loadingComplete) {
            showRefreshing(loadingComplete)
            showLoading(loadingComplete)
        }else {
            if(hasTransactions){
                showRefreshing(loadingComplete)
            }else{
                showLoading(loadingComplete)
            }
        }
    }

    /**
     * Shows the loading indicator and hides the transactions tab view container while the
     * transactions are being fetched remotely.
     *
     * @param shouldShow whether to show the loading indicator
     */
    private fun showLoading(shouldShow: Boolean) {
        Logger.d(TAG, "showLoading shouldShow: $shouldShow")
        if (shouldShow) {
            loadingView.show()
        } else {
            loadingView.hide()
        }

        // The pager is hidden while the full loading view shows, so empty tabs are not seen behind
        // it.
        binding.viewPager.visibility =
            if (shouldShow) View.GONE else View.VISIBLE
    }

    /**
     * Shows or hides the swipe-to-refresh indicator.
     *
     * @param shouldShow whether to show the refresh indicator
     */
    private fun showRefreshing(shouldShow: Boolean) {
        Logger.d(TAG, "showRefreshing shouldShow: $shouldShow")
        binding.swipeView.isRefreshing = shouldShow
    }

    /**
     * Initiate loading of the transaction data, shows the loading indicator and begins fetching
     * data from the ViewModel.
     */
    fun loadData(fetchPendingRes: Boolean = true) {
        // Show the loading indicator while data is being loaded
        updateLoadingState(true)

        // The flag is true for swipe refresh and the first resume, false for later resumes.
        viewModel.apply {
            refreshData(fetchPendingRes)
        }
    }

    override fun onBackPressed() {
        // Back first closes an open sheet (expanded or collapsed) and is consumed; only with the
        // sheet hidden does it leave the activity.
        if(detailsSheet.state != BottomSheetBehavior.STATE_HIDDEN) {
            hideDetailsSheet()
            return
        }

        super.onBackPressed()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(menuItem)
        }
    }

    override fun onTxnClicked(transactionInfo: TransactionInfo) {
        // Pending requests that did not start in the app are handed to the push handler as
        // on-demand requests. If it accepts one, the details sheet is not shown. additionalInfo
        // that does not parse as a pending request is skipped, and the details sheet is shown.
        if(!transactionInfo.isInAppRequest && transactionInfo.getTxnStatus() == TransactionStatus.PENDING){
            // A null additionalInfo skips the push handling and goes straight to the details
            // sheet.
            transactionInfo.additionalInfo?.let {
                val pushDataMap = try {
                    PendingRequestManager.getInstance().convertToPushDataMap(JSONObject(it))
                } catch (e: JSONException) {
                    Logger.d(TAG, "additionalInfo is not a pending request")
                    return@let
                }
                val isRequestHandled = AppController.getInstance().handlePushMessage(this,
                    pushDataMap, false, false,
                    "ON_DEMAND")
                if(isRequestHandled)
                    return
            }
        }

        val debugModeRunning = AppController.getInstance().isDebugModeRunning

        detailsSheet.state = BottomSheetBehavior.STATE_EXPANDED
        // Made non-hideable while shown so dragging cannot dismiss it; closing goes through
        // hideDetailsSheet, by an overlay tap or back.
        detailsSheet.isHideable = false
        binding.bgOverlay.setOnClickListener{
            hideDetailsSheet()
        }

        if (debugModeRunning) {
            // If 'debug mode' is enabled, show the JSON representation of the transaction data,
            // instead of user friendly details

            binding.sheet.svTxnDetails.visibility = View.VISIBLE
            binding.sheet.rlTxnInfo.visibility = View.GONE

            // Pretty-prints with a 2-space indent only if toString() parses as a JSON object;
            // otherwise the raw string is shown.
            val jsonString = try {
                val jsonObject = JSONObject(transactionInfo.toString())
                jsonObject.toString(2)
            } catch (e: Exception) {
                e.printStackTrace()
                transactionInfo.toString()
            }

            binding.sheet.tvTxnDetails.text = jsonString
            ViewUtils.enableCopyTextToTextView(binding.sheet.tvTxnDetails)

        } else {
            binding.sheet.svTxnDetails.visibility = View.GONE
            binding.sheet.rlTxnInfo.visibility = View.VISIBLE

            val rvTxnInfo = binding.sheet.rvTxnInfo
            rvTxnInfo.visibility = View.VISIBLE
            // The adapter and layout manager are replaced on every click, so the list shows only
            // this transaction's rows.
            rvTxnInfo.adapter = null
            val layoutManager = LinearLayoutManager(this)
            rvTxnInfo.layoutManager = layoutManager

            val details = viewModel.getTxnDetailsToShow(transactionInfo)
            rvTxnInfo.adapter = TxnDetailsAdapter(details)

            rvTxnInfo.adapter?.notifyDataSetChanged()
            // Decorations stay across clicks; this check keeps a single divider instead of adding
            // one per click.
            if (rvTxnInfo.itemDecorationCount == 0) {
                val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
                rvTxnInfo.addItemDecoration(dividerItemDecoration)
            }

            // Stops the parent from intercepting touches so drags scroll the list rather than the
            // sheet; returning true consumes every event.
            rvTxnInfo.setOnTouchListener { v, event ->
                v.parent.requestDisallowInterceptTouchEvent(true)
                v.onTouchEvent(event)
                true
            }

            ImageLoader.displayImage(binding.sheet.ivLogo,
                transactionInfo.getLogoUrl(), null, R.drawable.secureid_logo2)
            binding.sheet.tvTitle.text = transactionInfo.getDisplayTitle()
        }
    }

    override fun onTxnLongClicked(transactionInfo: TransactionInfo) {
    }

    private fun onTransactionsLoaded(data: List<TransactionInfo>) {
        Logger.d(TAG, "callback data size " + data.size)
        // Both indicators are hidden before hasTransactions is updated, so the flag set below only
        // affects the next load.
        updateLoadingState(false)

        // Filters are read only here, so later data updates never rebuild the tabs.
        if (pagerAdapter == null) {
            val filters = viewModel.getFiltersInfo()
            pagerAdapter = TxnTabsAdapter(this, filters)

            binding.viewPager.adapter = pagerAdapter
            TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab: TabLayout.Tab, position: Int ->
                configureTab(tab, position)
            }.attach()
        }
        hasTransactions = data.isNotEmpty()
    }

    private fun onPendingRedChanged(pending: Boolean) {
        Logger.d(TAG, "pendingReqLiveData callback : $pending")
        // The pending state alone switches the swipe spinner, and while it is on, onResume skips
        // loading.
        showRefreshing(pending)
    }

    private fun onSwipeRefresh() { loadData() }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        var title: CharSequence = ""
        val filtersSize = viewModel.getFiltersInfo().size
        // Positions beyond the filter list get an empty title instead of an index error.
        if (filtersSize > position) {
            title = viewModel.getFiltersInfo().get(position).title
        }

        tab.text = title
    }

    companion object {
        private val TAG = TransactionHistoryActivity::class.java.simpleName
        @JvmStatic
        fun startActivity(activity: Activity) {
            // Launched with no extras; the screen fetches its data itself on resume.
            val intent = Intent(activity, TransactionHistoryActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
