package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View
import com.wang.avi.AVLoadingIndicatorView

/**
 * Runs when a participant search of the share dialog has finished: hides the loader that the
 * search showed.
 */
class BottomSheetTextChangedDone(private val requestFragment: RequestDetailsFragment) : () -> Unit {
    override fun invoke() {
        // The hide is posted to the UI thread. A fragment without an activity or view hides
        // nothing.
        requestFragment.activity?.runOnUiThread {
            requestFragment.view?.findViewById<View>(R.id.pb_indicator)?.visibility = View.GONE
        }
    }
}
