package LanteRia

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ja.burhanrashid52.photoeditor.PhotoFilter
import java.util.Locale

/**
 * The photo editor's filter list: one row per filter of the library; a tap reports the filter.
 */
class FilterViewAdapter(private val filterListener: FilterListener) : RecyclerView.Adapter<FilterViewAdapter.ViewHolder>() {

    /**
     * Rows follow the library's enum order, so a filter the library adds shows up without a change
     * here.
     */
    private val filters = PhotoFilter.values()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(labelRow(parent))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // "BLACK_WHITE" is shown as "Black white".
        holder.filterName.text = filters[position].name.replace('_', ' ').lowercase(Locale.ROOT).replaceFirstChar { it.titlecase(Locale.ROOT) }
        // The position is taken at bind time, which holds because the filter list never changes.
        holder.filterName.setOnClickListener { filterListener.onFilterSelected(filters[position]) }
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    class ViewHolder(val filterName: TextView) : RecyclerView.ViewHolder(filterName)
}
