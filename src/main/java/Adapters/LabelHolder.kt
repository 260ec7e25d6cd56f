package Adapters

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Row of LabelsAdapter (layout_adapter): the label text inside a clickable row.
 */
class LabelHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up once per inflated row; binding a recycled row reuses these references.
     */
    val mainView: ConstraintLayout = view.findViewById(R.id.cl_mainView)
    val label: TextView = view.findViewById(R.id.tv_label)
}
