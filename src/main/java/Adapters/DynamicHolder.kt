package Adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Row of DynamicErrorDialogAdapter (layout_dynamic_error_message): a rule icon and its message.
 */
class DynamicHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Both views are looked up once when the row is inflated, so binding a recycled row only sets
     * its icon and text.
     */
    val dynamicIcon: ImageView = view.findViewById(R.id.iv_dynamicRulesIcon)
    val dynamicErrorMessage: TextView = view.findViewById(R.id.tv_dynamicRulesMessage)
}
