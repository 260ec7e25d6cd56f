/*
 * Shows the signed-in user's notification history as a paged list inside the dashboard's
 * notifications tab. Opening the tab or pulling to refresh runs checkForNotificationLicence, which
 * may reload the stored user from the Room database before checkLicense asks UtilsClass for a
 * licence check. A passing check calls getNotifications, which requests one page and either
 * replaces the list or appends to it. A failing check, or an error body from the server, becomes
 * one of several empty-state screens through handleEmptyState. The fields startAt, limit and
 * loadMore are shared by the scroll listener, the request and its failure handler, and together
 * they form the offset paging state.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Adapters.NotificationAdapter
import CustomComponent.CustomRecyclerView
import Models.NotificationModel
import Models.UserInfoModel
import Utils.AppDatabase
import Utils.LogFileClass
import Utils.UserInfoInterface
import Utils.UtilsClass
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.balysv.materialripple.MaterialRippleLayout
import com.github.kittinunf.fuel.core.Response
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.vlonjatg.progressactivity.ProgressConstraintLayout
import com.wang.avi.AVLoadingIndicatorView
import okhttp3.OkHttpClient
import org.jetbrains.anko.doAsync
import org.json.JSONArray
import org.json.JSONObject

class NotificationFragment : Fragment() {

    /**
     * Created again on each full load or refresh in getNotifications; on later pages it is only
     * notified, since it wraps the same notifications list.
     */
    private var notificationAdapter: NotificationAdapter? = null
    private var userInfoModel: UserInfoModel? = null
    /**
     * Backs the adapter directly. Full loads clear and refill it, and later pages append to it, so
     * its size also tells getNotifications whether anything is already on screen.
     */
    private var notifications = ArrayList<NotificationModel>()


    /**
     * Offset of the next page requested; buildParams sends it as the offset parameter and the
     * failure path rolls it back by limit.
     */
    private var startAt = 0
    private var limit = 20
    /**
     * Gate for the scroll listener. It goes off when a page is requested and comes back on only if
     * a returned page is full, after a failed page, or after a refresh resets it.
     */
    private var loadMore = true
    /**
     * Set to false after the first dashboard-triggered load, so reopening the tab does not reload
     * the list unless a push set "refreshNotifications".
     */
    private var firstCheckForNotifications = true
    /**
     * Built in onViewCreated before any request is started, because getNotifications hands it to
     * every new NotificationAdapter.
     */
    private lateinit var picasso: Picasso
    /**
     * Assigned only inside checkForNotificationLicence; checkLicense relies on an earlier call
     * having set it.
     */
    private lateinit var db: UserInfoInterface

    /**
     * Shared by the scroll listener, which reads its counts, and by getNotifications, which
     * attaches it to the list on each full load.
     */
    private var layout: LinearLayoutManager? = null

    companion object {
        fun newInstance(): NotificationFragment {
            return NotificationFragment()
        }
    }

    override fun onCreateView(

        inflater: LayoutInflater, container: ViewGroup?,

        savedInstanceState: Bundle?

    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.notification_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // InitializeRecyclerView
        initializeHeader()
        initializeRecyclerView()

        // Image loading goes through an OkHttp client carrying NotificationInterceptor, which is
        // built from the application's GlobalVariableClass, so the activity's application must be
        // that class.
        val picassoBuilder = Picasso.Builder(requireContext())

        val client = OkHttpClient.Builder().addInterceptor(
            NotificationInterceptor(activity?.application as GlobalVariableClass)
        )
            .build()

        picassoBuilder.downloader(OkHttp3Downloader(client))

        picasso = picassoBuilder.build()

        // loading indicator
        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_notificationsIndicator)?.visibility =
            View.VISIBLE

        // The dashboard's pager marks the open tab visible before its view exists.
        if (userVisibleHint) checkForNotificationLicence(true)
    }

    // The dashboard's pager calls this when the notifications tab opens; the list loads then
    // (afterwards only when a push set "refreshNotifications").
    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && view != null) checkForNotificationLicence(true)
    }

    private fun initializeRecyclerView() {
        // RefreshLayout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the theme's primary colour can be read through getColor; older versions
            // use the fixed colour in the else branch.
            requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)
                ?.setColorSchemeColors(requireActivity().getColor(R.color.colorPrimary))
        } else {
            requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)
                ?.setColorSchemeColors(Color.parseColor("#5C77C5"))
        }

        requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
            .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)
            ?.setOnRefreshListener {
                // A refresh starts again from offset 0 with paging re-enabled, so the next result
                // replaces the list instead of being appended.
                clearValues()
                val mySharedPreferences =
                    requireActivity().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()
                // Resets the stored unread count to zero on every manual refresh.
                mySharedPreferences.putInt("unReadMessages", 0)
                mySharedPreferences.apply()
                // Called with dashboardCheck false, so it goes straight to checkLicense unless a
                // pending "refreshNotifications" flag forces the stored user to be read again
                // first.
                checkForNotificationLicence()
            }

        layout = LinearLayoutManager(requireActivity())


        requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
            .findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.apply {
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // checks for scroll up or down
                        if (dy > 0) {
                            // Worked example of the end test below: with 8 children visible and
                            // the first at position 12, 8 + 12 = 20 meets an item count of 20, so
                            // the next page is requested.
                            val visibleItemCount: Int = layout?.childCount!!
                            val firstVisibleItemPosition: Int = layout?.findFirstVisibleItemPosition()!!
                            if (visibleItemCount + firstVisibleItemPosition >= layout?.itemCount!!) {
                                // end of scroll View
                                if (loadMore) {
                                    loadMore = false
                                    // Shows bottom progress indicator
                                    notificationAdapter?.showLoading(true)
                                    // Offset paging: each bottom hit moves the window by one page,
                                    // e.g. 0 -> 20 -> 40 with limit 20. The request for that
                                    // offset is sent right away, and loadMore stays off until
                                    // its page returns.
                                    startAt += limit
                                    // Passing true makes the success path append to notifications
                                    // and only notify the existing adapter.
                                    getNotifications(true)
                                }
                            }
                        }
                    }
                })
            }

    }

    private fun initializeHeader() {
        val lp: ViewGroup.LayoutParams =
            requireView().findViewById<View>(R.id.header)
                .findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).layoutParams

        val sizeInDp = 50
        // Pixel width for 50 dp: at density 2.0 this is 50 * 2.0 + 0.5 = 100.5, truncated to 100;
        // at 1.5 it is 75.5, truncated to 75. The added 0.5 turns truncation into rounding to the
        // nearest pixel.
        val scale: Float = context!!.resources.displayMetrics.density

        lp.width = (sizeInDp * scale + 0.5f).toInt()

        requireView().findViewById<View>(R.id.header)
            .findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).removeCallbacks {}
        // Both ripple wrappers get a zero ripple background; the back and action icons are hidden
        // below, so the header here shows only its title.
        requireView().findViewById<View>(R.id.header)
            .findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).setRippleBackground(0)

        requireView().findViewById<View>(R.id.header)
            .findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).removeCallbacks {}
        requireView().findViewById<View>(R.id.header)
            .findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setRippleBackground(0)

        requireView().findViewById<View>(R.id.header)
            .findViewById<ImageView>(R.id.iv_back)
            .visibility = View.GONE
        requireView().findViewById<View>(R.id.header)
            .findViewById<ImageView>(R.id.iv_action).visibility =
            View.GONE
        requireView().findViewById<View>(R.id.header)
            .findViewById<TextView>(R.id.tv_title).text = getString(R.string.notification)
    }

    private fun checkLicense() {
        try {

            // The success callback loads the first page. The failure callback passes the check's
            // result string to handleEmptyState, which maps it to an empty-state screen.
            val uc = UtilsClass(this.activity)

            // Any exception thrown while starting the check, such as from userInfoModel still
            // being null, is caught and ignored, so no empty state or list change follows.
            uc.checkLicence({
                getNotifications()
            }, { result, _ ->
                handleEmptyState(result)
            }, userInfoModel!!, db)
        } catch (e: Exception) {

        }
    }

    /**
     * Three outcomes. A first dashboard open or a set "refreshNotifications" flag reopens the
     * database and reloads the user first. A non-dashboard call, such as a pull to refresh, checks
     * the licence at once. A repeat dashboard open with no flag does nothing and keeps the current
     * list.
     */
    fun checkForNotificationLicence(dashboardCheck: Boolean = false) {

        if ((dashboardCheck && firstCheckForNotifications) ||
            requireActivity().getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
                .getBoolean("refreshNotifications", false)
        ) {
            db = Room.databaseBuilder(activity as AppCompatActivity, AppDatabase::class.java, "user_info")
                .build().userDao()
            // The user row is read off the main thread and written into userInfoModel from there.
            doAsync {
                userInfoModel = db.getUser()
            }

            // The licence check runs on the main thread 100 ms after the background read was
            // started, and it dereferences userInfoModel with !!.
            Handler(Looper.getMainLooper()).postDelayed({
                firstCheckForNotifications = false
                checkLicense()
            }, 100)

        } else if (dashboardCheck.not()) {
            checkLicense()
        }
    }

    /**
     * Always posted to the UI thread, because licence and request callbacks may arrive on other
     * threads. The guard skips the update when the fragment's view no longer exists.
     */
    private fun handleEmptyState(data: String) {
        activity?.runOnUiThread {
            if (view == null) return@runOnUiThread
            // Hide refreshing
            requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing =
                false

            // Hide loading indicator
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_notificationsIndicator)?.visibility =
                View.GONE

            // Show empty state

            when (data) {
                "noLicense" -> {
                    // "noLicense" and "licenseExpired" show the same expired-licence screen.
                    // "error" shows the add-on image with the add-on message. Any other value,
                    // including an empty string, shows the notification image with the add-on
                    // title and message.
                    requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                        .findViewById<ProgressConstraintLayout>(R.id.prl_emptyState).showEmpty(
                            R.drawable.no_license,
                            getString(R.string.expiredLicenseTitle),
                            getString(R.string.expiredLicense)
                        )
                }
                "licenseExpired" -> {
                    requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                        .findViewById<ProgressConstraintLayout>(R.id.prl_emptyState).showEmpty(
                            R.drawable.no_license,
                            getString(R.string.expiredLicenseTitle),
                            getString(R.string.expiredLicense)
                        )
                }
                "error" -> {
                    requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                        .findViewById<ProgressConstraintLayout>(R.id.prl_emptyState).showEmpty(
                            R.drawable.no_addon,
                            getString(R.string.expiredLicenseTitle),
                            getString(R.string.addOnIsNotInstalled)
                        )
                }
                else -> {
                    requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                        .findViewById<ProgressConstraintLayout>(R.id.prl_emptyState).showEmpty(
                            R.drawable.no_notification,
                            getString(R.string.addOnIsNotInstalledTitle),
                            getString(R.string.addOnIsNotInstalled)
                        )
                }
            }
        }
    }

    /**
     * Only the paging state is reset. The old notifications stay on screen until the next
     * successful full load clears them.
     */
    private fun clearValues() {
        startAt = 0
        loadMore = true
    }

    /**
     * When showMoreData is false the response replaces the list and a new adapter is created. When
     * true the page is appended and the existing adapter is notified. The scroll listener passes
     * true; checkLicense passes false.
     */
    fun getNotifications(showMoreData: Boolean = false) {
        val utilsClass = UtilsClass()
        // Request headers come from the stored authentication pair. Cloud users go to a shared
        // service and others to their own server's servlet path, with the query from buildParams
        // in both cases.
        utilsClass.doPromise(
            requireActivity(),
            mapOf(
                userInfoModel!!.authentication!!
            ),
            "NotificationFragment",
            if (userInfoModel!!.isCloud!!)
                "https://apps.vendor.example/branded-mobile-for-jira-service-desk-portal/branded/mfjsdc/NotificationsHistory${buildParams()}"
            else
                "${userInfoModel?.url}/plugins/servlet/branded/mfjsdc/NotificationsHistory${buildParams()}",
            "GET",
            "array"
        )
            .success { data ->
                // notifications backs the adapter, so it changes only on the UI thread, never during a layout.
                activity?.runOnUiThread {
                // The response can arrive after the fragment's view is gone, for example after the
                // user leaves the tab; every requireView call below depends on this check.
                if (view == null) return@runOnUiThread
                try {
                    // The "array" response type is expected to yield a JSONArray; if the cast or
                    // any later parsing throws, the catch block shows the no-notification empty
                    // state.
                    data as JSONArray
                    // A full page means more may follow.
                    loadMore = data.length() >= limit
                    // The empty state appears only when nothing is shown at all. An empty later
                    // page falls through to the else branch, appends nothing and just notifies the
                    // adapter.
                    if (data.length() == 0 && notifications.size == 0) {
                        requireActivity().runOnUiThread {
                            requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                                .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing =
                                false

                            // Hide loading indicator
                            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_notificationsIndicator)?.visibility =
                                View.GONE

                            // Show empty state
                            requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                                .findViewById<ProgressConstraintLayout>(R.id.prl_emptyState).showEmpty(
                                    R.drawable.no_notification,
                                    getString(R.string.noNotificationTitle),
                                    getString(R.string.noNotification)
                                )
                        }
                    } else {
                        if (!showMoreData) {
                            // A full load replaces the list in place rather than allocating a new
                            // one, so any adapter still holding it sees the same object.
                            notifications.clear()
                            activity?.runOnUiThread {
                                notificationAdapter?.showLoading()
                            }
                        }

                        for (i in 0 until data.length()) {
                            val rootObj = data.getJSONObject(i)
                            // Missing fields become empty strings, so a partial item still yields
                            // a row instead of throwing.
                            notifications.add(
                                NotificationModel(
                                    issueKey = rootObj.optString("issueKey", ""),
                                    notificationTitle = rootObj.optString("notificationTitle", ""),
                                    notificationMessage = rootObj.optString(
                                        "notificationMessage",
                                        ""
                                    ),
                                    date = rootObj.optString("notificationDate", ""),
                                    avatar = rootObj.optString(
                                        "actionMakerAvatarUrl",
                                        ""
                                    ),
                                    portalId = rootObj.optString(
                                        "portalId",
                                        ""
                                    )
                                )
                            )
                        }

                        requireActivity().runOnUiThread {
                            requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                                .findViewById<ProgressConstraintLayout>(R.id.prl_emptyState).showContent()

                            // Appending only needs a notify. A full load also selects the first
                            // item on tablets, replays the layout animation, reattaches the shared
                            // layout manager and installs a new adapter over the refreshed list.
                            if (showMoreData) {
                                notificationAdapter?.notifyDataSetChanged()
                            } else {
                                tabletFirstItemSelected(notifications)

                                requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                                    .findViewById<CustomRecyclerView>(R.id.rv_recyclerView)
                                    ?.scheduleLayoutAnimation()
                                requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                                    .findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.layoutManager =
                                    layout

                                notificationAdapter = NotificationAdapter(
                                    notifications,
                                    userInfoModel!!,
                                    requireActivity(),
                                    picasso

                                )
                                requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                                    .findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.adapter =
                                    notificationAdapter
                            }

                            // Hide loading indicator
                            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_notificationsIndicator)?.visibility =
                                View.GONE

                            // stop refreshing
                            requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                                .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing =
                                false

                            // Set shared Variable to false so the application wouldn't
                            // get notifications in background and refresh it's contents.
                            val mySharedPreferences =
                                requireActivity().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()
                            // Clearing the flag means the next dashboard open of this tab will not
                            // reload unless another push sets it again.
                            mySharedPreferences.putBoolean("refreshNotifications", false)
                            mySharedPreferences.apply()

                            // Announces through a local broadcast that this load has finished;
                            // receivers are registered elsewhere.
                            LocalBroadcastManager.getInstance(requireActivity())
                                .sendBroadcast(Intent("REQUEST_PROCESSED"))

                            // Called without an argument here and on every other exit, as opposed
                            // to showLoading(true), which the scroll listener calls when it
                            // requests a page.
                            notificationAdapter?.showLoading()
                        }
                    }
                } catch (e: Exception) {
                    // The exception is written both through UtilsClass.writeLogs and to
                    // LogFileClass, the latter between two marker lines.
                    UtilsClass.writeLogs(
                        activity, "", "getNotifications",
                        exception = e
                    )
                    val logFileClass = LogFileClass(requireActivity())
                    logFileClass.error("======> getNotifications Exception")
                    logFileClass.exception(e)
                    logFileClass.error("======> getNotifications Exception")
                    activity?.runOnUiThread {
                        notificationAdapter?.showLoading()
                        // stop refreshing
                        requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                            .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing =
                            false

                        // Hide loading indicator
                        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_notificationsIndicator)?.visibility =
                            View.GONE

                        requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                            .findViewById<ProgressConstraintLayout>(R.id.prl_emptyState).showEmpty(
                                R.drawable.no_notification,
                                getString(R.string.noNotificationTitle),
                                getString(R.string.noNotification)
                            )
                    }
                }
                }
            }
            .fail { error ->
                activity?.runOnUiThread {
                    // A failed page is asked for again by the next scroll to the bottom.
                    if (showMoreData) { startAt -= limit; loadMore = true }
                    // The paging rollback above runs before this guard, so it still happens when
                    // the view is already gone.
                    if (view == null) return@runOnUiThread
                    // stop refreshing
                    requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                        .findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing =
                        false

                    // Hide loading indicator
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_notificationsIndicator)?.visibility =
                        View.GONE

                    notificationAdapter?.showLoading()
                }

                // A non-empty error body is read as JSON, and its "license" field selects the
                // empty state. Example: a body whose license field is "licenseExpired" shows the
                // expired-licence screen, while a body without that field yields "" and shows the
                // default screen.
                if (String(error.data, Charsets.UTF_8) != "") {
                    // Built outside any try, so a body that is not valid JSON throws from this
                    // callback.
                    val jsonObj = JSONObject(String(error.data, Charsets.UTF_8))
                    val errorBody = jsonObj.optString("license", "")
                    handleEmptyState(errorBody)
                } else {

                    activity?.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        // With an empty body the shared handler decides what to show. It receives
                        // the current item count, the empty-state layout and a
                        // GetNotificationsRetry that keeps the same showMoreData mode.
                        UtilsClass.errorHandler(
                            this.activity as AppCompatActivity,
                            notifications.size,
                            "getRequests",
                            error,
                            requireView().findViewById<View>(R.id.notificationRecyclerViewLayout)
                                .findViewById(R.id.prl_emptyState),
                            requireActivity().application as GlobalVariableClass,
                            GetNotificationsRetry(this, showMoreData)
                        )
                    }
                }
            }
    }

    /**
     * Example for a cloud user with limit 20 and startAt 40: "?userKey=" + accountId +
     * "&limit=20&offset=40&cloudBaseUrl=" + url. A server user sends userKey instead of accountId
     * and no cloudBaseUrl.
     */
    private fun buildParams(): String {
        return "?userKey=${
            if (userInfoModel!!.isCloud!!) userInfoModel!!.accountId else userInfoModel!!.userKey
        }&limit=$limit&offset=$startAt${if (userInfoModel!!.isCloud!!) "&cloudBaseUrl=${userInfoModel?.url}" else ""}"
    }

    /**
     * Runs only on a full load and only when the isTablet resource flag is set and the list is
     * non-empty. It fills the details pane with the first notification's issue and portal.
     */
    private fun tabletFirstItemSelected(dataItem: ArrayList<NotificationModel>) {
        if (requireActivity().resources.getBoolean(R.bool.isTablet) && dataItem.isNotEmpty()) {
            val fragmentManager = requireActivity().supportFragmentManager
            val fragmentTransaction1 = fragmentManager.beginTransaction()
            // Replacing, rather than adding, keeps a single details fragment under the
            // "detailsNotificationsFragmentTag" tag however often the list reloads.
            fragmentTransaction1.replace(
                R.id.fcv_detailsNotificationsFragment,
                RequestDetailsFragment.newInstance(
                    dataItem[0].issueKey,
                    dataItem[0].portalId
                ),
                "detailsNotificationsFragmentTag"
            )
            fragmentTransaction1.commit()
        }
    }
}
