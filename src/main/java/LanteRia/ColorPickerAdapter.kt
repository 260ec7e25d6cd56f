/*
 * Shows one swatch for each color in a list of ARGB ints, each row inflated from
 * color_picker_item_list and painted with setBackgroundColor on its color_picker_view. The list is
 * fixed when the adapter is built, either passed in or taken from getDefaultColors, and its size
 * gives the item count. Tapping a row looks up the color at that row's adapter position and passes
 * it to the listener set through setOnColorPickerClickListener; with no listener set, taps do
 * nothing.
 */
package LanteRia

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

class ColorPickerAdapter : RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {

    private var onColorPickerClickListener: OnColorPickerClickListener? = null
    private var context: Context?
    private var inflater: LayoutInflater? = null
    /**
     * Both binding and click handling read this list by position, so the color a row shows and the
     * color it reports come from the same index.
     */
    private val colorPickerColors: List<Int>

    constructor(context: Context?, colorPickerColors: List<Int>) {
        this.context = context
        this.colorPickerColors = colorPickerColors
        inflater = LayoutInflater.from(context)
    }

    /**
     * The delegated constructor has already set the context, the twelve default colors and the
     * inflater before this body runs.
     */
    constructor(context: Context) : this(context, ColorPickerAdapter.getDefaultColors()) {
        this.context = context
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater!!.inflate(R.layout.color_picker_item_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.colorPickerView.setBackgroundColor(colorPickerColors[position])
    }

    override fun getItemCount(): Int {
        return colorPickerColors.size
    }

    inner class ViewHolder : RecyclerView.ViewHolder {

        var colorPickerView: View;

        constructor(itemView: View) : super(itemView) {
            colorPickerView = itemView.findViewById(R.id.color_picker_view);

            itemView.setOnClickListener {view ->
                if (onColorPickerClickListener != null) {
                    onColorPickerClickListener!!.onColorPickerClickListener(colorPickerColors[adapterPosition])
                }

            }
        }
    }

    interface OnColorPickerClickListener {
        fun onColorPickerClickListener(colorCode: Int)
    }

    fun setOnColorPickerClickListener(onColorPickerClickListener: OnColorPickerClickListener) {
        this.onColorPickerClickListener = onColorPickerClickListener
    }

    companion object {

        /**
         * Parses twelve hex strings into ARGB ints in swatch order and builds a new list on each
         * call.
         */
        fun getDefaultColors(): List<Int> {
            val colorsList = ArrayList<Int>()
            colorsList.add(Color.parseColor("#0066FF"))
            colorsList.add(Color.parseColor("#AF593E"))
            colorsList.add(Color.parseColor("#01A368"))
            colorsList.add(Color.parseColor("#FF861F"))
            colorsList.add(Color.parseColor("#ED0A3F"))
            colorsList.add(Color.parseColor("#000000"))
            colorsList.add(Color.parseColor("#FF3F34"))
            colorsList.add(Color.parseColor("#76D7EA"))
            colorsList.add(Color.parseColor("#8359A3"))
            colorsList.add(Color.parseColor("#FFFFFF"))
            colorsList.add(Color.parseColor("#FBE870"))
            colorsList.add(Color.parseColor("#C5E17A"))
            return colorsList
        }
    }
}
