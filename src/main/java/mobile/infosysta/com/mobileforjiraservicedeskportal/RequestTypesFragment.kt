/*
 * Shows the request types of one service desk portal, grouped under their request groups, and
 * switches the list to paged knowledge base articles while a search is active. onViewCreated
 * prepares the user database, header, list and an authenticated Picasso, then calls getRequests.
 * getRequests loads the portal model and the theme site data in parallel, and falls back to
 * getRequestData if either call fails. buildRequestTypeData fills initialDataArray and requests,
 * and populateData copies one of them into a new adapter. The search callbacks, the scroll
 * listener and getKbArticles share pageNumber, loadMore, searchText and kbAdapterArrayList;
 * resetSearch clears that state and reloads the request types.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Adapters.RequestListAdapter
import CustomComponent.CustomRecyclerView
import Models.RequestGroupModel
import Models.RequestListModel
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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.balysv.materialripple.MaterialRippleLayout
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.json.responseJson
import com.oshi.libsearchtoolbar.SearchAnimationToolbar
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.vlonjatg.progressactivity.ProgressConstraintLayout
import com.wang.avi.AVLoadingIndicatorView
import java.util.Locale
import nl.komponents.kovenant.Deferred
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.all
import nl.komponents.kovenant.deferred
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.jetbrains.anko.doAsync
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup

class RequestTypesFragment : Fragment() {
    private var adapter: RequestListAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Set by newInstance and sent as the portal id in both model payloads; getPortalNameValue also
     * compares it with theme structure ids.
     */
    private var portalId: Int? = 0
    /**
     * When true, the back button is hidden and has no click action, because this screen is the
     * root of its stack.
     */
    private var isMainScreen: Boolean? = false
    /**
     * A non-empty value overrides any name from the server in getPortalNameValue.
     */
    private var portalTitle: String? = ""
    /**
     * Filled only with the optional description and, when the portal has orderMapping, the group
     * headers and request types in mapped order.
     */
    private val requests: ArrayList<Any> = ArrayList()
    /**
     * Holds group headers, each followed by its request types in server order. When orderMapping
     * exists, it is emptied after each group has been copied into requests.
     */
    private val initialDataArray: ArrayList<Any> = ArrayList()
    /**
     * Page of knowledge base results to fetch. New searches and clearItems reset it to 1, and the
     * scroll listener raises it by one before each extra page.
     */
    private var pageNumber = 1
    /**
     * Allows the scroll listener to request another page. The listener sets it to false before
     * requesting, so repeated scroll events cannot start the same page twice.
     */
    internal var loadMore = false
    internal var globalUser: GlobalVariableClass? = null
    /**
     * Rows of knowledge base articles gathered across pages. It is cleared when a first page
     * arrives and extended for later pages.
     */
    internal var kbAdapterArrayList = ArrayList<Any>()
    private var searchText = ""
    private var portalKey: String = ""
    /**
     * Adapter for search results, separate from adapter. getKbArticles creates a new one for a
     * first page and reuses it for later pages.
     */
    internal var kbArticleAdapter: RequestListAdapter? = null
    private lateinit var db: UserInfoInterface
    /**
     * Loaded on a background thread by dbConfigurations and stays null until that read finishes;
     * getKbArticles requires it to be non-null.
     */
    internal var userInfoModel: UserInfoModel? = null
    /**
     * Per-fragment Picasso whose HTTP client adds the user's authentication header. It is shut
     * down in onDetach.
     */
    internal var picasso: Picasso? = null

    companion object {
        /**
         * The values are assigned straight to fields. mainScreen, portalName and portalKey default
         * to false and empty strings.
         */
        fun newInstance(portalId: Int, mainScreen: Boolean = false, portalName: String = "", portalKey: String = ""): RequestTypesFragment {
            val fragment = RequestTypesFragment()
            fragment.portalId = portalId
            fragment.isMainScreen = mainScreen
            fragment.portalTitle = portalName
            fragment.portalKey = portalKey
            return fragment
        }
    }

    /**
     * Drops references and clears all three lists. After this, portalId, isMainScreen, portalTitle
     * and globalUser are null, so any later call that dereferences them with !! would throw.
     */
    override fun onDetach() {
        adapter?.clearValues()
        adapter = null
        layoutManager = null
        userInfoModel?.clearValues()
        userInfoModel = null
        portalId = null
        globalUser = null
        isMainScreen = null
        portalTitle = null
        //Clear all Values
        requests.clear()
        for (request in requests) {
            request == null
        }
        initialDataArray.clear()
        for (initialData in initialDataArray) {
            initialData == null
        }
        kbAdapterArrayList.clear()
        for (kbData in kbAdapterArrayList) {
            kbData == null
        }
        // Shutting down stops this fragment's Picasso instance before the reference is dropped.
        picasso?.shutdown()
        picasso = null
        kbArticleAdapter = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.request_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs first so the background user read starts as early as possible. The header and list
        // setup after it rely on the view created by onCreateView.
        dbConfigurations()
        headerConfigurations()
        recyclerViewConfigurations()
        // Must be set before getRequests and before any image request, because the interceptor
        // below dereferences globalUser on every call.
        globalUser = activity?.application as GlobalVariableClass

        val builder = Picasso.Builder(requireContext())
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val requestBuilder = chain.request().newBuilder()
                // userAuthentication is a name/value pair, applied as one header to every image
                // download so that protected icons can load.
                requestBuilder.header(globalUser!!.userAuthentication.first, globalUser!!.userAuthentication.second)
                chain.proceed(requestBuilder.build())
            }
            .build()
        picasso = builder.downloader(OkHttp3Downloader(okHttpClient)).build()

        // The indicator stays visible until populateData, or one of the error paths, hides it.
        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestListIndicator)?.visibility = View.VISIBLE
        // A placeholder empty adapter, so that adapter!!.itemCount in getRequestData's failure
        // path has a value before any data arrives.
        adapter = RequestListAdapter(ArrayList(), globalUser!!, requireActivity(), picasso)
        getRequests()
    }

    private fun dbConfigurations() {
        // Room refuses queries on the main thread by default, so the user row is read inside
        // doAsync.
        db = Room.databaseBuilder(this.activity as AppCompatActivity, AppDatabase::class.java, "user_info").build().userDao()
        doAsync {
            userInfoModel = db.getUser()
        }
    }

    private fun recyclerViewConfigurations() {
        layoutManager = LinearLayoutManager(activity)
        val swipeRefreshLayout = requireView().findViewById<View>(R.id.requestListRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)
        // A pull to refresh always reloads the request types, not the knowledge base search.
        swipeRefreshLayout?.setOnRefreshListener {
            getRequests()
        }

        // Configure the refreshing colors
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Context.getColor(int) exists only from API 23, so older devices get a literal color
            // instead of the resource.
            requireView().findViewById<View>(R.id.requestListRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.setColorSchemeColors(requireActivity().getColor(R.color.colorPrimary))
        } else {
            requireView().findViewById<View>(R.id.requestListRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.setColorSchemeColors(Color.parseColor("#5C77C5"))
        }

        requireView().findViewById<View>(R.id.requestListRecyclerViewLayout).findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // Only downward scrolls can trigger the next page.
                if (dy > 0) // only for scrolling DOWN
                {
                    val visibleItemCount = layoutManager!!.childCount
                    val pastVisibleItems = layoutManager!!.findFirstVisibleItemPosition()
                    val total = layoutManager!!.itemCount

                    // True once the last item is on screen. Example: 8 visible children, first
                    // visible position 12 and 20 items in total gives 8 + 12 >= 20, so the next
                    // page is fetched if loadMore allows it.
                    if (visibleItemCount + pastVisibleItems >= total) {
                        if (loadMore) {
                            loadMore = false
                            // showLoading(true) is called before the request; each result path of
                            // getKbArticles then calls showLoading() without arguments.
                            kbArticleAdapter?.showLoading(true)
                            pageNumber ++
                            getKbArticles(searchText, true)
                        }
                    }
                }
            }
        })
    }

    private fun clearItems() {
        pageNumber = 1
        loadMore = false
        kbAdapterArrayList.clear()
        searchText = ""
    }

    /**
     * Fetches one page of 20 articles for searchQuery at pageNumber. With loadMoreData false, it
     * replaces the list and creates a new adapter. With true, it appends rows and notifies the
     * existing adapter.
     */
    private fun getKbArticles(searchQuery: String, loadMoreData: Boolean = false) {
        val utilsClass = UtilsClass()
        utilsClass.getKbArticles(this.activity, globalUser?.baseUrl!!, searchQuery, portalId!!, "RequestTypesFragments", 20, pageNumber, portalKey.toUpperCase(Locale.ROOT), globalUser!!, { requestsTypesForKbArticles: JSONObject, kbArticles: JSONObject ->
            loadMore = !globalUser!!.isCloud && (kbArticles.optJSONArray("results")?.length() ?: 0) >= 20
            activity?.runOnUiThread {
                this.requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestListIndicator)?.visibility = View.GONE
                kbArticleAdapter?.showLoading()
                if (!loadMoreData) {
                    kbAdapterArrayList.clear()
                }
                // Appends article rows into kbAdapterArrayList, which was emptied just above for a
                // first page.
                UtilsClass().buildKbArticlesAdapter(requireActivity(), requestsTypesForKbArticles, kbArticles, userInfoModel!!, kbAdapterArrayList, loadMoreData)
                // If a later page arrives while no adapter exists yet, the else branch builds one
                // from the accumulated rows.
                if (loadMoreData && kbArticleAdapter != null) {
                    kbArticleAdapter?.notifyDataSetChanged()
                } else {
                    kbArticleAdapter = RequestListAdapter(kbAdapterArrayList, globalUser!!, requireActivity(), picasso)
                    requireView().findViewById<View>(R.id.requestListRecyclerViewLayout)?.findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.adapter = kbArticleAdapter
                }
            }
        }, {
            // On failure, paging stops and the request-type adapter is filtered locally by the
            // same query.
            loadMore = false
            activity?.runOnUiThread {
                this.requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestListIndicator)?.visibility = View.GONE
                kbArticleAdapter?.showLoading()
                adapter?.filter(searchQuery)
            }
        })
    }

    private fun headerConfigurations() {
        // The first action slot stays hidden until buildRequestTypeData or showAnnouncements shows
        // it for announcements.
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).visibility = View.GONE
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).removeCallbacks {  }
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).removeCallbacks {  }

        // The second action slot is always the search button; both the icon and its ripple open
        // the search field.
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple2).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action2).setImageResource(R.drawable.search_icon)
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action2).setOnClickListener {
            doSearch()
        }
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple2).setOnClickListener {
            doSearch()
        }

        // On the main screen there is nothing to pop, so the back control is hidden and its ripple
        // made transparent.
        if (isMainScreen!!) {
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).removeCallbacks { }
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).removeCallbacks { }
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setRippleBackground(Color.TRANSPARENT)
        } else {
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).setOnClickListener {
                this.closeFragment()
            }
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener {
                this.closeFragment()
            }
        }
    }

    private fun closeFragment() {
        // Any exception from popBackStack is written to the log file instead of being propagated.
        try {
            requireActivity().supportFragmentManager.popBackStack()
        } catch (exp: Exception) {
            val internalLogger = LogFileClass(requireActivity())
            internalLogger.error("======> closeFragment Exception")
            internalLogger.exception(exp)
            internalLogger.error("======> closeFragment Exception")
        }
    }

    private fun doSearch() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Forces the keyboard open so the search field can take input right away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

        // The first callback runs a search; the other two both call resetSearch.
        UtilsClass.applySearchField(requireView().findViewById<View>(R.id.header).findViewById<SearchAnimationToolbar>(R.id.sat_searchField), getString(R.string.startTyping), {searchString ->
            loadMore = true
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestListIndicator)?.visibility = View.VISIBLE

            // A new search starts at page 1.
            pageNumber = 1
            // Kept so that later pages from the scroll listener reuse the same query; a null
            // searchString throws here.
            this.searchText = searchString!!
            getKbArticles(this.searchText)
        }, {
            resetSearch(imm)
        }, {
            resetSearch(imm)
        })
    }

    /**
     * Hides the indicator and keyboard on the UI thread. It then resets paging state and reloads
     * the request types, and populateData puts the request-type adapter back on the list.
     */
    private fun resetSearch(inputMethodManager: InputMethodManager) {
        activity?.runOnUiThread {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestListIndicator)?.visibility = View.GONE
            inputMethodManager.hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken, 0)
            kbArticleAdapter?.showLoading()
        }
        clearItems()
        getRequests()
    }

    /**
     * POSTs to the customer models endpoint and adapts Fuel's callback into a Kovenant promise: a
     * parsed JSON object resolves it, and any Fuel error rejects it.
     */
    private fun getRequestsModelAPI(): Promise<JSONObject, Exception> {
        var deferred: Deferred<JSONObject, Exception> = deferred()

        val url = globalUser?.baseUrl + "/rest/servicedesk/1/customer/models"
        val tempRequest = url.httpPost().header(mapOf(globalUser!!.userAuthentication, "Content-Type" to "application/json"))
        // Asks for the portal with reqTypes, reqGroups and orderMapping expanded. Example for
        // portal 5:
        // {"models":["portal"],"options":{"portalId":5,"portal":{"id":5,"expand":["reqTypes","reqGroups","orderMapping"]}}}.
        val payload = JSONObject()
            .put("models", JSONArray(arrayListOf("portal")))
            .put("options", JSONObject()
                .put("portalId", portalId)
                .put("portal", JSONObject()
                    .put("id", portalId)
                    .put("expand", JSONArray(arrayListOf("reqTypes", "reqGroups", "orderMapping"))))).toString()

        tempRequest.body(payload).responseJson { _, _, result ->
            result.fold({ data ->
                deferred.resolve(data.obj())
            }, { error ->
                deferred.reject(error)
            })
        }

        return deferred.promise
    }

    /**
     * GETs the theme site data including its structures; a rejection here makes the combined call
     * in getRequests fail.
     */
    private fun getPortalsRefinedThemeAPI(): Promise<JSONObject, Exception> {
        var deferred: Deferred<JSONObject, Exception> = deferred()

        val url = globalUser?.baseUrl + "/rest/refinedtheme-jsd/latest/client/site/global?loadStructures=true"
        val tempRequest = url.httpGet().header(mapOf(globalUser!!.userAuthentication, "Content-Type" to "application/json"))

        tempRequest.responseJson { _, _, result ->
            result.fold({ data ->
                deferred.resolve(data.obj())
            }, { error ->
                deferred.reject(error)
            })
        }

        return deferred.promise
    }

    private fun getRequests() {
        // all resolves only when both promises succeed, and the results keep argument order, so
        // it[0] is the model and it[1] is the theme data.
        all(
            getRequestsModelAPI(),
            getPortalsRefinedThemeAPI()
        ).success {
            val getRequestsModelResponse = it[0]
            val refinedThemeResponse = it[1]
            buildRequestTypeData(getRequestsModelResponse, refinedThemeResponse)

            // requests holds at most the description entry when orderMapping was absent, so size 1
            // or less means the unordered initialDataArray is shown instead. A portal with
            // orderMapping but no description, and a single header, would also fall into this branch.
            populateData(if (requests.size <= 1) { initialDataArray } else { requests })
        }.fail {
            // If either call fails, only the models are fetched again, so request types still
            // appear without theme data and announcements come from the portal JSON.
            getRequestData()
        }
    }

    /**
     * Sends the same payload through UtilsClass.getModelsAPI. Exceptions thrown while building
     * rows are logged twice, once through writeLogs and once to the log file.
     */
    private fun getRequestData() {
        val utilsClass = UtilsClass()
        utilsClass.getModelsAPI(this.requireActivity(), globalUser, fileName = "RequestTypesFragment", dataBodyString = JSONObject()
            .put("models", JSONArray(arrayListOf("portal")))
            .put("options", JSONObject()
                .put("portalId", portalId)
                .put("portal", JSONObject()
                    .put("id", portalId)
                    .put("expand", JSONArray(arrayListOf("reqTypes", "reqGroups", "orderMapping"))))).toString(), onSuccess = {
            try {
                buildRequestTypeData(it as JSONObject)
                // Same choice as in getRequests: size 1 or less means at most the description was
                // added, so the unordered list is used.
                populateData(if (requests.size <= 1) { initialDataArray } else { requests })
            } catch (exp: Exception) {
                UtilsClass.writeLogs(this.activity, "", "getRequests", null, false, null, exp)
                val internalLogger = LogFileClass(this.requireActivity())
                internalLogger.error("======> getRequests Exception")
                internalLogger.exception(exp)
                internalLogger.error("======> getRequests Exception")
            }
        }, onFailure = {
            requireActivity().runOnUiThread {
                this.requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestListIndicator)?.visibility = View.GONE
                // Stops the pull-to-refresh spinner so a failed refresh does not keep spinning.
                this.requireView().findViewById<View>(R.id.requestListRecyclerViewLayout).findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = false

                // The current item count and the empty-state layout are passed on to errorHandler.
                UtilsClass.errorHandler(this.activity as AppCompatActivity, adapter!!.itemCount, "getRequestLists", it,
                    this.requireView().findViewById<View>(R.id.requestListRecyclerViewLayout).findViewById<ProgressConstraintLayout>(R.id.prl_emptyState),
                    globalUser, {})
            }
        })
    }

    private fun showAnnouncements(it: JSONObject?) {
        // A non-empty userLanguageHeader or userLanguageMessageWiki selects the user-language
        // pair; otherwise header and messageWiki are used. Example:
        // {"header":"Down","messageWiki":"x","userLanguageHeader":""} gives ("Down","x").
        val announcements : Pair<String, String> = if (it != null) {
            if (it.optString("userLanguageHeader", "").isEmpty()) {
                if (it.optString("userLanguageMessageWiki", "").isEmpty()) {
                    Pair(it.optString("header", ""), it.optString("messageWiki", ""))
                } else {
                    Pair(it.optString("userLanguageHeader", ""), it.optString("userLanguageMessageWiki", ""))
                }
            } else {
                Pair(it.optString("userLanguageHeader", ""), it.optString("userLanguageMessageWiki", ""))
            }
        } else {
            Pair("", "")
        }
        activity?.runOnUiThread {
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.annoucements_icon)
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setOnClickListener {
                UtilsClass.fragmentTransactions(activity, ShowAnnouncements.newInstance(announcements.first, announcements.second))
            }
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).setOnClickListener {
                UtilsClass.fragmentTransactions(activity, ShowAnnouncements.newInstance(announcements.first, announcements.second))
            }
        }
    }

    /**
     * Does nothing unless portal has both reqTypes and reqGroups, so the lists keep their previous
     * contents. Example: group {id:1,name:"A"}, types 10 and 11 in group 1 and orderMapping
     * {"1":[11,10]} give initialDataArray [A,10,11], then requests [A,11,10], then an empty
     * initialDataArray.
     */
    private fun buildRequestTypeData(it: JSONObject, refinedThemeData: JSONObject? = null) {

        if (it.has("portal") && it.optJSONObject("portal")!!.has("reqTypes") && it.optJSONObject("portal")!!.has("reqGroups")) {
            val portals = it.optJSONObject("portal")!!
            val reqGroupsArray: JSONArray = portals.getJSONArray("reqGroups")
            val requestTypeArray: JSONArray = portals.getJSONArray("reqTypes")

            // Both lists are rebuilt from scratch on every load, including refreshes.
            initialDataArray.clear()
            requests.clear()

            activity?.runOnUiThread {
                requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text = getPortalNameValue(portals, refinedThemeData)
            }

            //Get Announcements
            if (refinedThemeData != null) {
                activity?.runOnUiThread {
                    requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.annoucements_icon)
                    requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setOnClickListener {
                        UtilsClass.fragmentTransactions(activity, RefinedThemeAnnouncementsFragments.newInstance(refinedThemeData.optJSONArray("announcementBanners")))
                    }
                    requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).setOnClickListener {
                        UtilsClass.fragmentTransactions(activity, RefinedThemeAnnouncementsFragments.newInstance(refinedThemeData.optJSONArray("announcementBanners")))
                    }
                }
            } else {
                if (portals.has("portalAnnouncement") && portals.optJSONObject("portalAnnouncement")!!.optString("userLanguageHeader", "").isNotEmpty()) {
                    showAnnouncements(portals.optJSONObject("portalAnnouncement"))
                } else if (portals.has("announcement") && portals.optJSONObject("announcement")!!.optString("header", "").isNotEmpty()) {
                    showAnnouncements(portals.optJSONObject("announcement"))
                }
            }

            //Get description
            if (portals.has("description")) {
                // Placed at index 0 so it is always the first row, ahead of any group.
                requests.add(0, RequestGroupModel(requestDescription = portals.optString("description")))
            }

            //Loop throw to add request types
            for (i in 0 until reqGroupsArray.length()) {
                val reqGroupsObject = reqGroupsArray.getJSONObject(i)
                // The header row comes before all types of its group; a type listed in several
                // groups appears under each of them.
                initialDataArray.add(RequestGroupModel(reqGroupsObject.optString("name", "")))

                for (j in 0 until requestTypeArray.length()) {
                    val requestObject = requestTypeArray.getJSONObject(j)
                    if (requestObject.has("groups")) {
                        val groupIds = requestObject.getJSONArray("groups")
                        for (k in 0 until groupIds.length()) {
                            // Boxed so that == compares values with the entry from groups; entries
                            // that are not Int, such as strings, never match.
                            val groupId = reqGroupsObject.getInt("id") as Any
                            val groupCompare = groupIds.get(k)

                            if (groupCompare is Int && groupId == groupCompare) {
                                val requestId = requestObject.optInt("id", 0)
                                val requestName = requestObject.optString("name", "")
                                // Jsoup reduces introHtml to plain text for the row's description.
                                val requestDescription = Jsoup.parse(requestObject.optString("introHtml", "")).text()
                                // userInfoModel is loaded on a background thread in
                                // dbConfigurations. If the server answers before that load
                                // finishes, the user is read here directly.
                                val requestImage = UtilsClass.getRequestTypeImage(requireActivity(), requestObject, (userInfoModel ?: db.getUser())!!)

                                // This local portalId comes from the response and shadows the
                                // field.
                                val portalId = portals.optInt("id")
                                val serviceDeskId = portals.optInt("serviceDeskId")

                                initialDataArray.add(RequestListModel(requestId, requestName, requestDescription, requestImage, portalId, serviceDeskId, requestObject))
                            }
                        }
                    }
                }

                if (portals.has("orderMapping")) {
                    val orderMapping = portals.optJSONObject("orderMapping")
                    val groupId = reqGroupsObject.optString("id", "")
                    // Index 0 is the current group's header, because initialDataArray is cleared
                    // at the end of each group's pass.
                    requests.add(initialDataArray[0])
                    // getJSONArray throws a JSONException if orderMapping has no entry for this
                    // group id. Types not in the mapping are left out, and ids without a matching
                    // type are skipped.
                    for (j in 0 until orderMapping!!.getJSONArray(groupId).length()) {
                        val requestId = orderMapping.getJSONArray(groupId).getInt(j)
                        for (requestItem in 1 until initialDataArray.size) {
                            val arrayItem = initialDataArray[requestItem]
                            if (arrayItem is RequestListModel && requestId == arrayItem.requestId) {
                                requests.add(arrayItem)
                            }
                        }
                    }
                    initialDataArray.clear()
                }
            }
        }
    }

    /**
     * A non-empty portalTitle wins. Otherwise the name of the first theme structure child whose
     * dataId equals portalId is used, falling back to the portal's own name. A theme without that
     * children array throws at children!!.
     */
    private fun getPortalNameValue(portals: JSONObject?, refinedThemeData: JSONObject?): String? {
        return if (portalTitle!!.isEmpty()) {
            if (refinedThemeData != null) {
                val structures = refinedThemeData.optJSONArray("structures")
                val children = structures?.optJSONObject(0)?.optJSONArray("children")
                for (i in 0 until children!!.length()) {
                    val item = children.getJSONObject(i)
                    val dataId = item.optInt("dataId")
                    if (dataId == portalId) {
                        return item.optString("name", "")
                    }
                }
                portals?.optString("name", "")
            } else {
                portals?.optString("name", "")
            }
        } else {
            portalTitle
        }
    }

    private fun populateData(requests: ArrayList<Any>) {
        // Takes a copy, so that later clear() calls on requests or initialDataArray during a
        // refresh do not change the rows the adapter shows.
        adapter = RequestListAdapter(ArrayList(requests), globalUser!!, requireActivity(), picasso)

        activity?.runOnUiThread {
            requireView().findViewById<View>(R.id.requestListRecyclerViewLayout)?.findViewById<ProgressConstraintLayout>(R.id.prl_emptyState)?.showContent()
            requireView().findViewById<View>(R.id.requestListRecyclerViewLayout)?.findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.scheduleLayoutAnimation()
            requireView().findViewById<View>(R.id.requestListRecyclerViewLayout)?.findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.setLayoutManager(layoutManager)
            requireView().findViewById<View>(R.id.requestListRecyclerViewLayout)?.findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.adapter = adapter
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestListIndicator)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.requestListRecyclerViewLayout)?.findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false

            // An empty list shows the empty state with the no-request-types message in place of
            // the list.
            if (requests.size == 0) {
                requireView().findViewById<View>(R.id.requestListRecyclerViewLayout)?.findViewById<ProgressConstraintLayout>(R.id.prl_emptyState)?.showEmpty(R.drawable.no_service_desk_requests, getString(R.string.noDataRequestTypeTitle), getString(R.string.noRequestTypes))
            }
        }
    }
}
