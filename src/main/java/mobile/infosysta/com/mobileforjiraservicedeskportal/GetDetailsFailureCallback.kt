/*
 * Failure callback for loading request details. It passes the Fuel response to the information tab
 * and then to the comment tab, skipping either one that is null, and then hides the pb_indicator
 * view. The tabs are told on the calling thread; only the indicator change is posted to the UI
 * thread.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View
import com.github.kittinunf.fuel.core.Response
import com.wang.avi.AVLoadingIndicatorView

class GetDetailsFailureCallback(private val requestFragment: RequestDetailsFragment): (Response) -> Unit {
    override fun invoke(response: Response) {
        // Send error to the information tab
        requestFragment.detailsInformationFragment?.getDetailsFailure(response)
        // Send error to the comment tab
        requestFragment.detailsCommentFragment?.getDetailsFailure(response)
        // When the fragment has no activity nothing is posted, and the indicator stays as it is.
        if (requestFragment.activity != null) requestFragment.activity?.runOnUiThread { hideLoadingIndicator(requestFragment) }
    }

    companion object {
        /**
         * Returns quietly when the fragment's view has already been destroyed.
         */
        private fun hideLoadingIndicator(requestFragment: RequestDetailsFragment) {
            requestFragment.view?.findViewById<View>(R.id.pb_indicator)
                ?.let { it.visibility = View.GONE }
        }
    }

}
