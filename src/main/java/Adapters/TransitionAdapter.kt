/*
 * Lists the available transitions as tappable rows, each inflated from transition_adapter_layout
 * and showing the transition name. A tap hands that row's TransitionModel to onItemSelected.
 * transitions must be non-null whenever the adapter reports its count or binds a row.
 */
package Adapters

import Models.TransitionModel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

class TransitionAdapter (private var context: FragmentActivity?, private var transitions: ArrayList<TransitionModel>?, private val onItemSelected: (TransitionModel) -> Unit
):RecyclerView.Adapter<TransitionAdapter.TransitionHolder>() {

    override fun getItemCount(): Int {
     return transitions!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransitionHolder {
        val view  = LayoutInflater.from(context).inflate(R.layout.transition_adapter_layout,parent,false)
        return TransitionHolder(view)
    }

    override fun onBindViewHolder(holder: TransitionHolder, position: Int) {

        // The listener is replaced on every bind, so a recycled row reports its current item
        // rather than the one it showed before.
        holder.mainView.setOnClickListener {
            onItemSelected.invoke(transitions!![position])
        }
        holder.transitionName.text = transitions!![position].transitionName

    }


    /**
     * Looks up the row container and the name label once per view, so binding doesn't repeat
     * findViewById.
     */
    class TransitionHolder(view:View):RecyclerView.ViewHolder(view){
        val mainView:ConstraintLayout = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.cl_transitionMainView) as ConstraintLayout
        val transitionName:TextView = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_transitionName) as TextView
    }

}
