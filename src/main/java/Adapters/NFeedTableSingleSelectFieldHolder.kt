package Adapters

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Single-select row of NFeedTableFieldAdapter (n_feed_single_table_adapter): a radio button and
 * the container the row's table view is added to.
 */
class NFeedTableSingleSelectFieldHolder(view: View) : RecyclerView.ViewHolder(view) {
    val radio: RadioButton = view.findViewById(R.id.radio)
    /**
     * The id is ll_singleItemsLayout, not the multi-select row's ll_itemsLayout; each layout names
     * its container differently.
     */
    val itemLayout: ViewGroup = view.findViewById(R.id.ll_singleItemsLayout)
}
