/*
 * Feeds a RecyclerView with a mixed list of request group headers, request types and knowledge
 * base articles, plus an optional trailing loader row. getItemViewType maps each element's class
 * to a type number, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it
 * and sets taps that open a create screen or an article view. requestsList is both the displayed
 * list and, through searchArray, the list that filter rewrites from the allData snapshot. Request
 * images load through Picasso, with an authenticated fetch as a fallback when Picasso fails.
 */
package Adapters

import Models.KnowledgeBaseArticlesModels
import Models.RequestGroupModel
import Models.RequestListModel

import Utils.HttpURLConnectionCustomClass
import Utils.LogFileClass
import Utils.UtilsClass

import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.net.URL

import mobile.infosysta.com.mobileforjiraservicedeskportal.CreateScreenFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import mobile.infosysta.com.mobileforjiraservicedeskportal.KbArticlesWebView

import org.jetbrains.anko.doAsync

/**
 * isLastPage only sets the starting loader state, while isLoadMoreEnabled decides whether one
 * extra row is reserved for the loader.
 */
class RequestListAdapter (var requestsList: ArrayList<Any>?,
                          private val globalUser : GlobalVariableClass,
                          var context: FragmentActivity?,
                          private val picasso: Picasso?,
                          isLastPage : Boolean = false,
                          private var isLoadMoreEnabled : Boolean = false)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Whether the loader row is shown; it starts as the opposite of isLastPage and is changed only
     * by showLoading.
     */
    private var showLoader : Boolean? = true
    /**
     * Holds the same list object as requestsList, not a copy, so filter clearing and refilling it
     * changes the rows the adapter displays.
     */
    private var searchArray : ArrayList<Any>? =  requestsList
    /**
     * Every row seen so far, compared by object identity, so that filtering with empty text can
     * bring back rows an earlier search removed.
     */
    private val allData = ArrayList<Any>()

    init {
        showLoader = !isLastPage
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The unfiltered snapshot is taken once, when the first view holder is created. Later
        // filters add rows loaded into requestsList since then to this snapshot before searching
        // it.
        if(allData.size==0){
            allData.addAll(requestsList!!)
        }
         // Type numbers come from getItemViewType: 0 header, 1 request type, 2 article, and any
         // other value, including 3, gets the loader layout.
         return  when(viewType){
             0 ->{
                 RequestGroupHolder(LayoutInflater.from(context).inflate(R.layout.request_list_header_layout, parent, false))
             }
             1 ->{
                 RequestTypeListHolder(LayoutInflater.from(context).inflate(R.layout.request_list_adapter_description, parent, false))
             }
             2 ->{
                 KnowledgeBaseArticleHolder(LayoutInflater.from(context).inflate(R.layout.request_list_knowledge_base_articles, parent, false))
             }
             else -> {
                 LoaderView(LayoutInflater.from(context).inflate(R.layout.load_more_view, parent, false))
             }
         }
    }

    override fun getItemCount(): Int{
        // For example, 5 rows with load more enabled gives 6, and position 5 is the loader.
        return if(isLoadMoreEnabled) requestsList!!.size + 1
        else requestsList!!.size
    }

    override fun getItemViewType(position: Int): Int {
        // The extra position equal to the list size has no element, so it is checked before the
        // list is indexed.
        return  if(isLoadMoreEnabled && position == requestsList!!.size){
            3
        }else if(requestsList!![position] is RequestGroupModel){
            0
        }else if(requestsList!![position] is RequestListModel){
            1
        }else if(requestsList!![position] is KnowledgeBaseArticlesModels){
            2
        }else{
            // Elements of any other class also get type 3 and so bind as a loader row.
            3
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any exception while binding, such as a null description or a colour string that cannot
        // be parsed, is logged to the log file and leaves the row partly filled.
        try {
            when (holder) {
                is RequestTypeListHolder -> {
                    holder.title.text = (requestsList!![position] as RequestListModel).title
                    // description is force-unwrapped, so a null value throws and is handled by the
                    // catch below.
                    val data = (requestsList!![position] as RequestListModel).description!!
                    if (data.isNotEmpty()) {
                        holder.description.visibility = View.VISIBLE
                        //convert the string html to android formatted text
                        val logUtils = UtilsClass()
                        // The HTML is parsed with the legacy flag on Android N and later, where
                        // the one-argument fromHtml is deprecated, and is passed to
                        // getReadMoreLabel with the target view.
                        logUtils.getReadMoreLabel(context!!, holder.description , if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(data, Html.FROM_HTML_MODE_LEGACY)
                        }else {
                            Html.fromHtml(data)
                        })
                    } else {
                        // INVISIBLE, unlike GONE, still reserves the view's space in the layout.
                        holder.description.visibility = View.INVISIBLE
                    }
                    // On cloud, requestImage is used as a full URL; otherwise it is appended to
                    // baseUrl.
                    if (globalUser.isCloud) {
                        loadImage((requestsList!![position] as RequestListModel).requestImage, position, holder.image)
                    } else {
                        loadImage(globalUser.baseUrl + (requestsList!![position] as RequestListModel).requestImage, position, holder.image)
                    }
                    // The listener reads the list at this position when tapped, not when bound.
                    holder.mainView.setOnClickListener {
                        listener(requestsList!![position] as RequestListModel)
                    }
                }
                is RequestGroupHolder -> {
                    // A header shows either its HTML description with tappable links or its plain
                    // group name, never both.
                    if ((requestsList!![position] as RequestGroupModel).requestDescription.isNotEmpty()) {
                        holder.groupDescription.visibility = View.VISIBLE
                        holder.groupTitle.visibility = View.GONE
                        holder.groupDescription.text = (Html.fromHtml((requestsList!![position] as RequestGroupModel).requestDescription))
                        holder.groupDescription.movementMethod = LinkMovementMethod.getInstance()
                    } else {
                        holder.groupTitle.visibility = View.VISIBLE
                        holder.groupDescription.visibility = View.GONE
                        holder.groupTitle.text = ((requestsList!![position] as RequestGroupModel).requestGroupName)
                    }
                    //setting background color to request category header
                    if ((requestsList!![position] as RequestGroupModel).backgroundColor.isNotEmpty()) {
                        // Color.parseColor throws on a string it cannot parse, which the outer
                        // catch logs; the extra top padding is applied only to headers that have a
                        // colour.
                        holder.requestGroupMainView.setBackgroundColor(Color.parseColor((requestsList!![position] as RequestGroupModel).backgroundColor))
                        holder.requestGroupMainView.setPadding(0,100,0,16)
                    }

                }
                is KnowledgeBaseArticleHolder -> {
                    var title = (requestsList!![position] as KnowledgeBaseArticlesModels).articleTitle
                    // Trimmed before marker removal; the pattern is non-greedy, so
                    // "a@@@b@@@c@@@d@@@e" becomes "ace", and because the dot does not match a line
                    // break, markers spanning lines stay.
                    title = title.trim()
                    var description = ""
                    //Remove the cloud tags @@@Content highlighted@@@ portion
                    title = title.replace("@@@.*?@@@".toRegex(), "")
                    //Replace the &amp;amp; to &

                    title = title.replace("&amp;amp;", "&")
                    // Only these three entity strings are decoded, literally and in this order;
                    // other entities stay as written.
                    title = title.replace("&quot;", "\"")
                    title = title.replace("&rsquo;", "’")
                    //replace the &quot; to " - here \"
                    val content = SpannableString(title)
                    // The underline covers the whole cleaned title.
                    content.setSpan(UnderlineSpan(), 0, content.length, 0)
                    holder.kbArticlesTitle.text = (content)
                    holder.kbArticlesPortalName.text =
                        ((requestsList!![position] as KnowledgeBaseArticlesModels).articlePortalName)
                    // The description gets the same cleanup as the title, but only when it is
                    // non-empty after trimming, and is trimmed again because removing markers can
                    // leave spaces at the edges.
                    description = (requestsList!![position] as KnowledgeBaseArticlesModels).articleDescription
                    description = description.trim()
                    if (description.isNotEmpty()) {

                        description = description.replace("@@@.*?@@@".toRegex(), "")
                        description = description.replace("&amp;amp;", "&")
                        description = description.replace("&quot;", "\"")
                        description = description.replace("&rsquo;", "’")
                        description = description.trim()
                        holder.kbArticlesDescription.visibility = View.VISIBLE
                        holder.kbArticlesDescription.text = description
                    } else {
                        // The description is hidden when empty and set back to VISIBLE above when
                        // a recycled holder gets one.
                        holder.kbArticlesDescription.visibility = View.GONE
                    }
                    holder.kbArticlesMainView.setOnClickListener {
                        // The article link is read from the list at tap time and opened in
                        // KbArticlesWebView.
                        UtilsClass.fragmentTransactions(context!!, KbArticlesWebView.newInstance((requestsList!![position] as KnowledgeBaseArticlesModels).articleLink))
                    }
                }
                is LoaderView -> {
                    // Force-unwrapped; init and showLoading only ever assign non-null values.
                    if (showLoader!!) {
                        holder.loaderMainView.visibility = View.VISIBLE
                    } else {
                        holder.loaderMainView.visibility = View.GONE
                    }
                }
            }
        }catch(e:Exception){
            val lfc = LogFileClass(context)
            lfc.error("======> request list onBindViewHolder Exception")
            lfc.exception(e)
            lfc.error("======> request list onBindViewHolder Exception")
        }
    }
    
    /**
     * Redraws every row, since the loader's visibility is read only at bind time.
     */
    fun showLoading(status: Boolean = false) {
        showLoader = status
        notifyDataSetChanged()
    }

    /**
     * position is used only by the fallback, to read that row's requestImage again.
     */
    private fun loadImage(imageURL : String,position:Int,image: ImageView) {
        var finalImageUrl=imageURL
        if(globalUser.isCloud)
        {
            // For example, a cloud URL ending in "SD_REQTYPE/id/7&format=png" becomes
            // "SD_REQTYPE/id/7?format=png", other cloud URLs containing "&format=png" lose that
            // part, and non-cloud URLs pass unchanged.
            if(imageURL.indexOf("SD_REQTYPE/id")!=-1) {
                finalImageUrl = imageURL.replace("&format=png","?format=png")
            }else if(imageURL.indexOf("&format=png")!=-1) {
                finalImageUrl = imageURL.replace("&format=png","")
            }
        }
        // Picasso shows default_request while loading and portal_default_icon on failure; nothing
        // loads when picasso is null.
        this.picasso?.load(finalImageUrl)?.fit()?.centerCrop()?.placeholder(R.drawable.default_request)?.error(R.drawable.portal_default_icon)?.into(image,object : Callback {
            override fun onSuccess() {
            }
            override fun onError(e: Exception) {
                val lfc = LogFileClass(context!!)
                lfc.error("======> RequestList Adapter images Exception")
                lfc.exception(e)
                lfc.error("======> RequestList Adapter images Exception")
                // retry with an authenticated request against the base url
                doAsync {
                    // Runs off the main thread through doAsync, always prefixes baseUrl, even on
                    // cloud, and casts the row at position to RequestListModel.
                    val obtainedImageUrl = globalUser.baseUrl + (requestsList!![position] as RequestListModel).requestImage
                    val requestURL = URL(obtainedImageUrl)
                    HttpURLConnectionCustomClass(requestURL,
                        globalUser.userAuthentication
                    ){
                        // The bitmap is set on the UI thread; nothing is posted once clearValues
                        // has set context to null.
                        context?.runOnUiThread {
                            image.setImageBitmap((it))
                        }
                    }
                }
            }
        })
    }

    /**
     * Empties the shared list object, which also empties searchArray, then drops the list and
     * activity references; the methods that force-unwrap them throw if called afterwards.
     */
    fun clearValues() {
        requestsList?.clear()
        requestsList?.iterator()
        requestsList = null
        context = null
    }

    private fun listener(data: RequestListModel) {
        // Opens CreateScreenFragment for the tapped request type.
        UtilsClass.fragmentTransactions(context!!, CreateScreenFragment.newInstance(data))

    }

    /**
     * Only RequestListModel rows can match, by title or description and ignoring case; headers and
     * articles are dropped for non-empty text, and empty text restores every snapshot row in
     * snapshot order. For example, "vpn" keeps a row titled "VPN access".
     */
    fun filter(sequence: String) {
        var searchText = sequence
        val tempList = ArrayList<Any>()
        // Rows loaded after the snapshot was taken are added to it before searching.
        requestsList!!.filter { item -> allData.none { it === item } }.let { allData.addAll(it) }
        if (!TextUtils.isEmpty(searchText)) {
            for (d in allData) {
                if(d is RequestListModel) {
                    // Lowercased on each pass, but unchanged after the first.
                    searchText=searchText.lowercase()
                    if (d.title.lowercase().contains(searchText)) {
                        tempList.add(d)
                    } else if (d.description!!.lowercase().contains(searchText)) {
                        tempList.add(d)
                    }
                }
            }
        } else {
            tempList.addAll(allData)
        }
        // Because searchArray is requestsList, this replaces the displayed rows, and
        // tempList.clear afterwards does not affect them since addAll copied the references.
        searchArray!!.clear()
        searchArray!!.addAll(tempList)
        notifyDataSetChanged()
        tempList.clear()

    }

}
