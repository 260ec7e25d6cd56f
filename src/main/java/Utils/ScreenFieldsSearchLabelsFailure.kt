/*
 * Ignores the Fuel Response and only hides the loading indicator inside the dialog's custom view.
 */
package Utils

import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.github.kittinunf.fuel.core.Response
import com.infosysta.mobile.mfjsdp.autohall.R
import com.wang.avi.AVLoadingIndicatorView

internal class ScreenFieldsSearchLabelsFailure(
    private val fields: ScreenFields,
    private val dialog: MaterialDialog
) : (Response) -> Unit {
    /**
     * Views may only be touched on the UI thread, so the hide is posted there; fields.activity
     * must be an AppCompatActivity or the cast throws.
     */
    override fun invoke(it: Response) {
        (fields.activity as AppCompatActivity).runOnUiThread {
            dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator).hide()
        }
    }
}
