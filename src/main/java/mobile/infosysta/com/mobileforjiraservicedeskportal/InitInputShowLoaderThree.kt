/*
 * Sets the fragment's pb_indicator view to VISIBLE. It needs a live fragment view, because
 * requireView throws IllegalStateException without one.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View
import com.wang.avi.AVLoadingIndicatorView

class InitInputShowLoaderThree(private val requestFragment: RequestDetailsFragment): () -> Unit {
    override fun invoke() {
        requestFragment.requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.let { it.visibility = View.VISIBLE }
    }
}
