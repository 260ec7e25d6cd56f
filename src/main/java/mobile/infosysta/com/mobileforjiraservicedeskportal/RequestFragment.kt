/*
 * Shows a paged list of service desk requests, loaded through UtilsClass.getModelsAPI and narrowed
 * by status, requester, organisation, portal and request type, search text or an approval query
 * type. onViewCreated builds the filter dialog lists, starts loading the stored user, wires the
 * header search, scroll paging and four filter cards, then requests page 1. Every filter handler
 * writes the shared filter fields, resets pageNumber to 1 and loadMore to true, and calls
 * getRequests. getRequests reads those fields into a JSON body. Its success callback, on the UI
 * thread, fills dataForList, rebuilds the organisation and request type dialog entries, and either
 * builds a new RequestAdapter (first page) or notifies the existing one (next page). The body and
 * the parsing differ between cloud and server systems (globalUser.getIsCloud()) and between the
 * normal list and approval mode (approvalsRequesterItem non-empty).
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Adapters.RequestAdapter
import Adapters.RequestListFilterCustomAdapter

import CustomComponent.CustomRecyclerView

import Models.ItemModel
import Models.RequestModel
import Models.TitleModel
import Models.UserInfoModel

import Utils.AppDatabase
import Utils.LogFileClass
import Utils.UserInfoInterface
import Utils.UtilsClass

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.balysv.materialripple.MaterialRippleLayout
import com.oshi.libsearchtoolbar.SearchAnimationToolbar
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.vlonjatg.progressactivity.ProgressConstraintLayout
import com.wang.avi.AVLoadingIndicatorView

import java.util.Locale

import okhttp3.OkHttpClient

import org.jetbrains.anko.doAsync
import org.json.JSONArray
import org.json.JSONObject

/**
 * Filter state lives in mutable fields rather than arguments: getRequests and getRequestsOptions
 * read whatever the last dialog, search or scroll handler left in them.
 */
class RequestFragment : Fragment() {

    // Initialize global variables
    private lateinit var db: UserInfoInterface
    /**
     * Created in recyclerViewConfigurations; the scroll listener reads its counts, and each
     * first-page answer assigns it to the recycler view again.
     */
    private var layout: LinearLayoutManager? = null
    /**
     * Filled on a background thread by dbConfigurations; the adapters are built with
     * userInfoModel!!, so building one before that load finishes throws.
     */
    var userInfoModel: UserInfoModel? = null
    /**
     * Becomes false once the server reports fewer total pages than pageNumber; the scroll listener
     * asks for a next page only while it is true.
     */
    private var loadMore = true
    /**
     * Single status sent only by server systems: "open", "closed", "" for every status, or
     * "Waiting for support" from the header dialog.
     */
    var status: String = "open"
    /**
     * Cloud-only list sent as "statuses"; starts as ["open"] to match the preselected dialog row
     * 1.
     */
    private var cloudStatuses = arrayListOf("open")
    /**
     * Positions in R.array.statusDialogItems checked the last time, handed back to the
     * multi-choice dialog as its initial selection.
     */
    private var cloudStatusesIndices = intArrayOf(1)
    /**
     * Pairs of (portal id, selected request type ids) that buildServiceDeskString turns into the
     * cloud "requestTypeFilters"; the same list is handed to the filter adapter, which the toggle
     * callback edits.
     */
    var cloudServiceDeskActions: ArrayList<Pair<Int, ArrayList<Int>>>? = arrayListOf()
    var cloudServiceDeskSelectedIds = arrayListOf<ItemModel>()
    /**
     * Reporter filter: "" for any requester, or an organisation id as text once one is picked.
     */
    var requester = ""
    /**
     * Together with portalId these are the server-side request type filter; 0 in both means any
     * portal and any type.
     */
    var requestTypeId: Int? = 0
    var portalId: Int? = 0
    /**
     * Application object; supplies the cloud flag and the header name/value pair added to image
     * requests, and is read with !! from the moment getRequests first runs.
     */
    private var globalUser: GlobalVariableClass? = null
    private var picasso: Picasso? = null
    /**
     * Replaced by a new instance on every first-page answer and null until the first one, hence
     * the safe calls.
     */
    private var requestAdapter: RequestAdapter? = null
    /**
     * Backing list handed to the adapter: cleared and refilled on a first page, appended to on a
     * next page.
     */
    private var dataForList = ArrayList<RequestModel>()
    /**
     * Rebuilt from each answer: an "any request type" TitleModel with id "0", then for each portal
     * a TitleModel keyed by its id followed by ItemModels for its request types.
     */
    var dataRequestTypeServiceDesk: ArrayList<Any> = ArrayList()
    private var dataRequestType = ArrayList<ItemModel>()
    /**
     * Non-empty switches getRequests to approval mode; the handlers set "Requester",
     * "ClickResolver", "Approver", "ApproverWaitingForMe" or "ApproverPending".
     */
    var approvalsRequesterItem: String = ""
    /**
     * One-based page sent as "selectedPage".
     */
    private var pageNumber: Int = 1
    /**
     * Header dialog rows: TitleModels with ids "0", "1", … from the string array, plus
     * organisation TitleModels with id "-1" from the latest answer.
     */
    val titleHeaderRequestDialogItems = ArrayList<Any>()
    /**
     * Requester dialog rows: array TitleModels, an organisation heading with id "-1", and one
     * ItemModel per organisation.
     */
    val requesterDialogItem = ArrayList<Any>()
    /**
     * Sent as "filter" in both body shapes.
     */
    private var searchTerm: String = ""
    /**
     * True while a scroll-triggered page is in flight; both callbacks reset it, so one scroll
     * burst asks for a page only once.
     */
    private var isLoadingPage = false

    companion object {
        fun newInstance() = RequestFragment()
    }

    /**
     * Inflates the layout that all later requireView() lookups search.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.request_fragment, container, false)
    }

    /**
     * The order matters: the filter lists exist before any answer edits them, and the view lookups
     * need the inflated view. globalUser is set before picasso and getRequests, which read it with
     * !!; the click listeners wired earlier read it only when tapped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        populateFilterArrayLists()

        // Firstly, initialize the database configuration
        dbConfigurations()

        // Secondly, initialize the header to show search and change
        headerConfigurations()

        // Thirdly, initialize the recycler view
        recyclerViewConfigurations()

        // Wires the request type, status, requester and service desk cards.
        actionsShipsConfigurations()

        // The cast throws if the application is not a GlobalVariableClass.
        globalUser = this.activity?.application as GlobalVariableClass

        // Initialize picasso
        picasso = Picasso.Builder(requireContext())
            .downloader(
                OkHttp3Downloader(
                    OkHttpClient.Builder()
                        .addInterceptor { chain ->
                            val request = chain.request().newBuilder()
                            // The interceptor reads the pair on every image request, so a changed
                            // authentication value applies to later downloads; both halves must be
                            // Strings or the cast throws.
                            request.header(globalUser!!.userAuthentication.first as String, globalUser!!.userAuthentication.second as String)
                            chain.proceed(request.build())
                        }
                        .build()
                )
            )
            .build()

        // Shown here and hidden again by either callback of getRequests.
        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
        getRequests()
    }

    /**
     * Builds the body from the filter fields, calls the API and handles both outcomes on the UI
     * thread. loadMoreData false replaces the list and builds a fresh adapter; true appends the
     * next page and only notifies the adapter.
     */
    fun getRequests(loadMoreData: Boolean = false) {

        val utilsClass = UtilsClass()

        // create options variable based on every system
        val options: String = if (approvalsRequesterItem.isEmpty())
            // Normal mode asks for allReqFilter, organisations and user (plus
            // portalsAndRequestTypes on cloud). Approval mode swaps allReqFilter for
            // approvalListFilter, drops user and builds its options inline, e.g.
            // {"approvalListFilter":{"approvalQueryType":"Approver","filter":"","portalId":0,"requestTypeId":0,"selectedPage":1}}.
            JSONObject()
                .put(
                    "models",
                    JSONArray(if (globalUser!!.getIsCloud()) arrayListOf("allReqFilter", "portalsAndRequestTypes", "organisations", "user") else arrayListOf("allReqFilter", "organisations", "user"))
                )
                .put("options", getRequestsOptions()).toString()
        else
            JSONObject()
                .put(
                    "models",
                    JSONArray(if (globalUser!!.getIsCloud()) arrayListOf("approvalListFilter", "portalsAndRequestTypes", "organisations") else arrayListOf("approvalListFilter", "organisations"))
                )
                .put(
                    "options",
                    JSONObject()
                        .put(
                            "approvalListFilter",
                            JSONObject()
                                .put("approvalQueryType", approvalsRequesterItem)
                                .put("filter", searchTerm)
                                .put("portalId", portalId)
                                .put("requestTypeId", requestTypeId)
                                .put("selectedPage", pageNumber)
                        )
                ).toString()

        // Call the API
        utilsClass.getModelsAPI(
            requireActivity(),
            globalUser,
            null,
            "RequestFragment",
            options,
            false,
            {
                // dataForList backs the adapter, so it changes only on the UI thread, never during a layout.
                activity?.runOnUiThread {
                // Reset before parsing, so a failed parse still lets the next scroll ask for a
                // page.
                isLoadingPage = false
                // Any cast, missing array or number parse failure below lands in the catch block,
                // which stops every loading indicator.
                try {

                    // Only reaches the adapter when a new one is built on a first page.
                    var isLastPage = false

                    // This will check if anyone has been clicked on the approvals or "Requested by me" or "My organization" requests
                    if (approvalsRequesterItem.isNotEmpty()) {

                        // The answer is cast to JSONObject; a different type throws into the catch
                        // block.
                        val requestFilterObject = (it as JSONObject).optJSONObject("approvalListFilter")

                        // Request data
                        requestFilterObject?.apply {

                            // Page system
                            if (optInt("totalPages", 0) < pageNumber) {

                                // With totalPages 3, page 4 stops paging; page 3 does not (3 < 3
                                // is false), so one more page is asked for. A missing totalPages
                                // counts as 0 and stops paging at once.
                                loadMore = false

                                requestAdapter?.showLoading()

                                isLastPage = true
                            }

                            // A first page or a changed filter replaces the rows; a next page
                            // keeps them.
                            if (!loadMoreData)
                                dataForList.clear()

                            // Request Data Array
                            val requestsArray = if (has("requests")) optJSONArray("requests") else optJSONArray("requestList")

                            // Insert data into the data arrayList
                            for (index in 0 until requestsArray?.length()!!) {
                                // The loop bound uses !!, so an answer with neither "requests" nor
                                // "requestList" ends in the catch block.
                                val requestObject = requestsArray.getJSONObject(index)
                                // The portal id is the text after the last "/" of portalBaseUrl,
                                // e.g. a value ending in "/12" gives 12; without a "/" the whole
                                // string is parsed, and non-numeric text throws. Cloud uses
                                // iconUrl directly; server builds the icon with
                                // UtilsClass.getImage. Here a request counts as resolved only when
                                // "resolution" is present.
                                dataForList.add(
                                    RequestModel(
                                        requestObject.optString("key", ""),
                                        requestObject.optString("portalBaseUrl", "").slice(requestObject.optString("portalBaseUrl", "").lastIndexOf("/") + 1 until requestObject.optString("portalBaseUrl", "").length).toInt(),
                                        requestObject.optString("summary", ""),
                                        requestObject.optString("status", ""),
                                        if (globalUser!!.getIsCloud()) requestObject.optString("iconUrl", "") else UtilsClass.getImage(requestObject.optString("requestIcon", ""), requireActivity()),
                                        requestObject.optString("reporterDisplayName", ""),
                                        requestObject.has("resolution"),
                                        requestObject.optString("portalName", "")

                                    )
                                )
                            }

                        }
                    } else {

                        // Same paging and row building as approval mode, read from allReqFilter
                        // instead.
                        val requestFilterObject = (it as JSONObject).optJSONObject("allReqFilter")

                        // Request data
                        requestFilterObject?.apply {

                            // Page system
                            if (optInt("totalPages", 0) < pageNumber) {

                                loadMore = false

                                activity?.runOnUiThread {
                                    requestAdapter?.showLoading()
                                }

                                isLastPage = true
                            }

                            if (!loadMoreData)
                                dataForList.clear()

                            // Request Data Array
                            val requestsArray = if (has("requests")) optJSONArray("requests") else optJSONArray("requestList")

                            // Insert data into the data arrayList
                            for (index in 0 until requestsArray?.length()!!) {
                                val requestObject = requestsArray.getJSONObject(index)
                                // Differs from approval mode: reporterDisplayName has no explicit
                                // default (optString then gives ""), resolved also accepts
                                // categoryKey "done", and the last field prefers requestTypeName,
                                // falling back to portalName.
                                dataForList.add(
                                    RequestModel(
                                        requestObject.optString("key", ""),
                                        requestObject.optString("portalBaseUrl", "").slice(requestObject.optString("portalBaseUrl", "").lastIndexOf("/") + 1 until requestObject.optString("portalBaseUrl", "").length).toInt(),
                                        requestObject.optString("summary", ""),
                                        requestObject.optString("status", ""),
                                        if (globalUser!!.getIsCloud()) requestObject.optString("iconUrl", "") else UtilsClass.getImage(requestObject.optString("requestIcon", ""), requireActivity()),
                                        requestObject.optString("reporterDisplayName"),
                                        when {
                                            requestObject.has("resolution") -> true
                                            // Compared in lower case, so "DONE" or "Done" both
                                            // mark the request as resolved.
                                            requestObject.has("categoryKey") -> requestObject.optString("categoryKey", "").toLowerCase(Locale.ROOT) == "done"
                                            else -> false
                                        },
                                        requestObject.optString("requestTypeName", requestObject.optString("portalName", ""))

                                    )
                                )
                            }

                        }

                    }

                    // Organizer object
                    val organizerObject = (it as JSONObject).optJSONObject("organisations")

                    // Organisation entries of an earlier answer are dropped from both dialog lists
                    // before this answer's are appended, so each reload lists them once.
                    organizerObject?.optJSONArray("organisations")?.apply {
                        // Rows built from the string arrays have ids "0", "1", …, so only this
                        // answer's organisation rows are affected.
                        titleHeaderRequestDialogItems.removeAll { it is TitleModel && it.titleId == "-1" }
                        // Every ItemModel in this list is an organisation, so removing all of them
                        // plus the "-1" heading leaves just the array rows.
                        requesterDialogItem.removeAll { it is ItemModel || (it is TitleModel && it.titleId == "-1") }

                        // The heading is added only when at least one organisation came back.
                        if (length() > 0) {
                            requesterDialogItem.add(
                                TitleModel(
                                    "-1",
                                    this@RequestFragment.getString(R.string.organizationTitle)
                                )
                            )
                            for (index in 0 until length()) {
                                val orgObject = getJSONObject(index)
                                // Third value keys the row by organisation, e.g. id 7 gives
                                // "org-7"; a missing id becomes 0.
                                titleHeaderRequestDialogItems.add(
                                    TitleModel(
                                        "-1",
                                        orgObject.optString("name", ""),
                                        "org-${orgObject.optInt("id", 0)}"
                                    )
                                )
                                // Picking one of these sets requester to its id in
                                // openRequesterActionShip.
                                requesterDialogItem.add(
                                    ItemModel(
                                        orgObject.optInt("id", 0),
                                        orgObject.optString("name", ""),
                                        "organisationAvatar"
                                    )
                                )
                            }
                        }

                    }

                    // User requests object
                    val userObject = it.optJSONObject("user")

                    // The user object is asked for only in normal mode, so approval answers never
                    // touch row "0".
                    userObject?.apply {
                        // If the user has no approvals, the first entry of the header filter list
                        // is removed, once: only while the list still starts with row "0" built in
                        // populateFilterArrayLists.
                        if (optInt("approvalsCount", 0) == 0 && (titleHeaderRequestDialogItems.firstOrNull() as? TitleModel)?.titleId == "0")
                            titleHeaderRequestDialogItems.removeAt(0)
                    }

                    // Every view update for this answer happens in this block.
                    requireActivity().runOnUiThread {

                        // Hide loading
                        requireView().findViewById<View>(R.id.requestRecyclerViewLayout).findViewById<ProgressConstraintLayout>(R.id.prl_emptyState).showContent()

                        // A next page only has to redraw; the adapter already holds dataForList.
                        if (loadMoreData) {
                            requestAdapter?.notifyDataSetChanged()
                        } else {

                            // Replays the layout animation for a freshly loaded list.
                            requireView().findViewById<View>(R.id.requestRecyclerViewLayout).findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.scheduleLayoutAnimation()
                            // Initialize the recycler view to show requests data
                            requireView().findViewById<View>(R.id.requestRecyclerViewLayout).findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.layoutManager = layout
                            // On tablets the details pane opens the first request of the new list.
                            tabletFirstItemSelected(dataForList)
                            // The new adapter gets the current list, the last-page flag and three
                            // callbacks: reset the status filter and reload, load the next page,
                            // and reload.
                            requestAdapter = RequestAdapter(
                                dataForList,
                                userInfoModel!!,
                                requireActivity(),
                                isLastPage,
                                db,
                                picasso!!,
                                globalUser!!,
                                {
                                    // Reset the status filter and reload
                                    clearStatusChip()

                                    // Reloads from page 1 with the default status.
                                    refreshRequestList()

                                },
                                {
                                    // On load more
                                    loadMore = true

                                    // The adapter's load-more action advances one page and keeps
                                    // the search term, so the appended page is filtered too.
                                    pageNumber++

                                    getRequests(true)

                                }, {
                                    // On refresh

                                    refreshRequestList()

                                }
                            )
                            // Attaching replaces any previous adapter and its callbacks.
                            requireView().findViewById<View>(R.id.requestRecyclerViewLayout).findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.adapter = requestAdapter
                        }

                        // Hide loading
                        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.GONE
                        // Ends a pull-to-refresh started by the swipe listener.
                        requireView().findViewById<View>(R.id.requestRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false

                        // If the result is empty show empty UI
                        if (dataForList.size == 0) {
                            // Show empty state
                            requireView().findViewById<View>(R.id.requestRecyclerViewLayout).findViewById<ProgressConstraintLayout>(R.id.prl_emptyState).showEmpty(
                                R.drawable.no_service_desk_requests,
                                getString(R.string.noDataRequestTitle),
                                getString(R.string.noRequestTypes)
                            )
                        }

                        // Called after every answer, first page or next page, and after the empty
                        // state is decided.
                        requestAdapter?.showLoading()

                    }

                    // This will collect any request type has been added or removed, then update the request type in the portal actions ship
                    val portalsAndRequestTypesArray =
                        if (!globalUser!!.getIsCloud()) if (approvalsRequesterItem.isNotEmpty()) it.optJSONObject("approvalListFilter")?.optJSONArray("portalRequestTypes") else it.optJSONObject("allReqFilter")?.optJSONArray("portalRequestTypes") else it.optJSONArray("portalsAndRequestTypes")

                    // Server systems take portalRequestTypes from the filter object matching the
                    // mode; cloud reads the top-level portalsAndRequestTypes. If none is present,
                    // the !! in the loop throws into the catch block after the list has been
                    // cleared.
                    dataRequestTypeServiceDesk.clear()

                    // Always the first row; choosing id "0" in the service desk dialog clears
                    // portal and request type.
                    dataRequestTypeServiceDesk.add(
                        TitleModel(
                            "0",
                            getString(R.string.anyRequestType)
                        )
                    )

                    // Loop portal and request types array
                    for (portalsAndRequestsPosition in 0 until portalsAndRequestTypesArray!!.length()) {

                        val portalsObject = portalsAndRequestTypesArray.getJSONObject(portalsAndRequestsPosition)

                        // Portal heading keyed by its id as text, e.g. portal 3 gives "3".
                        dataRequestTypeServiceDesk.add(
                            TitleModel(
                                portalsObject.optInt("id", 0).toString(),
                                portalsObject.optString("name", "")
                            )
                        )

                        // Each portal must carry requestTypes; a missing array throws into the
                        // catch block and leaves dataRequestTypeServiceDesk partly built.
                        portalsObject.optJSONArray("requestTypes")!!.apply {
                            for (requestTypesPosition in 0 until length()) {
                                val requestTypesObject = getJSONObject(requestTypesPosition)
                                // Each request type row carries its value as id, its display name,
                                // its icon and, last, the id of the portal it is listed under.
                                dataRequestTypeServiceDesk.add(
                                    ItemModel(
                                        requestTypesObject.optInt("value", 0),
                                        requestTypesObject.optString("displayValue", ""),
                                        UtilsClass.getImage(
                                            requestTypesObject.optString(
                                                "requestTypeIcon",
                                                ""
                                            ), requireActivity()
                                        ), portalsObject.optInt("id", 0)
                                    )
                                )
                            }
                        }

                    }

                    // Replaces the loading placeholder in the service desk label once the request
                    // type list is built.
                    requireActivity().runOnUiThread {
                        // Service desk text
                        if (requireView().findViewById<TextView>(R.id.tv_requestTypeServiceDesk)?.text === getString(R.string.loading))
                            requireView().findViewById<TextView>(R.id.tv_requestTypeServiceDesk)?.text = getString(R.string.anyRequestType)
                    }

                } catch (e: Exception) {

                    // Stops every loading indicator so the screen does not stay in a loading state
                    // after a failed parse.
                    requireActivity().runOnUiThread {
                        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.GONE
                        requestAdapter?.showLoading()
                        requireView().findViewById<View>(R.id.requestRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false
                    }

                    // Show log
                    UtilsClass.writeLogs(activity, "", "RequestFragment", null, false, null, e)
                    // Also writes the exception to the log file, between two marker lines.
                    LogFileClass(requireActivity()).apply {
                        error("======> onGetRequestDataSuccess Exception")
                        exception(e)
                        error("======> onGetRequestDataSuccess Exception")
                    }

                }
                }

            },
            {
                // The failure callback also runs on the UI thread and frees the page guard first.
                activity?.runOnUiThread {
                    isLoadingPage = false
                    // The fragment's view may already be gone when the call fails; requireView()
                    // below would then throw.
                    if (view == null) return@runOnUiThread
                    // Stop showing loading
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.GONE
                    requestAdapter?.showLoading()
                    requireView().findViewById<View>(R.id.requestRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false

                    // Handle the error
                    UtilsClass.errorHandler(
                        activity as AppCompatActivity,
                        dataForList.size,
                        "getRequests",
                        it,
                        requireView().findViewById<View>(R.id.requestRecyclerViewLayout).findViewById<ProgressConstraintLayout>(R.id.prl_emptyState),
                        globalUser,
                        { }
                    )
                }

            }
        )

    }

    /**
     * Both shapes send reporter, filter and selectedPage. Cloud adds the statuses list and the
     * request type filters from buildServiceDeskString, e.g. cloudStatuses ["open","closed"] gives
     * "statuses":["open","closed"]; server adds the single status, portalId and requestTypeId.
     */
    private fun getRequestsOptions(): JSONObject {
        return if (globalUser!!.getIsCloud())
            JSONObject()
                .put(
                    "allReqFilter",
                    JSONObject()
                        .put("reporter", requester)
                        .put("statuses", JSONArray(cloudStatuses))
                        .put(
                            "requestTypeFilters", JSONArray(buildServiceDeskString())
                        )
                        .put("filter", searchTerm)
                        .put("selectedPage", pageNumber)
                )
        else
            JSONObject()
                .put(
                    "allReqFilter",
                    JSONObject()
                        .put("reporter", requester)
                        .put("status", status)
                        .put("portalId", portalId)
                        .put("requestTypeId", requestTypeId)
                        .put("filter", searchTerm)
                        .put("selectedPage", pageNumber)
                )
    }

    /**
     * Builds array text with unquoted keys, which the org.json parser behind JSONArray(String)
     * accepts. For [(5,[10])] it returns "[{portalId:5,requestTypeInfo:[{requestTypeId:10}]}]}"; a
     * portal whose id list is empty gets requestTypeInfo:[]; an empty action list gives "[]".
     */
    private fun buildServiceDeskString(): String {
        if (cloudServiceDeskActions!!.isNotEmpty()) {
            var finalResult = ""
            cloudServiceDeskActions!!.forEach {
                // The first portal opens the array with "["; each later one is prefixed with ",".
                finalResult += "${if (finalResult.isEmpty()) "[{portalId:${it.first},requestTypeInfo:" else ",{portalId:${it.first},requestTypeInfo:"}" + run {

                    var requestTypes = ""

                    // Same pattern for the type ids: the first opens "[", the rest add ",".
                    it.second.forEach { ids ->
                        requestTypes += "${if (requestTypes.isEmpty()) "[{requestTypeId:${ids}}" else ",{requestTypeId:${ids}}"}"
                    }

                    "${if (requestTypes.isEmpty()) "[" else ""}$requestTypes]}"

                }

            }
            return "${finalResult}]}"
        } else
            return "[]"
    }

    /**
     * Each configuration only sets a click listener, so the dialogs read the filter state as it is
     * at tap time.
     */
    private fun actionsShipsConfigurations() {

        requestTypeActionShip()

        openStatusActionShip()

        openRequesterActionShip()

        serviceRequestActionShip()

    }

    /**
     * Opens the portal and request type dialog over dataRequestTypeServiceDesk. The first callback
     * handles heading rows and resets all filters; the second toggles a request type under its
     * portal, applying it at once on server systems while cloud waits for the submit button.
     */
    private fun serviceRequestActionShip() {
        var dialogRef: MaterialDialog? = null
        requireView().findViewById<CardView>(R.id.cl_openServiceDesks).setOnClickListener {
            val adapter =
                RequestListFilterCustomAdapter(dataRequestTypeServiceDesk,
                    userInfoModel!!,
                    requireActivity(),
                    picasso,
                    { selectedId, _, _ ->
                        cloudServiceDeskSelectedIds = ArrayList()
                        cloudServiceDeskActions = ArrayList()
                        dialogRef?.dismiss()
                        requireView().findViewById<TextView>(R.id.tv_requestTypeServiceDesk).text = getString(R.string.anyRequestType)
                        loadMore = true
                        pageNumber = 1
                        requester = ""
                        status = "open"
                        // "0" is the "any request type" row; "1" clears only the request type.
                        when (selectedId) {
                            "0" -> {
                                requestTypeId = 0
                                portalId = 0
                            }
                            "1" -> requestTypeId = 0

                        }
                        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
                        getRequests()
                    },
                    { selectedRequestTypeId, selectedName, selectedPortalId ->
                        // Toggle the request type under its portal
                        val portalAction = cloudServiceDeskActions?.firstOrNull { it.first == selectedPortalId }
                        when {
                            // Example: with no entries, tapping type 10 in portal 5 adds (5,[10]);
                            // tapping it again leaves (5,[]); the portal entry itself stays.
                            // remove on this ArrayList<Int> removes by value, not by index.
                            portalAction == null -> cloudServiceDeskActions?.add(Pair(selectedPortalId, arrayListOf(selectedRequestTypeId)))
                            portalAction.second.contains(selectedRequestTypeId) -> portalAction.second.remove(selectedRequestTypeId)
                            else -> portalAction.second.add(selectedRequestTypeId)
                        }
                        // Server systems have no submit button: the tapped request type filters
                        // the list at once.
                        if (!globalUser!!.getIsCloud()) {
                            // Server requests carry one portal and one type, so the tapped row
                            // replaces both and reloads at once.
                            dialogRef?.dismiss()
                            requireView().findViewById<TextView>(R.id.tv_requestTypeServiceDesk).text = selectedName
                            loadMore = true
                            pageNumber = 1
                            portalId = selectedPortalId
                            requestTypeId = selectedRequestTypeId
                            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
                            getRequests()
                        }

                    }, cloudServiceDeskSelectedIds, cloudServiceDeskActions
                )
            // dialogRef is assigned after apply returns; the callbacks read it only when a row is
            // tapped, by which time it is set.
            dialogRef = MaterialDialog(requireContext()).apply {
                cornerRadius(10f)
                title(R.string.selectAnItem)
                customListAdapter(adapter, null)
                show()
            }
            // On cloud the submit button keeps cloudServiceDeskActions and resets the other
            // filters, including the search term, before reloading page 1.
            if (globalUser!!.getIsCloud())
                dialogRef?.positiveButton(text = (context as AppCompatActivity).getString(R.string.submit)) {
                    adapter.notifyDataSetChanged()

                    requester = ""
                    status = "open"
                    loadMore = true
                    pageNumber = 1
                    requestTypeId = 0
                    portalId = 0
                    searchTerm = ""
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
                    getRequests()
                }
        }
    }

    /**
     * In approval mode the requester card offers only the two approval query types. Otherwise its
     * dialog lists the two approval entries as headings, which enter approval mode, and the
     * organisations, which set requester and leave approval mode.
     */
    private fun openRequesterActionShip() {
        requireView().findViewById<CardView>(R.id.cl_openRequesterDialog).setOnClickListener {
            if (approvalsRequesterItem.isNotEmpty())
                    MaterialDialog(requireContext()).apply {
                        cornerRadius(10f)
                        // Position 0 selects "Requester"; every other position selects
                        // "ClickResolver".
                        listItemsSingleChoice(
                            R.array.approvalRequesterDialogItem,
                            selection = { _, dialogItemId, _ ->
                                approvalsRequesterItem = if (dialogItemId == 0) "Requester" else "ClickResolver"
                                loadMore = true
                                pageNumber = 1
                                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
                                getRequests()
                            }
                        )
                        show()
                    }
            else {
                var dialogRef: MaterialDialog? = null
                dialogRef = MaterialDialog(requireContext()).apply {
                    cornerRadius(10f)
                    title(R.string.selectAnItem)
                    customListAdapter(
                        RequestListFilterCustomAdapter(requesterDialogItem,
                            userInfoModel!!,
                            requireActivity(),
                            picasso, { selectedId, _, _ ->
                                dialogRef?.dismiss()
                                requireView().findViewById<TextView>(R.id.tv_requesterDialog).text = getString(R.string.anyRequester)
                                status = "open"
                                loadMore = true
                                pageNumber = 1
                                requester = ""
                                requestTypeId = 0
                                portalId = 0
                                // Ids are the requester array positions set in
                                // populateFilterArrayLists.
                                when (selectedId) {
                                    "0" -> approvalsRequesterItem = "Requester"
                                    "1" -> approvalsRequesterItem = "ClickResolver"
                                }
                                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
                                getRequests()
                            }, { selectedId, selectedName, _ ->

                                dialogRef?.dismiss()
                                requireView().findViewById<TextView>(R.id.tv_requesterDialog).text = selectedName
                                loadMore = true
                                pageNumber = 1
                                status = "open"
                                requestTypeId = 0
                                portalId = 0
                                // Organisation id as text, e.g. 7 gives "7"; it is sent as
                                // "reporter".
                                requester = selectedId.toString()
                                approvalsRequesterItem = ""
                                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
                                getRequests()
                            }
                        ), null
                    )
                    show()
                }
            }
        }
    }

    /**
     * Cloud shows a multi-choice list with a submit button; server shows a single-choice list.
     */
    private fun openStatusActionShip() {
        requireView().findViewById<CardView>(R.id.cl_openStatusDialog).setOnClickListener {
            MaterialDialog(requireContext()).apply {
                cornerRadius(10f)
                getStatusActionItems(this)
                // The multi-choice selection callback applies the chosen statuses
                if (globalUser!!.getIsCloud())
                    positiveButton(R.string.submit) { }
                show()
            }
        }
    }

    /**
     * Cloud: picking rows 1 and 2 gives index [1,2] and cloudStatuses ["open","closed"]; row 0
     * adds "" and an empty pick sends an empty list. Server maps one row to status, and any other
     * position keeps it. Both paths call clearValues, which rebuilds the dialog lists and resets
     * paging before reloading.
     */
    private fun getStatusActionItems(materialDialog: MaterialDialog): MaterialDialog {
        return if (globalUser!!.getIsCloud())
            materialDialog.listItemsMultiChoice(
                R.array.statusDialogItems,
                selection = { _, index, text ->
                    cloudStatuses.clear()
                    for (position in index.indices) {
                        when (index[position]) {
                            0 -> cloudStatuses.add(position, "")
                            1 -> cloudStatuses.add(position, "open")
                            2 -> cloudStatuses.add(position, "closed")
                        }
                    }

                    cloudStatusesIndices = index

                    requireView().findViewById<TextView>(R.id.tv_status).text = getFiltersText(text, getString(R.string.status))
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
                    clearValues()
                    getRequests()
                },
                initialSelection = cloudStatusesIndices, allowEmptySelection = true
            )
        else
            materialDialog.listItemsSingleChoice(
                R.array.statusDialogItems,
                selection = { _, index, text ->
                    status = when (index) {
                        0 -> ""
                        1 -> "open"
                        2 -> "closed"
                        else -> status
                    }
                    requireView().findViewById<TextView>(R.id.tv_status).text = text
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
                    clearValues()
                    getRequests()
                })
    }

    /**
     * ["Open","Closed"] gives "Open +2" (the count includes the first item), ["Open"] gives
     * "Open", and an empty pick gives defaultText.
     */
    fun getFiltersText(text: List<CharSequence>, defaultText: String): CharSequence {
        if (text.isEmpty())
            return defaultText
        else {
            return if (text.size > 1)
                "${text[0]} +${text.size}"
            else
                text[0]
        }
    }

    /**
     * The header dialog first leaves approval mode and clears status, page and request type
     * filters, then branches on the array row id. "0" shows open requests ("Waiting for support"
     * on server); "1" shows every status; "2" to "4" enter approval mode with a query type. Any
     * other id gets the resets but no reload.
     */
    private fun requestTypeActionShip() {
        requireView().findViewById<MaterialRippleLayout>(R.id.mp_openRequestsTypesDialog).setOnClickListener {
            var dialogRef: MaterialDialog? = null
            dialogRef = MaterialDialog(requireContext()).apply {
                cornerRadius(10f)
                title(R.string.selectAnItem)
                customListAdapter(
                    RequestListFilterCustomAdapter(titleHeaderRequestDialogItems,
                        userInfoModel!!,
                        requireActivity(),
                        picasso, { selectedId, selectedTitle, _ ->

                            dialogRef?.dismiss()
                            requireView().findViewById<TextView>(R.id.tv_userRequestType).text = selectedTitle
                            status = ""
                            loadMore = true
                            pageNumber = 1
                            requestTypeId = 0
                            portalId = 0
                            approvalsRequesterItem = ""
                            when (selectedId) {
                                "0" -> {
                                    status = if (globalUser!!.getIsCloud()) "open" else "Waiting for support"
                                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
                                    getRequests()
                                }
                                "1" -> {
                                    clearValues()
                                    status = ""
                                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
                                    getRequests()
                                }
                                "2" -> {
                                    approvalsRequesterItem = "Approver"
                                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
                                    getRequests()
                                }
                                "3" -> {
                                    approvalsRequesterItem = "ApproverWaitingForMe"
                                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
                                    getRequests()
                                }
                                "4" -> {
                                    approvalsRequesterItem = "ApproverPending"
                                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
                                    getRequests()
                                }
                            }
                        }
                    ), null
                )
                show()
            }
        }
    }

    /**
     * Restores the default status filter; on cloud the indices are reset too, so the dialog
     * preselects row 1 again.
     */
    fun clearStatusChip() {
        if (globalUser!!.getIsCloud()) {
            cloudStatuses.clear()
            cloudStatuses = arrayListOf("open")
            cloudStatusesIndices = intArrayOf(1)
        } else
            status = "open"

    }

    /**
     * Sets up pull-to-refresh and scroll paging; the layout manager made here is attached to the
     * list only when a first-page answer arrives.
     */
    private fun recyclerViewConfigurations() {

        // Add the swipe refresh layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            // Context.getColor exists from API 23; older devices get a fixed color.
            requireView().findViewById<View>(R.id.requestRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.setColorSchemeColors(requireActivity().getColor(R.color.colorPrimary))
        else
            requireView().findViewById<View>(R.id.requestRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.setColorSchemeColors(Color.parseColor("#5C77C5"))

        // Swipe refresh layout Refresh Listener
        requireView().findViewById<View>(R.id.requestRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.setOnRefreshListener {
            refreshRequestList()
        }


        // Initialize the layout manager
        layout = LinearLayoutManager(activity)

        // Listen when user reaches end of the list to know it's time to load more requests
        requireView().findViewById<View>(R.id.requestRecyclerViewLayout).findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Example: 8 rows on screen, first visible at position 12, 20 rows in total: 8 + 12 >=
            // 20, so page pageNumber + 1 is requested.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                if (dy > 0) { // Check for scroll down
                    val visibleItemCount = layout!!.childCount
                    val totalItemCount = layout!!.getItemCount()
                    val pastVisibleItems = layout!!.findFirstVisibleItemPosition()

                    if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                        // Skipped after the last page or while a page is still loading.
                        if (loadMore && !isLoadingPage) {
                            requestAdapter?.showLoading(true)

                            // Handle the go to next page action
                            pageNumber++

                            isLoadingPage = true

                            getRequests(true)
                        }

                    }
                }

            }
        })
    }


    /**
     * Sets the title and routes both the search icon and its ripple to doSearch.
     */
    private fun headerConfigurations() {

        // Set the header text
        requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text = getString(R.string.title_request_header)

        // Call doSearch method when the search icon clicked
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setOnClickListener { doSearch() }

        // Call doSearch method when the search icon clicked
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).setOnClickListener { doSearch() }


        // Hide the back go to home icon
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).visibility = View.GONE

        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).removeCallbacks {  }

        // Remove the ripple background.
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setRippleBackground(Color.TRANSPARENT)

    }


    /**
     * The Room database is opened with this view; Room does not allow queries on the main thread
     * by default, so getUser runs in doAsync.
     */
    private fun dbConfigurations() {

        // Connect the database
        db = Room.databaseBuilder(activity as AppCompatActivity, AppDatabase::class.java, "user_info").build().userDao()

        doAsync {
            // Fetch the user info data
            userInfoModel = db.getUser()
        }

    }

    /**
     * Appends without clearing, so callers clear both lists first. Ids are array positions as
     * text, e.g. the third entry gets "2"; the dialog callbacks branch on these.
     */
    fun populateFilterArrayLists() {

        resources.getStringArray(R.array.titleHeaderRequestDialogItems).forEachIndexed { index, s ->
            titleHeaderRequestDialogItems.add(TitleModel(index.toString(), s))
        }

        resources.getStringArray(R.array.requesterDialogItem).forEachIndexed { index, s ->
            requesterDialogItem.add(TitleModel(index.toString(), s))
        }

    }

    /**
     * Used by pull-to-refresh and the adapter's refresh callback; keeps the current filters but
     * restarts from page 1 with fresh dialog lists.
     */
    fun refreshRequestList() {

        dataRequestTypeServiceDesk.clear()
        dataRequestType.clear()

        clearValues()

        getRequests()

    }

    /**
     * Forces the keyboard open and hands the toolbar a submit and a cancel handler.
     */
    private fun doSearch() {

        val inputMethodManager  = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

        // Call the apply search field to apply search field handler and layout
        UtilsClass.applySearchField(requireView().findViewById<View>(R.id.header).findViewById<SearchAnimationToolbar>(R.id.sat_searchField), getString(R.string.startTyping), {

            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)?.visibility = View.VISIBLE
            // clearValues runs before the term is set; it resets paging and rebuilds the dialog
            // lists.
            clearValues()
            // The submitted text must not be null.
            searchTerm = it!!
            getRequests()

        }, {

            // Clear data
            loadMore = true
            // Cancel resets paging and the term but leaves the dialog lists as they are.
            pageNumber = 1
            searchTerm = ""

            // The user has been cancelled search
            inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0)

            // Call refresh to reset data
            getRequests()

        })

    }

    /**
     * Rebuilding drops the organisation rows and restores row "0" until the next normal-mode
     * answer re-applies them.
     */
    fun clearValues() {
        requesterDialogItem.clear()
        titleHeaderRequestDialogItems.clear()
        populateFilterArrayLists()
        loadMore = true
        pageNumber = 1
    }

    private fun tabletFirstItemSelected(dataItem: ArrayList<RequestModel>) {
        // and evaluates both operands; the pane is replaced only on tablets with at least one
        // request.
        if (requireActivity().resources.getBoolean(R.bool.isTablet) and dataItem.isNotEmpty()) {
            requireActivity().supportFragmentManager.beginTransaction().replace(
                R.id.fcv_detailsFragment,
                RequestDetailsFragment.newInstance(
                    dataItem[0].issueKey,
                    dataItem[0].portalId.toString()
                ),
                "fragmentDetailsTag"
            ).commit()
        }
    }

}
