/*
 * Callback for the requester filter list. It maps the picked index to a requester value, shows the
 * text as the label, closes the dialog and reloads the requests.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.wang.avi.AVLoadingIndicatorView
import kotlin.jvm.internal.Ref

internal class RequesterIndexSelected(
    private val requestFragment: RequestFragment,
    private val dialog: Ref.ObjectRef<MaterialDialog>?
) : (String, String, String) -> Unit {

    override fun invoke(index: String, text: String, data: String) {
        // Index "-1" gives "all-orgs" and "2" gives "others". An unknown index such as "5" keeps
        // the current requester, but the label below still changes to the new text.
        requestFragment.requester = when (index) {
            "-1" -> "all-orgs"
            "0" -> "all"
            "1" -> ""
            "2" -> "others"
            else -> requestFragment.requester
        }
        requestFragment.requireView().findViewById<TextView>(R.id.tv_requester).text = text
        requestFragment.requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)
            ?.visibility = View.VISIBLE
        // Both the Ref and its element may be null, and then no dialog is cancelled.
        dialog?.element?.cancel()
        requestFragment.clearValues()
        requestFragment.getRequests()
    }

}
