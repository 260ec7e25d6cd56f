/*
 * Looks up a group header's container and both of its text views once, so the adapter can fill
 * whichever one a header uses.
 */
package Adapters

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Group header of RequestListAdapter (request_list_header_layout): a title or an HTML description.
 */
class RequestGroupHolder(view: View) : RecyclerView.ViewHolder(view) {
    val requestGroupMainView: ConstraintLayout = view.findViewById(R.id.cl_requestGroupMainView)
    /**
     * Both text views are always found, whichever one a given header shows.
     */
    val groupTitle: TextView = view.findViewById(R.id.tv_requestTypeGroupTitle)
    val groupDescription: TextView = view.findViewById(R.id.tv_requestTypeDescription)
}
