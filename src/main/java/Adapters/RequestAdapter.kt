/*
 * Binds a list of service desk requests to RecyclerView rows and adds a trailing footer row that
 * shows a load-more indicator. Each request row shows its type avatar, status, highlighted key and
 * summary, request type and reporter, styled differently once the request is resolved. Tapping a
 * row opens its details, tapping the status starts a transition, and tapping the more-action icon
 * fetches the request details. getActions turns those details into the action list and transition
 * list that initiateBottomSheet hands to the shared bottom sheet. The callbacks passed in by the
 * host (onRefresh, showIndicator, hideIndicator) are how results flow back to the screen.
 */
package Adapters

import Models.RequestModel
import Models.TransitionModel
import Models.UserInfoModel

import Utils.HttpURLConnectionCustomClass
import Utils.LogFileClass
import Utils.UserInfoInterface
import Utils.UtilsClass

import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.net.URL

import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import mobile.infosysta.com.mobileforjiraservicedeskportal.RequestDetailsFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.TransitionCommentFragment

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.imageResource
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the request list and the action state shared across rows, so only one bottom sheet's
 * action data is held at a time. requestItem must be non-null before any count or bind call, since
 * every access uses !!.
 */
class RequestAdapter(
    var requestItem: ArrayList<RequestModel>?,
    var userInfoModel: UserInfoModel?, var context: FragmentActivity?, isLastPage: Boolean = false, val db: UserInfoInterface, val picasso: Picasso, val globalUser: GlobalVariableClass, val onRefresh: () -> Unit, val showIndicator: () -> Unit, val hideIndicator: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Position of the row last tapped; on tablets that row gets the highlight colour when bound.
     */
    private var lastSelectedItemIndex = 0
    /**
     * Starts as the inverse of isLastPage, so the footer loader is visible unless the first page
     * is already the last.
     */
    private var showLoader: Boolean? = !isLastPage;
    /**
     * Rebuilt from scratch on every getActions call; these starting entries only matter until the
     * first call.
     */
    private var supportedItemsArrayList: ArrayList<String>? = arrayListOf("transition", "shareWith", "notify", "shareTicketLink", "copyKey", "addComment")
    /**
     * Label and action key for the notification toggle, filled by getActions and passed to the
     * bottom sheet.
     */
    private var notifyText: String? = ""
    private var notifyId: String? = ""
    /**
     * Transitions offered for the request whose actions were last loaded; cleared at the start of
     * each getActions call.
     */
    private var transitionItems: ArrayList<TransitionModel>? = ArrayList()

    /**
     * Time of the last search edit in milliseconds, compared with the current time by
     * inputFinishChecker.
     */
    var lasTextEdit: Long? = 0
    /**
     * Created once, on the first more-action tap, and reused after that; it captures the position
     * of that first tap.
     */
    var inputFinishChecker: Runnable? = null
    var searchText: String?=""
    /**
     * Share-with dialog, replaced each time the share action is started from the bottom sheet and
     * read by inputFinishChecker.
     */
    var dialog: MaterialDialog? = null
    private var issueType: String? = ""

    /**
     * Bound to the main looper so anything posted through it runs on the UI thread.
     */
    var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * With the 500 ms subtracted in inputFinishChecker, the search runs once input has been idle
     * for more than 500 ms.
     */
    var delay: Long? = 1000
    /**
     * Participants chosen in the share-with dialog; cleared whenever a new share dialog is opened.
     */
    var shareWithParticipantsArray: ArrayList<Any?>? = arrayListOf()

    /**
     * View type 1 inflates a request row and any other type inflates the footer, matching the
     * values returned by getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == 1) {
            val v =
                LayoutInflater.from(context).inflate(R.layout.request_adapter, parent, false)
            holder = RequestHolder(v)
        } else {
            val view =
                LayoutInflater.from(context).inflate(R.layout.load_more_view, parent, false)
            holder = FooterView(view)
        }
        return holder
    }

    /**
     * One extra slot for the footer; with 3 requests the count is 4 and position 3 is the footer.
     */
    override fun getItemCount(): Int = requestItem!!.size + 1

    /**
     * Only the position equal to the list size, which is the extra slot after the last request, is
     * the footer (type 0).
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == requestItem!!.size) {
            0
        } else {
            1
        }
    }

    /**
     * Uses the position as the id, so ids follow positions and are not tied to a particular
     * request.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is RequestHolder) {
            // Selection highlight applies only on tablets, where details open beside the list;
            // phones keep the layout's own background.
            if (context!!.resources.getBoolean(R.bool.isTablet)) {
                if (lastSelectedItemIndex == position) {
                    holder.mainView.setBackgroundColor(Color.parseColor("#DBE3F1"))
                } else {
                    holder.mainView.setBackgroundColor(Color.parseColor("#ffffff"))
                }
            }
            // Records the tapped position before opening details so that the next rebind moves the
            // highlight.
            holder.mainView.setOnClickListener {
                lastSelectedItemIndex = position
                listener(requestItem!![position])
            }
            val requestTypeAvatar: String

            // Cloud avatar URLs are absolute and get a PNG format parameter appended; on server
            // the stored value is a path that is prefixed with the account's base URL.
            if (globalUser.isCloud) {
                requestTypeAvatar = "${requestItem!![position].requestTypeAvatar}&format=png"
            } else {
                requestTypeAvatar = "${userInfoModel!!.url}${requestItem!![position].requestTypeAvatar}"
            }
            // Shows the default request drawable while loading and the portal icon if loading
            // fails; failures also trigger the authenticated fallback below.
            picasso.load(requestTypeAvatar)?.fit()?.centerCrop()?.placeholder(R.drawable.default_request)
                ?.error(R.drawable.portal_default_icon)?.into(holder.requestTypeAvatar, object : Callback {
                    override fun onSuccess() {

                    }

                    override fun onError(e: Exception) {
                        // Logs the Picasso failure, with the exception between two marker lines,
                        // before trying the fallback download.
                        val lfc = LogFileClass(context!!)
                        lfc.error("======> Request Adapter images Exception")
                        lfc.exception(e)
                        lfc.error("======> Request Adapter images Exception")
                        // Fall back to an authenticated download when Picasso cannot load the avatar
                        doAsync {
                            // Uses the same URL Picasso tried and sends the user's authentication
                            // with the request, running off the main thread inside doAsync.
                            val url = URL(requestTypeAvatar)
                            HttpURLConnectionCustomClass(url, userInfoModel!!.authentication, { bitmap ->
                                context?.runOnUiThread {
                                    // Rows are recycled, so the bitmap is applied only if this
                                    // holder still shows the position it was loaded for.
                                    if (holder.adapterPosition == position) {
                                        holder.requestTypeAvatar.setImageBitmap(bitmap)
                                    }
                                }
                            })
                        }
                    }
                })
            val requestStatus = holder.requestStatus
            requestStatus.setText(requestItem!![position].status)
            // Resolved requests switch every status-related drawable to its resolved variant and
            // hide the status arrow, and open requests switch them back. Both branches must set
            // the same views because recycled holders keep the previous row's styling.
            if (requestItem!![position].isResolved) {
                holder.leftStatusBackground.backgroundResource = R.drawable.left_status_background_resolved
                holder.statusBackground.backgroundResource = R.drawable.status_background_resolved
                holder.moreAction.imageResource = R.drawable.more_request_list_resolved
                holder.reporterAvatar.imageResource = R.drawable.user_default_icon_resolved
                holder.statusArrow.visibility = View.GONE
            } else {
                holder.leftStatusBackground.backgroundResource = R.drawable.left_status_background
                holder.statusBackground.backgroundResource = R.drawable.status_background
                holder.moreAction.imageResource = R.drawable.more_request_list
                holder.reporterAvatar.imageResource = R.drawable.user_default_icon
                holder.statusArrow.visibility = View.VISIBLE
            }
            holder.requestStatus.setOnClickListener {
                // Chain: pick a transition in the dialog, pass the licence check, then open the
                // transition comment screen. When that screen completes, the status text shows the
                // new transition name and the list is refreshed. The licence check's second
                // callback ignores its arguments and does nothing.
                UtilsClass().transitionDialog(context!!, userInfoModel!!, requestItem!![position].issueKey) { transitionData, id ->
                    UtilsClass(context).checkLicence(
                        {
                            UtilsClass.fragmentTransactions(context, TransitionCommentFragment.newInstance(transitionData, id) {
                                holder.requestStatus.text = transitionData.transitionName
                                onRefresh()
                            })
                        }, { _, _ -> }, userInfoModel!!, db)

                }
            }
            // Rows with an empty summary hide the summary view, so that text from a recycled row
            // is not left showing.
            if (requestItem!![position].summary.isNotEmpty()) {
                holder.requestSummary.visibility = View.VISIBLE
                // Colours only the key part of the line, from index 0 to the key length; for key
                // "ABC-1" and summary "Printer" the text is "ABC-1: Printer" and characters 0 to 5
                // are coloured.
                val keyAndSummary = "${requestItem!![position].issueKey}: ${requestItem!![position].summary}"
                val spannable: Spannable = SpannableString(keyAndSummary)
                // Highlight the issue key in the summary line
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // API 23 and above use the getColor overload that takes a theme (null here),
                    // and older versions use the single-argument form.
                    spannable.setSpan(ForegroundColorSpan(context?.resources?.getColor(R.color.linkColor, null)!!), 0, requestItem!![position].issueKey.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    spannable.setSpan(ForegroundColorSpan(context?.resources?.getColor(R.color.linkColor)!!), 0, requestItem!![position].issueKey.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                holder.requestSummary.setText(spannable, TextView.BufferType.SPANNABLE)
            } else {
                holder.requestSummary.visibility = View.GONE
            }
            holder.requestType.text = requestItem!![position].requestTypeName
            holder.reporterDisplayName.text = requestItem!![position].reporterDisplayName
            holder.moreAction.setOnClickListener {
                // The runnable is built only on the first tap and is only defined here; it does
                // nothing until something runs it.
                if (inputFinishChecker == null) {
                    // Runs the participant search once input has been idle long enough
                    inputFinishChecker = Runnable {
                        // Example: with lasTextEdit 10000 and delay 1000, the search runs only
                        // once the clock passes 10500.
                        if (System.currentTimeMillis() > lasTextEdit!! + delay!! - 500) {
                            dialog?.positiveButton(text = context?.getString(R.string.submit))?.clearPositiveListeners()
                            // On cloud an empty search text is replaced with "a", so the
                            // participant query is never sent empty.
                            if (globalUser.isCloud && searchText?.length==0) {
                                UtilsClass().onTextChanged("a", context!!, dialog, requestItem!![position].issueKey, globalUser, shareWithParticipantsArray, picasso, { showIndicator() }, { onRefresh() })
                            } else if (globalUser.isCloud && searchText?.length!! > 0) {
                                UtilsClass().onTextChanged(searchText!!, context!!, dialog, requestItem!![position].issueKey, globalUser, shareWithParticipantsArray, picasso, { showIndicator() }, { onRefresh() })
                            } else {
                                UtilsClass().onTextChanged(searchText!!, context!!, dialog, requestItem!![position].issueKey, globalUser, shareWithParticipantsArray, picasso, { showIndicator() }, { onRefresh() })
                            }
                        }
                    }
                }
                // The indicator stays up until one of the three getDetails callbacks hides it.
                showIndicator()
                // The first two callbacks both treat the data as a JSONObject and build the
                // actions from it. They post hideIndicator to the UI thread but call getActions on
                // the callback's own thread.
                UtilsClass().getDetails(context, globalUser, requestItem!![position].portalId.toString(), requestItem!![position].issueKey, { data, _ ->
                    context?.runOnUiThread {
                        hideIndicator()
                    }
                    getActions(data as JSONObject, requestItem!![position])
                }, { data ->
                    context?.runOnUiThread {
                        hideIndicator()
                    }
                    // Same handling as the first success callback.
                    getActions(data as JSONObject, requestItem!![position])
                }, { response ->
                    // The message text is computed before the dialog is built because getErrorData
                    // takes the raw response.
                    val message = UtilsClass.getErrorData(context!!, response, R.string.unableToConnect)
                    context?.runOnUiThread {
                        hideIndicator()
                        val dialog = MaterialDialog(context!!)
                        dialog.cornerRadius(literalDp = 10F)
                        dialog.title(R.string.alert)
                        dialog.message(text = message)
                        dialog.positiveButton(R.string.ok)
                        dialog.show()
                    }
                })
            }

        } else if (holder is FooterView) {
            // Footer visibility follows showLoader, which the host sets through showLoading.
            if (showLoader!!) {
                holder.footerMainView.visibility = View.VISIBLE
            } else {
                holder.footerMainView.visibility = View.GONE
            }
        }
    }

    /**
     * Called with no argument it hides the loader; a full rebind is needed because the footer's
     * position changes with the list size.
     */
    public fun showLoading(status: Boolean = false) {
        showLoader = status
        notifyDataSetChanged()
    }

    /**
     * On tablets the details fragment replaces the one in the side container and the list is
     * rebound to move the highlight; on phones the details open through the shared fragment
     * transaction helper.
     */
    private fun listener(requestModel: RequestModel) {
        if (context!!.resources.getBoolean(R.bool.isTablet)) {
            val transaction = context!!.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fcv_detailsFragment, RequestDetailsFragment.newInstance(requestModel.issueKey, requestModel.portalId.toString()), "fragmentDetailsTag")
            transaction.commit()
            notifyDataSetChanged()
        } else {
            UtilsClass.fragmentTransactions(context!!, RequestDetailsFragment.newInstance(requestModel.issueKey, requestModel.portalId.toString()))

        }
    }

    // Builds the bottom sheet actions from the request details
    public fun getActions(data: JSONObject, requestModel: RequestModel) {
        // The payload must contain a reqDetails object, because the code below dereferences it
        // with !!.
        val details = data.optJSONObject("reqDetails")
        val actions: JSONArray? = details?.optJSONArray("actionSections")
        // Stored for the bottom sheet; it becomes an empty string when the issue object has no id.
        issueType = details?.optJSONObject("issue")?.optString("id", "")
        // Both lists are rebuilt on every call, so actions from a previously opened request never
        // carry over.
        supportedItemsArrayList?.clear()
        transitionItems?.clear()
        // Server accounts with an actionSections array go through the item keys, and everything
        // else takes the else branch. In the else branch only cloud accounts add anything, so a
        // server account without actionSections gets just the common actions added after both
        // branches.
        if (actions != null && !userInfoModel!!.isCloud!!) {
            var actionObject: JSONObject?
            var actionObjectArray: JSONArray?
            var actionObjectArrayObject: JSONObject?
            for (x in 0 until actions.length()) {
                actionObject = actions.optJSONObject(x)
                actionObjectArray = actionObject?.optJSONArray("items")
                if (actionObjectArray != null) {
                    for (y in 0 until actionObjectArray.length()) {
                        actionObjectArrayObject = actionObjectArray.optJSONObject(y)
                        if (actionObjectArrayObject != null) {
                            when {
                                (actionObjectArrayObject.optString("key")
                                    .indexOf("com.atlassian.servicedesk:cr-unsubscribe-notification") != -1 || actionObjectArrayObject.optString("key")
                                    .indexOf("com.atlassian.servicedesk:cr-subscribe-notification") != -1) -> {
                                    supportedItemsArrayList?.add("notify")
                                    notifyText = actionObjectArrayObject.optString("label", "")
                                    notifyId = actionObjectArrayObject.optString("key")
                                }
                            }
                            when {
                                (actionObjectArrayObject.optString("key", "").indexOf("com.atlassian.servicedesk:workflow") != -1) -> {
                                    // Workflow items must carry a params object; a missing
                                    // transitionId becomes 0.
                                    val transitionParams = actionObjectArrayObject.optJSONObject("params")
                                    transitionItems?.add(TransitionModel(transitionParams!!.optInt("transitionId", 0), transitionParams.optString("submitName")))
                                }
                            }
                            when {
                                (actionObjectArrayObject.optString("key", "").indexOf("com.atlassian.servicedesk:cr-share-request") != -1) -> {
                                    supportedItemsArrayList?.add("shareWith")
                                }
                            }
                        }
                    }
                }
            }

        } else {
            if (userInfoModel!!.isCloud!!) {
                // Cloud transitions come from workflowTransitions, each mapped from its id
                // (default 0) and name.
                if (details!!.has("workflowTransitions")) {
                    if (details.optJSONArray("workflowTransitions")!!.length() > 0) {
                        for (x in 0 until details.optJSONArray("workflowTransitions")!!.length()) {
                            val transItem = details.optJSONArray("workflowTransitions")?.optJSONObject(x)
                            transitionItems?.add(TransitionModel(transItem!!.optInt("id", 0), transItem.optString("name")))
                        }
                    }
                }
                // On cloud the notification toggle is added only when subscribeAction is present
                // and non-empty. "subscribe" maps to the notificationOff label with the subscribe
                // key, and "unsubscribe" maps to the notificationOn label with the unsubscribe
                // key.
                if (details.has("subscribeAction")) {
                    if (details.optString("subscribeAction").length > 0) {
                        supportedItemsArrayList?.add("notify")
                        if (details.optString("subscribeAction") == "subscribe") {
                            notifyText = context?.getString(R.string.notificationOff)
                            notifyId = "com.atlassian.servicedesk:cr-subscribe-notification"
                        } else if (details.optString("subscribeAction") == "unsubscribe") {
                            notifyText = context?.getString(R.string.notificationOn)
                            notifyId = "com.atlassian.servicedesk:cr-unsubscribe-notification"

                        }
                    }
                }
                if (details.optBoolean("canShareRequest", false)) {
                    supportedItemsArrayList?.add("shareWith")
                }
            }
        }
        // These actions are added after the branch for both cloud and server, and their order sets
        // the list order. For example, a cloud request with subscribeAction "subscribe",
        // canShareRequest true and two transitions gives notify, shareWith, shareTicketLink,
        // copyKey, transition, addComment.
        if (details!!.optBoolean("canRemoveParticipants", false)) {
            supportedItemsArrayList?.add("canRemoveParticipants")
        }
        supportedItemsArrayList?.add("shareTicketLink");
        supportedItemsArrayList?.add("copyKey")
        // The transition action appears only if at least one transition was collected above.
        if (!transitionItems!!.isEmpty()) {
            supportedItemsArrayList?.add("transition")
        }
        supportedItemsArrayList?.add("addComment");
        initiateBottomSheet(requestModel.issueKey, requestModel.portalId.toString())

    }

    /**
     * Passes the action state collected by getActions to the shared bottom sheet, together with
     * callbacks for its actions. The indicator and toast callbacks wrap their work in
     * runOnUiThread, so they can be called from any thread.
     */
    private fun initiateBottomSheet(issueId: String, portalId: String) {
        UtilsClass.initiateBottomSheet(context!!,
            issueId,
            portalId,
            supportedItemsArrayList,
            notifyText,
            notifyId,
            transitionItems,
            globalUser,
            issueType,
            { onRefresh() },
            {
                // Each share action opens a fresh dialog and an empty participant list, and stores
                // the dialog in the field that inputFinishChecker also reads.
                dialog = MaterialDialog(context!!)
                shareWithParticipantsArray?.clear()
                // When the user confirms participants, onTextChanged is sent the chosen
                // participants for this issue. On success it hides the indicator and shows the
                // success toast on the UI thread.
                UtilsClass().shareWith(context!!, dialog!!, globalUser, { participants ->
                    UtilsClass().onTextChanged(participants, context!!, dialog, issueId, globalUser, shareWithParticipantsArray, picasso,
                        { context?.runOnUiThread { showIndicator() } },
                        {
                            context?.runOnUiThread {
                                hideIndicator()
                                Toast.makeText(context, context?.getString(R.string.shareParticipantsSuccessMessage), Toast.LENGTH_SHORT).show()
                            }
                        })
                }, { context?.runOnUiThread { hideIndicator() } })
            },
            { context?.runOnUiThread { showIndicator() } },
            { context?.runOnUiThread { hideIndicator() } },
            {
                // This callback is the only one of the trailing ones that shows the notification
                // success toast after hiding the indicator.
                context?.runOnUiThread {
                    hideIndicator()
                    Toast.makeText(context, context?.getString(R.string.disableNotificationSuccessfully), Toast.LENGTH_SHORT).show()
                }
            },
            {
                context?.runOnUiThread {
                    hideIndicator()
                }
            },
            { context?.runOnUiThread { hideIndicator() } }
        )

    }

    /**
     * Footer holder; only its root container is needed, to toggle the loader.
     */
    class FooterView(view: View) : RecyclerView.ViewHolder(view) {
        val footerMainView: ConstraintLayout = view.findViewById(R.id.cl_loadMoreView)
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding reuses them instead of
     * searching the layout every time.
     */
    class RequestHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mainView: ConstraintLayout = view.findViewById(R.id.cl_requestItemWrapper)
        val requestTypeAvatar: ImageView = view.findViewById(R.id.iv_requestTypeAvatar)
        val requestStatus: TextView = view.findViewById(R.id.tv_requestStatus)
        val requestSummary: TextView = view.findViewById(R.id.tv_requestSummary)
        val reporterDisplayName: TextView = view.findViewById(R.id.tv_reporterDisplayName)
        val requestType: TextView = view.findViewById(R.id.tv_requestType)
        val moreAction: ImageView = view.findViewById(R.id.iv_moreAction)
        val leftStatusBackground: View = view.findViewById(R.id.v_leftStatusBackground)
        val statusBackground: ConstraintLayout = view.findViewById(R.id.cl_requestStatusContainer)
        /**
         * Although the id prefix suggests a text view, the view is used as an ImageView and only
         * its visibility is toggled.
         */
        val statusArrow: ImageView = view.findViewById(R.id.tv_statusArrow)
        val reporterAvatar: ImageView = view.findViewById(R.id.iv_reporterAvatar)
    }
}
