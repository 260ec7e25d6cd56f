/*
 * Shows a list of items in a dialog, either as checkboxes for multiple choice or as single rows
 * that report one pick through onItemSelect. Multiple-choice state lives in the caller-supplied
 * selectedItems and selectedValues lists. Taps update those lists, and binding reads selectedItems
 * back to restore each checkbox. Filtering rebuilds the shown list from a snapshot taken at the
 * first onCreateViewHolder call, so filter needs a view holder to have been created first. Avatars
 * load through Picasso, with an authenticated download as a fallback when that load fails.
 */
package Adapters

import Models.CustomDialogModels
import Models.UserInfoModel
import Utils.HttpURLConnectionCustomClass
import Utils.LogFileClass

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.infosysta.mobile.mfjsdp.autohall.R
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.net.URL
import java.util.Locale

import org.jetbrains.anko.doAsync

class CustomDialogAdapter(private var customItems: ArrayList<CustomDialogModels>?, internal var userInfoModel: UserInfoModel?, internal var context: Context?, private val selectedItems: ArrayList<String>? = arrayListOf(), private val isMulti: Boolean = true, private var picasso: Picasso? = null, private var onItemSelect: (id: String, value: String, avatar: String, avatarResourceId: Int) -> Unit = { _, _, _, _ -> }, private val selectedValues: ArrayList<String>? = arrayListOf())  : RecyclerView.Adapter<CustomDialogAdapter.CustomViewHolder>() {
    // Same list object as customItems, so filter rewrites the list that binding and getItemCount
    // read.
    private var mSearchArray : ArrayList<CustomDialogModels>? = customItems
    // Unfiltered copy of the items, which stays empty until onCreateViewHolder runs.
    private var mAllData : ArrayList<CustomDialogModels>? = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        // Only the first call with an empty snapshot copies, so filtering later starts from the
        // full set even after the shown list shrinks.
        if (this.mAllData!!.size == 0)
            this.mAllData!!.addAll(customItems!!)
        return CustomViewHolder(LayoutInflater.from(context as AppCompatActivity).inflate(R.layout.custom_check_box_dialog_layout, parent, false))
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.name.text = customItems!![position].name
        holder.image.visibility = View.VISIBLE

        var imagePath = customItems!![position].avatar

        if (!imagePath.isNullOrEmpty()) {
            // Ask for a larger avatar than the small default size
            imagePath = if (imagePath.indexOf("d=mm&s=16") != -1)
                // For example, an avatar URL containing d=mm&s=16 is requested with d=mm&s=64, and
                // size=xsmall becomes size=xlarge. The second rule is tried only when the first
                // finds no match.
                imagePath.replace("d=mm&s=16", "d=mm&s=64")
            else if (imagePath.indexOf("size=xsmall") != -1)
                imagePath.replace("size=xsmall", "size=xlarge")
            else
                imagePath

            // When picasso is null nothing loads, and the recycled view keeps whatever image it
            // last showed.
            this.picasso?.load(imagePath)?.fit()?.centerCrop()?.placeholder(R.drawable.default_request)?.error(R.drawable.user_default_icon)?.into(holder.image, object : Callback{
                override fun onSuccess() {
                }

                override fun onError(e: Exception) {
                    val lfc = LogFileClass(context!!)
                    lfc.error("======> Custom Dialog Adapter images Exception")
                    lfc.exception(e)
                    lfc.error("======> Custom Dialog Adapter images Exception")

                    // Retry the download with the user's authentication
                    val avatarURL = imagePath
                    // The same rewritten URL is fetched again off the main thread, using the
                    // user's authentication. The bitmap is set inside runOnUiThread because views
                    // may only be changed on the UI thread.
                    doAsync {
                        val url = URL(avatarURL)

                        HttpURLConnectionCustomClass(url, userInfoModel!!.authentication){bitmap ->
                            (context as AppCompatActivity).runOnUiThread {
                                holder.image.setImageBitmap(bitmap)
                            }
                        }
                    }
                }
            })
        }
        else
        {
            // Zero means the item has no bundled icon.
            if (customItems!![position].avatarResId != 0)
                holder.image.setImageResource(customItems!![position].avatarResId)
            else
            {
                if (!isMulti) {
                    // Single mode shows a radio icon in place of the avatar. The image's left edge
                    // is tied to the name's right edge with a margin of 1000 pixels.
                    val set = ConstraintSet()
                    set.clone(holder.customMainView)
                    set.connect(R.id.iv_image, ConstraintSet.LEFT, R.id.tv_name, ConstraintSet.RIGHT,1000)
                    set.applyTo(holder.customMainView)

                    holder.image.setImageResource(R.drawable.radio_unchecked)
                }
                else
                {
                    holder.image.visibility = View.GONE
                }
            }
        }

        if (isMulti) {
            // A row tap flips the box itself before recording the choice. A direct checkbox tap is
            // already flipped by the widget, so that handler only records it.
            holder.customMainView.setOnClickListener {
                holder.checkbox.isChecked = !holder.checkbox.isChecked
                listener(holder, customItems!![position])
            }

            holder.checkbox.setOnClickListener {
                listener(holder, customItems!![position])
            }

            // Recycled holders keep the previous row's state, so the box is reset before this
            // row's id is matched against selectedItems.
            holder.checkbox.isChecked = false
            if (selectedItems!!.isNotEmpty())
            {
                for (selectedItem in selectedItems)
                {
                    if (selectedItem == customItems!![position].id!!)
                        holder.checkbox.isChecked = true
                }
            }
        }
        else
        {
            holder.customMainView.setOnClickListener {
                listener(holder, customItems!![position])
            }

            holder.checkbox.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return customItems!!.size
    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val customMainView = view.findViewById<ConstraintLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.cl_customMainView)!!
        val checkbox: CheckBox = view.findViewById<CheckBox>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.checkBox)!!
        val image: RoundedImageView = view.findViewById<RoundedImageView>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.iv_image)!!
        val name: TextView = view.findViewById<TextView>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_name)!!
    }

    private fun listener(holder: CustomViewHolder, item: CustomDialogModels)
    {
        // Multi mode keeps selectedItems and selectedValues in step by id and name. Single mode
        // reports the choice right away, with an empty avatar when the item has none.
        if (isMulti)
        {
            if (holder.checkbox.isChecked) {
                selectedItems?.add(item.id!!)
                selectedValues?.add(item.name!!)
            }
            else {
                selectedItems?.remove(item.id!!)
                selectedValues?.remove(item.name!!)
            }
        }
        else
        {
             onItemSelect.invoke(item.id!!, item.name!!, item.avatar ?: "", item.avatarResId)
        }
    }

    // Returns the live list, not a copy, so changes the caller makes alter what binding treats as
    // checked.
    fun getCheckedItemsArray() : ArrayList<String> {
        return selectedItems!!
    }

    // Walks selectedItems in order and looks up each id in customItems, which holds the filtered
    // list. Ids of rows hidden by a filter yield no name, and an id shared by two items yields
    // both names.
    fun  getValues():Array<CharSequence> {

        val selectedValues = ArrayList<CharSequence> ()

        selectedItems?.forEach {
            customItems?.forEach { dialogModel ->
                if (it == dialogModel.id) {
                    selectedValues.add(dialogModel.name!!)
                }
            }
        }

        return selectedValues.toTypedArray()
    }



    fun clearValues() {
        // Clearing customItems also empties the list the caller passed in, and mSearchArray
        // through the shared reference. Afterwards the !! accesses throw, so the adapter must not
        // be bound or filtered again.
        this.customItems?.clear()
        this.customItems?.iterator()
        this.customItems = null
        this.context = null

        this.mSearchArray?.clear()
        this.mSearchArray?.iterator()
        this.mSearchArray = null

        this.mAllData?.clear()
        this.mAllData?.iterator()
        this.mAllData = null
    }


    // Case-insensitive substring match on name under the root locale. For example, "ab" keeps
    // "Cabin" and "ABC". An empty query restores every item.
    fun filter(sequence: String) {
        val textWatcherArray = ArrayList<CustomDialogModels>()
        if (!TextUtils.isEmpty(sequence)) {
            for (item in this.mAllData!!) {
                if (item.name!!.toLowerCase(Locale.ROOT).contains(sequence.toLowerCase(Locale.ROOT))) {
                    textWatcherArray.add(item)
                }
            }
        } else {
            textWatcherArray.addAll(this.mAllData!!)
        }
        // The result is written into the shared list in place, so customItems holds it before the
        // refresh.
        this.mSearchArray!!.clear()
        this.mSearchArray!!.addAll(textWatcherArray)
        notifyDataSetChanged()
        textWatcherArray.clear()
    }

}
