/*
 * Decides which page the e-sign WebView opens and publishes it through mWebViewUrl. Among accounts
 * that have a mail id, one is picked: the stored last-used account, else the merchant of the first
 * matching saved transaction, else the first in the list. MagicLinkFetcher is then asked for a
 * sign-in link. A non-empty link is posted and the account is saved as last used, both in memory
 * and in default shared preferences; otherwise the demo URL is posted. The view sets
 * eSignViewController to receive messages and the account dialog, and reports a choice back
 * through onAccountSelected.
 */
package com.selrelor.secureid.esign

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.daab.secureid.R
import com.selrelor.logging.Logger
import com.selrelor.andorid.util.AnalyticsHelper
import com.selrelor.passwordmanager.util.ResourceProvider
import com.selrelor.secureid.app.AccountInfo
import com.selrelor.secureid.secureid.MerchantPrefs
import com.selrelor.secureid.transactions.TransactionsRepo
import com.selrelor.secureid.transactions.model.TransactionInfo
import com.selrelor.secureid.transactions.getMerchantID

class ESignWebViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Loading flag; starts true and is set true again each time checkAccountsAndLoadInitPage runs.
     */
    val mLoadingLiveData = MutableLiveData<Boolean>(true)
    /**
     * Written with postValue so it can be set from the fetch callback's thread.
     */
    val mWebViewUrl = MutableLiveData<String>()
    /**
     * Calls through this are skipped while it is null, so a message produced after the view lets
     * go of it is dropped.
     */
    var eSignViewController: ESignView? = null
    /**
     * In-memory copy of the last account whose link fetch succeeded; a new ViewModel starts with
     * null even though the preference survives.
     */
    private var lastUsedMerchantId: String? = null

    companion object {
        const val TAG = "ESignWebViewModel"

        const val HOME_URL = "https://app.signing.example"
        const val DEMO_URL = "https://signing.example"

        /**
         * When true, the stored last-used id beats transaction history whenever more than one
         * account qualifies.
         */
        const val PREFER_LAST_USED_ACCOUNT = true
        const val PREF_KEY_LAST_USED_MERCHANT_ID = "pref_key_last_used_merchant_kay_for_esign"
    }


    /**
     * Builds the token endpoint by appending members/auth_token to the organisation URL.
     */
    private fun loadInitPageWithAccount(account: AccountInfo) {
        val url: String = account.getFinalUrlForOrg() + "members/auth_token"
        Logger.d(
            TAG,
            "loadInitPageWithAccount id: " + account.getmMerchantId() + " url: " + url
        )
        MagicLinkFetcher()
            .fetchMagicLink(
                url, account.getmMerchantId(), account.getmMailId()
            ) { success, res, e ->
                Logger.d(
                    TAG,
                    "fetchMagicLink callback success: " + success + " e: " + (if (e == null) "null" else e.message)
                )
                // Success is judged only by a non-empty result, not by the success flag; a null or
                // empty result falls back to the demo page.
                if (!TextUtils.isEmpty(res)) {
                    lastUsedMerchantId = account.getmMerchantId()
                    saveLastUsedMerchantId(account.getmMerchantId())
                    mWebViewUrl.postValue(res)
                    // The wording depends on whether the user has more than one account to switch
                    // between.
                    if (hasMultipleUsers()) {
                        eSignViewController?.displayMessage(
                            ResourceProvider.getInstance().getString(
                                R.string.esign_login_account_msg_multiple_accounts,
                                account.getmMailId()
                            )
                        )
                    } else {
                        eSignViewController?.displayMessage(
                            ResourceProvider.getInstance().getString(
                                R.string.esign_login_account_msg_single_account,
                                account.getmMailId()
                            )
                        )
                    }

                    // The event records HOME_URL rather than the returned link.
                    logESignEvent(HOME_URL, account, true)
                } else {
                    mWebViewUrl.postValue(DEMO_URL)
                    logESignEvent(DEMO_URL, account, false)
                }
            }
    }

    /**
     * Guest-only setups, an empty choice, or missing account details all end on the demo page with
     * a demo event.
     */
    fun checkAccountsAndLoadInitPage() {
        mLoadingLiveData.postValue(true)

        if (!MerchantPrefs.checkOnlyGuestUserSetup()) {
            val possibleMerchant: String? = getPreferredMerchantId(getPossibleMerchants())
            if (!TextUtils.isEmpty(possibleMerchant)) {
                // Details can be missing even for a chosen id; null falls through to the demo
                // branch.
                val account: AccountInfo? = MerchantPrefs.getMerchantDetailsObject(possibleMerchant)
                if (account != null) {
                    loadInitPageWithAccount(account)
                    return
                }
            }
        }

        mWebViewUrl.postValue(DEMO_URL)
        logDemoESignEvent()
    }

    /**
     * No account is signed in here, but the first merchant is still attached for analytics; if it
     * has no details, the bundle carries no ids.
     */
    fun logDemoESignEvent() {
        logESignEvent(DEMO_URL, MerchantPrefs.getMerchantDetailsObject(MerchantPrefs.getFirstMerchantId()), false)
    }

    /**
     * magicLink only selects sign_in_source, "magic_link" or "na"; the merchant and user ids are
     * added only for a non-null account.
     */
    fun logESignEvent(url: String, account: AccountInfo?, magicLink: Boolean) {
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putString("sign_in_source", if (magicLink) "magic_link" else "na")

        if (account != null) {
            bundle.putString("merchant_id", account.getmMerchantId())
            bundle.putString("user_id", account.getmUserId())
        }

        AnalyticsHelper.sendGAEvent("open_esign", bundle)
    }

    /**
     * Rebuilds the list from preferences on every call.
     */
    private fun hasMultipleUsers(): Boolean {
        return getPossibleMerchants().size > 1
    }

    // Accounts that have a mail id set
    private fun getPossibleMerchants(): List<AccountInfo> {
        // List order follows getMerchantIdList, and it decides which account counts as first in
        // the fallbacks.
        val merchantIds = MerchantPrefs.getMerchantIdList()
        val accounts: MutableList<AccountInfo> = ArrayList()
        for (id in merchantIds) {
            val info = MerchantPrefs.getMerchantDetailsObject(id)
            if (info != null && !TextUtils.isEmpty(info.getmMailId())) {
                accounts.add(info)
            }
        }
        return accounts
    }

    /**
     * The dialog is offered only with two or more accounts; with one or none, clicking does
     * nothing.
     */
    fun onChangeAccountClicked() {
        if (hasMultipleUsers()) {
            eSignViewController?.showAccountsDialog(getPossibleMerchants(), "Select Account")
        }
    }

    /**
     * Re-selecting the account already loaded skips a second link fetch.
     */
    fun onAccountSelected(account: AccountInfo) {
        if (TextUtils.equals(account.getmMerchantId(), lastUsedMerchantId)) {
            Logger.d(
                TAG,
                "onAccountSelected same account already used"
            )
            return
        }
        loadInitPageWithAccount(account)
    }

    // Last used id first, then the merchant of the most recent transaction, then the first account
    private fun getPreferredMerchantId(merchants: List<AccountInfo>): String? {
        var preferredId: String? = null

        // With no accounts the result is null; with exactly one, that account wins without reading
        // preferences or transactions.
        if (merchants.isEmpty()) {
            Logger.d(TAG, "getPreferredMerchantId no possible Ids")
        } else if (merchants.size == 1) {
            Logger.d(TAG, "getPreferredMerchantId only one possible Id")
            preferredId = merchants[0].getmMerchantId()
        } else {
            // Only consulted with two or more accounts; the empty default means nothing was ever
            // saved.
            val lastUsedId: String = getLastUsedMerchantId()
            if (PREFER_LAST_USED_ACCOUNT
                && !TextUtils.isEmpty(lastUsedId)
                && containsMerchantId(merchants, lastUsedId)
            ) {
                Logger.d(
                    TAG,
                    "getPreferredMerchantId using lastUsedId $lastUsedId"
                )
                preferredId = lastUsedId
            } else {
                // Takes the first saved transaction, in DAO order, that is not an in-app request
                // and whose merchant is a candidate. Example: candidates A and B, no last-used id,
                // transactions [in-app A, B, A] gives B.
                val transactions: List<TransactionInfo> = TransactionsRepo.transactionHistoryDao.getSavedTransactions()
                for (t in transactions) {
                    if (t.isInAppRequest) continue
                    val id: String = t.getMerchantID()
                    if (!TextUtils.isEmpty(id) && containsMerchantId(merchants, id)) {
                        Logger.d(
                            TAG,
                            "getPreferredMerchantId using id based on recent txns $id"
                        )
                        preferredId = id
                        break
                    }
                }

                // No transaction matched, so list order decides.
                if (preferredId == null && !merchants.isEmpty()) {
                    Logger.d(
                        TAG,
                        "getPreferredMerchantId using first id"
                    )
                    preferredId = merchants[0].getmMerchantId()
                }
            }
        }
        return preferredId
    }

    /**
     * TextUtils.equals tolerates null merchant ids on either side.
     */
    private fun containsMerchantId(merchants: List<AccountInfo>, id: String): Boolean {
        for (info in merchants) {
            if (TextUtils.equals(id, info.getmMerchantId())) {
                return true
            }
        }
        return false
    }

    private fun saveLastUsedMerchantId(id: String?) {
        Logger.i(TAG, "saveLastUsedMerchantId $id")

        // apply writes in the background; a null id removes the key, as putString(null) does.
        PreferenceManager.getDefaultSharedPreferences(getApplication())
            .edit().putString(PREF_KEY_LAST_USED_MERCHANT_ID, id).apply()
    }

    /**
     * A missing key and a stored null both become "", which the caller treats as no saved id.
     */
    private fun getLastUsedMerchantId(): String {
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
            .getString(PREF_KEY_LAST_USED_MERCHANT_ID, "") ?: ""
    }
}
