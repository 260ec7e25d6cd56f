/*
 * Callback for the service desk portal filter. On instances where isCloud is false, it stores the
 * chosen portal id, resets the request type, updates the label and reloads the requests. When
 * isCloud is true, it changes nothing.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.wang.avi.AVLoadingIndicatorView
import kotlin.jvm.internal.Ref

internal class ServiceDeskPortalSelected(
    private val requestFragment: RequestFragment,
    private val dialog: Ref.ObjectRef<MaterialDialog>?
) : (String, String, String) -> Unit {

    override fun invoke(index: String, text: String, data: String) {
        // userInfoModel and its isCloud value must both be non-null here, or the !! operator
        // throws a NullPointerException.
        if (!requestFragment.userInfoModel!!.isCloud!!) {
            // The index string is parsed as the portal id: "12" gives 12 and "0" gives 0. A
            // non-numeric index makes toInt throw a NumberFormatException.
            requestFragment.portalId = when (index) {
                "0" -> 0
                else -> index.toInt()
            }
            // Changing the portal always resets the request type filter to 0.
            requestFragment.requestTypeId = 0
            requestFragment.requireView().findViewById<TextView>(R.id.tv_requestTypeServiceDesk).text =
                text
            requestFragment.requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)
                ?.visibility = View.VISIBLE
            dialog?.element?.cancel()
            requestFragment.clearValues()
            requestFragment.getRequests()
        }
    }

}
