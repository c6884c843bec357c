/*
 * Assembles a TransactionInfo record from an approval push, optional approval details, an optional
 * accept-API result and a status. Callers set the public properties and then call
 * asTransactionInfo. Device build info, the speed-through setting and brute-force state are read
 * at that call, so the record reflects the state at build time.
 */
package com.selrelor.secureid.transactions

import android.os.Build
import com.selrelor.logging.Logger
import com.selrelor.secureid.app.pushnotifications.ApprovalPushData
import com.selrelor.secureid.lockout.BruteForceManager
import com.selrelor.secureid.secureid.ApprovalData
import com.selrelor.secureid.settings.SettingStateResolver
import com.selrelor.secureid.settings.item.SettingKey
import com.selrelor.secureid.transactions.model.ApproveApiResInfo
import com.selrelor.secureid.transactions.model.TransactionInfo
import com.selrelor.secureid.transactions.model.TransactionStatus
import com.selrelor.sync.util.JsonUtils

class TransactionInfoBuilder {
    private val logTag = TransactionInfoBuilder::class.java.simpleName
    /**
     * Stays PENDING when the caller sets no status.
     */
    var txnStatus: TransactionStatus = TransactionStatus.PENDING
    var approvalResponse: ApprovalData? = null
    /**
     * Must be assigned before asTransactionInfo, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPushData: ApprovalPushData
    var approveApiResInfo: ApproveApiResInfo? = null

    fun asTransactionInfo(): TransactionInfo? {
        // Without txnRequestInfo there is no transaction ID or timestamp, so no record is built
        // and null is returned.
        return if (mPushData.txnRequestInfo == null) {
            Logger.e(logTag, "asTransactionInfo txnRequestInfo null")
            null
        } else {
            val info = TransactionInfo()
            mPushData.txnRequestInfo?.apply {
                info.transactionID = id
                info.timeStamp = timeStamp
                info.transactionCategory = txnCategory
                info.isInAppRequest = isInAppReq
            }
            // For model "M1" and brand "b", this stores "M1 (b)".
            info.deviceName = Build.MODEL + " (" + Build.BRAND + ")"
            info.transactionStatus = txnStatus.name
            info.approvalMedium = approvalResponse?.approvalMethod
            mPushData.pushAckInfo?.let {
                info.pushAckResult = it.status
                info.pushAckMsg = it.msg
                info.isPushAckAction = it.action
            }
            info.entityType = mPushData.entityType
            info.pushMedium = mPushData.pushMedium

            approvalResponse?.apply {
                info.latitude = latitude
                info.longitude = longitude
                info.wifiName = wifiName
                info.clientIPAddress = ipAddress
                info.isDidUndo = isDidUndo
            }
            val isSpeedThrough = SettingStateResolver.getInstance()
                .getSettingState(SettingKey.SETTING_SPEED_THROUGH)
            // A null setting state counts as speed-through disabled.
            info.isSpeedThroughEnabled = (isSpeedThrough
                ?: false)
            info.isBruteForceIdentified = BruteForceManager.getInstance().isBruteForceIdentified
            info.wrongPinEntryCount = BruteForceManager.getInstance().countOfWrongPinEntries
            info.acceptApiResult = approveApiResInfo?.status
            info.acceptApiMsg = approveApiResInfo?.msg
            // The whole push data map is kept as a single JSON string.
            info.additionalInfo = JsonUtils.hashMapToJSONString(mPushData.getDataMap())
            info
        }
    }
}
