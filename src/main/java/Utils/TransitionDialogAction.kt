/*
 * Requests transition data for one issue and routes the outcome. A TransitionDialogHandler, built
 * from the given list, views and click callback, is passed to receive the data. The trailing
 * lambda, when given a response, replaces the loading state with an alert. That alert's text comes
 * from UtilsClass.getErrorData, which is given the unableToConnect resource.
 */
package Utils

import Models.TransitionModel
import Models.UserInfoModel
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.infosysta.mobile.mfjsdp.autohall.R
import com.wang.avi.AVLoadingIndicatorView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TransitionDialogAction(private val activity: FragmentActivity,
                             private val userInfoModel: UserInfoModel,
                             private val issueId: String,
                             private val transitionItems: ArrayList<TransitionModel>,
                             private val recyclerView: RecyclerView,
                             private val indicator: AVLoadingIndicatorView,
                             private val transitionDialog: MaterialDialog,
                             private val onItemClick: (TransitionModel, String) -> Unit): () -> Unit {

    override fun invoke() {
        // A new UtilsClass is created on each invocation; issueId goes both to the request and to
        // the handler, so both refer to the same issue.
        UtilsClass().getTransitionData(activity, userInfoModel, issueId, TransitionDialogHandler(transitionItems, activity, recyclerView, indicator, transitionDialog, onItemClick, issueId))
        { response ->
            activity.runOnUiThread {
                indicator.visibility = View.GONE
                transitionDialog.dismiss()
                // The cast requires the activity to be an AppCompatActivity, or it throws
                // ClassCastException.
                val dialog = MaterialDialog(activity as AppCompatActivity)
                dialog.cornerRadius(literalDp = 10F)
                dialog.title(R.string.alert)
                // The message text is computed in a background task and set on the UI thread, so
                // the dialog can appear before its text is filled in.
                dialog.doAsync {
                    val text = UtilsClass.getErrorData(activity, response, R.string.unableToConnect)
                    uiThread { dialog.message(text = text) }
                }
                dialog.positiveButton(R.string.ok)
                dialog.show()
            }
        }
    }
}
