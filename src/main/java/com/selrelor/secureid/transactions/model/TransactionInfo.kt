/*
 * Stores one transaction record in Realm, keyed by transactionID, and exposes the free-form
 * additionalInfo string as parsed JSON. Setting additionalInfo parses it into the non-persisted
 * infoJson. getValueForKey and asJson rebuild that cache whenever it is still null, so lookups
 * never depend on the setter having run first. asJson flattens the persisted fields plus the
 * parsed additionalInfo into one JSONObject, which toString reuses.
 */
package com.selrelor.secureid.transactions.model

import android.text.TextUtils
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import org.json.JSONException
import org.json.JSONObject

/**
 * Kept open with default values for every field, as Realm needs for the model classes it
 * subclasses.
 */
open class TransactionInfo : RealmObject() {

    /**
     * Must be unique across stored transactions, since Realm uses it to identify the row.
     */
    @PrimaryKey
    @Suppress("PropertyName")
    var transactionID: Long = 0

    @Suppress("PropertyName")
    var timeStamp: Long = 0

    @Suppress("PropertyName")
    var deviceName: String? = null

    @Suppress("PropertyName")
    var transactionCategory: String? = null

    @Suppress("PropertyName")
    var isInAppRequest: Boolean = false

    @Suppress("PropertyName")
    var transactionStatus: String? = null

    @Suppress("PropertyName")
    var approvalMedium: String? = null

    @Suppress("PropertyName")
    var additionalInfo: String? = null
        set(value) {
            // Each assignment re-parses at once, so infoJson follows the latest text. An empty
            // value or invalid JSON leaves infoJson as it was.
            field = value
            makeInfoJson()
        }

    @Suppress("PropertyName")
    var entityType: String? = null

    @Suppress("PropertyName")
    var pushMedium: String? = null

    @Suppress("PropertyName")
    var latitude: String? = null

    @Suppress("PropertyName")
    var longitude: String? = null

    @Suppress("PropertyName")
    var pushAckResult: String? = null

    @Suppress("PropertyName")
    var pushAckMsg: String? = null

    @Suppress("PropertyName")
    var isPushAckAction: Boolean? = null

    @Suppress("PropertyName")
    var wifiName: String? = null

    @Suppress("PropertyName")
    var clientIPAddress: String? = null

    @Suppress("PropertyName")
    var acceptApiResult: String? = null

    @Suppress("PropertyName")
    var acceptApiMsg: String? = null

    @Suppress("PropertyName")
    var wrongPinEntryCount: Int = 0

    @Suppress("PropertyName")
    var isBruteForceIdentified: Boolean = false

    @Suppress("PropertyName")
    var isSpeedThroughEnabled: Boolean = false

    @Suppress("PropertyName")
    var isDidUndo: Boolean = false

    // Parsed form of additionalInfo; not persisted
    @Ignore
    var infoJson: JSONObject? = null

    /**
     * Parse errors are only printed, not thrown, so callers see a null or earlier infoJson instead
     * of an exception. For example, {"amount":5} yields an infoJson with the key amount.
     */
    fun makeInfoJson() {
        if (!TextUtils.isEmpty(additionalInfo)) {
            try {
                infoJson = JSONObject(additionalInfo!!)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Returns the raw JSON value for key, which may be a String, Number, Boolean, nested
     * JSONObject or JSONArray, or JSONObject.NULL. It returns null when there is no parsed info or
     * the key is absent. With additionalInfo {"amount":5}, "amount" gives 5 and "city" gives null.
     */
    fun getValueForKey(key: String): Any? {
        if (infoJson == null)
            makeInfoJson()

        if (infoJson != null && infoJson!!.has(key)) {
            return try {
                infoJson!!.get(key)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        } else {
            return null
        }
    }

    /**
     * Uses the asJson form, so printing an instance shows its fields as a JSON string.
     */
    override fun toString(): String {
        return asJson(this).toString()
    }

    companion object {

        private val TAG = TransactionInfo::class.java.simpleName

        /**
         * With org.json, put with a null value removes the key, so null fields such as an unset
         * deviceName are left out rather than written as null.
         */
        fun asJson(txnInfo: TransactionInfo): JSONObject {
            val obj = JSONObject()
            obj.put("transactionID", txnInfo.transactionID)
            obj.put("timeStamp", txnInfo.timeStamp)
            obj.put("deviceName", txnInfo.deviceName)
            obj.put("transactionCategory", txnInfo.transactionCategory)
            obj.put("isInAppRequest", txnInfo.isInAppRequest)
            obj.put("transactionStatus", txnInfo.transactionStatus)
            obj.put("approvalMedium", txnInfo.approvalMedium)
            obj.put("entityType", txnInfo.entityType)
            obj.put("pushMedium", txnInfo.pushMedium)
            obj.put("latitude", txnInfo.latitude)
            obj.put("longitude", txnInfo.longitude)
            obj.put("pushAckResult", txnInfo.pushAckResult)
            obj.put("pushAckMsg", txnInfo.pushAckMsg)
            // This JSON key drops the "is" prefix, as does didUndo, unlike the other boolean keys.
            obj.put("pushAckAction", txnInfo.isPushAckAction)
            obj.put("wifiName", txnInfo.wifiName)
            obj.put("clientIPAddress", txnInfo.clientIPAddress)
            obj.put("acceptApiResult", txnInfo.acceptApiResult)
            obj.put("acceptApiMsg", txnInfo.acceptApiMsg)
            obj.put("wrongPinEntryCount", txnInfo.wrongPinEntryCount)
            obj.put("isBruteForceIdentified", txnInfo.isBruteForceIdentified)
            obj.put("isSpeedThroughEnabled", txnInfo.isSpeedThroughEnabled)
            obj.put("didUndo", txnInfo.isDidUndo)

            // additionalInfo is emitted as a nested object taken from infoJson, not as the stored
            // string. It is omitted when it cannot be parsed.
            if (txnInfo.infoJson == null)
                txnInfo.makeInfoJson()
            obj.put("additionalInfo", txnInfo.infoJson)

            return obj
        }
    }


}
