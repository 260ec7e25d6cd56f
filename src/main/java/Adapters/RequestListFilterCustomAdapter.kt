/*
 * Feeds a RecyclerView with a mixed list of TitleModel headers and ItemModel rows for a request
 * list filter. It inflates a title layout for headers and, for items, one of two layouts chosen by
 * userInfoModel.isCloud. Title rows and plain item rows only report taps through the
 * onTitleSelected and onItemSelected callbacks, while cloud rows carry a checkbox and keep
 * selection state in the adapter. That state lives in two lists the caller may pass in:
 * selectedItems holds checked ItemModel objects, and selectedItemsPortals groups checked item ids
 * by titleId. Callers read both back through getCheckedItemsArray and getCheckedItems.
 */
package Adapters

import Models.ItemModel
import Models.TitleModel
import Models.UserInfoModel
import Utils.CustomLog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.infosysta.mobile.mfjsdp.autohall.R
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * items must hold only TitleModel and ItemModel objects, since every bind casts to one of them.
 * onItemSelected defaults to a no-op, and both selection lists default to fresh empty lists that
 * this adapter then mutates in place.
 */
class RequestListFilterCustomAdapter(
    private var items: ArrayList<Any>?,
    private var userInfoModel: UserInfoModel?,
    var context: FragmentActivity?,
    private var picasso: Picasso?,
    private val onTitleSelected: (titleId: String?, titleText: String?, titleSubtext: String?) -> Unit,
    private val onItemSelected: (itemId: Int, itemName: String, titleId: Int) -> Unit = { _, _, _ -> },
    private val selectedItems: ArrayList<ItemModel>? = ArrayList(),
    private val selectedItemsPortals: ArrayList<Pair<Int, ArrayList<Int>>>? = ArrayList()
) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    // viewType comes from getItemViewType: 0 gives a title row, and any other value gives an item
    // row whose layout depends on isCloud. That check uses !! on both userInfoModel and isCloud,
    // so either being null throws while item rows are being created.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            0 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.request_list_filter_custom_title_adapter_layout,
                        parent,
                        false)
                viewHolder = TitleViewHolder(view)
            }
            else -> {
                if (userInfoModel!!.isCloud!!) {
                    val view = LayoutInflater.from(context as AppCompatActivity)
                        .inflate(R.layout.custom_check_box_dialog_layout, parent, false)
                    viewHolder = CloudItemViewHolder(view)
                } else {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.request_list_filter_custom_item_adapter_layout,
                            parent,
                            false)
                    viewHolder = ItemViewHolder(view)
                }
            }
        }

        return viewHolder

    }

    // The row type is chosen by checking the holder's class, which already matches the item type
    // picked in onCreateViewHolder. Each click listener captures the position passed to this bind
    // call.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is TitleViewHolder) {

            holder.titleText.text = (items!![position] as TitleModel).titleText

            holder.titleMainView.setOnClickListener {

                onTitleSelected(
                    (items!![position] as TitleModel).titleId,
                    (items!![position] as TitleModel).titleText,
                    (items!![position] as TitleModel).titleSubtext
                )

            }

        } else if (holder is ItemViewHolder) {

            // Resetting the avatar to VISIBLE on every bind is needed because a recycled row may
            // have been hidden by an earlier item with an empty avatar.
            holder.itemTitle.text = (items!![position] as ItemModel).itemDisplayValue

            holder.itemAvatar.visibility = View.VISIBLE
            // An avatar path that is neither empty nor the "organisationAvatar" marker is loaded
            // from userInfoModel.url plus the path. The empty string hides the image, and the
            // marker shows the bundled organization drawable.
            if ((items!![position] as ItemModel).itemAvatar.isNotEmpty() && (items!![position] as ItemModel).itemAvatar != "organisationAvatar") {
                picasso?.load(userInfoModel!!.url + (items!![position] as ItemModel).itemAvatar)
                    ?.fit()
                    ?.centerCrop()
                    ?.placeholder(R.drawable.default_request)
                    ?.error(R.drawable.default_request)
                    ?.into(holder.itemAvatar, object : Callback {
                        override fun onSuccess() {

                        }

                        // If the first load fails, a second load is built from selectprofileimage
                        // with the avatar string as accountId and size 32, then resized to 60 by
                        // 60. Unlike the cloud branch below, this URL is not prefixed with
                        // userInfoModel.url.
                        override fun onError(e: Exception?) {

                            val url = RequestsTab.Companion.ApiEndPoints.selectprofileimage +
                                    "accountId=${(items!![position] as ItemModel).itemAvatar}" +
                                    "&size=32"

                            picasso!!.load(url).resize(60, 60).into(
                                holder.itemAvatar
                            )

                        }

                    })
            } else {
                if ((items!![position] as ItemModel).itemAvatar == "organisationAvatar") {
                    // A reused row may have been GONE from an earlier empty avatar. Visibility is
                    // set back to VISIBLE before the avatar branches run.
                    holder.itemAvatar.setImageResource(R.drawable.organization_default)
                } else {
                    holder.itemAvatar.visibility = View.GONE
                }
            }

            // Plain item rows have no checkbox and keep no selection state; a tap only forwards
            // the item's id, display text and titleId.
            holder.itemMainView.setOnClickListener {
                onItemSelected(
                    (items!![position] as ItemModel).itemId,
                    (items!![position] as ItemModel).itemDisplayValue,
                    (items!![position] as ItemModel).titleId
                )
            }

        } else if (holder is CloudItemViewHolder) {

            holder.itemTitle.text = (items!![position] as ItemModel).itemDisplayValue

            holder.itemAvatar.visibility = View.VISIBLE
            if ((items!![position] as ItemModel).itemAvatar.isNotEmpty() && (items!![position] as ItemModel).itemAvatar != "organisationAvatar") {
                picasso?.load(userInfoModel!!.url + (items!![position] as ItemModel).itemAvatar)
                    ?.fit()
                    ?.centerCrop()
                    ?.placeholder(R.drawable.default_request)
                    ?.error(R.drawable.default_request)
                    ?.into(holder.itemAvatar as ImageView, object : Callback {

                        override fun onSuccess() {
                            // Logs the avatar value that loaded successfully.
                            CustomLog().mLogI(tag = "RequestListFilterCustomAdapter",
                                exception = (items!![position] as ItemModel).itemAvatar
                            )
                        }

                        override fun onError(e: Exception?) {

                            val url = userInfoModel!!.url +
                                    RequestsTab.Companion.ApiEndPoints.selectprofileimage +
                                    "accountId=${(items!![position] as ItemModel).itemAvatar}" +
                                    "&size=32"

                            picasso!!.load(url).resize(60, 60).into(
                                holder.itemAvatar
                            )

                        }

                    })
            } else {
                if ((items!![position] as ItemModel).itemAvatar == "organisationAvatar") {
                    holder.itemAvatar.setImageResource(R.drawable.organization_default)
                } else {
                    holder.itemAvatar.visibility = View.GONE
                }
            }

            // Tapping anywhere on the row flips the checkbox by hand, then runs the same steps as
            // a direct checkbox click. A newly checked item is marked isChecked and appended to
            // selectedItems before onCheckedCheckBox groups its id by portal.
            holder.itemMainView.setOnClickListener {

                holder.itemCheckBox.isChecked = !holder.itemCheckBox.isChecked

                if (holder.itemCheckBox.isChecked) {
                    val selectedObject = (items!![position] as ItemModel)
                    selectedObject.isChecked = true
                    selectedItems?.add(selectedObject)
                }

                onCheckedCheckBox(holder = holder, item = (items!![position] as ItemModel))

            }


            // A CheckBox has already toggled itself when its click listener runs, so isChecked
            // here is the new state and is not flipped again.
            holder.itemCheckBox.setOnClickListener {

                if (holder.itemCheckBox.isChecked) {
                    val selectedObject = (items!![position] as ItemModel)
                    selectedObject.isChecked = true
                    selectedItems?.add(selectedObject)
                }

                onCheckedCheckBox(holder = holder, item = (items!![position] as ItemModel))

            }

            // The checkbox starts from the model's isChecked and is then forced on if
            // selectedItems has an entry with the same itemId. For example, if itemId 7 is in
            // selectedItems but the model says false, the box shows checked.
            holder.itemCheckBox.isChecked = (items!![position] as ItemModel).isChecked

            // check if its already selected
            if (selectedItems!!.size > 0) {
                for (select in selectedItems) {
                    if (select.itemId == (items!![position] as ItemModel).itemId) {
                        holder.itemCheckBox.isChecked = true
                    }
                }
            }


        }


    }

    // Throws if items is null, since it is dereferenced with !!.
    override fun getItemCount(): Int {

        return items!!.size

    }

    override fun getItemViewType(position: Int): Int {
        // 0 for portal titles, 1 for selectable items
        return if (items!![position] is TitleModel) {
            0
        } else {
            1
        }
    }


    // Holds the title row's clickable container and its text view.
    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val titleMainView: ConstraintLayout = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.cl_titleMainView)!!
        val titleText: TextView = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_titleText)!!

    }

    // Holds the plain item row's container, avatar image and label.
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val itemMainView: ConstraintLayout = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.cl_itemMainView)!!
        val itemAvatar: ImageView = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.iv_itemAvatar)!!
        val itemTitle: TextView = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_itemTitle)!!

    }

    // Holds the cloud row's container, checkbox, rounded avatar and label.
    class CloudItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val itemMainView: ConstraintLayout = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.cl_customMainView)!!
        val itemCheckBox: CheckBox = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.checkBox)!!
        val itemAvatar: RoundedImageView = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.iv_image)!!
        val itemTitle: TextView = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_name)!!

    }


    // Keeps selectedItemsPortals in line with a checkbox that has just changed state. When an item
    // is checked, its id is appended under its titleId: starting empty, checking id 5 in title 2
    // and then id 9 in title 2 gives [(2,[5,9])], and checking id 3 in title 4 adds (4,[3]). When
    // an item is unchecked, its id is removed from its title's list and then from selectedItems.
    private fun onCheckedCheckBox(holder: CloudItemViewHolder, item: ItemModel) {

        // if its unChecked
        if (!holder.itemCheckBox.isChecked) {

            // if the portal has list of selected element
            // if selected items array is not empty and if portal array are not empty
            try {
                // Every exception thrown during this removal is caught and ignored, so the steps
                // that clear item.isChecked and update selectedItems still run.
                if (!selectedItemsPortals!!.isEmpty()) {

                    // loop over every portal
                    for (index in 0 until selectedItemsPortals.size) {
                        // For each portal, the scan runs once per ItemModel in items with that
                        // titleId. Only the first matching id in the portal's list is removed each
                        // time, and a portal whose list becomes empty is dropped.
                        for (indexRegistered in 0 until items!!.size) {
                            if (items!![indexRegistered] is ItemModel) {
                                // check which portal does the item belong to
                                // check the selected portal to equal to the portal
                                if (selectedItemsPortals[index].first == (items!![indexRegistered] as ItemModel).titleId) {
                                    // loop over the inner item array
                                    for (indexItem in 0 until selectedItemsPortals[index].second.size) {
                                        // if they are the same id
                                        if (selectedItemsPortals[index].second[indexItem] == item.itemId) {
                                            selectedItemsPortals[index].second.removeAt(indexItem)
                                            break
                                        }
                                    }
                                    // check if the array is empty removed it
                                    if (selectedItemsPortals[index].second.isEmpty()) {
                                        selectedItemsPortals.removeAt(index)
                                    }
                                }
                            }
                        }
                    }

                }
            } catch (_: Exception) {

            }

            item.isChecked = false

            // forEachIndexed is inline, so return leaves onCheckedCheckBox itself. Only the first
            // entry with a matching itemId is removed, and iteration stops right after the
            // removal.
            selectedItems!!.forEachIndexed { index, product ->
                if (product.itemId == item.itemId) {
                    selectedItems.removeAt(index)

                    return
                }

            }

            return

        } else {

            // if the list of selected items is empty
            if (selectedItemsPortals!!.isEmpty()) {
                val go = arrayListOf<Int>().also { it.add(item.itemId) }
                selectedItemsPortals.add(Pair(item.titleId, go))

            } else {

                // if the portal is already there , 1st get what are the selected items
                // 2nd modified the list
                var hasSelected = false
                // Every existing pair whose first equals the item's titleId gets the id appended.
                // A new pair is created only when no pair matched.
                selectedItemsPortals.forEachIndexed { index, _ ->
                    if (selectedItemsPortals[index].first == item.titleId) {
                        hasSelected = true
                        // if its there
                        selectedItemsPortals[index].second.add(item.itemId)
                    }
                }

                // new portal to be added
                if (!hasSelected) {
                    val go = arrayListOf<Int>().also { it.add(item.itemId) }
                    selectedItemsPortals.add(Pair(item.titleId, go))
                }

            }

        }

    }

    // Returns the same list the adapter mutates, so later checks and unchecks show up in it.
    // Throws if the constructor was given null.
    fun getCheckedItemsArray(): ArrayList<Pair<Int, ArrayList<Int>>> {
        return selectedItemsPortals!!
    }

    // Returns the live selectedItems list, which holds the ItemModel objects themselves with
    // isChecked set. Throws if the constructor was given null.
    fun getCheckedItems(): ArrayList<ItemModel> {
        return selectedItems!!
    }


}
