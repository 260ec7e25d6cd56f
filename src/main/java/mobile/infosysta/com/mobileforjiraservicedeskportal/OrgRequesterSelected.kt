/*
 * Selection callback that makes an organisation the requester filter. It records the choice, shows
 * its text as the label, shows the loading indicator, closes the dialog and reloads the requests.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.wang.avi.AVLoadingIndicatorView
import kotlin.jvm.internal.Ref

internal class OrgRequesterSelected(private val fragment: RequestFragment, private val dialog: Ref.ObjectRef<MaterialDialog>) : (Int, String, Int) -> Unit {
    override fun invoke(index: Int, text: String, arrayIndex: Int) {
        // The filter value is "org-" followed by the index, so index 7 gives "org-7".
        fragment.requester = "org-$index"
        fragment.requireView().findViewById<TextView>(R.id.tv_requester).text = text
        fragment.requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)
            ?.visibility = View.VISIBLE
        // The dialog is reached through a Ref whose element may still be null, and then nothing is
        // cancelled.
        dialog.element?.cancel()
        // clearValues runs before getRequests, so the reload follows the reset.
        fragment.clearValues()
        fragment.getRequests()
    }
}
