/*
 * Shows the options of an nFeed field as a filterable list and records the user's choice in
 * checkedItemsArray, which callers read as the result. items is the full option list and is never
 * changed; shownItems is the filtered copy that adapter positions index into. The field type alone
 * decides the view type, and that choice picks both the layout and which button the holder looks
 * up. Selection is matched by id, so an option with the same id as a preselected one shows as
 * checked.
 */
package Adapters

import Models.NFeedAutoCompleteFieldModel
import Utils.NFeedFieldTypeEnum
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R
import java.util.Locale
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass

/**
 * Options of an nFeed auto-complete field: radio rows for single select, check-box rows for multi
 * select. checkedItemsArray starts with the already selected items (matched by id); a tap on a
 * single-select row makes it the only checked item and calls onItemClick.
 */
class NFeedAutoCompleteFieldAdapter(
    private val items: ArrayList<NFeedAutoCompleteFieldModel>,
    private var context: FragmentActivity?,
    selectedItems: ArrayList<NFeedAutoCompleteFieldModel>,
    private val nFeedFieldType: NFeedFieldTypeEnum?,
    private val globalUser: GlobalVariableClass?,
    private val onItemClick: () -> Unit
) : RecyclerView.Adapter<NFeedAutoCompleteFieldAdapter.NFeedItemHolder>() {

    /**
     * Copied from selectedItems, so ticking rows never changes the caller's list; every add below
     * first removes entries with that id or clears the list.
     */
    val checkedItemsArray: ArrayList<NFeedAutoCompleteFieldModel> = ArrayList(selectedItems)

    // The rows shown; filter() narrows it down from items.
    private val shownItems: ArrayList<NFeedAutoCompleteFieldModel> = ArrayList(items)

    override fun getItemCount(): Int {
        return shownItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // All rows share one type: 1 for MultiSelect, 0 for any other or a null field type, which
        // onCreateViewHolder maps to the layout and the button id.
        return if (nFeedFieldType == NFeedFieldTypeEnum.MultiSelect) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NFeedItemHolder {
        val layout = if (viewType == 1) R.layout.n_feed_multi_auto_complete_adapter else R.layout.n_feed_single_auto_complete_adapter
        return NFeedItemHolder(LayoutInflater.from(context).inflate(layout, parent, false), viewType == 1)
    }

    override fun onBindViewHolder(holder: NFeedItemHolder, position: Int) {
        val item = shownItems[position]
        holder.name.text = Html.fromHtml(item.itemName ?: "")
        // The old listener is detached before isChecked is set, otherwise restoring the state of a
        // recycled row would fire the previous item's listener and change the selection.
        holder.button.setOnCheckedChangeListener(null)
        holder.button.isChecked = isChecked(item)
        if (nFeedFieldType == NFeedFieldTypeEnum.MultiSelect) {
            // Removing by id first keeps one entry per option whatever the earlier state was;
            // unchecking just leaves it removed.
            holder.button.setOnCheckedChangeListener { _, isChecked ->
                checkedItemsArray.removeAll { it.id == item.id }
                if (isChecked) checkedItemsArray.add(item)
            }
            // A row tap only flips the box, so it goes through the listener above.
            holder.mainView.setOnClickListener { holder.button.isChecked = !holder.button.isChecked }
        } else {
            // Clearing then adding makes this item the only choice; notifyDataSetChanged rebinds
            // every row so the radio of the old choice turns off before onItemClick runs.
            val select = View.OnClickListener {
                checkedItemsArray.clear()
                checkedItemsArray.add(item)
                notifyDataSetChanged()
                onItemClick()
            }
            holder.button.setOnClickListener(select)
            holder.mainView.setOnClickListener(select)
        }
    }

    private fun isChecked(item: NFeedAutoCompleteFieldModel): Boolean {
        return checkedItemsArray.any { it.id == item.id }
    }

    // Case-insensitive match on the option text with its HTML removed; empty text shows all.
    fun filter(text: String) {
        shownItems.clear()
        if (text.isEmpty()) {
            shownItems.addAll(items)
        } else {
            // Example: typing "AB" searches for "ab", and an option "<b>Abc</b>" matches because
            // its HTML is stripped to "Abc" and lowered to "abc".
            val searchText = text.lowercase(Locale.ROOT)
            for (item in items) {
                if (Html.fromHtml(item.itemName ?: "").toString().lowercase(Locale.ROOT).contains(searchText))
                    shownItems.add(item)
            }
        }
        // checkedItemsArray is left alone, so options hidden by the filter keep their selection.
        notifyDataSetChanged()
    }

    class NFeedItemHolder(view: View, isMulti: Boolean) : RecyclerView.ViewHolder(view) {
        val mainView: ConstraintLayout = view.findViewById(R.id.cl_mainView)
        /**
         * The button id depends on isMulti, so a holder built for one layout cannot be bound with
         * the other.
         */
        val button: CompoundButton = view.findViewById(if (isMulti) R.id.checkBox else R.id.radio)
        val name: TextView = view.findViewById(R.id.tv_name)
    }
}
