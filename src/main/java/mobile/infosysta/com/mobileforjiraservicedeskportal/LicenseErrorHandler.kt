/*
 * Callback for a license failure that, on the main thread, stops the details screen's
 * pull-to-refresh spinner and hands the error string to the fragment's license check.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.kittinunf.fuel.core.Response

import kotlin.Unit

internal class LicenseErrorHandler(private val fragment: DetailsInformationTabFragment) : (String, Response?) -> Unit{
    override fun invoke(p1: String, p2: Response?) {
        fragment.requireActivity().runOnUiThread {
            fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = false
            fragment.checkLicenseError(p1)
        }
    }
}
