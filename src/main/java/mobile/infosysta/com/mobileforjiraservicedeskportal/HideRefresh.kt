/*
 * Function object that switches off the swipe-to-refresh spinner inside the request list layout of
 * the given RequestFragment.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class HideRefresh(
    private val fragment: RequestFragment
) : () -> Unit {

    private fun hideRefresh() {
        // The refresh layout is looked up inside the list container, and nothing is set if it is
        // not found; requireView throws when the fragment currently has no view.
        fragment.requireView().findViewById<View>(R.id.requestRecyclerViewLayout)
            .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false    }

    override fun invoke() {
        hideRefresh()
    }
}
