/*
 * Shows one web page in a WebView under a simple header. The intent's "title" extra fills the
 * header, and its "url" extra is the page loaded. onCreate reads both extras before building the
 * header and the WebView, because both steps read these fields. A progress indicator appears when
 * the visited history changes and hides when a page finishes loading. Both back controls in the
 * header close the activity.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.balysv.materialripple.MaterialRippleLayout
import kotlinx.android.synthetic.main.activity_basic_web_view.*

class BasicWebViewActivity: AppCompatActivity() {

    // Both fields become null if the intent lacks the matching extra.
    private var title: String? = ""
    private var url: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basic_web_view)
        title = intent.getStringExtra("title")
        url = intent.getStringExtra("url")
        initializeHeader()
        initializeWebView()
    }

    private fun initializeWebView() {
        // JavaScript, DOM storage, zoom controls and wide-viewport overview layout are enabled so
        // pages render at full width and can be zoomed.
        wv_webView?.settings?.javaScriptEnabled = true
        wv_webView?.settings?.domStorageEnabled = true
        wv_webView?.settings?.builtInZoomControls = true
        wv_webView?.settings?.loadWithOverviewMode = true
        wv_webView?.settings?.useWideViewPort = true
        // Sends this fixed user agent string in place of the WebView default.
        wv_webView?.settings?.userAgentString = "Mozilla/5.0 (Linux; Android 8.0.0; WAS-LX3 Build/HUAWEIWAS-LX3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Mobile Safari/537.36"
        wv_webView?.webViewClient = object: WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let { view?.loadUrl(url) }
                // Returning false lets the WebView handle the navigation itself, so links open
                // inside this screen.
                return false
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                pb_indicator?.visibility = View.GONE
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                pb_indicator?.visibility = View.VISIBLE
            }
        }
        // Throws NullPointerException when the intent carried no "url" extra.
        wv_webView?.loadUrl(url!!)
    }

    private fun initializeHeader(){
        header.findViewById<TextView>(R.id.tv_title).text = title
        // This screen has no header action, so the action icon is hidden.
        header.findViewById<ImageView>(R.id.iv_action).visibility = View.GONE
        header.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        header.findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener {
            finish()
        }
    }
}
