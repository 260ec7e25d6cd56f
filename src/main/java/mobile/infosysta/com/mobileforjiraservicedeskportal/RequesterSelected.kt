/*
 * Selection callback for the approvals requester list, given the dialog, the chosen position and
 * its text. It updates the label and the approval filter, then reloads the requests.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.wang.avi.AVLoadingIndicatorView

internal class RequesterSelected(
    private val requestFragment: RequestFragment
) : (MaterialDialog, Int, CharSequence) -> Unit {

    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        requestFragment.requireView().findViewById<TextView>(R.id.tv_requester).text = text
        requestFragment.requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)
            ?.visibility = View.VISIBLE
        // Position 0 means "myPending" and position 1 means "myApproval"; any other position keeps
        // the current value while the label still shows the new text.
        requestFragment.approvalsRequesterItem = when (index) {
            0 -> "myPending"
            1 -> "myApproval"
            else -> requestFragment.approvalsRequesterItem
        }
        requestFragment.clearValues()
        requestFragment.getRequests()
    }

}
