/*
 * Function object that starts the request list's refresh spinner and then triggers
 * refreshRequestList on the fragment, in that order.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class ShowRefreshAndReload(
    private val fragment: RequestFragment
) : () -> Unit {

    /**
     * Shows the refresh indicator and reloads the request list
     */
    private fun showRefresh() {
        fragment.requireView().findViewById<View>(R.id.requestRecyclerViewLayout)
            .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = true
        // A missing refresh layout skips only the spinner step; refreshRequestList is still
        // called.
        fragment.refreshRequestList()
    }

    override fun invoke() {
        showRefresh()
    }

}
