package com.selrelor.secureid.esign

import com.android.volley.VolleyError
import com.selrelor.logging.Logger
import com.selrelor.secureid.secureid.api.BaseApiRequest
import org.json.JSONObject

/**
 * Asks the account's organisation for a one-time sign-in link to the e-sign web app. The callback
 * gets success, the link (null when none came back) and the error, if any.
 */
class MagicLinkFetcher : BaseApiRequest() {
    private var callback: ((Boolean, String?, Exception?) -> Unit)? = null

    fun fetchMagicLink(
        url: String,
        merchantId: String?,
        mailId: String?,
        callback: (Boolean, String?, Exception?) -> Unit
    ) {
        this.callback = callback
        val payload = JSONObject()
        payload.put("email", mailId)
        sendRequest(payload, url, merchantId)
    }

    override fun onApiResponse(decryptedResponse: JSONObject) {
        Logger.d("MagicLinkFetcher", "onApiResponse")
        val link = decryptedResponse.optJSONObject("content")?.optString("magic_link", "")
        callback?.invoke(isRequestSuccessful(decryptedResponse), link, null)
    }

    override fun onCustomErrorListener(error: VolleyError) {
        callback?.invoke(false, null, error)
    }

    override fun onRefreshEncryptionKeyError(errorDescription: String) {
        callback?.invoke(false, null, Exception(errorDescription))
    }
}
