/*
 * The HTML text and label travel in the fragment's arguments and are read back in onCreate.
 * globalUser comes from newInstance or, after the system recreates the fragment, from the
 * application, and it is dropped on detach. onViewCreated wires both back controls to
 * closeFragment and hides the header's action button. It then sets up zoom and wide viewport and
 * loads the HTML, hiding the loading indicator when the page finishes.
 */
package Fields

import Utils.UtilsClass
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.balysv.materialripple.MaterialRippleLayout
import com.wang.avi.AVLoadingIndicatorView
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import mobile.infosysta.com.mobileforjiraservicedeskportal.R

/**
 * Full-screen view of an nFeed read-only value: the field's HTML is rendered in a web view under
 * a header titled with the field's label. Relative links and images resolve against the server's
 * base URL.
 */
class NFeedWebViewReadOnlyField : Fragment() {

    private var readonlyDisplay: String = ""
    private var labelText: String = ""
    private var globalUser: GlobalVariableClass? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readonlyDisplay = requireArguments().getString("readonlyDisplay", "")
        labelText = requireArguments().getString("labelText", "")
        // The Elvis keeps a value set by newInstance. The cast throws ClassCastException if the
        // application is not a GlobalVariableClass.
        globalUser = globalUser ?: requireActivity().application as GlobalVariableClass
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach; the next onCreate takes it from the application again.
        globalUser = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.web_view_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val header = view.findViewById<View>(R.id.header)
        header.findViewById<TextView>(R.id.tv_title).text = labelText
        header.findViewById<ImageView>(R.id.iv_action).visibility = View.GONE
        header.findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).visibility = View.GONE
        header.findViewById<ImageView>(R.id.iv_back).setOnClickListener { closeFragment() }
        header.findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener { closeFragment() }

        val webView = view.findViewById<WebView>(R.id.wv_webView)
        // Overview mode with a wide viewport zooms the page out to the screen width, and built-in
        // zoom controls let the user zoom back in.
        webView.settings.builtInZoomControls = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Uses the fragment's current view, which is null once the view is destroyed, so a
                // late callback hides nothing.
                this@NFeedWebViewReadOnlyField.view?.findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility = View.GONE
            }
        }
        // With a null baseUrl the WebView falls back to about:blank as the base, and relative
        // links then do not resolve.
        webView.loadDataWithBaseURL(globalUser?.baseUrl, readonlyDisplay, "text/html", "UTF-8", null)
    }

    private fun closeFragment() {
        UtilsClass.closeFragment(requireActivity())
    }

    companion object {
        fun newInstance(readonlyDisplay: String, labelText: String, globalUser: GlobalVariableClass) =
            NFeedWebViewReadOnlyField().apply {
                // Content and title are kept in a Bundle, so a fragment recreated by the system
                // reads them back in onCreate, with the application as globalUser.
                arguments = Bundle().apply {
                    putString("readonlyDisplay", readonlyDisplay)
                    putString("labelText", labelText)
                }
                // Set directly so that the first onCreate skips the application lookup.
                this.globalUser = globalUser
            }
    }
}
