package Adapters

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Multi-select row of NFeedTableFieldAdapter (n_feed_multi_table_adapter): a check box and the
 * container the row's table view is added to.
 */
class NFeedTableMultiSelectFieldHolder(view: View) : RecyclerView.ViewHolder(view) {
    val checkBox: CheckBox = view.findViewById(R.id.checkBox)
    /**
     * A ViewGroup, so the row's table view can be added into it rather than declared in the
     * layout.
     */
    val itemLayout: ViewGroup = view.findViewById(R.id.ll_itemsLayout)
}
