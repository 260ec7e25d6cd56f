/*
 * Shows a URL in a WebView and turns any download the page starts into a local file that is then
 * opened through UtilsClass.handleFileProvider. newInstance stores the URL in the arguments,
 * onCreate reads it back, and onViewCreated sets up the header, the WebView client and the
 * download listener before loading it. The session header from GlobalVariableClass is sent only
 * when the URL starts with its baseUrl followed by a slash. The isDownloading flag is shared by
 * the download listener and the WebView client, so a page finishing mid-download does not hide the
 * loading indicator.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.LogFileClass
import Utils.UtilsClass
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.balysv.materialripple.MaterialRippleLayout
import com.wang.avi.AVLoadingIndicatorView
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class WebViewFragment : Fragment() {
    /**
     * Empty until onCreate copies the "url" argument; a bundle without that key leaves it empty,
     * and the empty string is still passed to loadUrl.
     */
    var url = ""
    /**
     * Set true when a download starts and back to false on a failed request, a rejected file name
     * or a failed write.
     */
    var isDownloading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no bundle was set, so the fragment must be built with
        // arguments, as newInstance does.
        url = requireArguments().getString("url", "")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.web_view_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the activity is gone or its application is not a GlobalVariableClass;
        // gvc supplies baseUrl and userAuthentication for the header checks below.
        val gvc = this.activity?.application as GlobalVariableClass
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            closeFragment()
        }

        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener {
            closeFragment()
        }

        requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text = getString(R.string.showAttachments)
        // The header's action icon is hidden on this screen.
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).visibility = View.GONE

        // Wide viewport with overview mode fits wide pages to the screen, and the built-in zoom
        // controls let the user enlarge them.
        requireView().findViewById<WebView>(R.id.wv_webView)?.settings?.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.wv_webView)?.settings?.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.wv_webView)?.settings?.builtInZoomControls = true
        requireView().findViewById<WebView>(R.id.wv_webView)?.settings?.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.wv_webView)?.settings?.useWideViewPort = true
        // A fixed mobile browser user agent replaces the WebView default, so every device sends
        // the same string.
        requireView().findViewById<WebView>(R.id.wv_webView)?.settings?.userAgentString =
            "Mozilla/5.0 (Linux; Android 8.0.0; WAS-LX3 Build/HUAWEIWAS-LX3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Mobile Safari/537.36"

        requireView().findViewById<WebView>(R.id.wv_webView)?.webViewClient =
            object : WebViewClient() {
                // Returning false lets the WebView load the request itself.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    return false
                }

                // Hides the indicator when a page finishes, unless a download is running.
                override fun onPageFinished(view: WebView, url: String) {
                    if (!isDownloading) {
                        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility =
                            View.GONE
                    }
                }

                override fun onReceivedSslError(
                    view: WebView,
                    handler: SslErrorHandler,
                    error: SslError
                ) {
                    // After the base call, handler.cancel() stops the load on any certificate
                    // error; the indicator is hidden here as well.
                    super.onReceivedSslError(view, handler, error)
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility =
                        View.GONE
                    handler.cancel()
                }

                // This string overload calls loadUrl with no header map before returning false.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    if (url != null && view != null)
                        view.loadUrl(url)
                    return false
                }

                // Each history change shows the indicator again; onPageFinished or the error
                // handler hides it.
                override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                    super.doUpdateVisitedHistory(view, url, isReload)
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility =
                        View.VISIBLE
                }
            }

        requireView().findViewById<WebView>(R.id.wv_webView)?.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            isDownloading = true
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility =
                View.VISIBLE

            // The fragment may already be detached when the download starts; requireActivity would
            // throw then. The login header goes only to this server; another host gets none.
            if (activity != null) {
                // The header map goes only to URLs under baseUrl; the success value is cast to a
                // ByteArray further down.
                UtilsClass().doPromise(
                    requireActivity(),
                    if (url.startsWith("${gvc.baseUrl}/")) mapOf(gvc.userAuthentication) else mapOf(),
                    "AttachmentField download File",
                    url,
                    "DOWNLOAD",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "download"
                ).success {
                    // Creates the target folders if missing and returns their path.
                    val mainFolder = setFolderPath()
                    // file name is taken from the "filename=..." part of the Content-Disposition header,
                    // or guessed from the URL when the header has no such part
                    val disposition = contentDisposition.split("; ").getOrNull(1)
                        ?: "filename=\"${URLUtil.guessFileName(url, null, mimetype)}\""
                    // Example: for filename="a.pdf" (16 chars), slicing 10 until 15 drops the
                    // 10-char prefix filename=" and the closing quote, giving a.pdf.
                    // File(...).name keeps only the last path segment, so "../x.pdf" becomes
                    // x.pdf. A part shorter than 11 chars yields an empty name.
                    val filename = "/${
                        File(
                            disposition.slice(
                                10 until disposition.length - 1
                            )
                        ).name
                    }"

                    val downloadedFilePath =
                        mainFolder + filename
                    // Compares canonical paths: the file's parent must be exactly mainFolder. An
                    // empty name makes the path the folder itself, whose parent differs, so the
                    // download is dropped, the flag cleared and the indicator hidden.
                    if (File(downloadedFilePath).canonicalFile.parentFile != File(mainFolder).canonicalFile) {
                        activity?.runOnUiThread {
                            isDownloading = false
                            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility =
                                View.GONE
                        }
                        return@success
                    }
                    // Throws ClassCastException if doPromise's success value is not a ByteArray.
                    val bytesArray = it as ByteArray
                    onApplyDownloadedImage(
                        downloadedFilePath, bytesArray
                    ) {
                        activity?.runOnUiThread {
                            closeFragment()
                        }
                        if (activity != null) {
                            if (mimetype != null)
                                UtilsClass.handleFileProvider(
                                    requireActivity(),
                                    it.absolutePath,
                                    mimetype
                                )
                            else UtilsClass.handleFileProvider(
                                requireActivity(),
                                it.absolutePath,
                                "application/*"
                            )
                        }

                        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility =
                            View.GONE
                    }
                }.fail {
                    // On failure the flag is cleared and the indicator hidden on the UI thread,
                    // since this callback's thread is set by doPromise.
                    activity?.runOnUiThread {
                        isDownloading = false
                        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility =
                            View.GONE
                    }

                }
            }
        }

        // Loaded last so the client and download listener are in place before the first request,
        // with the auth header sent on it when it goes to this server.
        requireView().findViewById<WebView>(R.id.wv_webView)
            ?.loadUrl(url, if (url.startsWith("${gvc.baseUrl}/")) mapOf(gvc.userAuthentication) else mapOf())
    }

    /**
     * Builds <root>/<app_name>/Media/CommentsFiles and returns its absolute path. From Android 11
     * (API R) the root is the app-specific external files dir, before it the shared external
     * storage root.
     */
    private fun setFolderPath(): String {
        val mainFolder: File = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File(
                "${requireActivity().getExternalFilesDir(null)}" +
                        "/${
                            requireActivity().getString(
                                R.string.app_name
                            )
                        }"
            )
        } else {
            File(
                "${Environment.getExternalStorageDirectory()}" +
                        "/${
                            requireActivity().getString(
                                R.string.app_name
                            )
                        }"
            )
        }
        // mkdir makes one level only, so each level is created after its parent.
        if (!mainFolder.exists()) {
            mainFolder.mkdir()
        }
        var subFolder = mainFolder
        subFolder = File(subFolder.absolutePath + "/Media")
        if (!subFolder.exists())
            subFolder.mkdir()
        subFolder = File(subFolder.absolutePath + "/CommentsFiles")
        if (!subFolder.exists())
            subFolder.mkdir()
        return subFolder.absolutePath
    }

    /**
     * Writes the bytes to the path, replacing an existing file, then posts success with the File
     * to the UI thread. If any step throws, the error is logged through LogFileClass,
     * isDownloading is cleared and success is not called.
     */
    private fun onApplyDownloadedImage(
        downloadedFilePath: String,
        bytesArray: ByteArray,
        success: (File) -> Unit
    ) {
        try {
            val myFile = File(downloadedFilePath)
            val bos: OutputStream = BufferedOutputStream(FileOutputStream(myFile))
            bos.write(bytesArray)
            bos.flush()
            // The stream is closed before success runs, so the file is complete when
            // handleFileProvider opens it.
            bos.close()
            this.activity?.runOnUiThread {
                success(myFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val lfc = LogFileClass(requireActivity())
            lfc.error("======> closeFragment Exception")
            lfc.exception(e)
            lfc.error("======> closeFragment Exception")
            isDownloading = false
        }
    }

    private fun closeFragment() {
        // requireActivity throws when the fragment is no longer attached.
        UtilsClass.closeFragment(requireActivity())
    }

    companion object {
        /**
         * The URL is kept in the arguments, so a fragment recreated by the system reads it back in
         * onCreate.
         */
        fun newInstance(baseUrl: String): WebViewFragment {
            val newFragment = WebViewFragment()
            // The key "url" must match the one read in onCreate.
            newFragment.arguments = Bundle().apply { putString("url", baseUrl) }
            return newFragment
        }
    }

}
