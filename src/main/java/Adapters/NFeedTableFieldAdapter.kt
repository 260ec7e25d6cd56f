/*
 * Binds rows for an NFeed table field, choosing a layout by field type: TableMultiSelect gets
 * check boxes and any other type gets radio buttons. Each row hosts the model's prebuilt itemView.
 * A row is marked when selectedItems holds a model with the same id. Exceptions while binding are
 * written to LogFileClass instead of reaching the RecyclerView.
 */
package Adapters

import Models.NFeedTableAutoCompleteModel

import Utils.LogFileClass
import Utils.NFeedFieldTypeEnum

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.infosysta.mobile.mfjsdp.autohall.R

class NFeedTableFieldAdapter(

    private var items: ArrayList<NFeedTableAutoCompleteModel>?,
    private var context: FragmentActivity?,
    private val selectedItems: ArrayList<NFeedTableAutoCompleteModel> = arrayListOf(),

    private var nFeedFieldType: NFeedFieldTypeEnum?

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than TableMultiSelect, including a null nFeedFieldType, falls to the
        // single-select row.
        return if (nFeedFieldType == NFeedFieldTypeEnum.TableMultiSelect) {
            val view = LayoutInflater.from(context).inflate(R.layout.n_feed_multi_table_adapter, parent, false)
            NFeedTableMultiSelectFieldHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.n_feed_single_table_adapter, parent, false)
            NFeedTableSingleSelectFieldHolder(view)
        }
    }

    /**
     * items must be non-null here and in binding, or the !! throws.
     */
    override fun getItemCount() = items!!.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            if (holder is NFeedTableMultiSelectFieldHolder) {
                // The check is cleared first, so a recycled holder keeps no tick from an earlier
                // row. Matching is by id against selectedItems.
                holder.checkBox.isChecked = false
                if (selectedItems.isNotEmpty())
                    for (model in selectedItems)
                        // The scan has no early exit, so a duplicate id in selectedItems just sets
                        // the same tick again.
                        if (model.id == items!![position].id)
                            holder.checkBox.isChecked = true

                // The model's own itemView is taken out of any earlier parent and attached alone;
                // any other failure is logged by the catch below instead of crashing the list.
                holder.itemLayout.removeAllViews()
                (items!![position].itemView?.parent as? ViewGroup)?.removeView(items!![position].itemView)
                holder.itemLayout.addView(items!![position].itemView)
            }
            else if (holder is NFeedTableSingleSelectFieldHolder){
                // Mirrors the multi-select branch with the radio button: cleared first, then set
                // when any selected id matches this row's id.
                holder.radio.isChecked = false
                if (selectedItems.isNotEmpty())
                    for (model in selectedItems)
                        if (model.id == items!![position].id)
                            holder.radio.isChecked = true

                holder.itemLayout.removeAllViews()
                (items!![position].itemView?.parent as? ViewGroup)?.removeView(items!![position].itemView)
                // An Android view can have only one parent, so adding itemView while it still sits
                // in an earlier row would throw; the detach above prevents that.
                holder.itemLayout.addView(items!![position].itemView)
            }
        }
        catch (e: Exception){
            // A fresh LogFileClass is built from the activity on each failure, and the exception
            // is framed by two marker lines so it stands out in the log.
            val lfc = LogFileClass(context)
            lfc.error("======> Nfeed adapter onBindViewHolder Exception")
            lfc.exception(e)
            lfc.error("======> Nfeed adapter onBindViewHolder Exception")
        }
    }
}
