/*
 * Binds each participant to a check row whose state is read from, and written back to,
 * checkedItemsArray. Rows are matched by participant id, so a row is ticked whenever its id is in
 * the list, whatever search produced it. Each row also loads an avatar: an empty path gets the
 * default icon, a relative path is put after the base URL, and a Picasso failure is logged before
 * a second fetch.
 */
package Adapters

import Models.ShareWithParticipantsModel
import Utils.HttpURLConnectionCustomClass
import Utils.LogFileClass
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.net.URL
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import org.jetbrains.anko.doAsync

/**
 * Check list of the people and organisations found by the share-with search. The ids of the
 * checked rows are kept in checkedItemsArray, which is the caller's selection list when one is
 * given, so choices survive a new search.
 */
class ShareParticipantsDialogAdapter(
    private val participants: ArrayList<ShareWithParticipantsModel>,
    private val globalUser: GlobalVariableClass,
    private var context: FragmentActivity?,
    shareWithParticipantsArray: ArrayList<Any>?,
    private val picasso: Picasso
) : RecyclerView.Adapter<ShareParticipantsDialogAdapter.ParticipantHolder>() {

    /**
     * Declared nullable but never null, since a missing list is replaced by a new empty one; this
     * is what the !! in onBindViewHolder relies on.
     */
    val checkedItemsArray: ArrayList<Any>? = shareWithParticipantsArray ?: arrayListOf()

    override fun getItemCount(): Int {
        return participants.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_check_box_dialog_layout, parent, false)
        return ParticipantHolder(view)
    }

    override fun onBindViewHolder(holder: ParticipantHolder, position: Int) {
        val participant = participants[position]
        holder.name.text = participant.displayName
        // The listener is removed before the state is set, so binding never toggles the selection.
        holder.checkBox.setOnCheckedChangeListener(null)
        // Ids are compared with equals, so each id's type must match the type the caller stored in
        // the list.
        holder.checkBox.isChecked = checkedItemsArray!!.contains(participant.id)
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The contains check keeps each id in the list once, even if the box is ticked
                // more than once.
                if (!checkedItemsArray.contains(participant.id)) checkedItemsArray.add(participant.id)
            } else {
                checkedItemsArray.remove(participant.id)
            }
        }
        // Setting isChecked runs the listener above, so a row tap updates the selection the same
        // way a box tap does.
        holder.mainView.setOnClickListener { holder.checkBox.isChecked = !holder.checkBox.isChecked }
        loadAvatar(participant.avatar, holder.image)
    }

    private fun loadAvatar(avatar: String, image: ImageView) {
        // An empty path goes straight to the default icon, with no network request.
        if (avatar.isEmpty()) {
            image.setImageResource(R.drawable.user_default_icon)
            return
        }
        // Example: "/a.png" becomes baseUrl followed by "/a.png", while a value starting with http
        // or https is used unchanged.
        val avatarUrl = if (avatar.startsWith("http")) avatar else globalUser.baseUrl + avatar
        // The placeholder and error image are both the default icon, so the row shows it while
        // loading and after a failed load, unless the second fetch below replaces it.
        picasso.load(avatarUrl).fit().centerCrop().placeholder(R.drawable.user_default_icon).error(R.drawable.user_default_icon).into(image, object : Callback {
            override fun onSuccess() {}

            // Avatars behind the login are fetched again with the user's authentication.
            override fun onError(e: Exception) {
                val lfc = LogFileClass(context)
                lfc.error("======> Share Participants Dialog Adapter images Exception")
                lfc.exception(e)
                lfc.error("======> Share Participants Dialog Adapter images Exception")
                // The second request runs off the main thread; the bitmap is set through
                // runOnUiThread, and nothing is set when context is null.
                doAsync {
                    HttpURLConnectionCustomClass(URL(avatarUrl), globalUser.userAuthentication) { bitmap ->
                        context?.runOnUiThread { image.setImageBitmap(bitmap) }
                    }
                }
            }
        })
    }

    class ParticipantHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mainView: ConstraintLayout = view.findViewById(R.id.cl_customMainView)
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
        val image: ImageView = view.findViewById(R.id.iv_image)
        val name: TextView = view.findViewById(R.id.tv_name)
    }
}
