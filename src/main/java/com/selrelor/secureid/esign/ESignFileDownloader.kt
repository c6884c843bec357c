/*
 * Routes downloads started from a WebView. An http(s) URL is queued with the system
 * DownloadManager, carrying the page's cookies and user agent. A data URL is decoded from Base64
 * and written into the public Downloads folder. Writing needs the storage permission: when it is
 * missing, the data URL is parked in pendingDownloadUrl and a permission request starts. The host
 * must then call onPermissionResult after the user answers, which retries the write once without
 * prompting again. Being a singleton object, that pending URL is shared across the whole process
 * and replaced by each later request that has to ask.
 */
package com.selrelor.secureid.esign

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.selrelor.logging.Logger
import com.selrelor.andorid.util.PermissionUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object ESignFileDownloader {

    /**
     * Data URL waiting for the permission answer; only onPermissionResult reads it back.
     */
    private var pendingDownloadUrl: String? = null
    private val requiredPermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Receives the media scanner's result for a file written by saveBase64Download and only logs
     * the path and the content URI it got.
     */
    class DownloadScanListener : MediaScannerConnection.OnScanCompletedListener {
        override fun onScanCompleted(path: String, uri: Uri) {
            Logger.i(
                "GIWebViewFileDownloader",
                "Scanned $path:"
            )
            Logger.i(
                "GIWebViewFileDownloader",
                "-> uri=$uri"
            )
        }

    }

    /**
     * The parameters match WebView's download callback, so it can be forwarded straight through; a
     * null url does nothing.
     */
    fun startDownloadFromWebView(
        context: Context, fragment: Fragment?,
        url: String?, userAgent: String?, contentDisposition: String?,
        mimetype: String?, contentLength: Long
    ) {
        //Step 1- This will let DownloadManager to handle the downloading
        Logger.d(
            "GIWebViewFileDownloader",
            "onDownloadStart mime: $mimetype cd: $contentDisposition len: $contentLength userAgent: $userAgent url: $url"
        )
        url?.let {
            Logger.d(
                "GIWebViewFileDownloader",
                "guessFileName: " + URLUtil.guessFileName(url, contentDisposition, mimetype)
            )

            // Only http and https take the DownloadManager route; every other scheme goes to the
            // Base64 path, which itself returns early for anything that is not a data URL.
            if (URLUtil.isNetworkUrl(url)) {
                val efficientUserAgent: String = userAgent ?: ""

                val request = DownloadManager.Request(Uri.parse(url))
                // Passes the WebView's cookies for this URL so a download behind a signed-in
                // session is authorised as it would be in the page.
                request.addRequestHeader(
                    "Cookie",
                    CookieManager.getInstance().getCookie(url)
                )
                request.addRequestHeader("User-Agent", efficientUserAgent)
                request.allowScanningByMediaScanner()
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                val downloadManager: DownloadManager? =
                    ContextCompat.getSystemService(context, DownloadManager::class.java)
                // The file always lands in public Downloads under the fixed name sid-esign; the
                // name guessed above is only logged.
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    "sid-esign"
                )
                // getSystemService can return null, in which case nothing is enqueued and no error
                // is shown.
                downloadManager?.enqueue(request)
            }

            //Step 2- Alternative procedure is to handle the downloading by ourselves
            else {
                saveBase64Download(context, fragment, url, true)
            }
        }
    }

    /**
     * Call once the permission prompt has returned; passing false means a refusal shows a toast
     * instead of prompting again in a loop.
     */
    fun onPermissionResult(context: Context, fragment: Fragment?) {
        pendingDownloadUrl?.also {
            saveBase64Download(context, fragment, it, false)
        }
    }

    /**
     * Returns the written file's path, or null when the URL is not a data URL, the permission is
     * missing, or the built name escapes the Downloads folder.
     */
    private fun saveBase64Download(
        context: Context, fragment: Fragment?,
        url: String, askForPermission: Boolean
    ): String? {
        if (!URLUtil.isDataUrl(url)) return null
        if (!PermissionUtils.checkIfPermissionsGranted(context, requiredPermissions)) {
            Logger.i(
                "GIWebViewFileDownloader",
                "copyFromBase64Url permission not granted"
            )
            if (askForPermission) {
                Logger.i(
                    "GIWebViewFileDownloader",
                    "copyFromBase64Url asking for permission"
                )
                // Kept before asking because the answer arrives asynchronously, through the host
                // and onPermissionResult.
                pendingDownloadUrl = url
                // Casts context to Activity, so a caller asking for permission must pass an
                // Activity context; 222 is the request code the host receives back.
                PermissionUtils.initializeRequestPermissionProcess(
                    context as Activity, fragment,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, 222
                )
            } else {
                Logger.i(
                    "GIWebViewFileDownloader",
                    "copyFromBase64Url not asking for permission"
                )
                Toast.makeText(context, "Permission needed to download files", Toast.LENGTH_LONG)
                    .show()
            }
            return null
        } else {
            // The payload is everything after the first comma, e.g.
            // data:application/pdf;base64,AAAA gives AAAA.
            val base64EncodedString = url.substring(url.indexOf(",") + 1)
            Logger.d(
                "GIWebViewFileDownloader",
                "base64EncodedString $base64EncodedString"
            )

            val decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT)
            val decodedString = String(decodedBytes, Charsets.UTF_8)
            Logger.d("GIWebViewFileDownloader", "decodedBytes String $decodedString")

            val root: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // The extension is the text between the first slash and the first semicolon:
            // data:application/pdf;base64,... gives pdf.
            val subType = url.substring(url.indexOf("/") + 1, url.indexOf(";"))
            val fileName = "downloaded-document-" + System.currentTimeMillis() + "." + subType
            val newFile: File = File(root, fileName)
            // The subtype comes from the URL, so a value like ../../x would give
            // downloaded-document-<time>.../../x, whose canonical parent is not root and is
            // therefore rejected.
            if (!isDirectChild(root, newFile)) {
                Logger.i(
                    "GIWebViewFileDownloader",
                    "copyFromBase64Url invalid file name $fileName"
                )
                Toast.makeText(context, "Unable to download", Toast.LENGTH_LONG)
                    .show()
                return null
            }
            try {
                // If the folder cannot be created, the write below fails with an IOException and
                // the catch shows the error toast.
                if (!root.exists()) {
                    root.mkdirs()
                }
                if (!newFile.exists()) {
                    newFile.createNewFile()
                }

                val fos: OutputStream = FileOutputStream(newFile)
                fos.write(decodedBytes)
                fos.close()

                // Indexes the new file so other apps can see it; a null MIME type lets the scanner
                // infer it from the extension.
                MediaScannerConnection.scanFile(
                    context, arrayOf(newFile.toString()), null,
                    DownloadScanListener()
                )
                Toast.makeText(context, "File saved to " + newFile.path, Toast.LENGTH_LONG)
                    .show()

            } catch (e: IOException) {
                Logger.w(
                    "ExternalStorage", "Error writing " + newFile, e
                )
                Toast.makeText(context, "Unable to download", Toast.LENGTH_LONG)
                    .show()
            }
            return newFile.toString()
        }
    }

    /**
     * Compares canonical forms so .. segments and links are resolved first; an IOException while
     * resolving counts as not a child.
     */
    private fun isDirectChild(dir: File, file: File): Boolean {
        return try {
            file.canonicalFile.parentFile == dir.canonicalFile
        } catch (e: IOException) {
            false
        }
    }
}
