/*
 * Loads and shows the service desk portal list. When the view is created it sets up the header,
 * the list and a Picasso instance that adds the user's auth header, then calls getPortals.
 * getPortals sends a models POST and a theme GET in parallel. When both answer, it rebuilds the
 * shared dataItem list from theme categories, a theme layout, the structure tree or the plain
 * portal array, and gives that list to a PortalsAdapter on the UI thread. If either request fails,
 * only the models call is used. Choosing a site saves it in shared preferences and reloads.
 * Searching asks for articles by query and filters the portal adapter.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Adapters.PortalsAdapter
import Adapters.RequestListAdapter

import CustomComponent.CustomRecyclerView

import Models.PortalHeaderModel
import Models.PortalModel
import Models.UserInfoModel

import Utils.AppDatabase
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

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.balysv.materialripple.MaterialRippleLayout
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.json.responseJson
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.vlonjatg.progressactivity.ProgressConstraintLayout
import com.wang.avi.AVLoadingIndicatorView

import nl.komponents.kovenant.Deferred
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.all
import nl.komponents.kovenant.deferred

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

import org.jetbrains.anko.doAsync
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds mutable screen state that network callbacks and UI callbacks both read and write.
 * newInstance sets the launch options directly on the instance before it is attached.
 */
class PortalsFragment : Fragment() {

    /**
     * Set in onViewCreated from the application object. Later code reads baseUrl,
     * userAuthentication and isCloud from it with !!, so those reads throw while it is still null.
     */
    var globalUser: GlobalVariableClass? = null
    private var isMainScreen = false
    /**
     * Gate for scroll paging. The scroll listener fetches the next page only while this is true,
     * and clears it first so one burst of scrolling sends only one request. doSearch sets it;
     * clearItems and the article callback clear it.
     */
    var loadMore: Boolean = false
    var layoutManager: LinearLayoutManager? = null
    /**
     * Backing list shared with PortalsAdapter. Its type is Any because it mixes at most one
     * PortalHeaderModel with PortalModel rows, and the builders below append to this same instance
     * in place.
     */
    private val dataItem = ArrayList<Any>()
    private var adapter: PortalsAdapter? = null
    /**
     * Assigned in dbConfigurations, which onViewCreated calls first. setUserData receives it after
     * every successful load.
     */
    private lateinit var db: UserInfoInterface
    /**
     * Filled on a background thread by dbConfigurations and read with !! whenever an adapter is
     * built, so adapter creation throws if that read has not finished yet.
     */
    var userInfoModel: UserInfoModel? = null
    var picasso: Picasso? = null
    /**
     * Children handed in by a parent screen. When non-empty, they replace the theme structure's
     * own children in getBasicRefinedThemePortals.
     */
    private var portalCategoryChildren: JSONArray? = null
    /**
     * Chooses which theme URL is requested. getPortalsRefinedThemeAPI overwrites it with any
     * siteId saved in preferences, and the adapter's site callback sets it before reloading.
     */
    private var siteId: String = ""
    private var siteName: String = ""
    private var isCategory = false
    /**
     * Page index for article search, starting at 1. doSearch and clearItems put it back to 1, and
     * the scroll listener adds one per extra page.
     */
    private var pageNumber = 1
    var kbArticleAdapter: RequestListAdapter? = null
    var kbAdapterArrayList = ArrayList<Any>()
    private var searchText = ""
    /**
     * Passed unchanged to RequestTypesFragment when a category redirects to request types.
     */
    private var portalSelected = ""

    companion object {
        /**
         * Writes each option straight into the new instance's fields. An empty siteId stays empty,
         * which getPortalsRefinedThemeAPI treats as the global site unless preferences hold a
         * saved selection.
         */
        fun newInstance(
            isMainScreen: Boolean = false,
            portalCategoryChildren: JSONArray? = null,
            siteId: String = "",
            isCategory: Boolean = false,
            portalSelected: String = ""
        ): PortalsFragment {
            val portalsFragment = PortalsFragment()
            portalsFragment.isMainScreen = isMainScreen
            portalsFragment.portalCategoryChildren = portalCategoryChildren
            portalsFragment.portalSelected = portalSelected
            if (siteId.isEmpty()) {
                portalsFragment.siteId = ""
            } else {
                portalsFragment.siteId = siteId
            }
            portalsFragment.isCategory = isCategory
            return portalsFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.protal_fragment, container, false)
    }

    /**
     * The configuration calls run before globalUser is set; none of them read it, and getPortals,
     * which does, comes last. dbConfigurations must come first so db is initialized before any
     * adapter build passes it to setUserData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dbConfigurations()
        headerConfigurations()
        recyclerViewConfigurations()
        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility =
            View.VISIBLE

        // If the fragment has no activity, the safe call yields null and the cast to a non-null
        // type throws.
        globalUser = activity?.application as GlobalVariableClass

        /**
         * Header Authentication.
         * */
        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(
                Interceptor { chain ->
                    val builder: Request.Builder = chain.request().newBuilder()
                    // Every image request Picasso sends gets one extra header: its name is the
                    // first half of userAuthentication and its value is the second half. The pair
                    // is read per request, so a later change to it applies to images loaded
                    // afterwards.
                    chain.proceed(builder.header(globalUser?.userAuthentication!!.first, globalUser?.userAuthentication!!.second).build())
                }
            )
            .build()
        val picasso: Picasso = Picasso.Builder(requireContext())
            .downloader(OkHttp3Downloader(okHttpClient))
            .build()

        // Kept for setAdapterData and getPortalsModel, which pass it to PortalsAdapter with !!.
        this.picasso = picasso

        /**
         * Get Portals.
         */
        getPortals()
    }

    /**
     * Requests the article page at pageNumber for searchQuery and passes loadMoreData on to
     * kbArticlesHandler. The trailing block clears loadMore, then on the UI thread hides the
     * spinner and filters the portal adapter by the same query.
     */
    private fun getKbArticles(searchQuery: String, loadMoreData: Boolean = false) {
        // baseUrl and globalUser are read with !!, so this must not run before onViewCreated has
        // set globalUser.
        UtilsClass().getKbArticles(this.activity, this.globalUser?.baseUrl!!, searchQuery, 0,
            "PortalFragment", 20, pageNumber, "", globalUser!!,
            kbArticlesHandler(loadMoreData, this)
        ) {
            // Once cleared here, paging stays off until something sets loadMore again, such as a
            // new search query.
            loadMore = false
            activity?.runOnUiThread {
                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility = View.GONE
                kbArticleAdapter?.showLoading()
                adapter?.filter(searchQuery)
            }
        }
    }

    /**
     * Builds a Room database named user_info and keeps only its DAO. The user row is read with
     * doAsync because Room rejects queries on the main thread by default.
     */
    private fun dbConfigurations() {
        db = Room.databaseBuilder(
            requireActivity(),
            AppDatabase::class.java, "user_info"
        ).build().userDao()

        /**
         * Database Process Starts.
         */
        doAsync {
            // getPortals later reads this field with !!, so if this read is slow, building the
            // adapter throws and the catch in the caller logs it.
            userInfoModel = db.getUser()
        }
    }

    /**
     * Wires pull-to-refresh and scroll paging onto the list inside portalRecyclerViewLayout. The
     * layoutManager created here is attached to the RecyclerView only later, in setAdapter.
     */
    private fun recyclerViewConfigurations() {
        layoutManager = LinearLayoutManager(activity)

        /**
         *  Swipe Layout Loader.
         * */
        requireView().findViewById<View>(R.id.portalRecyclerViewLayout)
            .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.setOnRefreshListener {
                // A refresh resets paging and search state and empties both lists before
                // reloading, so the rebuilt rows do not mix with old ones.
                clearItems()
                getPortals()
            }

        // Context.getColor needs API 23, so older devices get a fixed colour literal instead of
        // the theme resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<View>(R.id.portalRecyclerViewLayout)
                .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.setColorSchemeColors(
                    requireActivity().getColor(R.color.colorPrimary)
                )
        } else {
            requireView().findViewById<View>(R.id.portalRecyclerViewLayout)
                .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.setColorSchemeColors(
                    Color.parseColor("#5C77C5")
                )
        }

        /**
         * On the portal list scroll.
         */
        requireView().findViewById<View>(R.id.portalRecyclerViewLayout)
            .findViewById<CustomRecyclerView>(R.id.rv_recyclerView)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy > 0) //check for scroll down
                    {
                        // True when the last item is on screen. Example: 8 children visible
                        // starting at position 32 of 40 items gives 8 + 32 = 40 >= 40, so the next
                        // page is requested.
                        if (layoutManager?.childCount!! + layoutManager?.findFirstVisibleItemPosition()!! >= layoutManager?.itemCount!!) {
                            if (loadMore) {
                                // Cleared before the request so further scroll events during the
                                // fetch do not start another page.
                                loadMore = false
                                kbArticleAdapter?.showLoading(true)
                                pageNumber = pageNumber.plus(1)

                                /**
                                 * Call API.
                                 */
                                getKbArticles(searchText, true)
                            }
                        }
                    }
                }
            })
    }

    /**
     * The search action is shown only on phones (isTablet false), and both the icon and its ripple
     * wrapper start a search. isMainScreen chooses between a working back button and a header
     * whose back icon is hidden and whose ripple background is cleared.
     */
    private fun headerConfigurations() {
        // The announcement icon starts hidden. showAnnouncements or buildGridHeaderData reveal it
        // when there is something to show.
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).visibility = View.GONE
        requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text = getString(R.string.portals)
        if (!requireActivity().resources.getBoolean(R.bool.isTablet)) {
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple2).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action2).setImageResource(R.drawable.search_icon)
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action2).setOnClickListener {
                // Configure search.
                doSearch()
            }
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple2).setOnClickListener {
                // Configure search.
                doSearch()
            }
        }

        if (isMainScreen) {
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).setOnClickListener {
                UtilsClass.closeFragment(requireActivity())
            }
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener {
                UtilsClass.closeFragment(requireActivity())
            }
        } else {
            /**
             * Header Changes.
             * */
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).apply {
                removeCallbacks {  }
                setRippleBackground(0)
            }
        }
    }

    /**
     * Accepts two shapes: a translation object with flat announcementHeader and
     * announcementMessage keys, or a models object with a nested announcement holding header and
     * message. The icon is shown only when both strings are non-empty. Otherwise the icon is
     * hidden and both click listeners are replaced with empty ones, so an earlier announcement
     * cannot be reopened.
     */
    private fun showAnnouncements(modelObject: JSONObject) {
        var announcementHeader = ""
        var announcementBody = ""

        if (modelObject.has("announcementHeader")) {
            if (modelObject.has("announcementHeader") && modelObject.has("announcementMessage")) {
                announcementHeader = modelObject.optString("announcementHeader", "")
                announcementBody = modelObject.optString("announcementMessage", "")
            }
        } else if (modelObject.has("announcement")) {
            // getJSONObject throws if announcement is not an object. Both callers reach this
            // method inside a try block, which logs the exception.
            val announcement = modelObject.getJSONObject("announcement")

            if (announcement.has("header") && announcement.has("message")) {
                announcementHeader = announcement.optString("header", "")
                announcementBody = announcement.optString("message", "")
            }
        }

        // Example: a header with an empty message fails this test and takes the hide branch.
        if (announcementHeader.isNotEmpty() && announcementBody.isNotEmpty()) {
            // The header and body strings are captured when this block is created, so each tap
            // opens the text found by this call.
            activity?.runOnUiThread {
                requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.annoucements_icon)
                requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setOnClickListener {
                    UtilsClass.fragmentTransactions(activity,
                        ShowAnnouncements.newInstance(
                            announcementHeader,
                            announcementBody
                        )
                    )
                }
                requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).setOnClickListener {
                    UtilsClass.fragmentTransactions(activity,
                        ShowAnnouncements.newInstance(
                            announcementHeader,
                            announcementBody
                        )
                    )
                }
            }
        } else {
            activity?.runOnUiThread {
                requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setOnClickListener {}
                requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).setOnClickListener {}

                requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).removeCallbacks {  }
                requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).removeCallbacks {  }
            }
        }
    }

    /**
     * Forces the soft keyboard open and turns the header into a search field. The first callback
     * starts a fresh search from page 1; the other two both restore the portal list through
     * resetSearch.
     */
    private fun doSearch() {
        // Getting system services
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Show keyboard
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

        /**
         * Search Toolbar Configurations.
         * */
        UtilsClass.applySearchField(
            requireView().findViewById<View>(R.id.header)
                .findViewById(R.id.sat_searchField),
            getString(R.string.startTyping), { query ->
                loadMore = true
                pageNumber = 1
                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility = View.VISIBLE
                // query!! throws if the search field reports a null query.
                searchText = query!!
                getKbArticles(searchText)
            }, {
                resetSearch(imm)
            }, {
                resetSearch(imm)
            })
    }

    /**
     * The UI work is posted to the main thread, but clearItems and getPortals run immediately on
     * the calling thread, so the reload starts without waiting for the posted block.
     */
    private fun resetSearch(inputMethodManager: InputMethodManager) {
        activity?.runOnUiThread {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility =
                View.GONE

            /**
             * Close search and hide keyboard.
             */
            val view: View? = requireActivity().currentFocus
            inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)

            kbArticleAdapter?.showLoading()
        }

        clearItems()
        getPortals()
    }

    /**
     * Resets paging and search state and empties both lists. The adapter is not replaced here; it
     * still refers to the same dataItem instance, which getPortals refills.
     */
    private fun clearItems() {
        pageNumber = 1
        loadMore = false
        kbAdapterArrayList.clear()
        searchText = ""
        dataItem.clear()
    }

    /**
     * POSTs a models request and returns a Kovenant promise. The deferred is handed to
     * portalsModelHandler, so the promise settles only when that handler resolves or rejects it.
     * Cloud sites ask for featuredAndSortedPortals where server sites ask for portals, which is
     * why getPortals checks both keys.
     */
    private fun getPortalsModelAPI(): Promise<JSONObject, Exception> {
        val deferred = deferred<JSONObject, Exception>()
        val url: String
        val request: com.github.kittinunf.fuel.core.Request

        url = globalUser?.baseUrl + "/rest/servicedesk/1/customer/models"

        request = url.httpPost()
        request.body(JSONObject().put("models", if (globalUser!!.isCloud) JSONArray(listOf("user", "featuredAndSortedPortals", "announcement", "helpCenterBranding")) else JSONArray(listOf("user", "portals", "announcement", "helpCenterBranding"))).toString())
        // mapOf takes the userAuthentication pair as one entry next to Content-Type, so the
        // request carries both headers.
        request.header(mapOf(globalUser!!.userAuthentication, "Content-Type" to "application/json")).responseJson(
            portalsModelHandler(deferred, this, url)
        )
        return deferred.promise
    }

    /**
     * Builds the theme URL from siteId and isCategory and sends a GET with the same headers as the
     * models call. Its promise also settles through portalsModelHandler.
     */
    private fun getPortalsRefinedThemeAPI(): Promise<JSONObject, Exception> {
        val deferred: Deferred<JSONObject, Exception> = deferred()
        val url: String

        val sharedPreferences = context?.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
        // A saved site selection overrides the siteId given to newInstance. The !! throws when the
        // fragment has no context, because the safe call then yields null.
        val siteData = sharedPreferences?.getString("siteData", "")!!
        if (siteData.isNotEmpty()) {
            val siteDataObject = JSONObject(siteData)
            siteId = siteDataObject.optString("siteId")
        }

        // Example: siteId abc with isCategory false gives baseUrl +
        // /rest/refinedtheme-jsd/latest/client/site/abc?loadStructures=true. With isCategory true
        // the segment becomes category/abc. An empty siteId always asks for the global site.
        url = if (siteId.isEmpty()) {
            globalUser?.baseUrl + "/rest/refinedtheme-jsd/latest/client/site/global?loadStructures=true"
        } else {
            if (isCategory) {
                globalUser?.baseUrl + "/rest/refinedtheme-jsd/latest/client/category/" + siteId + "?loadStructures=true"
            } else {
                globalUser?.baseUrl + "/rest/refinedtheme-jsd/latest/client/site/" + siteId + "?loadStructures=true"
            }
        }
        
        url.httpGet()
            .header(mapOf(globalUser!!.userAuthentication, "Content-Type" to "application/json"))
            .responseJson(portalsModelHandler(deferred, this, url))
        return deferred.promise
    }

    /**
     * Runs both requests in parallel with Kovenant's all. Its results keep argument order, so the
     * models answer is at index 0 and the theme answer at index 1. If either request fails, all
     * fails and the models-only getPortalsModel path runs instead. An exception while building
     * rows is caught and logged, and setAdapterData is then not reached.
     */
    private fun getPortals() {
        all(getPortalsModelAPI(), getPortalsRefinedThemeAPI(),).success {
            try {
                val refinedThemeObject = it[1]
                val modelObject = it[0]
                val portal: JSONArray?

                if (modelObject.has("featuredAndSortedPortals")) {
                    val object2 = modelObject.optJSONObject("featuredAndSortedPortals")
                    portal = object2?.optJSONArray("portals")
                } else {
                    portal = modelObject.optJSONArray("portals")
                }

                // buildGridHeaderData clears dataItem and puts a PortalHeaderModel at index 0; a
                // pushed sub-screen has no header and only clears the list. The later builders
                // look for the header and the portal rows rather than counting on index 0.
                if (!isMainScreen) {
                    buildGridHeaderData(modelObject, refinedThemeObject)
                } else {
                    dataItem.clear()
                }

                // The branches are tried in this order: a category object, then a layout on the
                // first structure, then the plain structure tree unless the theme is hidden. An
                // empty structures array makes getJSONObject(0) throw, and the catch below logs
                // it.
                if (refinedThemeObject.has("category")) {
                    getRefinedThemeCategory(refinedThemeObject, modelObject, portal)
                } else if (refinedThemeObject.optJSONArray("structures") != null && refinedThemeObject.optJSONArray("structures")!!.getJSONObject(0).has("layout")) {
                    getRefinedThemeLayout(refinedThemeObject, modelObject, portal)
                } else {
                    if (isHideRefinedTheme(refinedThemeObject)) {
                        // The grid is built only when the models answer has a top-level portals
                        // key, so a hidden theme whose answer holds only featuredAndSortedPortals
                        // adds no rows.
                        if (modelObject.has("portals")) {
                            buildPortalGrid(portal)
                        }
                    } else {
                        getBasicRefinedThemePortals(refinedThemeObject, modelObject, portal)
                    }
                }

                // This must run after dataItem is fully built, because it opens the first
                // portal row.
                tabletFirstItemSelected(dataItem)

                // The adapter receives the same dataItem instance that the builders above have
                // just filled.
                setAdapterData(modelObject)
            } catch (e: Exception) {
                UtilsClass.writeExceptionsLogs(requireActivity(), "PortalFragment", e, "======> getPortals Exception")
            }
        }.fail { exception ->
            getPortalsModel()
        }
    }

    /**
     * Builds the adapter on the current thread but attaches it on the UI thread. The callback runs
     * when the adapter invokes it with a site id and name. It saves {siteId, siteName} under
     * siteData in preferences, where getPortalsRefinedThemeAPI reads it, and then reloads
     * everything.
     */
    private fun setAdapterData(modelObject: JSONObject) {
        // userInfoModel!! and picasso!! throw if the database read or onViewCreated has not set
        // them yet. The catch in getPortals logs that.
        adapter = PortalsAdapter(dataItem, userInfoModel!!, picasso!!, requireActivity()) { siteId, siteName ->
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility =
                View.VISIBLE

            this.siteId = siteId
            this.siteName = siteName

            val sharedPreferences = requireActivity().getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("siteData", JSONObject().put("siteId", siteId).put("siteName", siteName).toString())
            editor.apply()

            /**
             * Get Portals.
             */
            getPortals()
        }
        requireActivity().runOnUiThread { setAdapter() }


        /**
         * Set User Data.
         */
        UtilsClass.setUserData(
            activity,
            modelObject.optJSONObject("user"),
            userInfoModel,
            db
        )
    }

    /**
     * Turns the theme's first structure tree, or the children passed in by a parent, into
     * PortalModel rows. Each row's id, logo and key come from the matching models portal. When
     * isMainScreen is false, it may also turn the header row into a site picker.
     */
    private fun getBasicRefinedThemePortals(refinedThemeObject: JSONObject, modelObject: JSONObject, portal: JSONArray?) {
        var childArray: JSONArray? = null

        if (!isMainScreen) {
            val sitesArray = refinedThemeObject.optJSONArray("sites")

            if (sitesArray != null && sitesArray.length() > 1) {
                val siteArrayList = arrayListOf<Pair<String, String>>()

                if ("".isEmpty()) {
                    for (i in 0 until sitesArray.length()) {
                        val sitesObject = sitesArray.getJSONObject(i)
                        val viewPermission = sitesObject.optJSONObject("viewPermission")

                        // Only sites with a viewPermission whose type is not anonymous, in any
                        // letter case, are offered; a site without viewPermission is skipped.
                        // Example: three sites with one anonymous leave two, which passes the size
                        // check below.
                        if (viewPermission != null && viewPermission.optString("type").lowercase() != "anonymous") {
                            siteArrayList.add(
                                Pair(
                                    sitesObject.optString("key", ""),
                                    sitesObject.optString("name", "")
                                )
                            )
                        }
                    }

                    // dataItem[0] exists here because buildGridHeaderData has just put the header
                    // there for this screen. The shown name is the last chosen siteName, or the
                    // first offered site's name if none was chosen.
                    if (siteArrayList.size > 1 && dataItem[0] is PortalHeaderModel) {
                        (dataItem[0] as PortalHeaderModel).isSite = true
                        (dataItem[0] as PortalHeaderModel).siteData = siteArrayList
                        (dataItem[0] as PortalHeaderModel).portalName =
                            siteName.ifEmpty { siteArrayList.first().second }
                    }
                }
            }
        }

        // Children from a parent screen take precedence over the theme's own tree, so a pushed
        // screen shows the children it was given.
        childArray = if (portalCategoryChildren != null && portalCategoryChildren!!.length() > 0) {
            portalCategoryChildren
        } else {
            val structuresArray = refinedThemeObject.optJSONArray("structures")
            structuresArray?.getJSONObject(0)?.optJSONArray("children")
        }

        if (childArray != null && childArray.length() > 0) {
            for (i in 0 until childArray.length()) {
                val childArrayObject = childArray.getJSONObject(i)

                var servicedeskId = 0
                var portalImage = ""
                var portalDescription = ""

                // A linear scan for the portal whose id equals the child's dataId. If several
                // match, the last one wins; with no match the row keeps id 0 and an empty logo and
                // key. The !! throws when the models answer had no portal array but the tree has
                // children.
                for (j in 0 until portal?.length()!!) {
                    val portalObject = portal.getJSONObject(j)

                    if (portalObject.optInt("id", 0) == childArrayObject.optInt("dataId", 0)) {
                        servicedeskId = portalObject.optInt("id", 0)
                        portalImage = portalObject.optString("logoUrl", "")
                        portalDescription = portalObject.optString("key", "")
                    }
                }

                dataItem.add(
                    PortalModel(
                        portalID = servicedeskId,
                        portalTitle = childArrayObject.optString("name", ""),
                        portalAvatar = portalImage,
                        portalKey = portalDescription,
                        portalItemType = childArrayObject.optString("itemType", ""),
                        portalType = childArrayObject.optString("type", ""),
                        portalLinkUrl = childArrayObject.optString("url", ""),
                        portalChildren = childArrayObject.optJSONArray("children")
                    )
                )
            }
        } else {
            // With no tree children, the plain models list is used, but only when the top-level
            // portals key exists.
            if (modelObject.has("portals")) {
                buildPortalGrid(portal)
            }
        }
    }

    /**
     * Reads the first structure's layout and checks only the first module of each section. A
     * navhighlight module becomes a link row built from its primary-text and href. Groups without
     * sections fall back to the plain portal grid.
     */
    private fun getRefinedThemeLayout(refinedThemeObject: JSONObject, modelObject: JSONObject, portal: JSONArray?) {
        val structuresObject = refinedThemeObject.optJSONArray("structures")!!.getJSONObject(0)
        val layoutObject = structuresObject.optJSONObject("layout")
        val layoutObjectGroups = layoutObject?.optJSONArray("groups")

        // A named structure replaces the header title, where buildGridHeaderData placed one at
        // index 0.
        if (structuresObject.optString("name", "").isNotEmpty()) {
            (dataItem.firstOrNull() as? PortalHeaderModel)?.portalName = structuresObject.optString("name", "")
        }

        if (layoutObjectGroups != null && layoutObjectGroups.length() > 0) {
            for (i in 0 until layoutObjectGroups.length()) {
                val sectionsObject = layoutObjectGroups.getJSONObject(i).optJSONArray("sections")

                if (sectionsObject != null && sectionsObject.length() > 0) {
                    for (j in 0 until sectionsObject.length()) {
                        val modulesArray = sectionsObject.getJSONObject(j).optJSONArray("modules")

                        if (modulesArray != null && modulesArray.length() > 0) {
                            if (modulesArray.getJSONObject(0)?.optString("type", "") == "navhighlight") {
                                // parametersObject!! throws if a navhighlight module has no
                                // parameters object.
                                val parametersObject = modulesArray.getJSONObject(0).optJSONObject("parameters")

                                dataItem.add(
                                    PortalModel(
                                        portalID = 0,
                                        portalTitle = parametersObject!!.optString("primary-text", ""),
                                        portalAvatar = "",
                                        portalKey = "",
                                        portalItemType = "",
                                        portalType = "navhighlight",
                                        portalLinkUrl = parametersObject.optString("href", "")
                                    )
                                )
                            }
                        }
                    }

                    // The "".isEmpty() part is always true. If no highlight rows were added (no
                    // portal row yet), the structure tree is used instead. This runs once for
                    // each group that has sections, so the fallback can add the same portals more
                    // than once.
                    if (dataItem.none { it is PortalModel } && "".isEmpty()) {
                        getBasicRefinedThemePortals(refinedThemeObject, modelObject, portal)
                    }
                } else {
                    if (modelObject.has("portals")) {
                        buildPortalGrid(portal)
                    }
                }
            }
        } else {
            // A layout with no groups at all uses the plain grid when the models answer has
            // portals.
            if (modelObject.has("portals")) {
                buildPortalGrid(portal)
            }
        }
    }

    /**
     * Walks every module of every section in the category layout. A navcontent module becomes a
     * row with service-desk-id, image and href. A requesttypes module instead closes this screen
     * and opens RequestTypesFragment for that service desk with portalSelected, and the loop
     * continues afterwards.
     */
    private fun getRefinedThemeCategory(refinedThemeObject: JSONObject, modelObject: JSONObject, portal: JSONArray?) {
        val obj = refinedThemeObject.optJSONObject("category")
        val categoryObjectGroups = obj?.optJSONObject("layout")?.optJSONArray("groups")
        if (categoryObjectGroups != null && categoryObjectGroups.length() > 0) {
            for (i in 0 until categoryObjectGroups.length()) {
                val sectionsObject = categoryObjectGroups.getJSONObject(i).optJSONArray("sections")

                if (sectionsObject != null && sectionsObject.length() > 0) {
                    for (j in 0 until sectionsObject.length()) {
                        val modulesArray = sectionsObject.getJSONObject(j).optJSONArray("modules")

                        if (modulesArray != null && modulesArray.length() > 0) {
                            for (k in 0 until modulesArray.length()) {
                                if (modulesArray.getJSONObject(k).optString("type") == "navcontent") {
                                    val navContentObject = modulesArray.getJSONObject(k).optJSONObject("parameters")

                                    dataItem.add(
                                        PortalModel(
                                            portalID = navContentObject!!.optInt("service-desk-id", 0),
                                            portalTitle = navContentObject.optString("primary-text", ""),
                                            portalAvatar = navContentObject.optString("image", ""),
                                            portalKey = "",
                                            portalItemType = "",
                                            portalType = modulesArray.getJSONObject(k).optString("type"),
                                            portalLinkUrl = navContentObject.optString("href", "")
                                        )
                                    )
                                } else if (modulesArray.getJSONObject(k).optString("type") == "requesttypes") {
                                    // navContentObject!! below throws if the requesttypes module
                                    // has no parameters object.
                                    val navContentObject = modulesArray.getJSONObject(k).optJSONObject("parameters")

                                    UtilsClass.closeFragment(requireActivity())
                                    UtilsClass.fragmentTransactions(
                                        activity,
                                        RequestTypesFragment.newInstance(
                                            navContentObject!!.optInt("service-desk-id", 0),
                                            false,
                                            portalSelected
                                        )
                                    )
                                }
                            }
                        }
                    }
                } else {
                    if (modelObject.has("portals")) {
                        buildPortalGrid(portal)
                    }
                }
            }

            // No portal row is present, so the category produced no rows. Fall back to the basic
            // structure tree.
            if (dataItem.none { it is PortalModel }) {
                getBasicRefinedThemePortals(refinedThemeObject, modelObject, portal)
            }
        } else {
            // A category without layout groups goes straight to the structure tree.
            getBasicRefinedThemePortals(refinedThemeObject, modelObject, portal)
        }
    }

    /**
     * The Refined Theme is hidden only when there is no theme data, or when global JSD theming
     * is explicitly not activated and the user is explicitly not an admin.
     */
    private fun isHideRefinedTheme(refinedThemeObject: JSONObject?): Boolean {
        // Examples: an empty object gives false, because activation defaults to true.
        // {globalJsdThemingActivated:false} gives false, because isAdmin defaults to true in that
        // branch. {globalJsdThemingActivated:false, isAdmin:false} reaches the last branch and
        // gives !(false || false) = true.
        return if (refinedThemeObject == null) true
        else if (refinedThemeObject.optBoolean("globalJsdThemingActivated", true)) false
        else if (!refinedThemeObject.optBoolean("globalJsdThemingActivated", false) && refinedThemeObject.optBoolean("isAdmin", true)) false
        else !(refinedThemeObject.optBoolean("globalJsdThemingActivated", false) || refinedThemeObject.optBoolean("isAdmin", false))
    }

    /**
     * Appends one PortalModel per portal object using the four-argument constructor (id, name,
     * logoUrl, key). A null or empty array adds nothing, and missing keys become 0 or empty
     * strings.
     */
    private fun buildPortalGrid (portal: JSONArray?) {
        if (portal != null && portal.length() > 0) {
            for (i in 0 until portal.length()) {
                val jsonObject = portal.getJSONObject(i)

                dataItem.add(
                    PortalModel(
                        jsonObject.optInt("id", 0),
                        jsonObject.optString("name", ""),
                        jsonObject.optString("logoUrl", ""),
                        jsonObject.optString("key", "")
                    )
                )
            }
        }
    }

    /**
     * Fallback used when the parallel requests fail. It sends the same models body through
     * UtilsClass().getModelsAPI and builds the header without theme data, so announcements come
     * from the models answer. Rows come straight from the portal array, and the adapter is created
     * without a site callback.
     */
    private fun getPortalsModel() {
        UtilsClass().getModelsAPI(
            requireActivity(), globalUser, null,
            "PortalsFragment", JSONObject().put("models", if (globalUser!!.isCloud) JSONArray(listOf("user", "featuredAndSortedPortals", "announcement", "helpCenterBranding")) else JSONArray(listOf("user", "portals", "announcement", "helpCenterBranding"))).toString(), false, { response ->
            try {
                // The cast throws if the response is not a JSONObject, and the catch below logs
                // it.
                val modelObject = response as JSONObject
                buildGridHeaderData(modelObject)
                val portal: JSONArray?

                if (modelObject.has("portals") || modelObject.has("featuredAndSortedPortals")) {
                    if (modelObject.has("featuredAndSortedPortals")) {
                            val object2 = modelObject.optJSONObject("featuredAndSortedPortals")
                            portal = object2?.optJSONArray("portals")
                    } else {
                        portal = modelObject.optJSONArray("portals")
                    }

                    if (portal != null) {
                        for (i in 0 until portal.length()) {
                            val jsonObject = portal.getJSONObject(i)

                            dataItem.add(PortalModel(jsonObject.optInt("id", 0), jsonObject.optString("name", ""), jsonObject.optString("logoUrl", ""), jsonObject.optString("key", "")))
                        }
                    }
                }

                // As in getPortals, the tablet side pane is opened before the adapter is attached.
                tabletFirstItemSelected(dataItem)
                adapter = PortalsAdapter(dataItem, userInfoModel!!, picasso!!, requireActivity())
                requireActivity().runOnUiThread { setAdapter() }

                /**
                 * Set User Data.
                 */
                UtilsClass.setUserData(
                    activity,
                    modelObject.optJSONObject("user"),
                    userInfoModel,
                    db
                )
            } catch (e: Exception) {
                UtilsClass.writeExceptionsLogs(requireActivity(), "PortalFragment", e, "======> getPortalsModel Exception")
            }
        }, {
            // A 403 shows the unauthorized dialog, and only on cloud sites. Every other error
            // stops both loaders and shows the no-connection empty state on the UI thread.
            if (it.statusCode == 403) {
                if (globalUser!!.isCloud) {
                    UtilsClass.showUnauthorizedDialog(requireActivity())
                }
            } else {
                requireActivity().runOnUiThread {
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.portalRecyclerViewLayout)
                        .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing =
                        false
                    requireView().findViewById<View>(R.id.portalRecyclerViewLayout)
                        .findViewById<ProgressConstraintLayout>(R.id.prl_emptyState).showEmpty(
                            R.drawable.no_internet_connection,
                            getString(R.string.noConnectionTitle),
                            getString(R.string.unableToConnect)
                        )
                }
            }
        })
    }

    /**
     * Tablet only.
     */
    private fun tabletFirstItemSelected(dataItem: ArrayList<Any>) {
        /**
         * Tablet Widget.
         */
        val firstPortal = dataItem.firstOrNull { it is PortalModel } as PortalModel?
        if (requireActivity().resources.getBoolean(R.bool.isTablet) && firstPortal != null) {
            // On tablets the first portal's request types are opened in the side pane as soon as
            // the list loads, whether or not a header row comes before it.
            val fg = requireActivity().supportFragmentManager
            val ft = fg.beginTransaction()
            // Replaces whatever is in the request-types pane, under the tag fragmentTag, passing
            // the portal's id, title and key with the flag set to true.
            ft.replace(
                R.id.fcv_requestTypesFragment,
                RequestTypesFragment.newInstance(
                    firstPortal.portalID,
                    true,
                    firstPortal.portalTitle,
                    firstPortal.portalKey
                ),
                "fragmentTag"
            )
            // commit schedules the replace asynchronously, so the pane changes after the current
            // work on the main thread finishes.
            ft.commit()
        }
    }

    /**
     * Populate the data in the portals Recyclerview.
     */
    private fun setAdapter() {
        /**
         * Show content.
         */
        requireView().findViewById<View>(R.id.portalRecyclerViewLayout)
            ?.findViewById<ProgressConstraintLayout>(R.id.prl_emptyState)
            ?.showContent()

        /**
         * Set adapter.
         */
        requireView().findViewById<View>(R.id.portalRecyclerViewLayout)
            ?.findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.scheduleLayoutAnimation()
        // The layout manager from recyclerViewConfigurations is attached just before the adapter;
        // the layout animation was scheduled first.
        requireView().findViewById<View>(R.id.portalRecyclerViewLayout)
            ?.findViewById<CustomRecyclerView>(R.id.rv_recyclerView)
            ?.layoutManager = layoutManager
        requireView().findViewById<View>(R.id.portalRecyclerViewLayout)
            ?.findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.adapter = adapter
        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility =
            View.GONE
        requireView().findViewById<View>(R.id.portalRecyclerViewLayout)
            ?.findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false

        /**
         * Show Empty State.
         * */
        if (dataItem.none { it is PortalModel }) {
            // The header row alone does not count, so a list holding only a PortalHeaderModel
            // still shows the no-portals empty state.
            requireView().findViewById<View>(R.id.portalRecyclerViewLayout)
                ?.findViewById<ProgressConstraintLayout>(R.id.prl_emptyState)?.showEmpty(
                    R.drawable.no_service_desk_portals,
                    getString(R.string.noDataPortalsTitle),
                    getString(R.string.noPortalsFound)
                )
        }
    }

    /**
     * Clears dataItem, wires the announcement icon, then appends the header row. With theme data,
     * only announcementBanners decide the icon, and an empty banner list leaves it untouched.
     * Without theme data, the models announcement is tried first, then the branding translation
     * for the site's default language, then en-US.
     */
    private fun buildGridHeaderData(it: JSONObject, refinedThemeObject: JSONObject? = null) {
        val helpCenterBranding = it.optJSONObject("helpCenterBranding")

        dataItem.clear()

        if (refinedThemeObject != null) {
            if ((refinedThemeObject.optJSONArray("announcementBanners")?.length() ?: 0) > 0) {
                /**
                 * Show New Announcements Items.
                 */
                activity?.runOnUiThread {
                    requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).visibility =
                        View.VISIBLE
                    requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.annoucements_icon)
                    requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setOnClickListener {
                        UtilsClass.fragmentTransactions(
                            activity,
                            RefinedThemeAnnouncementsFragments.newInstance(
                                refinedThemeObject.optJSONArray("announcementBanners")
                            )
                        )
                    }
                    requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).setOnClickListener {
                        UtilsClass.fragmentTransactions(
                            activity,
                            RefinedThemeAnnouncementsFragments.newInstance(refinedThemeObject.optJSONArray("announcementBanners"))
                        )
                    }
                }
            }
        } else {
            /**
             * Show Announcements Items.
             */
            if (it.has("announcement")) {
                // The !! throws when announcement is present but is not an object.
                if (it.optJSONObject("announcement")?.optString("message", "")!!.isNotEmpty()) {
                    showAnnouncements(it)
                } else if (helpCenterBranding != null && helpCenterBranding.has("translations")) {
                    val defaultLanguage =
                        helpCenterBranding.optString("siteDefaultLanguageTag", "")

                    // optJSONObject(defaultLanguage)!! throws if translations lacks that language
                    // tag. en-US is tried only when no default tag is set at all.
                    if (defaultLanguage.isNotEmpty()) {
                        showAnnouncements(
                            helpCenterBranding.optJSONObject("translations")
                                ?.optJSONObject(defaultLanguage)!!
                        )
                    } else if (helpCenterBranding.getJSONObject("translations")
                            .has("en-US")
                    ) {
                        showAnnouncements(
                            helpCenterBranding.getJSONObject("translations")
                                .getJSONObject("en-US")
                        )
                    }
                }
            } else if (helpCenterBranding != null && helpCenterBranding.has("translations")) {
                // Same lookup as above, used when the models answer has no announcement key at
                // all.
                val defaultLanguage =
                    helpCenterBranding.optString("siteDefaultLanguageTag", "")

                if (defaultLanguage.isNotEmpty()) {
                    showAnnouncements(
                        helpCenterBranding.optJSONObject("translations")
                            ?.optJSONObject(defaultLanguage)!!
                    )
                } else if (helpCenterBranding.getJSONObject("translations")
                        .has("en-US")
                ) {
                    showAnnouncements(
                        helpCenterBranding.getJSONObject("translations")
                            .getJSONObject("en-US")
                    )
                }
            }
        }
        /**
         * Show Header Items.
         */
        dataItem.add(
            PortalHeaderModel(
                helpCenterBranding?.optString(
                    "sharedPortalName",
                    getString(R.string.defaultPortalText)
                ) ?: "",
                helpCenterBranding?.optString(
                    "helpCenterTitle",
                    getString(R.string.welcomeMessage)
                ) ?: ""
            )
        )
    }
}
