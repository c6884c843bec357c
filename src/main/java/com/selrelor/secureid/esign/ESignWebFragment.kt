/*
 * Hosts a WebView for an e-signing flow that ESignWebViewModel drives. On activity creation the
 * fragment gets the view model, gives it an ESignView callback object, configures the WebView and
 * observes two LiveData values: a loading flag that toggles the LoadingIndicator, and a URL that
 * is loaded into the page. File chooser results go to SidWebChromeClient, and permission and
 * download events go to ESignFileDownloader. onViewCreated must run before onActivityCreated
 * because the indicator it creates is shown there. If the system kills the renderer to reclaim
 * memory, the WebView is swapped in the layout and set up again.
 */
package com.selrelor.secureid.esign

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebViewClientCompat
import androidx.webkit.WebViewCompat
import com.daab.secureid.R
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.selrelor.logging.Logger
import com.selrelor.andorid.util.PermissionUtils
import com.selrelor.passwordmanager.binding.LoadingIndicator
import com.selrelor.passwordmanager.pluginintegration.contracts.OnBackPressedListener
import com.selrelor.secureid.app.AccountInfo
import com.selrelor.secureid.secureid.MerchantListDialog
import com.selrelor.secureid.util.SnackbarUtil

public class ESignWebFragment : Fragment(), OnBackPressedListener {

    /**
     * Assigned in onActivityCreated, and the nested listener classes read it directly, so their
     * callbacks rely on that having happened.
     */
    private lateinit var viewModel: ESignWebViewModel
    private lateinit var loadingView: LoadingIndicator
    private lateinit var webChromeClient: SidWebChromeClient
    /**
     * Nullable because the view may be missing and because onRenderProcessGone clears it while it
     * swaps in a new WebView.
     */
    private var webView: WebView? = null

    companion object {
        private const val TAG = "ESignWebFragment"
        /**
         * Given to SidWebChromeClient when it is created, then matched in onActivityResult to send
         * the chooser result back to that client.
         */
        private const val FILE_CHOOSER_REQUEST_CODE: Int = 111
        fun newInstance(): ESignWebFragment {
            return ESignWebFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.e_sign_web_main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingView = LoadingIndicator(view);
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The request code is not checked, so every permission result reaches both PermissionUtils
        // and the downloader, in that order.
        PermissionUtils.onRequestPermissionsResult(requireActivity(), permissions)
        ESignFileDownloader.onPermissionResult(requireActivity(), this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ESignWebViewModel::class.java)
        viewModel.eSignViewController = viewController
        initWebView()
        // Runs after initWebView, so the saved history is restored into the WebView that is
        // already configured.
        if (savedInstanceState != null) {
            webView?.restoreState(savedInstanceState)
        }
        loadingView.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(TAG, "onActivityResult")
        // The result is routed by request code: 111 goes to the chrome client, the permission
        // settings code has the downloader re-check, and any other code is only logged.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            webChromeClient.onFileChooserResult(resultCode, data)
        } else if (requestCode == PermissionUtils.REQUEST_CODE_PERMISSION_SETTINGS) {
            ESignFileDownloader.onPermissionResult(requireActivity(), this)
        }
    }

    private fun initWebView() {
        Logger.d(TAG, "initWebView")
        webView = view?.findViewById<WebView>(R.id.webView)
        // Remote debugging is on only when the app is built with the debuggable flag.
        WebView.setWebContentsDebuggingEnabled((requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        val webViewPackageInfo = WebViewCompat.getCurrentWebViewPackage(requireContext())
        Logger.d(TAG, "WebView version: " + webViewPackageInfo?.applicationInfo?.packageName + " " + webViewPackageInfo?.versionName)
        // Inside run, settings and context belong to the WebView itself.
        webView?.run {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.allowContentAccess = true
            settings.allowFileAccess = true
            setUserAgent(context)
            try {
                val pm = webView!!.context.packageManager
                val packageInfo = pm.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
                val appName = packageInfo.applicationInfo!!.loadLabel(pm).toString()
                // The agent is built from the app label and version, the Android release, the
                // WebView provider package and version, and the device product and manufacturer.
                // If any step throws, the agent from setUserAgent stays in place.
                webView?.settings?.userAgentString = appName + "/" + packageInfo.versionName + " Android/" + Build.VERSION.RELEASE + " " + webViewPackageInfo?.applicationInfo?.packageName + " / " + webViewPackageInfo?.versionName + " (" + Build.PRODUCT + "/" + Build.MANUFACTURER + ")"
            } catch (e: Exception) {
            }
            setWebViewClient(PageLoadClient())
            // The chrome client keeps the fragment and the request code so a file chooser it
            // starts reports back through this fragment's onActivityResult.
            this@ESignWebFragment.webChromeClient = SidWebChromeClient(this@ESignWebFragment, FILE_CHOOSER_REQUEST_CODE)
            setWebChromeClient(this@ESignWebFragment.webChromeClient)
            webView?.setDownloadListener(object : DownloadListener {
                override fun onDownloadStart(
                    url: String?,
                    userAgent: String?,
                    contentDisposition: String?,
                    mimetype: String?,
                    contentLength: Long
                ) {
                    Logger.d(
                        TAG,
                        "onDownloadStart mime: " + mimetype + " cd: " + contentDisposition + " len: " + contentLength + " userAgent: " + userAgent + " url: " + url
                    )
                    // The fragment is passed along so the downloader can ask for permissions,
                    // whose outcome returns through onRequestPermissionsResult or
                    // onActivityResult.
                    ESignFileDownloader.startDownloadFromWebView(
                        requireActivity(),
                        this@ESignWebFragment,
                        url,
                        userAgent,
                        contentDisposition,
                        mimetype,
                        contentLength
                    )
                }
            })
        }

        // Observers are bound to the view lifecycle, so they stop once the view is destroyed.
        // Earlier ones are removed and they are re-added on each initWebView call.
        viewModel.mLoadingLiveData.removeObservers(viewLifecycleOwner)
        viewModel.mWebViewUrl.removeObservers(viewLifecycleOwner)
        viewModel.mLoadingLiveData.observe(viewLifecycleOwner, Observer { onLoadingChanged(it) })
        viewModel.mWebViewUrl.observe(viewLifecycleOwner, Observer { onWebViewUrlChanged(it) })
        // The account check starts only after both observers are attached to the new view
        // lifecycle.
        viewModel.checkAccountsAndLoadInitPage()
    }

    /**
     * Uses the WebView provider info from requireContext and the app package info from the given
     * context. It swallows any exception, which leaves the WebView's default agent.
     */
    fun setUserAgent(context: Context) {
        try {
            val webViewPackageInfo = WebViewCompat.getCurrentWebViewPackage(requireContext())
            val pm = context.packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            val appName = packageInfo.applicationInfo!!.loadLabel(pm).toString()
            webView?.settings?.userAgentString = appName + "/" + packageInfo.versionName + " Android/" + Build.VERSION.RELEASE + " " + webViewPackageInfo?.applicationInfo?.packageName + " / " + webViewPackageInfo?.versionName + " (" + Build.PRODUCT + "/" + Build.MANUFACTURER + ")"
        } catch (e: Exception) {
        }
    }

    /**
     * This is handed to the view model. An account list opens MerchantListDialog, and the user's
     * choice returns to the view model through MerchantSelectedListener.
     */
    private val viewController = object : ESignView {
        override fun showAccountsDialog(accounts: List<AccountInfo>, title: String) {
            MerchantListDialog.getInstance().showDialog(
                requireActivity(),
                title,
                null, accounts, true, MerchantSelectedListener(
                    this@ESignWebFragment
                )
            )
        }

        override fun displayMessage(message: String) {
            // The view model can call this after the fragment has left its activity, so the
            // snackbar is shown only while the fragment is attached.
            if (activity != null && isAdded) {
                // The snackbar action sends the user to onChangeAccountClicked on the view model.
                SnackbarUtil.showSnackbar(activity, message, BaseTransientBottomBar.LENGTH_LONG, ChangeAccountClickListener(this@ESignWebFragment))

            }
        }
    }

    private fun onLoadingChanged(isLoading: Boolean) {

        if(isLoading){
            loadingView.show()
        } else {
            loadingView.hide()
        }
    }

    private fun onWebViewUrlChanged(url: String?) {
        Logger.d(TAG, "mWebViewUrl callback url: " + url)
        // Null or empty values are ignored, so no blank page load is issued.
        if(!TextUtils.isEmpty(url)) {
            webView?.loadUrl(url!!)
        }
    }

    class ChangeAccountClickListener(private val fragment: ESignWebFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            // This is a nested, non-inner class, so it reaches the view model through the fragment
            // reference it holds.
            fragment.viewModel.onChangeAccountClicked()
        }
    }


    class MerchantSelectedListener(private val fragment: ESignWebFragment) : MerchantListDialog.OnMerchantSelectedListener {
        override fun onMerchantSelected(account: AccountInfo?) {
            // A null selection is dropped without telling the view model.
            if (account != null) {
                fragment.viewModel.onAccountSelected(account)
            }
        }
    }

    inner class PageLoadClient : WebViewClientCompat() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Logger.d(TAG, "onPageStarted")
            // The page lifecycle and the view model flag both drive the same indicator, and
            // whichever event comes last decides whether it is visible.
            loadingView.show()
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            Logger.d(TAG, "onPageFinished")
            super.onPageFinished(view, url)
            loadingView.hide()
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            Logger.d(TAG, "onLoadResource")
            super.onLoadResource(view, url)
        }

        @RequiresApi(Build.VERSION_CODES.O)
        override fun onRenderProcessGone(
            view: WebView,
            detail: RenderProcessGoneDetail
        ): Boolean {
            Logger.e(TAG, "onRenderProcessGone")
            // When didCrash is false, the renderer was ended by the system, for example to free
            // memory, rather than by a crash.
            if (!detail.didCrash()) {
                Logger.e(TAG, "System killed the WebView rendering process to reclaim memory. Recreating...")
                webView?.let {
                    // The new WebView takes the old one's index, layout params and id, so
                    // findViewById in initWebView finds it in the same place. If there is no
                    // parent, the index is -1 and the new view is never attached.
                    val parent = it.parent as? ViewGroup
                    val index = parent?.indexOfChild(it) ?: -1
                    val params = it.layoutParams
                    parent?.removeView(it)
                    val newWebView = WebView(it.context)
                    newWebView.id = R.id.webView
                    parent?.addView(newWebView, index, params)
                    // The old instance is destroyed only after it has been detached and replaced.
                    it.destroy()
                    webView = null
                } ?: Logger.e(TAG, "onRenderProcessGone webView null")
                // webView is null at this point, so it's safe to reinitialize it.

                initWebView()
                // Returning true tells the system the app has handled the lost renderer.
                return true // The app continues executing.
            }

            // Returning false lets the system terminate the app after a renderer crash.
            Logger.e(TAG, "The WebView rendering process crashed!")
            return false
        }


    }

    /**
     * Back presses first walk the WebView history. Returning false lets the host handle the press
     * when there is no page to go back to.
     */
    override fun onBackPressed(): Boolean {
        webView?.let {
            if(it.canGoBack()) {
                Logger.d(TAG, "onBackPressed canGoBack calling goBack")
                webView?.goBack()
                return true
            }
        }
        return false
    }
}
