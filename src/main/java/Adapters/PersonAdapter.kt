/*
 * Shows a list of people in a RecyclerView, one person_token_adapter row each, with a name, an
 * email and an avatar, and reports row taps through onItemClick. Each row's avatar URL is chosen
 * from the person's avatar string and the user's cloud flag and base url, then loaded by Picasso.
 * If Picasso fails, the failure is logged and the image is fetched again on a background thread
 * with an authorization header, then set on the UI thread. data, userInfoModel and context must be
 * non-null whenever rows bind.
 */
package Adapters

import Models.PersonModel
import Models.UserInfoModel
import Utils.HttpURLConnectionCustomClass
import Utils.LogFileClass
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.net.URL
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject

class PersonAdapter(internal var context: Context?, private var userInfoModel: UserInfoModel?, private var data: ArrayList<PersonModel>?, private var picasso: Picasso?,
                    private val onItemClick: (PersonModel) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        // data!! throws if the list is null, so the list must exist whenever the RecyclerView asks
        // for the count.
        return data!!.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.person_token_adapter, parent, false)
        return PersonHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PersonHolder) {
            holder.userName.text = data!![position].userName
            holder.userEmail.text = data!![position].userEmail
            // The listener captures position at bind time, so a tap reports the item that sat at
            // that index when the row was bound.
            holder.mainView.setOnClickListener {
                onItemClick.invoke(data!![position])
            }

            // Pick a loadable avatar URL; anything not recognised falls back to "no-image"
            val userAvatarURL: String = when {
                // Small thumbnails are upscaled by name, for example an avatar ending in
                // ?size=xsmall becomes ?size=xxxlarge&format=png.
                data!![position].userAvatar.indexOf("xsmall") != -1 -> data!![position].userAvatar.replace("xsmall", "xxxlarge") + "&format=png"
                data!![position].userAvatar.indexOf(".atlassian.com") != -1 -> data!![position].userAvatar
                data!![position].userAvatar.indexOf("insight") != -1 -> data!![position].userAvatar
                userInfoModel!!.isCloud!! && (data!![position].userAvatar.indexOf("secure.gravatar.com") != -1 || data!![position].userAvatar.indexOf("avatar-management") != -1) -> data!![position].userAvatar
                !userInfoModel!!.isCloud!! && data!![position].userAvatar.indexOf("www.gravatar.com") != -1 -> data!![position].userAvatar
                else -> if (data!![position].userAvatar.indexOf(userInfoModel!!.url!!) != -1) data!![position].userAvatar else "no-image"
            }

            picasso?.load(userAvatarURL)?.fit()?.centerCrop()?.placeholder(R.drawable.user_default_icon)?.error(R.drawable.user_default_icon)?.into(holder.userAvatar, object : Callback {
                override fun onSuccess() {

                }

                // Picasso has already shown user_default_icon through error(), so this handler
                // logs the failure and then tries an authenticated download that can replace the
                // icon.
                override fun onError(e: Exception) {
                    val lfc = LogFileClass(context!!)
                    lfc.error("======> Person Adapter images Exception")
                    lfc.exception(e)
                    lfc.error("======> Person Adapter images Exception")
                    loadImagesWithAuthentications(data!![position].mediaObject, userAvatarURL, holder)
                }
            })

        }
    }

    /**
     * There are two ways to authenticate: a media object supplies its own base URL, file id and
     * JWT token; otherwise the chosen avatar URL is requested with the user's stored
     * authentication header.
     */
    private fun loadImagesWithAuthentications(mediaObject: JSONObject?, userAvatarURL: String, holder: PersonHolder) {
        if (mediaObject != null) {
            doAsync {
                // With fileId 42, the request goes to mediaBaseUrl followed by /file/42/image,
                // with the header Authorization: JWT followed by the token.
                val url: URL = URL(mediaObject.optString("mediaBaseUrl") + "/file/" + mediaObject.optString("fileId") + "/image")
                HttpURLConnectionCustomClass(url, Pair("Authorization", "JWT " + mediaObject.optString("mediaJwtToken"))) {
                    // The bitmap arrives off the main thread, so it is posted to the UI thread,
                    // and nothing is posted if context is null.
                    context?.runOnUiThread {
                        holder.userAvatar.setImageBitmap(it)
                    }
                }
            }
        } else {
            doAsync {
                val url: URL = URL(userAvatarURL)
                HttpURLConnectionCustomClass(url, userInfoModel!!.authentication) {
                    context?.runOnUiThread {
                        holder.userAvatar.setImageBitmap(it)
                    }
                }
            }
        }
    }

    /**
     * Ids are plain positions, so they stay stable only while the list order doesn't change.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
