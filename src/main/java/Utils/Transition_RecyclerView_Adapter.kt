/*
 * Builds one row per entry of transitions from transition_adapter_layout, and each bind sets the
 * row's text and click listener afresh. Entries may be null: such a row shows empty text and
 * ignores taps.
 */
package Utils

import Models.TransitionModel
import Models.UserInfoModel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Lists the transitions of one request inside the transition dialog. A tap closes the dialog and
 * hands the chosen transition and the request's id to onItemClick.
 */
class Transition_RecyclerView_Adapter(
    private var context: FragmentActivity?,
    private var transitions: ArrayList<TransitionModel?>,
    private val issueId: String,
    private val userInfoModel: UserInfoModel,
    private val onItemClick: (TransitionModel, String) -> Unit,
    private val dialog: MaterialDialog
) : RecyclerView.Adapter<Transition_RecyclerView_Adapter.TransitionViewHolder>() {

    /**
     * Null entries are counted too, so they take a blank row each.
     */
    override fun getItemCount(): Int {
        return transitions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransitionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.transition_adapter_layout, parent, false)
        return TransitionViewHolder(view)
    }

    override fun onBindViewHolder(holder: TransitionViewHolder, position: Int) {
        val transition = transitions[position]
        // Setting the text on every bind, even to "", clears whatever a recycled holder showed
        // before.
        holder.transitionName.text = transition?.transitionName ?: ""
        // The listener captures this position's transition, and each bind replaces it, so a
        // recycled row never reports an older entry.
        holder.mainView.setOnClickListener {
            // A tap on a null entry does nothing and leaves the dialog open.
            if (transition != null) {
                dialog.dismiss()
                onItemClick(transition, issueId)
            }
        }
    }

    /**
     * Both views are found once per holder, so binding only sets text and the listener.
     */
    class TransitionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mainView: ConstraintLayout = view.findViewById(R.id.cl_transitionMainView)
        val transitionName: TextView = view.findViewById(R.id.tv_transitionName)
    }
}
