/*
 * Stores transaction history records in a local Realm database and returns them through the
 * TransactionHistoryDao contract. The singleton opens one Realm instance the first time the object
 * is accessed, and every read and write goes through that instance. Each write first looks up the
 * existing record by transaction ID and overwrites it only when shouldBeReplacedBy accepts the
 * change, so callers get a Boolean saying whether anything was written. Reads return detached
 * copies sorted newest first.
 */
package com.selrelor.secureid.transactions

import android.text.TextUtils
import com.selrelor.logging.Logger
import com.selrelor.secureid.transactions.model.TransactionInfo
import com.selrelor.secureid.transactions.model.TransactionStatus
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.Sort

object RealmTransactionHistoryDao : TransactionHistoryDao {
    private val logTag = RealmTransactionHistoryDao::class.java.simpleName
    const val TXN_ID_FIELD_NAME = "transactionID"

    /**
     * These are TransactionInfo field names as Realm knows them, used as string keys in queries;
     * this file sorts by TIMESTAMP_SCHEMA and looks up by TXN_ID_SCHEMA.
     */
    const val TIMESTAMP_SCHEMA = "timeStamp"
    const val TXN_ID_SCHEMA = "transactionID"
    const val TXN_CATEGORY_SCHEMA = "transactionCategory"
    const val DEVICE_NAME_SCHEMA = "deviceName"
    const val TXN_STATUS_SCHEMA = "transactionStatus"
    const val APPROVAL_MEDIUM_SCHEMA = "approvalMedium"
    const val PUSH_ACK_RESULT_SCHEMA = "pushAckResult"
    const val PUSH_ACK_MSG_SCHEMA = "pushAckMsg"
    const val PUSH_ACK_ACTION_SCHEMA = "pushAckAction"
    const val ENTITY_TYPE_SCHEMA = "entityType"
    const val PUSH_MEDIUM_SCHEMA = "pushMedium"
    const val LATITUDE__SCHEMA = "latitude"
    const val LONGITUDE_SCHEMA = "longitude"
    const val WIFI_NAME_SCHEMA = "wifiName"
    const val CLIENT_IP_SCHEMA = "clientIPAddress"
    const val UNDO_SCHEMA = "didUndo"
    const val SPEED_THROUGH_SCHEMA = "isSpeedThroughEnabled"
    const val IS_BRUTEFORCE_SCHEMA = "isBruteForceIdentified"
    const val WRONG_PIN_COUNT_SCHEMA = "wrongPinEntryCount"
    const val ACCEPT_API_RES_SCHEMA = "acceptApiResult"
    const val ACCEPT_API_MSG_SCHEMA = "acceptApiMsg"
    const val IS_IN_APP_REQ_SCHEMA = "isInAppRequest"
    const val ADDL_INFO_SCHEMA = "additionalInfo"

    private val realm: Realm

    /**
     * When the stored schema no longer matches, Realm deletes and recreates this file instead of
     * migrating it, so saved history is lost. The module limits the file to the classes it
     * registers.
     */
    init {
        val config = RealmConfiguration.Builder()
            .deleteRealmIfMigrationNeeded()
            .schemaVersion(1L)
            .modules(TxnHistoryRealmModule())
            .name("user_txn_history_001.realm")
            .build()
        realm = Realm.getInstance(config)

        // The schema and its field names are logged once for debugging; this has no effect on
        // stored data.
        val realmSchema = realm.schema
        val schemas = realmSchema.all
        Logger.d(logTag, "schemas: $schemas")
        for (realmObjectSchema in schemas) {
            Logger.d(logTag, "schema: " + realmObjectSchema.fieldNames)
        }
    }

    /**
     * Each item is written in its own Realm transaction. The result is true if at least one item
     * was inserted or replaced, and false for an empty list or when every item was skipped.
     */
    override fun addOrUpdateTransactions(transactions: List<TransactionInfo>): Boolean {
        Logger.d(logTag, "addOrUpdateTransaction txns size: ${transactions.size}")
        var isAnyAdded = false
        for (newTransaction in transactions) {
            val isUpdated = addOrUpdateTransaction(newTransaction)
            if (isUpdated) {
                isAnyAdded = true
            }
        }
        return isAnyAdded
    }

    override fun addOrUpdateTransaction(newTransaction: TransactionInfo): Boolean {
        Logger.d(logTag, "addOrUpdateTransaction transaction: ${newTransaction.transactionID}")

        // The stored record is fetched first so that it is overwritten only when its
        // shouldBeReplacedBy accepts the incoming one.
        val isSavedAlready = getSavedTransactionById(newTransaction.transactionID)

        if (isSavedAlready == null || isSavedAlready.shouldBeReplacedBy(newTransaction)) {
            realm.beginTransaction()
            realm.insertOrUpdate(newTransaction)
            realm.commitTransaction()
            return true
        } else {
            return false
        }
    }

    override fun getSavedTransactions(): List<TransactionInfo> {
        val txnResults = realm.where(TransactionInfo::class.java)
            .sort(TIMESTAMP_SCHEMA, Sort.DESCENDING)
            .findAll()

        // copyFromRealm returns unmanaged objects, so edits to this list never reach the database.
        val transactionListFromDB = realm.copyFromRealm(txnResults).toList()

        return transactionListFromDB
    }

    override fun updateTxnStatus(
        txnId: Long,
        timeStamp: Long,
        status: TransactionStatus
    ): Boolean {
        // Returns false unless a record with this ID exists, shouldBeReplacedBy accepts the
        // status, and the status name actually differs; PENDING to PENDING, for example, is
        // skipped.
        val savedTransaction = getSavedTransactionById(txnId)
        return if (savedTransaction != null && savedTransaction.shouldBeReplacedBy(status) &&
            !TextUtils.equals(savedTransaction.transactionStatus, status.name)
        ) {
            // The found object is managed by Realm, so its fields may only change inside the write
            // transaction opened here.
            realm.beginTransaction()
            savedTransaction.transactionStatus = status.name
            val updatedTime = timeStamp
            savedTransaction.timeStamp = updatedTime
            realm.insertOrUpdate(savedTransaction)
            realm.commitTransaction()
            true
        } else {
            false
        }
    }

    override fun getSavedTransactionById(transactionId: Long): TransactionInfo? {
        Logger.d(logTag, "getSavedTransactionById transactionId: $transactionId")
        return realm.where(TransactionInfo::class.java)
            .equalTo(TXN_ID_SCHEMA, transactionId).findFirst()
    }
}
