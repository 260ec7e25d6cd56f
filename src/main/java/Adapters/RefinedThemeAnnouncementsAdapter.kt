package Adapters

import Models.RefinedThemeAnnouncementsModel
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Lists the published announcements. Closeable ones show a close icon; closing removes the row
 * and reports the announcement's id to onClose, which remembers it as hidden.
 */
class RefinedThemeAnnouncementsAdapter(
    private val announcements: ArrayList<RefinedThemeAnnouncementsModel>,
    private val context: FragmentActivity,
    private val onClose: (Int) -> Unit
) : RecyclerView.Adapter<RefinedThemeAnnouncementsAdapter.AnnouncementHolder>() {

    override fun getItemCount(): Int {
        return announcements.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnouncementHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.refined_announcements_layout, parent, false)
        return AnnouncementHolder(view)
    }

    override fun onBindViewHolder(holder: AnnouncementHolder, position: Int) {
        val announcement = announcements[position]
        holder.message.text = announcement.announcementContent
        // The type marker takes the colour of the announcement's type.
        holder.typeImage.setBackgroundColor(
            when (announcement.announcementType.lowercase()) {
                "error", "danger" -> Color.parseColor("#DE350B")
                "warning" -> Color.parseColor("#FFAB00")
                "success" -> Color.parseColor("#00875A")
                else -> Color.parseColor("#5C77C5")
            }
        )
        // GONE rather than INVISIBLE, so a row that cannot be closed gives up the icon's space.
        holder.closeIcon.visibility = if (announcement.isCloseable) View.VISIBLE else View.GONE
        holder.closeIcon.setOnClickListener {
            // The position is read at click time, so earlier removals do not shift the wrong row.
            val index = holder.adapterPosition
            // NO_POSITION while the row is being removed or the list rebuilt; a tap in that window
            // is ignored.
            if (index != RecyclerView.NO_POSITION) {
                // The list is the caller's own, so the removal also shortens the caller's
                // announcements list.
                announcements.removeAt(index)
                notifyItemRemoved(index)
                // announcement was captured at bind time, so the id reported is the closed row's
                // even though its index may have changed since.
                onClose(announcement.announcementId)
            }
        }
    }

    class AnnouncementHolder(view: View) : RecyclerView.ViewHolder(view) {
        val message: TextView = view.findViewById(R.id.tv_announcementsMessage)
        val typeImage: ImageView = view.findViewById(R.id.riv_announcementImageType)
        val closeIcon: ImageView = view.findViewById(R.id.iv_announcementsCloseIcon)
    }
}
