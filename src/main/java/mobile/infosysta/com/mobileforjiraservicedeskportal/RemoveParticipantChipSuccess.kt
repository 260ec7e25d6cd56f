/*
 * After a participant is removed, stops the refresh spinner on the main thread, removes that chip
 * from the container and hides the whole section once none remain.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.flexbox.FlexboxLayout

internal class RemoveParticipantChipSuccess(private val fragment: DetailsInformationTabFragment, private val chipMainView : View?, private val chipView : View?) : (Any) -> Unit {
    override fun invoke(it: Any) {
        fragment.requireActivity().runOnUiThread {
            fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false
            chipMainView?.findViewById<FlexboxLayout>(R.id.fbl_chipContainer)?.removeView(chipView)
            // Hide the whole section once its last chip is removed
            if(chipMainView?.findViewById<FlexboxLayout>(R.id.fbl_chipContainer)?.childCount == 0)
                // Reached only when the container was found and now has no children; a null
                // chipMainView yields null == 0, which is false.
                chipMainView?.visibility = View.GONE
        }
    }
}
