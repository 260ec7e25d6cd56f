/*
 * Finds a notification row's container, avatar and its title, message and date views once per
 * inflated row, so binding sets them directly.
 */
package Adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R

/**
 * Row of NotificationAdapter (notification_adapter): avatar, title, message and date.
 */
class NotificationHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each property is non-null, so a layout missing any of these ids makes the holder fail when
     * it is built.
     */
    val mainView: ConstraintLayout = view.findViewById(R.id.cl_mainView)
    val avatar: ImageView = view.findViewById(R.id.iv_avatar)
    val notificationTitle: TextView = view.findViewById(R.id.tv_notificationTitle)
    val notificationMessage: TextView = view.findViewById(R.id.tv_notificationMessage)
    val date: TextView = view.findViewById(R.id.tv_date)
}
