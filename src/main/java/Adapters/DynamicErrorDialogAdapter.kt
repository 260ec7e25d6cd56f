/*
 * Lists the rules for one field in a RecyclerView. Each Pair gives one inflated error-message row,
 * showing the pair's text with an icon chosen by its Boolean.
 */
package Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.infosysta.mobile.mfjsdp.autohall.R

class DynamicErrorDialogAdapter(
    private var context: Context?,
    private var allErrorsForThisField: ArrayList<Pair<String, Boolean>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The id is just the row index, so row 3 gets id 3 whatever message it holds.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return allErrorsForThisField.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_dynamic_error_message, parent, false)
        return DynamicHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DynamicHolder) {
            // A false flag shows checked_rule and true shows rule_not_checked. Both branches set
            // the icon, so a recycled row never keeps an earlier one.
            if (!allErrorsForThisField[position].second){
                holder.dynamicIcon.setImageResource(R.drawable.checked_rule)
            }
            else{
                holder.dynamicIcon.setImageResource(R.drawable.rule_not_checked)
            }
            holder.dynamicErrorMessage.text = allErrorsForThisField[position].first
        }
    }
}
