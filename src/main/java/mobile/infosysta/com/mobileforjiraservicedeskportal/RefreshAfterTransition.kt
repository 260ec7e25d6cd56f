/*
 * Reloads the details screen after a transition: it turns the spinner on first, then refreshes the
 * comments fragment and the details screen, in that order.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class RefreshAfterTransition(private val fragment: DetailsInformationTabFragment) : () -> Unit{
    override fun invoke() {
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = true
        fragment.refreshCommentFragment.invoke()
        fragment.refreshDetailsScreen()
    }
}
