/*
 * Builds the list of issue transitions from a response whose "values" array holds the available
 * transitions. Parsing happens on the calling thread, and view changes are posted to the
 * activity's UI thread. Picking an item dismisses the dialog and passes the transition and the
 * issue id to onItemClick. An empty array closes the dialog and shows an alert instead.
 */
package Utils

import Adapters.TransitionAdapter
import Models.TransitionModel
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.infosysta.mobile.mfjsdp.autohall.R
import com.wang.avi.AVLoadingIndicatorView
import org.json.JSONObject

/**
 * Lambda class for handling "Issue transitions" response
 */
internal class TransitionDialogHandler(
    private val transitionItems: ArrayList<TransitionModel>,
    private val activity: FragmentActivity,
    private val recyclerView: RecyclerView,
    private val indicator: AVLoadingIndicatorView,
    private val transitionDialog: MaterialDialog,
    private val onItemClick: ((TransitionModel, String) -> Unit),
    private val issueId: String
) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        // The branch depends only on whether "values" has entries, so a response with zero
        // transitions goes to the alert path.
        if (it.optJSONArray("values")!!.length() > 0)
        {
            for (i in 0 until it.optJSONArray("values")!!.length()) {
                val transition = it.optJSONArray("values")!!.getJSONObject(i)
                // Missing fields fall back to id 0 and an empty name, so a malformed entry still
                // appears in the list.
                val id = transition.optInt("id", 0)
                val name = transition.optString("name", "")
                // Items are appended to the passed-in list, which is not cleared here.
                transitionItems.add(TransitionModel(id, name))
            }

            activity.runOnUiThread {
                recyclerView.scheduleLayoutAnimation()
                recyclerView.layoutManager = LinearLayoutManager(activity)
                recyclerView.adapter =
                    TransitionAdapter(activity, transitionItems) { transition ->
                        transitionDialog.dismiss()
                        // The dialog is dismissed before the callback runs, so the callback sees
                        // it already closed.
                        onItemClick(transition, issueId)
                    }

                indicator.visibility = View.GONE
            }
        } else
        {
            activity.runOnUiThread {
                indicator.visibility = View.GONE
                // The transition dialog is closed before the alert opens, so only the alert stays
                // on screen.
                transitionDialog.dismiss()
                val materialDialog = MaterialDialog(activity).cornerRadius(10f)
                    .title(R.string.alert)
                    .message(R.string.noTransition)
                    .positiveButton(R.string.ok)

                materialDialog.show()
            }
        }
    }
}
