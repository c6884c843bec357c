/*
 * Bridges WebView file inputs to a system picker launched from the fragment. The modern
 * onShowFileChooser and the older openFileChooser overloads each store the page's callback and
 * start a picker with requestCode. The fragment must pass the result for that code to
 * onFileChooserResult. It hands the picked URI, or null, to whichever callback is stored and then
 * clears it. onShowFileChooser first cancels any callback still waiting, so only one request is
 * open after it runs.
 */
package com.selrelor.secureid.esign

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.selrelor.logging.Logger

class SidWebChromeClient(val fragment: Fragment, val requestCode: Int) :
    WebChromeClient() {
    /**
     * Callback from onShowFileChooser; it takes an array of URIs.
     */
    private var filePathCallbackArray: ValueCallback<Array<Uri>>? = null
    /**
     * Single-URI callback stored by the openFileChooser overloads.
     */
    private var filePathCallback: ValueCallback<Uri>? = null

    /**
     * Returning true marks the message as handled, so WebView does not log it again; the text is
     * message, line number, then source.
     */
    override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
        Logger.d(
            TAG,
            String.format(
                "%s @ %d: %s",
                cm.message(),
                cm.lineNumber(),
                cm.sourceId()
            )
        )
        return true
    }

    //Handle <input type=”file” /> tags from a WebView using WebView object
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        Logger.d(TAG, "onShowFileChooser")

        // Each waiting callback is answered with null, which the page treats as a cancel, before
        // it is replaced, so the earlier input is not left waiting.
        if (this.filePathCallback != null) {
            this.filePathCallback!!.onReceiveValue(null)
            this.filePathCallback = null
        }

        if (filePathCallbackArray != null) {
            filePathCallbackArray!!.onReceiveValue(null)
            filePathCallbackArray = null
        }

        filePathCallbackArray = filePathCallback
        // The launch result tells WebView whether a chooser actually opened.
        return launchFileChooser(fileChooserParams)
    }

    private fun launchFileChooser(fileChooserParams: FileChooserParams?): Boolean {
        // With no params, any openable content type is offered, since CATEGORY_OPENABLE limits
        // results to URIs that can be opened as streams.
        val intent: Intent = fileChooserParams?.createIntent()
            ?: Intent(Intent.ACTION_GET_CONTENT)
            .apply {addCategory(Intent.CATEGORY_OPENABLE)
            }
        try {
            fragment.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            // No app can handle the intent, so both stored callbacks are cleared and false is
            // returned.
            filePathCallback = null
            filePathCallbackArray = null
            Toast.makeText(
                fragment.requireActivity(),
                "Cannot Open File Chooser",
                Toast.LENGTH_LONG
            ).show()
            return false
        }
        return true
    }

    fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
        Logger.d(TAG, "openFileChooser")
        filePathCallback = uploadMsg
        launchFileChooser(null)
    }

    /**
     * acceptType is only logged; the picker is always the generic one.
     */
    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
        Logger.d(TAG, "openFileChooser acceptType: $acceptType")
        filePathCallback = uploadMsg
        launchFileChooser(null)
    }

    override fun openFileChooser(
        uploadMsg: ValueCallback<Uri>,
        acceptType: String,
        capture: String
    ) {
        // acceptType and capture are only logged; the picker is always the generic one.
        Logger.d(
            TAG,
            "openFileChooser acceptType: $acceptType capture; $capture"
        )
        filePathCallback = uploadMsg
        launchFileChooser(null)
    }

    // Callback fired when the file chooser returns a result
    fun onFileChooserResult(resultCode: Int, data: Intent?) {
        Logger.d(
            TAG,
            "onFileChooserResult res: $resultCode"
        )
        // The single-URI callback gets data.data only on RESULT_OK; a cancel or missing data gives
        // null.
        val result: Uri? =
        if (data != null && resultCode == Activity.RESULT_OK) {
            data.data
        } else null
        if (filePathCallback != null) {
            filePathCallback!!.onReceiveValue(result)
            Logger.d(
                TAG,
                "onFileChooserResult calling onReceiveValue parsed: $result"
            )
            filePathCallback = null
        }
        // The array callback gets at most one URI, parsed from dataString.
        val uris =
            if (data != null) {
                val dataString =
                    data.dataString
                if (dataString != null) arrayOf(Uri.parse(dataString)) else null
            } else { null }

        // With no result data, the array callback is answered with null; either way it is cleared
        // after being answered once.
        if (filePathCallbackArray != null) {
            if (data != null) {
                if (uris != null) {
                    for (i in 0..0) {
                        val uri = uris[0]
                        Logger.d(
                            TAG,
                            "onFileChooserResult calling onReceiveValue parsed: $uri"
                        )
                    }
                }
                Logger.d(
                    TAG,
                    "onFileChooserResult calling onReceiveValue parsed: $uris"
                )
                filePathCallbackArray!!.onReceiveValue(uris)
            } else {
                Logger.d(
                    TAG,
                    "onFileChooserResult calling onReceiveValue with null"
                )
                filePathCallbackArray!!.onReceiveValue(null)
            }
            filePathCallbackArray = null
        }
    }

    companion object {
        private const val TAG = "SIDWebChromeClient"
    }

}
