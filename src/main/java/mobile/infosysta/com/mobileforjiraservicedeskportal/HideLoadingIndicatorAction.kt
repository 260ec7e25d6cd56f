/*
 * Zero-argument callback that hides the fragment's pb_indicator loading view when invoked.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View
import com.wang.avi.AVLoadingIndicatorView

internal class HideLoadingIndicatorAction(val fragment: RequestDetailsFragment)
    : Function0<Unit> {
    override fun invoke() {
        // Must run while the fragment has a view, since the !! throws when it is null.
        fragment.view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility = View.GONE
    }
}
