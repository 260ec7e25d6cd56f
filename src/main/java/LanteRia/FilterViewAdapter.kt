package LanteRia

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ja.burhanrashid52.photoeditor.PhotoFilter
import java.util.Locale

/**
 * The photo editor's filter list: one row per filter of the library; a tap reports the filter.
 */
class FilterViewAdapter(private val filterListener: FilterListener) : RecyclerView.Adapter<FilterViewAdapter.ViewHolder>() {

    private val filters = PhotoFilter.values()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        val textView = TextView(parent.context)
        textView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        textView.gravity = Gravity.CENTER
        textView.setPadding(padding, padding, padding, padding)
        return ViewHolder(textView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // "BLACK_WHITE" is shown as "Black white".
        holder.filterName.text = filters[position].name.replace('_', ' ').lowercase(Locale.ROOT).replaceFirstChar { it.titlecase(Locale.ROOT) }
        holder.filterName.setOnClickListener { filterListener.onFilterSelected(filters[position]) }
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    class ViewHolder(val filterName: TextView) : RecyclerView.ViewHolder(filterName)
}
