/*
 * Function object that switches on the swipe-to-refresh spinner inside the request list layout of
 * the given RequestFragment, without starting a reload.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class ShowRefresh(
    private val fragment: RequestFragment
) : () -> Unit {

    private fun showRefresh() {
        // Nothing is set if the refresh layout is not found, while requireView throws when the
        // fragment has no view.
        fragment.requireView().findViewById<View>(R.id.requestRecyclerViewLayout)
            .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = true    }

    override fun invoke() {
        showRefresh()
    }
}
