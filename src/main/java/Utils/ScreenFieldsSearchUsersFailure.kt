/*
 * Failure callback for a user search: whatever the response, it switches to the UI thread and
 * hides the loading indicator in the dialog's custom view, leaving any listed people as they are.
 */
package Utils

import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.github.kittinunf.fuel.core.Response
import com.infosysta.mobile.mfjsdp.autohall.R
import com.wang.avi.AVLoadingIndicatorView

internal class ScreenFieldsSearchUsersFailure(
	private val fields: ScreenFields,
	private val dialog: MaterialDialog
) : (Response) -> Unit {
	override operator fun invoke(it: Response) {
		(fields.activity as AppCompatActivity).runOnUiThread {
			val aiv = dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator)
			aiv.hide()
		}
	}
}
