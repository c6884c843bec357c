/*
 * Loads saved transactions, groups them by status filter on an IO coroutine, and publishes them
 * through LiveData. refreshData reads the saved list, rebuilds the title-keyed filter map under a
 * lock, then posts the list and may ask PendingRequestManager for pending requests. Pending
 * requests that are not yet stored get saved and trigger one more refresh that skips fetching.
 * pendingRedLiveData is true while a fetch runs and false once every path finishes. The other
 * methods turn a transaction into display strings and ordered detail rows.
 */
package com.selrelor.secureid.transactions.ui

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrelor.logging.Logger
import com.selrelor.andorid.util.DateTimeUtils
import com.selrelor.secureid.push.PendingRequestManager
import com.selrelor.secureid.transactions.TransactionInfoBuilder
import com.selrelor.secureid.transactions.TransactionsRepo
import com.selrelor.secureid.transactions.getAddAccountInfo
import com.selrelor.secureid.transactions.getInAppAction
import com.selrelor.secureid.transactions.getLocation
import com.selrelor.secureid.transactions.getMacName
import com.selrelor.secureid.transactions.getPinScreenMsg
import com.selrelor.secureid.transactions.getPswdMgrAppName
import com.selrelor.secureid.transactions.getPswdMgrBrowserInfo
import com.selrelor.secureid.transactions.getSubTitle
import com.selrelor.secureid.transactions.getTeamName
import com.selrelor.secureid.transactions.isError
import com.selrelor.secureid.transactions.isExpired
import com.selrelor.secureid.transactions.model.TransactionInfo
import com.selrelor.secureid.transactions.model.TransactionStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class TxnHistoryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Starts as an empty list so observers get a non-null value before the first refresh.
     */
    val txnListLiveData = MutableLiveData<List<TransactionInfo>>(ArrayList())
    /**
     * True while a pending-request fetch is in flight and false once it ends; it has no value
     * until refreshData first finishes.
     */
    val pendingRedLiveData = MutableLiveData<Boolean>()

    /**
     * Filled lazily by getFiltersInfo; the same instances are reused, so their titles stay the
     * keys of txnsByFilter.
     */
    private val filters: MutableList<TxnFilter> = ArrayList()
    /**
     * Shared between the IO coroutine that rebuilds it and callers of getFilteredTxns, so every
     * access locks on the map itself.
     */
    private val txnsByFilter = LinkedHashMap<String, ArrayList<TransactionInfo>>()

    /**
     * Looks up by title string, so it returns null before the first rebuild or for a title no
     * registered filter has; otherwise it returns a list, possibly empty.
     */
    fun getFilteredTxns(filter: TxnFilter): List<TransactionInfo>? {
        synchronized(txnsByFilter) {
            return txnsByFilter[filter.title.toString()]
        }
    }

    fun refreshData(fetchPendingRequests: Boolean = true) {
        // The list is read before launching, so the grouping and the posted list come from the
        // same snapshot.
        val savedTxnList = TransactionsRepo.transactionHistoryDao.getSavedTransactions()

        viewModelScope.launch(Dispatchers.IO) {
            Logger.d(TAG, "refreshData inside coroutine start")
            generateFilteredTxns(savedTxnList)
            Logger.d(TAG, "refreshData inside coroutine end")
        }.invokeOnCompletion {
            txnListLiveData.postValue(savedTxnList)

            if (fetchPendingRequests) {
                fetchPendingRequests()
            } else {
                // Keeps the indicator false on the refresh that follows saving pending requests.
                pendingRedLiveData.postValue(false)
            }
        }
    }

    private fun onPendingRequestsFetched(
        resultStatus: String?,
        txnList: List<HashMap<String, Any>>?
    ) {
        // Nothing to merge, so the fetch simply ends.
        if (txnList.isNullOrEmpty()) {
            pendingRedLiveData.postValue(false)
            return
        }

        Logger.d(TAG, "onPendingReqFetched size: " + txnList.size)

        // Handle pending requests, add them to history if they don't exist
        val txnsToAdd = ArrayList<TransactionInfo>()
        for (txn in txnList) {
            // Each raw map is converted to push data, then built into a TransactionInfo marked
            // PENDING.
            val pushData = PendingRequestManager.makeSecureIdPushData(txn, false, "ON_DEMAND", false)
            val txnInfoBuilder = TransactionInfoBuilder()
            txnInfoBuilder.mPushData = pushData
            txnInfoBuilder.txnStatus = TransactionStatus.PENDING
            val txnInfo = txnInfoBuilder.asTransactionInfo()

            // Entries the builder cannot turn into a TransactionInfo are skipped.
            if (txnInfo == null) continue

            val savedTxn = TransactionsRepo.transactionHistoryDao.getSavedTransactionById(txnInfo.transactionID)

            // Only transactions whose ID is not already saved are added; stored ones keep their
            // saved state.
            if (savedTxn == null) {
                Logger.d(TAG, "onPendingReqFetched adding txn")
                txnsToAdd.add(txnInfo)
            }
        }

        if (txnsToAdd.isNotEmpty()) {
            Logger.d(TAG, "handlePendingTxns size: ${txnsToAdd.size}")
            TransactionsRepo.transactionHistoryDao.addOrUpdateTransactions(txnsToAdd)
            // Passing false reloads and regroups without fetching again, so a fetch leads to at
            // most one extra refresh, and that refresh posts false when it completes.
            refreshData(false)
            return
        }

        pendingRedLiveData.postValue(false)
    }

    fun getDisplayTimeStamp(millis: Long): String {
        val timePassed = System.currentTimeMillis() - millis
        // 3600000 ms is one hour: a timestamp 30 minutes old gets an elapsed-time string, and one
        // two hours old gets a clock time such as 14:05. Future timestamps give a negative
        // difference and also take the elapsed branch.
        val displayTime: String = if (timePassed < 3600000) {
            DateTimeUtils.getElapsedTimeString(millis)
        } else {
            DateTimeUtils.getTimeDisplayString(millis, "HH:mm")
        }
        return displayTime
    }

    fun getTxnDetailsToShow(transactionInfo: TransactionInfo): LinkedHashMap<String, String> {
        // Insertion order is the order the rows are shown; each key appears once, so a later write
        // replaces the earlier value.
        val txnDetails = LinkedHashMap<String, String>()

        txnDetails["Transaction Type"] = transactionInfo.entityType ?: "NONE"
        txnDetails["Status"] = transactionInfo.transactionStatus ?: "NONE"
        txnDetails["Date Time"] =
            DateTimeUtils.getTimeDisplayString(transactionInfo.timeStamp, "MMM dd yyyy, HH:mm")
        txnDetails["Device Name"] = transactionInfo.deviceName.toString()

        // Approval Medium
        if (!TextUtils.isEmpty(transactionInfo.approvalMedium)) {
            txnDetails["Approval Medium"] = transactionInfo.approvalMedium.toString()
        }

        // In-app transactions
        if (transactionInfo.isInAppRequest) {
            var action = transactionInfo.getPinScreenMsg()
            if (!TextUtils.isEmpty(action))
                txnDetails["Action"] = action

            var appName = transactionInfo.getPswdMgrAppName()
            if (!TextUtils.isEmpty(appName)) {
                txnDetails["App Name"] = appName
            }

            // Replaces the Action from getPinScreenMsg when both are non-empty; the row keeps its
            // first position because LinkedHashMap does not reorder on update.
            action = transactionInfo.getInAppAction()
            if (!TextUtils.isEmpty(action))
                txnDetails["Action"] = action

            val browserInfo = transactionInfo.getPswdMgrBrowserInfo()
            if (!TextUtils.isEmpty(browserInfo)) {
                txnDetails["Browser Info"] = browserInfo
            }

            val addAccountInfo = transactionInfo.getAddAccountInfo()
            if (!TextUtils.isEmpty(addAccountInfo)) {
                txnDetails["Account"] = addAccountInfo
            }

            val macCompanionName = transactionInfo.getMacName()
            if (!TextUtils.isEmpty(macCompanionName)) {
                txnDetails["Mac Companion Device Name"] = macCompanionName
            }
        } else {
            // AuthN request
            txnDetails["Account"] = transactionInfo.getSubTitle()

            val teamName = transactionInfo.getTeamName()
            if (!TextUtils.isEmpty(teamName)) {
                txnDetails["Team Name"] = teamName
            }

            val location = transactionInfo.getLocation()
            if (!TextUtils.isEmpty(location)) {
                txnDetails["Location"] = location
            }

            // Push and accept API results are listed only for expired or errored requests; `or`
            // evaluates both checks.
            if (transactionInfo.isExpired() or transactionInfo.isError()) {
                if (!TextUtils.isEmpty(transactionInfo.pushAckResult)) {
                    txnDetails["Push acknowledge status"] = transactionInfo.pushAckResult.toString()
                }
                if (!TextUtils.isEmpty(transactionInfo.pushAckMsg)) {
                    txnDetails["Push acknowledge message"] = transactionInfo.pushAckMsg.toString()
                }
                if (!TextUtils.isEmpty(transactionInfo.acceptApiResult)) {
                    txnDetails["Accept api status"] = transactionInfo.acceptApiResult.toString()
                }
                if (!TextUtils.isEmpty(transactionInfo.acceptApiMsg)) {
                    txnDetails["Accept api message"] = transactionInfo.acceptApiMsg.toString()
                }
            }
        }

        return txnDetails;
    }

    fun getFiltersInfo(): List<TxnFilter> {
        // Built once on the first call; this order becomes the key order of txnsByFilter and the
        // order of filters handed to the UI.
        if (filters.isEmpty()) {
            filters.add(AllFilter())
            filters.add(PendingFilter())
            filters.add(AcceptedFilter())
            filters.add(RejectedFilter())
        }
        return filters
    }

    private fun generateFilteredTxns(txnList: List<TransactionInfo>) {
        // Built locally and swapped in under the lock, so a reader never sees a half-filled map.
        val result = LinkedHashMap<String, ArrayList<TransactionInfo>>()

        // Every filter gets a list even when nothing matches it.
        for (filter in getFiltersInfo()) {
            result[filter.title.toString()] = ArrayList()
        }

        for (txn in txnList) {
            Logger.d(TAG, "generateFilteredTxns txn: " + txn.transactionID)
            for (filter in getFiltersInfo()) {
                Logger.d(TAG, "generateFilteredTxns filter: " + filter.title)
                // A transaction can land in several buckets: an ACCEPTED one goes to both All and
                // Accepted. Filters with the same title would share one bucket.
                if (filter.filter(txn)) {
                    result[filter.title.toString()]?.add(txn)
                }
            }
        }

        synchronized(txnsByFilter) {
            txnsByFilter.clear()
            txnsByFilter.putAll(result)
        }
    }

    private fun fetchPendingRequests() {
        Logger.d(TAG, "fetchPendingRequests")
        // Set before the request so the indicator is on while the callback is outstanding.
        pendingRedLiveData.postValue(true)
        PendingRequestManager.getInstance().checkPendingRequests { resultStatus, txnList ->
            onPendingRequestsFetched(resultStatus, txnList)
        }
    }

    class AllFilter : TxnFilter() {
        override val title: CharSequence
            get() = "All"

        override fun filter(txnToFilter: TransactionInfo): Boolean {
            return true
        }
    }

    class PendingFilter : TxnFilter() {
        override val title: CharSequence
            get() = "Pending"

        override fun filter(txnToFilter: TransactionInfo): Boolean {
            // Compares the enum name with the stored status string; a null status matches none of
            // the status filters, only All.
            return TransactionStatus.PENDING.name == txnToFilter.transactionStatus
        }
    }

    class AcceptedFilter : TxnFilter() {
        override val title: CharSequence
            get() = "Accepted"

        override fun filter(txnToFilter: TransactionInfo): Boolean {
            return TransactionStatus.ACCEPTED.name == txnToFilter.transactionStatus
        }
    }

    class RejectedFilter : TxnFilter() {
        override val title: CharSequence
            get() = "Rejected"

        override fun filter(txnToFilter: TransactionInfo): Boolean {
            return TransactionStatus.REJECTED.name == txnToFilter.transactionStatus
        }
    }

    companion object {
        /**
         * Log tag shared by every message from this view model.
         */
        val TAG: String = TxnHistoryViewModel::class.java.simpleName
    }
}
