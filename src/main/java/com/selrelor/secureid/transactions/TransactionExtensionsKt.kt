/*
 * Turns stored transaction records into what the screens show (status backgrounds, titles,
 * subtitles, locations and day-group headers) and converts records to and from JSON. Display
 * helpers read either the raw status string or keyed values, and several of them parse the
 * additionalInfo JSON into an ApprovalPushData through getPushData on each call. The JSON helpers
 * come in pairs: asString with makeTxnRequestFromString, and asJson with makeTransactionFromJson.
 * Each pair uses the same key names, so a record written by one side can be read by the other.
 */
@file:JvmName("TransactionExtensionsKt")

package com.selrelor.secureid.transactions

import android.text.TextUtils
import android.text.format.DateUtils
import androidx.annotation.DrawableRes
import com.daab.secureid.R
import com.selrelor.andorid.util.DateTimeUtils
import com.selrelor.secureid.app.pushnotifications.ApprovalPushData
import com.selrelor.secureid.transactions.model.TransactionInfo
import com.selrelor.secureid.transactions.model.TransactionStatus
import com.selrelor.secureid.transactions.model.TxnRequestInfo
import com.selrelor.sync.util.JsonUtils
import org.json.JSONException
import org.json.JSONObject

fun TransactionInfo.getTxnStatus(): TransactionStatus {
    // A null status string counts as PENDING, so a record that has not been given a status yet
    // sorts and displays as pending.
    return transactionStatus?.let { TransactionStatus.fromStatusString(it) }
        ?: TransactionStatus.PENDING
}

@DrawableRes
fun TransactionInfo.statusBackgroundDrawable(): Int {
    // Uses the same null-to-PENDING rule as getTxnStatus, so a record without a status gets the
    // pending background.
    val status = transactionStatus?.let { TransactionStatus.fromStatusString(it) }
        ?: TransactionStatus.PENDING
    return when (status) {
        TransactionStatus.ACCEPTED -> {
            R.drawable.txn_status_accepted_bg
        }
        TransactionStatus.REJECTED -> {
            R.drawable.txn_status_rejected_bg
        }
        TransactionStatus.PENDING  -> {
            R.drawable.txn_status_pending_bg
        }
        else                       -> {
            // Any status other than accepted, rejected or pending gets this shared background.
            R.drawable.txn_status_error_or_expired_bg
        }
    }
}

fun TransactionInfo.getLogoUrl(): String {
    return getValueAsString("sender_image")

}

fun TransactionInfo.getTeamName(): String {
    return getValueAsString("merchant_name")
}

fun TransactionInfo.getPinScreenMsg(): String {
    return getValueAsString("PinScreen_Message")
}


fun TransactionInfo.getInAppAction(): String {
    return getValueAsString("Action")
}

fun TransactionInfo.getInAppReqType(): String {
    return getValueAsString("type_of_inAppService")
}

fun TransactionInfo.getPswdMgrAppName(): String {
    return getValueAsString("PasswordManagerAppName")
}


fun TransactionInfo.getPswdMgrBrowserInfo(): String {
    return getValueAsString("browser_info")
}


fun TransactionInfo.getAddAccountInfo(): String {
    return getValueAsString("account")
}

fun TransactionInfo.getMacName(): String {
    return getValueAsString("MacName")
}


fun TransactionInfo.getMerchantID(): String {
    return getValueAsString("merchant_id")
}

private fun TransactionInfo.getValueAsString(key: String): String {
    // A missing key or a null value becomes the empty string, so the public getters above never
    // return null.
    return getValueForKey(key)?.toString() ?: ""
}

fun TransactionInfo.getLocation(): String {
    val pushData = getPushData()
    return when {
        // The first branch needs both values to be non-empty. For example, a city of "Pune" and a
        // country of "India" give "Pune, India", while a city alone gives just "Pune".
        !TextUtils.isEmpty(pushData.userCity) and !TextUtils.isEmpty(pushData.userCountry) -> {
            "${pushData.userCity}, ${pushData.userCountry}"
        }
        !TextUtils.isEmpty(pushData.userCity) -> {
            pushData.userCity
        }
        !TextUtils.isEmpty(pushData.userCountry) -> {
            pushData.userCountry
        }
        else                              -> {
            ""
        }
    }
}

fun TransactionInfo.isExpired(): Boolean {
    // This compares the enum's name with the raw stored string exactly, so the stored text must
    // match the constant name character for character, including case.
    return TransactionStatus.EXPIRED.name == transactionStatus
}

fun TransactionInfo.isError(): Boolean {
    return TransactionStatus.ERROR.name == transactionStatus
}

fun TransactionInfo.getDisplayTitle(): String {
    // In-app requests are titled by their service type instead of by the merchant.
    if (isInAppRequest) {
        return when (getInAppReqType()) {
            "PASSWORD_MANAGER" -> "Secure ID $transactionCategory"
            "PASSWORD_MANAGER_REMOTE" -> "Secure ID $transactionCategory"
            "MACLOCK" -> "Secure ID $transactionCategory"
            "USER_VERIFY" -> "Secure ID"
            else -> transactionCategory ?: getTeamName()
        }
    }

    // This falls back to the merchant name when the record has no category.
    return transactionCategory ?: getTeamName()
}

fun TransactionInfo.getSubTitle(): String {
    if (isInAppRequest) {
        // For in-app requests, only the USER_VERIFY type has a subtitle.
        return if (getInAppReqType() == "USER_VERIFY") {
            "Add Account"
        } else {
            ""
        }
    }
    return getPushData().run {
        // The email is preferred, and the receiver number is used only when the email is null or
        // empty. A null result becomes the empty string.
        if (TextUtils.isEmpty(receiverEmail)) receiverNumber else receiverEmail
    } ?: ""
}

fun TransactionInfo.getPushData(): ApprovalPushData {
    // The additionalInfo text is parsed again on every call, so callers that need several fields
    // should keep the returned object instead of calling this repeatedly.
    return ApprovalPushData.Builder(JsonUtils.JSONStringToHashMap(additionalInfo)).build()
}

/**
 * @return Whether the current transaction needs to be removed in favor of a new replacing one .
 * */
fun TransactionInfo.shouldBeReplacedBy(other: TransactionInfo): Boolean {
    return getTxnStatus().let { currentStatus ->
        val newStatus = other.getTxnStatus()
        // Replacement needs the same transaction ID and a strictly greater weightage. A status of
        // equal weight keeps the current record, so a repeated status update does not cause a
        // replacement.
        other.transactionID == transactionID && newStatus.weightage > currentStatus.weightage
    }
}

/**
 * This overload ignores the ID and compares only the weightage of the incoming status with the
 * current one.
 */
fun TransactionInfo.shouldBeReplacedBy(newTxnStatus: TransactionStatus): Boolean {
    return getTxnStatus().let { currentStatus ->
        newTxnStatus.weightage > currentStatus.weightage
    }
}

/**
 * Normalises the timestamp to the start of its day, so records from the same day share one key for
 * grouping.
 */
fun TransactionInfo.getStartOfTheDay(): Long {
    return DateTimeUtils.getStartOfTheDay(timeStamp)
}

fun TransactionInfo.getGroupTitle() : String {
    val startOfTheDay = getStartOfTheDay()
    // Group headers are matched by comparing start-of-day values. For example, a record made at
    // 10:00 on the previous day has the same start of day as the current time minus one day, so it
    // is labelled "Yesterday".
    return when (startOfTheDay) {
        DateTimeUtils.getStartOfTheDay(System.currentTimeMillis()) -> {
            "Today"
        }
        DateTimeUtils.getStartOfTheDay(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) -> {
            "Yesterday"
        }
        else -> {
            // Older days show the formatted start-of-day date rather than a relative label.
            DateTimeUtils.getTimeDisplayString(startOfTheDay, "MMM dd yyyy")
        }
    }
}

//-----------------------------------------------------------------------------------
//----------------------------Json Helpers-------------------------------------------
//-----------------------------------------------------------------------------------

fun TxnRequestInfo.asString(): String {
    // The key names here must match the ones read by makeTxnRequestFromString.
    val json = JSONObject()
    json.apply {
        put("id", id)
        put("timeStamp", timeStamp)
        put("txnCategory", txnCategory)
        put("isInAppReq", isInAppReq)
    }
    return json.toString()
}

fun makeTxnRequestFromString(string: String): TxnRequestInfo {
    val json = JSONObject(string)
    // Each typed getter throws JSONException if its key is missing or cannot be coerced, so a
    // string missing any of the four keys fails instead of producing a partial request.
    val id = json.getLong("id")
    val timeStamp = json.getLong("timeStamp")
    val txnCategory = json.getString("txnCategory")
    val isInAppReq = json.getBoolean("isInAppReq")
    return TxnRequestInfo(id, timeStamp, txnCategory, isInAppReq)
}

@Throws(JSONException::class)
fun makeTransactionFromJson(txnJson: JSONObject): TransactionInfo? {
    // A record is built only when the ID, timestamp and status keys are all present. Otherwise the
    // function returns null instead of throwing.
    if (txnJson.has("transactionID") && txnJson.has("timeStamp") && txnJson.has("transactionStatus")) {
        val transactionInfo = TransactionInfo()
        // Once the outer check has passed, this check and the ones for timeStamp and
        // transactionStatus always succeed. The optional keys below are copied only when they are
        // present, so absent fields keep the defaults of a new TransactionInfo.
        if (txnJson.has("transactionID")) {
            transactionInfo.transactionID = txnJson.getLong("transactionID")
        }
        if (txnJson.has("timeStamp")) {
            transactionInfo.timeStamp = txnJson.getLong("timeStamp")
        }
        if (txnJson.has("deviceName")) {
            transactionInfo.deviceName = txnJson.getString("deviceName")
        }
        if (txnJson.has("transactionCategory")) {
            transactionInfo.transactionCategory = txnJson.getString("transactionCategory")
        }
        if (txnJson.has("isInAppRequest")) {
            transactionInfo.isInAppRequest = txnJson.getBoolean("isInAppRequest")
        }
        if (txnJson.has("transactionStatus")) {
            transactionInfo.transactionStatus = txnJson.getString("transactionStatus")
        }
        if (txnJson.has("approvalMedium")) {
            transactionInfo.approvalMedium = txnJson.getString("approvalMedium")
        }
        if (txnJson.has("entityType")) {
            transactionInfo.entityType = txnJson.getString("entityType")
        }
        if (txnJson.has("pushMedium")) {
            transactionInfo.pushMedium = txnJson.getString("pushMedium")
        }
        if (txnJson.has("latitude")) {
            transactionInfo.latitude = txnJson.getString("latitude")
        }
        if (txnJson.has("longitude")) {
            transactionInfo.longitude = txnJson.getString("longitude")
        }
        if (txnJson.has("pushAckResult")) {
            transactionInfo.pushAckResult = txnJson.getString("pushAckResult")
        }
        if (txnJson.has("pushAckMsg")) {
            transactionInfo.pushAckMsg = txnJson.getString("pushAckMsg")
        }
        if (txnJson.has("pushAckAction")) {
            // The JSON key is "pushAckAction", matching the key that asJson writes for
            // isPushAckAction.
            transactionInfo.isPushAckAction = txnJson.getBoolean("pushAckAction")
        }
        if (txnJson.has("wifiName")) {
            transactionInfo.wifiName = txnJson.getString("wifiName")
        }
        if (txnJson.has("clientIPAddress")) {
            transactionInfo.clientIPAddress = txnJson.getString("clientIPAddress")
        }
        if (txnJson.has("acceptApiResult")) {
            transactionInfo.acceptApiResult = txnJson.getString("acceptApiResult")
        }
        if (txnJson.has("acceptApiMsg")) {
            transactionInfo.acceptApiMsg = txnJson.getString("acceptApiMsg")
        }
        if (txnJson.has("wrongPinEntryCount")) {
            transactionInfo.wrongPinEntryCount = txnJson.getInt("wrongPinEntryCount")
        }
        if (txnJson.has("isBruteForceIdentified")) {
            transactionInfo.isBruteForceIdentified = txnJson.getBoolean("isBruteForceIdentified")
        }
        if (txnJson.has("isSpeedThroughEnabled")) {
            transactionInfo.isSpeedThroughEnabled = txnJson.getBoolean("isSpeedThroughEnabled")
        }
        if (txnJson.has("didUndo")) {
            // The JSON key is "didUndo", matching the key that asJson writes for isDidUndo.
            transactionInfo.isDidUndo = txnJson.getBoolean("didUndo")
        }
        if (txnJson.has("additionalInfo")) {
            transactionInfo.additionalInfo = txnJson.getString("additionalInfo")
        }
        return transactionInfo
    }
    return null
}

fun TransactionInfo.asDisplayString(): String {
    // The display string is simply the serialised form of asJson.
    return asJson().toString()
}

fun TransactionInfo.asJson(): JSONObject {
    val json = JSONObject()
    // With org.json, putting a null value removes the key, so null fields are left out of the
    // output. makeTransactionFromJson then skips them through its has() checks.
    json.apply {
        put("transactionID", transactionID)
        put("timeStamp", timeStamp)
        put("deviceName", deviceName)
        put("transactionCategory", transactionCategory)
        put("isInAppRequest", isInAppRequest)
        put("transactionStatus", transactionStatus)
        put("approvalMedium", approvalMedium)
        put("entityType", entityType)
        put("pushMedium", pushMedium)
        put("latitude", latitude)
        put("longitude", longitude)
        put("pushAckResult", pushAckResult)
        put("pushAckMsg", pushAckMsg)
        put("pushAckAction", isPushAckAction)
        put("wifiName", wifiName)
        put("clientIPAddress", clientIPAddress)
        put("acceptApiResult", acceptApiResult)
        put("acceptApiMsg", acceptApiMsg)
        put("wrongPinEntryCount", wrongPinEntryCount)
        put("isBruteForceIdentified", isBruteForceIdentified)
        put("isSpeedThroughEnabled", isSpeedThroughEnabled)
        put("didUndo", isDidUndo)
        // Build the additional info JSON lazily before serializing it
        if (infoJson == null) makeInfoJson()
        // The additional info is written as the infoJson object, not as the raw additionalInfo
        // text.
        put("additionalInfo", infoJson)
    }
    return json
}
