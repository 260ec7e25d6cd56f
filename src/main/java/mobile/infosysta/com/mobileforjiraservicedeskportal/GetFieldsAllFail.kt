package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.json.JSONObject

/**
 * Second attempt at the two field lists failed too: the error is logged and the progress bar and
 * the pull-to-refresh spinner stop, so the user can pull to try again.
 */
class GetFieldsAllFail(
    private val fragment: CreateScreenFragment,
    @Suppress("UNUSED_PARAMETER") cloudNFeedFieldsData: JSONObject?,
    @Suppress("UNUSED_PARAMETER") jwtString: String
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        // The error is reported first. The views are reset on the UI thread, and only while the
        // fragment still has an activity and a view; otherwise nothing is reset.
        fragment.onGetFieldException(e)
        fragment.activity?.runOnUiThread {
            fragment.view?.findViewById<ProgressBar>(R.id.pb_indicator)?.isIndeterminate = false
            fragment.view?.findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false
        }
    }
}
