/*
 * After an organisation is removed, drops its chip from the chip container on the main thread,
 * hides the whole section when it is empty, and stops the refresh spinner.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.flexbox.FlexboxLayout

internal class OrganisationChipSuccess(private val fragment: DetailsInformationTabFragment, private val chipMainView : View?, private val chipView : View?) : (Any) -> Unit {
    override fun invoke(it: Any) {
        fragment.requireActivity().runOnUiThread {
            chipMainView?.findViewById<FlexboxLayout>(R.id.fbl_chipContainer)?.removeView(chipView)
            // Hide the whole section once its last chip is removed
            val viewGone = chipMainView?.findViewById<FlexboxLayout>(R.id.fbl_chipContainer)?.childCount == 0
            // Example: with two chips, removing one leaves 1 and the section stays visible; if
            // chipMainView is null the comparison is null == 0, which is false.
            if(viewGone)
                chipMainView?.visibility = View.GONE
            fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false
        }
    }

}
