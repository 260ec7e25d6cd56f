/*
 * Keeps the load-more container of a request list row, found once by the same id the notification
 * footer uses.
 */
package Adapters

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Load-more row of RequestListAdapter (load_more_view).
 */
class LoaderView(view: View) : RecyclerView.ViewHolder(view) {
    val loaderMainView: ConstraintLayout = view.findViewById(R.id.cl_loadMoreView)
}
