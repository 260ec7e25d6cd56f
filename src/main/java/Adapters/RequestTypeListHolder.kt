/*
 * Caches a request type row's container, image, title and description views, each looked up once
 * per inflated row.
 */
package Adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Request type row of RequestListAdapter (request_list_adapter_description).
 */
class RequestTypeListHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each property is non-null, so a layout missing any of these ids makes the holder fail when
     * it is built.
     */
    val mainView: ConstraintLayout = view.findViewById(R.id.cl_requestListAdapterMainView)
    val image: ImageView = view.findViewById(R.id.iv_image)
    val title: TextView = view.findViewById(R.id.tv_title)
    val description: TextView = view.findViewById(R.id.tv_description)
}
