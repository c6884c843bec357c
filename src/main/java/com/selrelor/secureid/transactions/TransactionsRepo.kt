/*
 * Gives the transactions package its storage entry point and adds debug helpers around it. The DAO
 * getter returns the Realm-backed singleton on every access, so all callers share its one Realm
 * instance. The helpers either log every stored record or generate random transactions through
 * TransactionInfoBuilder and save them in one batch.
 */
package com.selrelor.secureid.transactions

import com.selrelor.logging.Logger
import com.selrelor.secureid.app.pushnotifications.ApprovalPushData
import com.selrelor.secureid.secureid.ApprovalData
import com.selrelor.secureid.transactions.model.TransactionStatus
import com.selrelor.secureid.transactions.model.TxnRequestInfo
import kotlin.random.Random

object TransactionsRepo {
    val transactionHistoryDao: TransactionHistoryDao
        get() = RealmTransactionHistoryDao

    fun printTxns() {
        // Records come back newest first by timestamp.
        transactionHistoryDao.getSavedTransactions().forEach {
            Logger.d("TransactionsRepo", "SavedTransactions : ${it.asDisplayString()}")
        }
    }

    fun addMockData() {
        // The range 1 until 50 produces 49 mock entries.
        val mockedData = (1 until 50).map {
            val txnInfoBuilder = TransactionInfoBuilder()
            txnInfoBuilder.mPushData = ApprovalPushData.Builder(
                hashMapOf<String, Any>(
                    "push_message" to true,
                    "entity_type" to (if (Random.nextBoolean())
                        "AUTH_REQUEST" else "PAYMENT_REQUEST"),
                    "request_no" to kotlin.math.abs(
                        Random.nextLong(500000000)
                    ).toString(),
                    "merchant_name" to "Merchant ${Random.nextInt(20)}",
                    "org_name" to "Team ${Random.nextInt(20)}",
                    "merchant_id" to Random.nextInt(500).toString(),
                    "profile_image" to "https://assets.example/img/default_user.png",
                    "guarded_app_user_city" to "City ${Random.nextInt(500)}",
                    "profile_email" to "email${Random.nextLong(5000000)}@gmail.com",
                    "guarded_app_user_county" to "Country ${Random.nextInt(150)}"
                )
            ).build()
            // The offset is below one thousandth of the current epoch milliseconds. With now at
            // 1,000,000,000,000, timestamps therefore fall up to about 11.6 days back.
            val absoluteValue = kotlin.math.abs(Random.nextLong(System.currentTimeMillis() / 1000))
            Logger.d("absoluteValue", " $absoluteValue")
            // The transaction ID is parsed from the random request number in mPushData.requestNo.
            // IDs can repeat, and the DAO then decides per record whether the later one replaces
            // the earlier.
            txnInfoBuilder.mPushData.txnRequestInfo = TxnRequestInfo(
                txnInfoBuilder.mPushData.requestNo.toLong(),
                System.currentTimeMillis() - absoluteValue,
                txnInfoBuilder.mPushData.merchantName,
                false
            )
            txnInfoBuilder.txnStatus =
                TransactionStatus.values()[Random.nextInt(TransactionStatus.values().size)]

            txnInfoBuilder.approvalResponse = ApprovalData().apply {
                approvalMethod = if (Random.nextBoolean()) "PIN" else "FINGERPRINT"
                wifiName = "Wifi ${Random.nextInt(555555)}"
            }
            txnInfoBuilder.asTransactionInfo()
        }

        // Entries where the builder returned null are dropped before the batch write.
        mockedData.filterNotNull().let {
            transactionHistoryDao.addOrUpdateTransactions(
                it
            )
        }
    }
}
