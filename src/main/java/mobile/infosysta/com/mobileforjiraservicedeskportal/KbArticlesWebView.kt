/*
 * Shows a knowledge-base page in a WebView, with a loading indicator on top. newInstance stores
 * the URL in the fragment arguments, and onCreate copies it into url. onViewCreated then sets up
 * the WebView and installs a client that shows the indicator on each history update and hides it
 * when a page finishes. Finally it loads url with authentication headers taken from the
 * application object.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.wang.avi.AVLoadingIndicatorView

class KbArticlesWebView : Fragment() {

    /**
     * Set through newInstance, which keeps it in the arguments, so a fragment recreated by the
     * system reads it back in onCreate.
     */
    var url : String = ""
    companion object {

        /**
         * Create the fragment through this method, not the bare constructor, because
         * requireArguments in onCreate throws when no arguments were set.
         */
        fun newInstance(baseUrl: String) : KbArticlesWebView {
            val view = KbArticlesWebView()
            view.arguments = Bundle().apply { putString("url", baseUrl) }
            return view
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key leaves url as an empty string rather than null.
        url = requireArguments().getString("url", "")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kb_articles_web_view, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each setting looks the WebView up again, and the safe calls mean a missing view skips
        // the setting silently.
        requireView().findViewById<WebView>(R.id.wv_kbWebView)?.settings?.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.wv_kbWebView)?.settings?.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.wv_kbWebView)?.settings?.builtInZoomControls = true
        requireView().findViewById<WebView>(R.id.wv_kbWebView)?.settings?.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.wv_kbWebView)?.settings?.useWideViewPort = true
        // Every request sends this fixed mobile browser user agent instead of the WebView default.
        requireView().findViewById<WebView>(R.id.wv_kbWebView)?.settings?.userAgentString = "Mozilla/5.0 (Linux; Android 8.0.0; WAS-LX3 Build/HUAWEIWAS-LX3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Mobile Safari/537.36"
        requireView().findViewById<WebView>(R.id.wv_kbWebView)?.webViewClient = object : WebViewClient(){

            override fun onPageFinished(view: WebView, url: String) {
                // The parameter named view shadows the fragment's view, hence
                // this@KbArticlesWebView. The safe calls cover a callback that arrives after the
                // fragment's view is gone.
                this@KbArticlesWebView.view?.findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility = View.GONE
            }

            // For the string overload, a non-null url is loaded again through loadUrl, and false
            // is returned in every case.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if(url == null)
                    return false

                view?.loadUrl(url)
                return false

            }

            // This fires on reloads as well, so the indicator reappears for every navigation until
            // onPageFinished hides it.
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                this@KbArticlesWebView.view?.findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility = View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return false
            }
        }
        // mapOf receives a single pair, so only that one header is sent, and only on this first
        // load. Pages reached later through loadUrl in shouldOverrideUrlLoading are requested
        // without it.
        requireView().findViewById<WebView>(R.id.wv_kbWebView)?.loadUrl(url, mapOf((activity?.application as GlobalVariableClass).userAuthentication))
    }
}
