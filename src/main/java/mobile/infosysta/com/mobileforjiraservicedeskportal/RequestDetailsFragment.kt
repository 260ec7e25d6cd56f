package mobile.infosysta.com.mobileforjiraservicedeskportal

import Adapters.DetailsTabsFragmentPagerAdapter
import CustomComponent.CustomActionBottomDialogFragment
import Models.TransitionModel
import Utils.LogFileClass
import Utils.UtilsClass
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.balysv.materialripple.MaterialRippleLayout
import com.github.kittinunf.fuel.core.Response
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

class RequestDetailsFragment : Fragment(), CustomActionBottomDialogFragment.ItemClickListener {

    // Declares a Runnable method which will be executed when calling handler object
    internal var inputFinishChecker: Runnable? = null
    internal var dialog: MaterialDialog? = null
    internal var detailsInformationFragment: DetailsInformationTabFragment? = null
    internal var detailsCommentFragment: DetailsCommentTabFragment? = null
    internal var globalUser: GlobalVariableClass? = null

    private var adapter: DetailsTabsFragmentPagerAdapter? = null
    internal var searchText: String? = ""
    /**
     * Bound to the main looper, so inputFinishChecker runs on the UI thread and can touch the
     * dialog directly.
     */
    internal var handler: Handler? = Handler(Looper.getMainLooper())
    internal var delay: Long? = 1000
    internal var lasTextEdit: Long? = 0
    internal var shareWithParticipantsArray: ArrayList<Any?>? = ArrayList()
    // For check if the data comes successfully from JIRA
    internal var isActionAvailable: Boolean? = false

    // Supported actions
    private var supportedItemsArrayList: ArrayList<String>? = arrayListOf("transition", "shareWith", "notify", "shareTicketLink", "copyKey", "addComment")
    private var notifyText: String? = ""
    private var notifyId: String? = ""

    private var portalId: String? = ""
    internal var issueId: String? = ""
        private set
    internal var issueType: String? = ""
    private var transitionItems: ArrayList<TransitionModel>? = ArrayList()

    internal var picasso: Picasso? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.request_details_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        globalUser = activity?.application as GlobalVariableClass

        // A dedicated OkHttp client with a pass-through interceptor backs this Picasso instance;
        // it is handed to both tabs for image loading.
        picasso = Picasso.Builder(requireContext()).downloader(OkHttp3Downloader(OkHttpClient.Builder()
                .addInterceptor(Interceptor { chain -> chain.proceed(chain.request()) }).build())).build()
        // Invokes created functions
        initializeInputFinishChecker()
        initializeHeaderView()
        initiateBottomSheet()
        // A missing, empty or "0" portal id means details cannot be requested. The loader is
        // hidden and the user is told to update the add-on instead.
        if (portalId != null && portalId!!.isNotEmpty() && portalId != "0") {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility = View.VISIBLE
            // The first load fills both tabs; later getDetails calls only refresh the actions.
            UtilsClass().getDetailsData(requireActivity(), globalUser!!, portalId!!, issueId!!, GetDetailsSuccessCallback(this), GetDetailsFailureCallback(this))
        } else {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator)?.visibility = View.GONE
            MaterialDialog(requireActivity()).cornerRadius(10f).title(R.string.alert).message(R.string.updateAddOn).positiveButton(R.string.ok).show()
        }
        // For switching between tabs in the screen
        try {
            // A failure while building the tabs is logged to the log file instead of crashing the
            // screen.
            setUpTabs()
        } catch (e: Exception) {
            val lfc = LogFileClass(activity); lfc.error("======> setUpTabs Exception"); lfc.exception(e); lfc.error("======> setUpTabs Exception")
        }
    }

    // Called when access details screen for first time is required to show details for specific request
    private fun getDetails() {
        val uc = UtilsClass()
        uc.getDetailsData(requireActivity(), globalUser!!, portalId!!, issueId!!, { data, _, _ -> getAvailableActionsSuccess(data) }, { getAvailableActionsFail() })
    }

    internal fun getActions(data: JSONObject) {
        // Nothing to fill once the screen has been detached
        if (globalUser == null) return
        // Marks actions as loaded, which enables the bottom sheet in initiateBottomSheet.
        isActionAvailable = true
        // Get res details object from the returned response object
        val reqDetails = data.optJSONObject("reqDetails")
        // Get available actions array from the returned response object
        val array: JSONArray? = reqDetails?.optJSONArray("actionSections")
        // Reset the supported items and transitions before filling them from the response
        supportedItemsArrayList?.clear()
        transitionItems?.clear()
        // Check if array has data and have item on some point
        if (globalUser != null && !globalUser!!.isCloud && array != null) {
            // Loop through array to get data inside
            for (i in 0 until array.length()) {
                // Get object from the array
                val o = array.optJSONObject(i)
                if (o != null) {
                    val array2 = o.optJSONArray("items")
                    if (array2 != null) {
                        for (j in 0 until array2.length()) {
                            val o2 = array2.optJSONObject(j)
                            if (o2 != null) {
                                // Get Key of the action
                                val t = o2.optString("key")
                                // Check if key actions include notify action or not
                                // If include possibility to subscribe or unsubscribe
                                if (t.indexOf("com.atlassian.servicedesk:cr-unsubscribe-notification") != -1 || t.indexOf("com.atlassian.servicedesk:cr-subscribe-notification") != -1) {
                                    // Adds notify option to the supported items array
                                    supportedItemsArrayList?.add("notify")
                                    notifyText = o2.optString("label", "")
                                    notifyId = o2.optString("key")
                                }
                                // Check if actions includes workflow transitions that can be made
                                if (o2.optString("key", "").indexOf("com.atlassian.servicedesk:workflow") != -1) {
                                    // Get parameters object of the transition
                                    val params = o2.optJSONObject("params")
                                    // Add transition to the transitions array
                                    if (transitionItems != null)
                                        // Each workflow item must carry a params object; one
                                        // without it throws here. A missing transitionId becomes
                                        // 0.
                                        transitionItems!!.add(TransitionModel(params!!.optInt("transitionId", 0), params.optString("submitName")))
                                }

                                // Check if share request is allowed to the agent or not
                                if (o2.optString("key", "").indexOf("com.atlassian.servicedesk:cr-share-request") != -1) {
                                    // Add shareWith to the supported items array to show it in the bottom sheet
                                    supportedItemsArrayList?.add("shareWith")
                                }
                            }
                        }
                    }
                }
            }
        } else if (globalUser!!.isCloud) {
            // Cloud responses list transitions directly under workflowTransitions with id and
            // name, unlike the keyed action sections used on server.
            if (reqDetails?.has("workflowTransitions")!! && reqDetails.optJSONArray("workflowTransitions")?.length()!! > 0) {
                for (i in 0 until reqDetails.optJSONArray("workflowTransitions")!!.length()) {
                    val o2 = reqDetails.optJSONArray("workflowTransitions")!!.optJSONObject(i)
                    if (transitionItems != null)
                        transitionItems!!.add(TransitionModel(o2!!.optInt("id", 0), o2.optString("name")))
                }
            }

            if (reqDetails.has("subscribeAction") && reqDetails.optString("subscribeAction").isNotEmpty()) {
                supportedItemsArrayList?.add("notify")
                // "subscribe" means the user is not subscribed yet, so the label reads
                // notifications-off and the subscribe key is used. "unsubscribe" gives the
                // reverse. Any other non-empty value adds "notify" but keeps the previous text and
                // id.
                if (reqDetails.optString("subscribeAction") == "subscribe") {
                    notifyText = getString(R.string.notificationOff)
                    notifyId = "com.atlassian.servicedesk:cr-subscribe-notification"
                } else if (reqDetails.optString("subscribeAction") == "unsubscribe") {
                    notifyText = getString(R.string.notificationOn)
                    notifyId = "com.atlassian.servicedesk:cr-unsubscribe-notification"
                }
            }
            if (reqDetails.optBoolean("canShareRequest", false))
                supportedItemsArrayList?.add("shareWith")
        }

        // This check runs for both cloud and server, after the branch-specific actions.
        if (reqDetails!!.optBoolean("canRemoveParticipants", false))
            supportedItemsArrayList?.add("canRemoveParticipants")
        // Add shareTicketLink, copyKey and comment to the supported items array to show it in the bottom sheet
        supportedItemsArrayList?.add("shareTicketLink")
        supportedItemsArrayList?.add("copyKey")
        // Check if transitions array has item or not
        if (transitionItems!!.isNotEmpty()) {
            supportedItemsArrayList?.add("transition")
        }
        supportedItemsArrayList?.add("addComment")
    }

    // For initializing tabs functions
    private fun setUpTabs() {
        // Both tabs get callbacks into this fragment: getDetails to reload the actions and, for the
        // information tab, a refresh of the comments tab.
        detailsInformationFragment = DetailsInformationTabFragment.newInstance(issueId, portalId, picasso!!, globalUser!!, supportedItemsArrayList!!, { getDetails() }, { detailsCommentFragment?.refreshActivityStreamDetailsScreen() })
        detailsCommentFragment = DetailsCommentTabFragment.newInstance(issueId, portalId, picasso!!, globalUser!!, { getDetails() })
        // For setup the elements of the tab layout
        requireView().findViewById<TabLayout>(R.id.tl_detailsTabs).setupWithViewPager(requireView().findViewById(R.id.vp_tabsViewPager))
        // A limit of 2 keeps both tab fragments alive while swiping, so neither reloads its data
        // when the user switches tabs.
        requireView().findViewById<ViewPager>(R.id.vp_tabsViewPager).offscreenPageLimit = 2
        // The adapter uses the activity's fragment manager, not childFragmentManager, so the tab
        // fragments belong to the activity. That is why onDetach removes them explicitly.
        adapter = DetailsTabsFragmentPagerAdapter(requireActivity().supportFragmentManager, requireActivity())
        // Adds tabs fragments
        adapter!!.addFragment(detailsInformationFragment!!)
        adapter!!.addFragment(detailsCommentFragment!!)
        requireView().findViewById<ViewPager>(R.id.vp_tabsViewPager).adapter = adapter
    }

    private fun initializeInputFinishChecker() {
        // This is the operation will be executed once the user leaves the filter text input for 1 second
        inputFinishChecker = Runnable {
            // Calculates delay condition
            if (System.currentTimeMillis() > lasTextEdit!! + delay!! - 500) {
                // Reset the dialog's submit button and drop its click listeners
                if (dialog != null) {
                    // The submit button's listeners are cleared before every search, so a click
                    // registered against the previous result list cannot act on stale
                    // participants.
                    val positiveText = dialog!!.positiveButton(null, getString(R.string.submit))
                    positiveText.clearPositiveListeners()
                }
                // Check if Jira type it is cloud
                if (globalUser!!.isCloud && searchText!!.isEmpty()) {
                    val uc = UtilsClass()
                    // On cloud, an empty filter still runs a search, using "a" as the query, so
                    // the participant list is never requested with blank text.
                    uc.onTextChanged("a", requireActivity(), dialog, issueId, globalUser, shareWithParticipantsArray, picasso, { }, { })
                } else if (globalUser!!.isCloud && searchText!!.isNotEmpty()) {
                    val uc = UtilsClass()
                    uc.onTextChanged(searchText!!, requireActivity(), dialog, issueId, globalUser, shareWithParticipantsArray, picasso, { }, { })
                } else {
                    val uc = UtilsClass()
                    uc.onTextChanged(searchText!!, requireActivity(), dialog, issueId, globalUser, shareWithParticipantsArray, picasso, { }, { })
                }
            }
        }
    }

    internal fun refreshDetailsFragment() {
        detailsInformationFragment?.refreshDetailsScreen()
        detailsCommentFragment?.refreshActivityStreamDetailsScreen()
        transitionItems?.clear()
    }

    override fun onDetach() {
        super.onDetach()
        // Stops this fragment's own Picasso instance, which was built in onViewCreated rather than
        // shared.
        picasso?.shutdown()
        // The pending search is cancelled before handler and inputFinishChecker are nulled below,
        // so no search runs after detach.
        handler!!.removeCallbacks(inputFinishChecker!!)
        shareWithParticipantsArray?.iterator()
        shareWithParticipantsArray?.clear()
        supportedItemsArrayList?.iterator()
        supportedItemsArrayList?.clear()
        transitionItems?.iterator()
        transitionItems?.clear()
        detailsInformationFragment?.onDetach()
        detailsCommentFragment?.onDetach()
        // Remove the tab fragments from the activity's fragment manager
        if (activity != null)
            // commitAllowingStateLoss lets the removal go through even when detach happens after
            // the activity has saved its state. Index 0 is the information tab and index 1 the
            // comments tab, matching the order of addFragment in setUpTabs.
            activity!!.supportFragmentManager.beginTransaction().remove(adapter!!.getItem(0)).commitAllowingStateLoss()
        if (activity != null)
            activity!!.supportFragmentManager.beginTransaction().remove(adapter!!.getItem(1)).commitAllowingStateLoss()
        delay = null
        lasTextEdit = null
        searchText = null
        inputFinishChecker = null
        dialog = null
        isActionAvailable = null
        notifyText = null
        notifyId = null
        issueId = null
        handler = null
        picasso = null
        shareWithParticipantsArray = null
        supportedItemsArrayList = null
        globalUser = null
        portalId = null
        issueType = null
        transitionItems = null
        adapter = null
        detailsInformationFragment = null
        detailsCommentFragment = null
    }

    // For initialize header bar functions
    private fun initializeHeaderView() {
        // On tablets the back control is hidden, and back navigation is left to the containing
        // layout.
        if (requireContext().resources.getBoolean(R.bool.isTablet)) {
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back)!!.visibility = View.GONE
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple)!!.visibility = View.GONE
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).removeCallbacks { }
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).removeCallbacks { }
        } else {
            // Go back to the home screen by remove the Fragment details from the stack
            requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).setOnClickListener { _ -> UtilsClass.closeFragment(requireActivity()) }
            requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener { UtilsClass.closeFragment(requireActivity()) }
        }

        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.add_comment_details)
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).setOnClickListener { _ -> openComment() }
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).setOnClickListener { openComment() }
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action2).setImageResource(R.drawable.vertical_dots)
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action2).setOnClickListener { initiateBottomSheet() }
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple2).setOnClickListener { initiateBottomSheet() }
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple2).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action2).visibility = View.VISIBLE
        // An empty listener consumes taps on the title.
        requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).setOnClickListener { _ -> }
        requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text = getString(R.string.requestDetailsTitle)
    }

    // For opening comment fragment to add or edit comment in the request
    private fun openComment() {
        // portalId must be numeric here; a non-numeric value makes toInt throw.
        UtilsClass.fragmentTransactions(requireActivity(), CommentFragment.newInstance(issueId!!, portalId!!.toInt(), { refreshDetailsFragment() }))
    }

    // For initial the bottom sheet dialog operation which is will contain all actions available for the service desk agent
    private fun initiateBottomSheet() {
        // Until a details response has been parsed, isActionAvailable is false, and tapping the
        // menu does nothing.
        if (isActionAvailable!!)
            UtilsClass.initiateBottomSheet(requireActivity(), issueId, portalId, supportedItemsArrayList, notifyText, notifyId, transitionItems, globalUser, issueType,
                    BottomSheetRefreshAfterAction(this),
                    BottomSheetShareAction(this),
                    BottomSheetRefreshAction(this),
                    BottomSheetNotifyFailHandler(this),
                    { data -> BottomSheetAvailableActionsSuccess(this)(data!!) },
                    BottomSheetAvailableActionsFail(this),
                    BottomSheetStopProgress(this))
    }

    override fun onItemClick(item: String?) {}

    // Create new instance of fragment to open it in the screen
    companion object {
        /**
         * Ids are set straight on the new instance before it is attached; onViewCreated reads
         * portalId to decide whether to load.
         */
        fun newInstance(idForIssue: String?, idForPortal: String?): RequestDetailsFragment {
            val requestDetailsFragment = RequestDetailsFragment()
            requestDetailsFragment.issueId = idForIssue
            requestDetailsFragment.portalId = idForPortal
            return requestDetailsFragment
        }
    }

    /**
     * getActions runs on the thread the callback arrives on; only the progress updates are posted
     * to the UI thread.
     */
    internal fun getAvailableActionsSuccess(data: Any) {
        getActions(data as JSONObject)
        activity?.runOnUiThread {
            detailsInformationFragment?.handleRefreshProgress(false)
            detailsCommentFragment?.handleRefreshProgress(false)
        }
    }

    internal fun getAvailableActionsFail() {
        isActionAvailable = false
        activity?.runOnUiThread {
            detailsInformationFragment?.handleRefreshProgress(false)
            detailsCommentFragment?.handleRefreshProgress(false)
        }
    }

    internal fun onNotifyFail(response: Response) {
        // A failed notify call leaves the previously loaded actions in place, so the sheet stays
        // usable.
        isActionAvailable = true
        activity?.runOnUiThread {
            detailsInformationFragment?.handleRefreshProgress(false)
            detailsCommentFragment?.handleRefreshProgress(false)

            val errorDialogMessage = MaterialDialog(requireActivity()).cornerRadius(10f).title(R.string.alert)
            // Builds the error message in the background and puts it into the dialog
            errorDialogMessage.doAsync {
                // The raw response body is appended to the message only when customFailVersion is
                // "9"; otherwise result stays null and nothing is added.
                val result: String? = if (globalUser?.customFailVersion == "9") String(response.data) else null

                var errorMessage: String? = ""
                // dialog errorMessage
                when (response.statusCode) {
                    400 -> {
                        // If Json message is invalid
                        errorMessage = GlobalVariableClass.badRequestMessage
                        errorMessage += GlobalVariableClass.options
                        errorMessage += GlobalVariableClass.contactSupport
                        errorMessage += "\r\n" + GlobalVariableClass.customError
                        if (result != null) errorMessage += "\r\n" + result
                    }
                    401 // Username or password incorrect
                    -> {
                        errorMessage = GlobalVariableClass.unauthorizedMessage
                        errorMessage += GlobalVariableClass.options
                        errorMessage += GlobalVariableClass.contactSupport
                        errorMessage += "\r\n" + GlobalVariableClass.customError
                        if (result != null) errorMessage += "\r\n" + result
                    }
                    403 // Access forbidden
                    -> {
                        errorMessage = GlobalVariableClass.forbiddenMessage
                        errorMessage += GlobalVariableClass.options
                        errorMessage += GlobalVariableClass.contactSupport
                        errorMessage += "\r\n" + GlobalVariableClass.customError
                        if (result != null) errorMessage += "\r\n" + result
                    }
                    404 -> {
                        // If URL Changed
                        errorMessage = GlobalVariableClass.pageNotFoundMessage
                        errorMessage += GlobalVariableClass.options
                        errorMessage += GlobalVariableClass.contactSupport
                        errorMessage += "\r\n" + GlobalVariableClass.customError
                        if (result != null) errorMessage += "\r\n" + result
                    }
                    else -> {
                        errorMessage = GlobalVariableClass.defaultMessage
                        errorMessage += GlobalVariableClass.options
                        errorMessage += GlobalVariableClass.contactSupport
                        errorMessage += "\r\n" + GlobalVariableClass.customError
                        if (result != null) errorMessage += "\r\n" + result
                    }
                }
                uiThread { errorDialogMessage.message(text = errorMessage) }
            }
            errorDialogMessage.positiveButton(R.string.ok)
            errorDialogMessage.show()
        }
    }
}
