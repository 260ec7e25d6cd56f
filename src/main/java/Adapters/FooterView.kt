/*
 * Keeps the load-more container of a notification footer, looked up once per inflated footer.
 */
package Adapters

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Load-more footer of NotificationAdapter (load_more_view).
 */
class FooterView(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The same id as LoaderView's container, since both holders inflate load_more_view.
     */
    val footerMainView: ConstraintLayout = view.findViewById(R.id.cl_loadMoreView)
}
