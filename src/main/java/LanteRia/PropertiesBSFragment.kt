/*
 * Shows a bottom sheet where the user picks a color from a horizontal list and sets opacity and
 * brush size with two discrete seek bars. Each change is passed to one Properties listener, which
 * is registered through setPropertiesChangeListener. Until a listener is set, every change is
 * dropped. Picking a color closes the sheet before the listener is told, while seek bar changes
 * are reported with the sheet still open.
 */
package LanteRia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.infosysta.mobile.mfjsdp.autohall.R

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

/*
 * This is a Properties BottomSheetDialogFragment.
 */
class PropertiesBSFragment : BottomSheetDialogFragment(), DiscreteSeekBar.OnProgressChangeListener {

    /**
     * Receives the chosen values; opacity and brush size arrive as the raw seek bar progress, with
     * no scaling.
     */
    interface Properties {
        fun onColorChanged(colorCode: Int)
        fun onOpacityChanged(opacity: Int)
        fun onBrushSizeChanged(brushSize: Int)
    }

    /**
     * Stays null until setPropertiesChangeListener is called, and every notification checks it
     * first, so events before that are ignored.
     */
    private var mProperties: Properties? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_properties_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rvColors: RecyclerView = view.findViewById(R.id.rvColors)
        val sbOpacity: DiscreteSeekBar = view.findViewById(R.id.sbOpacity)
        val sbSize: DiscreteSeekBar = view.findViewById(R.id.sbSize)

        // The fragment handles both seek bars itself, and onProgressChanged tells them apart by
        // view id.
        sbOpacity.setOnProgressChangeListener(this)
        sbSize.setOnProgressChangeListener(this)

        rvColors.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rvColors.setHasFixedSize(true)

        val colorPickerAdapter = ColorPickerAdapter(requireActivity())

        colorPickerAdapter.setOnColorPickerClickListener(object : ColorPickerAdapter.OnColorPickerClickListener {
            override fun onColorPickerClickListener(colorCode: Int) {
                // With no listener set, a color click does nothing at all, not even closing the
                // sheet; otherwise the sheet is dismissed first and then the listener is called.
                if (mProperties != null) {
                    dismiss()
                    mProperties!!.onColorChanged(colorCode)
                }
            }
        })

        rvColors.adapter = colorPickerAdapter
    }


    fun setPropertiesChangeListener(properties: Properties) {
        mProperties = properties
    }

    override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {}

    override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {}

    /**
     * Forwards every progress change whether or not it came from the user, because fromUser is
     * never checked.
     */
    override fun onProgressChanged(seekBar: DiscreteSeekBar, progress: Int, fromUser: Boolean) {
        when (seekBar.id) {
            R.id.sbOpacity ->
                if (mProperties != null) mProperties!!.onOpacityChanged(progress)
            R.id.sbSize ->
                if (mProperties != null) mProperties!!.onBrushSizeChanged(progress)
        }
    }
}
