/*
 * Runs on the UI thread to hide the loading indicator, dismiss the transition dialog and show an
 * alert that the add-on is not installed. Both invoke arguments are ignored, so the result depends
 * only on the views given to the constructor.
 */
package Utils

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.core.Response
import com.infosysta.mobile.mfjsdp.autohall.R
import com.wang.avi.AVLoadingIndicatorView

class AddOnMissingHandler(private val activity: FragmentActivity,
                          private val indicator: AVLoadingIndicatorView,
                          private val transitionDialog: MaterialDialog): (String, Response?) -> Unit {

    override fun invoke(p1: String, p2: Response?) {
        activity.runOnUiThread {
            indicator.visibility = View.GONE
            transitionDialog.dismiss()
            // The cast requires the given FragmentActivity to be an AppCompatActivity, or it
            // throws ClassCastException.
            val dialog = MaterialDialog(activity as AppCompatActivity)
            dialog.cornerRadius(literalDp = 10F)
            dialog.title(R.string.alert)
            dialog.message(R.string.addOnIsNotInstalled)
            dialog.positiveButton(R.string.ok)
            dialog.show()
        }
    }
}
