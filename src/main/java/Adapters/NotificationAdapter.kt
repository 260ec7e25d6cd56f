/*
 * Shows a list of notifications in a RecyclerView, with one extra row at the end used as a footer.
 * Each notification row gets its colour by comparing its position with an unread count kept in
 * shared preferences. It loads the avatar through Picasso, falling back to an authenticated
 * download, and shows the date either as stored or as a relative time. Tapping a row records it as
 * selected and opens the request details. On tablets they open in a side container of the host
 * activity; on phones they open through a fragment transaction, after a broadcast that lowers the
 * unread count.
 */
package Adapters

import Models.NotificationModel
import Models.UserInfoModel
import Utils.HttpURLConnectionCustomClass
import Utils.LogFileClass
import Utils.UtilsClass
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.net.URL
import java.util.ArrayList
import java.util.Date
import mobile.infosysta.com.mobileforjiraservicedeskportal.RequestDetailsFragment
import org.jetbrains.anko.doAsync
import org.ocpsoft.prettytime.PrettyTime

/**
 * All four constructor values are nullable, but binding and clicks dereference notifications and
 * context with !!, so both must be set before the list is shown; when picasso is null, avatars are
 * not loaded at all.
 */
class NotificationAdapter(
        var notifications : ArrayList<NotificationModel>?,
        var userInfoModel: UserInfoModel?,
        var context: FragmentActivity?,
        private val picasso: Picasso?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Position of the last tapped row, used for the tablet highlight; it starts at 0, so on
     * tablets the first read row is highlighted before any tap.
     */
    private var lastSelectedItemIndex = 0
    private var showLoader: Boolean? = true
    private lateinit var broadcaster: LocalBroadcastManager

    /**
     * viewType 1 inflates a notification row and any other value inflates the footer, matching the
     * two values returned by getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = LayoutInflater.from(context!!).inflate(R.layout.notification_adapter, parent, false)
            NotificationHolder(view)
        } else {
            val view = LayoutInflater.from(context!!).inflate(R.layout.load_more_view, parent, false)
            FooterView(view)
        }
    }

    /**
     * One more than the data size to leave room for the footer, so an empty list still yields a
     * single footer row.
     */
    override fun getItemCount(): Int {
        return notifications!!.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // The position equal to the list size is the footer; with 3 notifications, positions 0 to
        // 2 are type 1 and position 3 is type 0.
        return if (position == notifications!!.size) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is NotificationHolder) {

            // The first unReadMessages positions are treated as unread, so unread items must come
            // first in the list; with a stored count of 2, rows 0 and 1 get the grey tint even
            // when selected.
            val unreadMessages = context!!.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getInt("unReadMessages", 0)
            if (position < unreadMessages) {
                holder.mainView.setBackgroundColor(Color.parseColor("#EDEEF2"))
            } else {
                // On phones, read rows are shown with a white background.
                if (context!!.resources.getBoolean(R.bool.isTablet)) {
                    if (lastSelectedItemIndex == position) {
                        holder.mainView.setBackgroundColor(Color.parseColor("#DBE3F1"))
                    } else {
                        holder.mainView.setBackgroundColor(Color.parseColor("#ffffff"))
                    }
                } else {
                    holder.mainView.setBackgroundColor(Color.WHITE)
                }
            }

            // The listener captures the position it was bound with, and it is refreshed only when
            // the row is bound again.
            holder.mainView.setOnClickListener {
                lastSelectedItemIndex = position
                listener(position, holder.mainView)
            }

            // Extra parameters are appended with an ampersand, so the stored avatar URL is
            // expected to already contain a query string.
            picasso?.load("${notifications!![position].avatar}&format=png&size=xxxlarge")
                    ?.fit()
                    ?.centerCrop()
                    ?.placeholder(R.drawable.user_default_icon)
                    ?.error(R.drawable.user_default_icon)
                    ?.into(holder.avatar, object : Callback {
                        override fun onSuccess() {}

                        override fun onError(e: Exception) {

                            val lfc = LogFileClass(context!!)
                            lfc.error("======> Notification Adapter images Exception")
                            lfc.exception(e)
                            lfc.error("======> Notification Adapter images Exception")

                            // Fall back to an authenticated download of the avatar
                            doAsync {
                                // Picasso sends no credentials, so on failure the image is fetched
                                // again with the user's authentication and set on the UI thread if
                                // the holder still shows this position.
                                HttpURLConnectionCustomClass(URL("${notifications!![position].avatar}&format=png"), userInfoModel!!.authentication) { bitmap: Bitmap? ->
                                    context?.runOnUiThread({
                                        // The holder may have been recycled for another row by the
                                        // time the download finishes, so the bitmap is set only if
                                        // it still shows this position.
                                        if (holder.adapterPosition == position) {
                                            holder.avatar.setImageBitmap(bitmap)
                                        }
                                    })
                                }
                            }
                        }

                    })

            holder.notificationTitle.text = "${notifications!![position].notificationTitle.trim()}"
            holder.notificationMessage.text = "${notifications!![position].notificationMessage.trim()}"

            // A numeric date is read as epoch milliseconds and shown relative to now; any other
            // string is shown unchanged.
            if (notifications!![position].date.toLongOrNull() == null) {
                holder.date.text = "${notifications!![position].date}"
            } else {
                holder.date.text = PrettyTime(Date()).format(Date(notifications!![position].date.toLong()))
            }

        }
        else if (holder is FooterView) {
            if (showLoader!!) {
                holder.footerMainView.visibility = View.GONE
            } else {
                holder.footerMainView.visibility = View.GONE
            }
        }

    }

    /**
     * Ids equal positions, so they identify slots rather than particular notifications.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Stores the footer flag and rebinds every row, not just the footer.
     */
    fun showLoading(status: Boolean = false) {
        showLoader = status
        notifyDataSetChanged()
    }

    /**
     * On tablets the details replace the side container, and all rows are rebound so the highlight
     * follows lastSelectedItemIndex; this branch leaves the read flag unchanged.
     */
    private fun listener(position: Int, mainView: ConstraintLayout) {

        if (context!!.resources.getBoolean(R.bool.isTablet)) {

            val fragmentTransaction: FragmentTransaction? = context!!.supportFragmentManager!!.beginTransaction()
            fragmentTransaction!!.replace(R.id.fcv_detailsNotificationsFragment, RequestDetailsFragment.newInstance(notifications!![position].issueKey, notifications!![position].portalId), "fragmentDetailsTagFromNotification")
            fragmentTransaction.commit()
            notifyDataSetChanged()

        } else {

            // The decrementBy 1 broadcast is sent only when an unread notification is first
            // opened, so opening it again does not lower the count twice.
            if (!notifications!![position].readeMessage) {

                broadcaster = LocalBroadcastManager.getInstance(context!!)

                val intent2 = Intent("REQUEST_PROCESSED")
                intent2.putExtra("decrementBy", 1)
                LocalBroadcastManager.getInstance(context?.baseContext!!).sendBroadcast(intent2)

                mainView.setBackgroundColor(Color.WHITE)
            }

            // Set after the check above, so each notification triggers the broadcast at most once.
            notifications!![position].readeMessage = true
            UtilsClass.fragmentTransactions(context!!, RequestDetailsFragment.newInstance(notifications!![position].issueKey, notifications!![position].portalId))

        }

    }


}
