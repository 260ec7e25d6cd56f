/*
 * Lists the photo editor's tools as tappable text rows and reports the tapped tool to the listener
 * passed in at construction. The rows follow ToolType's declaration order, and each row's label is
 * a string resource. labelRow, defined here, builds each row's view and is shared with the filter
 * list.
 */
package LanteRia

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * The photo editor's tool bar: one labelled row per tool; a tap reports the tool.
 */
class EditingToolsAdapter(private val onItemSelected: OnItemSelected) : RecyclerView.Adapter<EditingToolsAdapter.ViewHolder>() {

    interface OnItemSelected {
        fun onToolSelected(toolType: ToolType)
    }

    /**
     * Read once from the enum, so row n is the n-th declared ToolType. The when in getToolName has
     * no else branch, so a new constant will not compile until it gets a label there.
     */
    private val tools = ToolType.values()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(labelRow(parent))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.toolName.setText(getToolName(tools[position]))
        // The click captures the position it was bound at; the tools array is never changed, so
        // that position keeps naming the same tool.
        holder.toolName.setOnClickListener { onItemSelected.onToolSelected(tools[position]) }
    }

    override fun getItemCount(): Int {
        return tools.size
    }

    private fun getToolName(toolType: ToolType): Int {
        return when (toolType) {
            ToolType.BRUSH -> R.string.label_brush
            ToolType.TEXT -> R.string.label_text
            ToolType.ERASER -> R.string.label_eraser
            ToolType.FILTER -> R.string.label_filter
            ToolType.EMOJI -> R.string.label_emoji
            ToolType.CROP -> R.string.label_crop
            ToolType.ROTATELEFT -> R.string.label_rotate_left
            ToolType.ROTATERIGHT -> R.string.label_rotate_right
        }
    }

    class ViewHolder(val toolName: TextView) : RecyclerView.ViewHolder(toolName)
}

/** A centred, padded label: one row of the photo editor's tool and filter lists. */
internal fun labelRow(parent: ViewGroup): TextView {
    // 12 dp converted to pixels, for example 36 px at density 3.0.
    val padding = (12 * parent.resources.displayMetrics.density).toInt()
    val textView = TextView(parent.context)
    textView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
    textView.gravity = Gravity.CENTER
    textView.setPadding(padding, padding, padding, padding)
    return textView
}
