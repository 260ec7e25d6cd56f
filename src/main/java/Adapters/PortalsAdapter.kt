/*
 * Feeds a RecyclerView of portals from a mixed list: PortalHeaderModel entries draw as a header
 * card, and every other entry is cast to PortalModel and drawn as a portal row. Binding picks each
 * row's background, icon and click action from the portal type, loads avatars with Picasso, and on
 * tablets highlights the last selected row. Clicks go through onItemClick. Link and navigation
 * entries open a web view or a nested PortalsFragment, and the rest go to listener, which shows
 * request types or child portals. filter rewrites the backing list from a snapshot taken in
 * onCreateViewHolder, so at least one view holder must exist before filtering.
 */
package Adapters

import Models.PortalHeaderModel
import Models.PortalModel
import Models.TitleModel
import Models.UserInfoModel

import Utils.LogFileClass
import Utils.UtilsClass

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.customListAdapter
import com.infosysta.mobile.mfjsdp.autohall.R
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import kotlin.jvm.internal.Ref

import mobile.infosysta.com.mobileforjiraservicedeskportal.BasicWebViewActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.PortalsFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.RequestTypesFragment

import org.json.JSONObject

class PortalsAdapter(private var portals: ArrayList<Any>, val userInfoModel: UserInfoModel? ,
                     private val picasso: Picasso, val context: FragmentActivity?,
                     val onSiteItemSelected :(String, String) -> Unit = {_, _ -> }) : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {
    // Position highlighted on tablets. It starts at 1 and changes only on clicks that are neither
    // link nor navigation entries.
    private var lastSelectedItemIndex = 1
    // Refers to the same list object as portals, not a copy, so clearing and refilling it in
    // filter changes what getItemCount and onBindViewHolder read.
    private var searchArray = portals
    // Unfiltered snapshot of portals, filled once in onCreateViewHolder while still empty; filter
    // always rebuilds from it.
    private var allData = ArrayList<Any>()
    class PortalHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mainView: ConstraintLayout = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.cl_portalView)
        val portalTitle: TextView = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_portalTitle)
        val portalImage: RoundedImageView = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.iv_portalPicture)
        val portalArrow: ImageView = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.iv_portalArrow)
    }
    //For title
    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val portalName: TextView = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_portalName)
        val welcomeMessage: TextView = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_welcomeMessage)
        /**
         * Shown only for site headers; tapping it opens the site picker dialog.
         */
        val switchSiteMainView: CardView = view.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.cv_switchSites)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(allData.size == 0){
            allData.addAll(portals)
        }
        // View type 0 inflates the header layout and any other type inflates the portal row,
        // matching getItemViewType.
        return if (viewType == 0) {
            val v: View = LayoutInflater.from(context).inflate(R.layout.portals_adapter_header, parent, false)
            HeaderHolder(v)
        } else {
            val v: View = LayoutInflater.from(context).inflate(R.layout.portal_item_adapter, parent, false)
            PortalHolder(v)
        }
    }

    // Every non-header entry counts as type 1 and is later cast to PortalModel, so the list may
    // hold only these two model types.
    override fun getItemViewType(position: Int) = if (portals[position] is PortalHeaderModel) 0 else 1

    override fun getItemCount() = portals.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PortalHolder) {
            val portal = portals[position] as PortalModel
            // The type is matched case-insensitively; unknown types get the default styling and
            // plain click handling.
            when(portal.portalType.lowercase()) {
                "item" -> {
                    // Link items open their URL in a web view instead of selecting the portal.
                    if(portal.portalItemType.lowercase() == "link"){
                        holder.mainView.setBackgroundResource(R.drawable.portal_link_type_background)
                        holder.portalImage.setImageResource(R.drawable.portal_link_type_default_icon)
                        holder.portalArrow.setImageResource(R.drawable.portal_link_type_arrow)
                        holder.mainView.setOnClickListener {
                            onItemClick(position, portal, true)
                        }
                    }else {
                        setDefaultItems(holder, position, portal)
                    }
                }
                "navhighlight", "navcontent" -> {
                    // Both navhighlight and navcontent click with isURL and isNavHighlight set, so
                    // both open a nested PortalsFragment; only their styling differs.
                    if(portal.portalType.lowercase() == "navhighlight") {
                         holder.mainView.setBackgroundResource(R.drawable.portal_group_background)
                        holder.portalImage.setImageResource(R.drawable.portal_group_default_icon)
                    } else {
                        holder.mainView.setBackgroundResource(R.drawable.portal_background)
                        holder.portalImage.setImageResource(R.drawable.portal_default_icon)
                    }
                    holder.portalArrow.setImageResource(R.drawable.portal_arrow)
                    holder.mainView.setOnClickListener {
                        onItemClick(position, portal, true, true)
                    }
                }
                "section" -> {
                    // Sections use the group styling but click like plain portals, so they go
                    // through listener and update the selection.
                    holder.mainView.setBackgroundResource(R.drawable.portal_group_background)
                    holder.portalImage.setImageResource(R.drawable.portal_group_default_icon)
                    holder.mainView.setOnClickListener {
                        onItemClick(position, portal)
                    }
                }
                else ->{
                    setDefaultItems(holder, position, portal)
                }
            }
            if(portal.portalAvatar.isNotEmpty()) {
                val portalAvatar = portal.portalAvatar
                val mURL = userInfoModel!!.url
                val url = Uri.parse(mURL)
                // Relative avatar paths are resolved against the site's scheme and authority
                val path = if(portalAvatar.indexOf("${url.scheme}://${url.authority}") != -1){
                    portal.portalAvatar
                } else "${url?.scheme}://${url.authority}${portal.portalAvatar}"
                try {
                    // Loads a 300 by 300 center-cropped image, showing the default icon while
                    // loading and on failure; exceptions thrown while setting up the request are
                    // written to the log file.
                    picasso.load(path).centerCrop().resize(300, 300)
                        .placeholder(R.drawable.portal_default_icon)
                        .error( R.drawable.portal_default_icon).into(holder.portalImage, object :
                            Callback {
                            override fun onSuccess() { }
                            override fun onError(e: Exception?) {
                                holder.portalImage.setImageResource(R.drawable.portal_default_icon)
                            }
                        })
                } catch (e: Exception){
                    val logFileClass = LogFileClass(context)
                    logFileClass.error("======> PortalsGridAdapter Exception")
                    logFileClass.exception(e)
                    logFileClass.error("======> PortalsGridAdapter Exception")
                }
            }
            // On tablets this replaces the type-specific background set above: the selected row
            // gets a flat color and every other row gets the plain portal background.
            if(context!!.resources.getBoolean(R.bool.isTablet)){
                if (lastSelectedItemIndex == position){
                    holder.mainView.setBackgroundColor(Color.parseColor("#DBE3F1"))
                } else {
                    holder.mainView.setBackgroundResource(R.drawable.portal_background)
                }
            }
            holder.portalTitle.text = portal.portalTitle
        } else if(holder is HeaderHolder) {
            if(portals[position] is PortalHeaderModel){
                val headerModel = portals[position] as PortalHeaderModel
                if(headerModel.isSite){
                    holder.switchSiteMainView.visibility = View.VISIBLE
                    holder.switchSiteMainView.setOnClickListener {
                        // Holds the dialog so the selection callback, created before the dialog is
                        // assigned, can dismiss it.
                        val mListAlertDialog = Ref.ObjectRef<MaterialDialog>()
                        val data = ArrayList<Any>()
                        // Each siteData pair becomes a TitleModel, with first as its id and second
                        // as its title.
                        for (i in 0 until headerModel.siteData.size) {
                            val id = headerModel.siteData[i].first
                            val title = headerModel.siteData[i].second
                            data.add(TitleModel(id, title))
                        }
                        mListAlertDialog.element = context!!.let { context ->
                            MaterialDialog(context).apply {
                                cornerRadius(literalDp = 10f)
                                title(R.string.selectAnItem)
                                customListAdapter(
                                    RequestListFilterCustomAdapter(
                                        items = data, userInfoModel = userInfoModel!!,
                                        context = context, picasso = picasso,
                                        onTitleSelected = { keys, item, _ ->
                                            mListAlertDialog.element?.dismiss()
                                            onSiteItemSelected(keys!!, item!!)
                                        }
                                    )
                                )
                                show()
                            }
                        }

                    }
                }
                // A non-empty siteData JSON string in preferences overrides the header's own
                // portalName with its siteName field.
                val sharedPref: SharedPreferences? = context?.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
                val siteData: String? = sharedPref?.getString("siteData", "")
                if(siteData!!.isNotEmpty()){
                    val siteObject = JSONObject(siteData)
                    holder.portalName.text = siteObject.optString("siteName")
                } else{
                    holder.portalName.text = headerModel.portalName
                }
                // An empty welcome message hides its view instead of showing blank text.
                if(headerModel.welcomeMessage.isNotEmpty()) holder.welcomeMessage.text = headerModel.welcomeMessage
                else holder.welcomeMessage.visibility = View.GONE
            }
        }
    }

    // Fallback styling for rows: plain background, default icon and arrow, and a click that
    // selects the portal.
    private fun setDefaultItems(holder: PortalHolder, position: Int, portalItem: PortalModel) {
        holder.mainView.setBackgroundResource(R.drawable.portal_background)
        holder.portalImage.setImageResource(R.drawable.portal_default_icon)
        holder.portalArrow.setImageResource(R.drawable.portal_arrow)
        holder.mainView.setOnClickListener {
            onItemClick(position, portalItem)
        }
    }

    // The position is the one captured when the row was bound. Only non-URL clicks record it as
    // the selection before handing off to listener.
    private fun onItemClick(position: Int, item: PortalModel, isURL: Boolean = false, isNavHighlight: Boolean = false){
        if(isURL){
            if(isNavHighlight){
                // Takes the text after the last slash as the site id, so a link ending in a/b/42
                // gives 42. A link with no slash gives the whole string, because lastIndexOf
                // returns -1 and the slice starts at 0.
                val linkKey = item.portalLinkUrl.slice((item.portalLinkUrl.lastIndexOf("/")+1) until item.portalLinkUrl.length)
                UtilsClass.fragmentTransactions(context!!, PortalsFragment.newInstance(true, null, siteId = linkKey,
                    isCategory = true, portalSelected = item.portalTitle))
            }
            else {
                // Regular links open in BasicWebViewActivity, with the portal title and raw link
                // passed as extras.
                val intent = Intent(context, BasicWebViewActivity::class.java)
                intent.putExtra("title", item.portalTitle)
                intent.putExtra("url", item.portalLinkUrl)
                context?.startActivity(intent)
            }
        } else {
            lastSelectedItemIndex = position
            listener(item)
        }
    }

    private fun listener(portal: PortalModel) {
        // Tablets show request types in the side container and redraw every row so the highlight
        // moves to the new selection.
        if(context!!.resources.getBoolean(R.bool.isTablet)){
            context!!.supportFragmentManager.beginTransaction().also {
                it.replace(R.id.fcv_requestTypesFragment, RequestTypesFragment.newInstance(portal.portalID, true,
                    portal.portalTitle, portal.portalKey), "fragmentTag")
            }.commit()
            notifyDataSetChanged()
        } else {
            // On phones, a portal with a non-empty children collection opens a nested portal list;
            // otherwise it opens its request types full screen.
            if(portal.portalChildren!= null && portal.portalChildren!!.length() > 0) {
                UtilsClass.fragmentTransactions(context!!, PortalsFragment.newInstance(true, portal.portalChildren))
            } else {
                UtilsClass.fragmentTransactions(context!!, RequestTypesFragment.newInstance(portal.portalID, false,
                    portal.portalTitle, portal.portalKey))
            }
        }

    }

    // Matches the text case-insensitively against each PortalModel's key and title. For example,
    // "hr" keeps a portal titled "HR Desk". Headers are always dropped while filtering and come
    // back only when the text is empty.
    fun filter(sequence: String) {
        val list = ArrayList<Any>()
        if (TextUtils.isEmpty(sequence)) {
            list.addAll(allData)
        } else {
            for (item in allData) {
                if(item is PortalModel) {
                    if (item.portalKey.lowercase()
                            .contains(sequence.lowercase()) ||
                        item.portalTitle.lowercase()
                            .contains(sequence.lowercase()))
                        list.add(item)
                }
            }
        }
        // Writes into searchArray, which is the portals list itself, so the adapter shows the
        // filtered entries after the refresh.
        searchArray.clear()
        searchArray.addAll(list)
        notifyDataSetChanged()
        // Clears only the temporary list; searchArray already holds its own references to the
        // items.
        list.clear()
    }
}
