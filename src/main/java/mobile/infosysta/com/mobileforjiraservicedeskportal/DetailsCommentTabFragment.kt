/*
 * Shows the activity stream of one service-desk request: comments, approval decisions, status and
 * resolution changes, and approval-created notices. The details JSON reaches
 * buildActivityStreamDetailsViews, either from the host or from getDetails after a refresh. It is
 * held in pendingDetails until onViewCreated if no view exists yet. Each stream entry is turned
 * into one inflated View and appended to commentsViews. The first 20 are added to the container,
 * and scrolling to the bottom adds five more at a time. Comment HTML is parsed with an image
 * getter whose async download later re-sets the text from spannableData, keyed by the same item
 * position as commentsViews.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import CustomComponent.CustomLinkMovementMethod
import Utils.DownloadImage
import Utils.LogFileClass
import Utils.UtilsClass
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.core.Response
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.approval_decisions_activity_stream_layout.view.*
import kotlinx.android.synthetic.main.details_comment_layout.view.*
import kotlinx.android.synthetic.main.details_comment_tab_fragment.*
import kotlinx.android.synthetic.main.status_activity_stream_layout.view.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onScrollChange
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class DetailsCommentTabFragment : Fragment() {

    /**
     * Supplies isCloud, which picks the stream order, the avatar URL form and whether approval
     * messages show, and baseUrl, which is used to build image URLs. Dereferenced with !!, so it
     * must be set through newInstance.
     */
    private var globalUser: GlobalVariableClass? = null
    private var picasso: Picasso? = null
    /**
     * Passed with !! to CommentFragment and getDetailsData, so it must be non-null by the time the
     * user adds a comment or refreshes.
     */
    private var issueId: String? = ""
    /**
     * Converted with toInt() when opening CommentFragment, so it must hold a numeric string there.
     */
    private var portalId: String? = ""
    /**
     * Parsed comment HTML keyed by item position. The image-download callback reads it back to
     * redraw the comment once its pictures have loaded.
     */
    private var spannableData: MutableMap<Int, Spanned>? = mutableMapOf()
    /**
     * Every built stream view, in display order. ll_activityStreamContainer only ever holds a
     * leading slice of this list, so container child count is the index of the next view to
     * append.
     */
    private var commentsViews: ArrayList<View>? = ArrayList()
    /**
     * Invoked after each fetch succeeds or fails, so the host can hide its own progress indicator.
     */
    private var hideIndicator: () -> Unit = {}
    // The first details answer can come before this tab has its view; it is built in onViewCreated.
    private var pendingDetails: JSONObject? = null

    companion object {
        /**
         * Values go straight into fields rather than an arguments Bundle. The picasso and
         * globalUser instances are shared with the caller.
         */
        fun newInstance(
            issueId: String?,
            portalId: String?,
            picasso: Picasso,
            globalUser: GlobalVariableClass,
            hideIndicator: () -> Unit
        ): DetailsCommentTabFragment {
            val fragment = DetailsCommentTabFragment()
            fragment.issueId = issueId
            fragment.portalId = portalId
            fragment.picasso = picasso
            fragment.globalUser = globalUser
            fragment.hideIndicator = hideIndicator
            return fragment
        }
    }

    /**
     * After detach both collections are null, so the `?.` calls elsewhere do nothing, while the
     * `!!` uses in the scroll listener would throw.
     */
    override fun onDetach() {
        super.onDetach()
        spannableData?.clear()
        commentsViews?.clear()
        commentsViews?.clear()
        commentsViews = null
        spannableData = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.details_comment_tab_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Runs after initViews so that a details answer that arrived before the view existed is
        // built into the ready layout. It is cleared afterwards so it is built only once.
        pendingDetails?.let { buildActivityStreamDetailsViews(it) }
        pendingDetails = null
    }

    private fun initViews() {

        // getColor(int) on a context exists only from API 23, so older devices use a fixed hex
        // value instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            srl_swipeRefreshLayout?.setColorSchemeColors(requireActivity().getColor(R.color.colorPrimary))
        } else {
            srl_swipeRefreshLayout?.setColorSchemeColors(Color.parseColor("#5C77C5"))
        }

        // Pull-to-refresh clears all built views and refetches. getDetails stops the spinner when
        // the answer or failure arrives.
        srl_swipeRefreshLayout.setOnRefreshListener { //refresh logic call here...
            refreshActivityStreamDetailsScreen()
        }

        // dy is positive when scrolling down. diff is 0 exactly when the last child's bottom is in
        // view, i.e. the user reached the end.
        sv_detailsMainScrollView.onScrollChange { _, _, scrollY, _, oldScrollY ->
            val dy = scrollY - oldScrollY
            sv_detailsMainScrollView.let { nested_content ->
                val scrollViewChild = nested_content.getChildAt(nested_content.childCount - 1)
                //diff is (last child bottom) - (ScrollView Viewed Height + ScrollView ScrollY)
                val diff = scrollViewChild.bottom - (nested_content.height + nested_content.scrollY)
                // Scrolling down shows the add-comment button. Scrolling up by more than 4 px
                // hides it, so small jitter doesn't toggle it, and reaching the very top always
                // hides it.
                if (scrollY != 0) {
                    if (dy > 0) {
                        fab_addComment.show()
                    } else if (dy < -4) {
                        fab_addComment.hide()
                    }
                } else {
                    fab_addComment.hide()
                }

                // at the bottom, append the next comments (five at a time)
                if (diff == 0 && ((commentsViews!!.size - ll_activityStreamContainer.childCount > 0 && commentsViews!!.size - ll_activityStreamContainer.childCount < 5) || (commentsViews!!.size - ll_activityStreamContainer.childCount) >= 0)) {
                    // The enclosing condition reduces to "at the bottom and not more views shown
                    // than built". Here a full batch of five is appended if at least five remain,
                    // otherwise the rest. With 27 built and 20 shown: +5 to 25, then +2 to 27,
                    // then further scrolls append nothing.
                    if (commentsViews!!.size - ll_activityStreamContainer.childCount >= 5) {
                        for (i in ll_activityStreamContainer.childCount until ll_activityStreamContainer.childCount + 5) {
                            ll_activityStreamContainer?.addView(commentsViews!![i])
                        }
                    } else for (i in ll_activityStreamContainer.childCount until commentsViews!!.size) {
                        ll_activityStreamContainer?.addView(commentsViews!![i])
                    }
                }
            }
        }

        // Opens the comment editor, giving it a callback that reloads this stream after a comment
        // is posted.
        fab_addComment.onClick {
            UtilsClass.fragmentTransactions(
                requireActivity(),
                CommentFragment.newInstance(
                    this@DetailsCommentTabFragment.issueId!!,
                    this@DetailsCommentTabFragment.portalId!!.toInt(),
                    { refreshActivityStreamDetailsScreen() }
                )
            )
        }

    }

    /**
     * Builds all stream views from a details answer. It only appends to commentsViews and never
     * clears it; refreshActivityStreamDetailsScreen does the clearing before a new fetch. Runs on
     * the UI thread because it inflates views and touches the container.
     */
    fun buildActivityStreamDetailsViews(it: JSONObject?) {
        // Only the latest answer is kept while there is no view. An earlier pending answer is
        // overwritten.
        if (view == null) { pendingDetails = it; return }
        activity?.runOnUiThread {
            // A missing reqDetails or issue leaves this null, and the `issue!!` below then throws
            // into the catch, which hides the indicators and logs.
            val issue = it?.optJSONObject("reqDetails")?.optJSONObject("issue")
            try {
                // An issue without activityStream builds nothing and shows neither content nor the
                // empty state.
                if (issue!!.has("activityStream")) {
                    val activityStream = issue.optJSONArray("activityStream")

                    if (activityStream!!.length() > 0) {
                        // Cloud entries are walked from last to first, so the stream shows in
                        // reverse JSON order. itemPosition still counts 0,1,2… in the order views
                        // are added, so it matches indices in commentsViews.
                        if (globalUser!!.isCloud) {
                            activityStream.let {
                                var itemPosition = 0
                                for (index in it.length() - 1 downTo 0) {
                                    val entry = activityStream.getJSONObject(index)
                                    handleActivityStreamItems(entry, itemPosition)
                                    itemPosition++
                                }
                            }
                        } else {
                            activityStream.let {
                                for (index in 0 until it.length()) {
                                    val entry = activityStream.getJSONObject(index)
                                    // Server entries keep JSON order, and the JSON index is used
                                    // as the position. It matches the commentsViews index only
                                    // while every earlier entry added exactly one view, since
                                    // unknown types add none.
                                    handleActivityStreamItems(entry, index)
                                }
                            }
                        }

                        // Entries can all be of unhandled types, so the list may still be empty
                        // after a non-empty stream; that case shows the empty state too.
                        commentsViews?.let { commentsViewsList ->
                            if (commentsViewsList.isNotEmpty()) {
                                prl_emptyState.showContent()
                                // At most 20 views are attached up front; the scroll listener
                                // appends the rest in batches of five.
                                if (commentsViewsList.size <= 20) {
                                    for (i in commentsViewsList.indices) {
                                        ll_activityStreamContainer?.addView(commentsViewsList[i])
                                    }
                                } else {
                                    for (i in 0 until 20) {
                                        ll_activityStreamContainer?.addView(commentsViewsList[i])
                                    }
                                }
                            } else {
                                showEmptyState()
                            }
                        }

                    } else {
                        showEmptyState()
                    }
                }
            } catch (e: Exception) {
                // Any failure while building stops both the full-screen indicator and the
                // pull-to-refresh spinner, so the screen doesn't stay in a loading state.
                activity?.runOnUiThread {
                    pb_indicator?.visibility = View.GONE
                    srl_swipeRefreshLayout.isRefreshing = false
                }
                UtilsClass.writeLogs(activity, "", "getDetails", null, false, null, e)
                with(LogFileClass(requireActivity())) {
                    error("======> build details view Exception")
                    exception(e)
                    error("======> build details view Exception")
                }
            }
        }
    }

    /**
     * The third argument is an empty description under the no-comments title.
     */
    private fun showEmptyState() {
        prl_emptyState.showEmpty(
            R.drawable.no_comments,
            getString(R.string.noComments),
            ""
        )
    }

    /**
     * Routes each entry by its type string to a builder that appends one view. Any other type is
     * skipped and adds no view. itemPosition is only forwarded to comments, whose text is later
     * redrawn by position.
     */
    private fun handleActivityStreamItems(items: JSONObject, itemPosition: Int = 0) {
        when (items.optString("type")) {
            "requester-comment", "worker-comment" -> handleCommentData(items, itemPosition)
            "approver-decision" -> handleApproversDecisions(items)
            "resolution-update", "status-update" -> handleStatusActivity(items)
            "approval-created" -> handleApprovalCreated(items)
        }
    }

    /**
     * Returns a color resource id for every value: the decision colors for approved and rejected,
     * and black for anything else. The caller passes the result to getColor as a resource id.
     */
    private fun getMessageDecisionColor(decision: String?): Int {
        return when (decision) {

            "approved" -> {
                R.color.approvedTextColor
            }

            "rejected" -> {
                R.color.rejectedTextColor
            }

            else -> {
                android.R.color.black
            }

        }
    }

    /**
     * Returns a color resource id: green or red backgrounds for the two decisions and white
     * otherwise. The caller resolves it with getColor.
     */
    private fun getMessageDecisionBackgroundColor(decision: String?): Int {
        return when (decision) {
            "approved" -> R.color.green_background
            "rejected" -> R.color.red_background
            else -> R.color.white
        }
    }

    /**
     * Returns the localized decision word, or "" for any other decision. An empty word leaves the
     * message spans below covering only the separating space.
     */
    private fun getDecisionText(decision: String?): String {
        return when (decision) {
            "approved" -> getString(R.string.approved)
            "rejected" -> getString(R.string.rejected)
            else -> ""
        }
    }

    /**
     * Builds one view for an approver decision. If toStatus is set it uses the approval layout
     * with avatar and an optional status message, otherwise the plain status layout with just the
     * title line.
     */
    private fun handleApproversDecisions(data: JSONObject?) {
        val dataArray = data?.optString("friendlyDate", "")
        val approverName = data?.optString("approverName", "")
        val dec = data?.optString("decision")
        val toStatus = data?.optString("toStatus")

        // optString returns "" for a missing toStatus, so entries without it take the plain
        // branch.
        if (toStatus != null && toStatus.isNotEmpty()) {
            val inflater = LayoutInflater.from(context)
            val v = inflater.inflate(R.layout.approval_decisions_activity_stream_layout, null)

            // Server avatar URLs get "&format=png" appended, which assumes the URL already carries
            // a query string.
            UtilsClass().loadPicassoImage(
                activity,
                data!!.optString("avatarUrl") + "&format=png",
                R.drawable.user_default_icon,
                "======> handleApproversDecisions download image Exception",
                v.iv_approvalsUserAvatar,
                picasso,
                globalUser
            )


            val text = "$approverName $dec ${getString(R.string.thisRequest)}.  $dataArray"
            val spannable = SpannableString(text)
            // Title is "name decision thisRequest.  date", and dividerPosition is the length of
            // everything before the date. For example a 3-char name, "approved" (8) and a 12-char
            // thisRequest give 3+1+8+1+12+3 = 28, so a 10-char date spans 28..38, the end of the
            // text.
            val dividerPosition =
                (approverName + " " + dec + " " + getString(R.string.thisRequest) + ".  ").length
            val color = Color.parseColor("#074F8F")
            val descriptionTextColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context?.resources?.getColor(R.color.descriptionTextColor, null)!!
            } else {
                context?.resources?.getColor(R.color.descriptionTextColor)!!
            }
            // Only the approver name, from 0 to its length, is colored and bolded.
            spannable.setSpan(
                ForegroundColorSpan(color),
                0,
                approverName!!.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                approverName.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The date tail is drawn in the description color at 75% size.
            spannable.setSpan(
                ForegroundColorSpan(descriptionTextColor),
                dividerPosition,
                dividerPosition + dataArray!!.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                RelativeSizeSpan(0.75f),
                dividerPosition,
                dividerPosition + dataArray.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            v.tv_approvalTitleText?.setText(spannable, TextView.BufferType.SPANNABLE)


            // Cloud shows only the title line; the message and avatar are hidden.
            requireNotNull(globalUser).let { gs ->
                if (gs.isCloud) {
                    v.tv_approvalMessageText?.visibility = View.GONE
                    v.iv_approvalsUserAvatar?.visibility = View.GONE
                } else {
                    // Message reads "yourRequestWas decision statusChangedTo toStatus", with the
                    // decision word and the new status emphasised.
                    val approvedMessage =
                        "${getString(R.string.yourRequestWas)} ${getDecisionText(dec)} ${
                            getString(
                                R.string.statusChangedTo
                            )
                        } $toStatus"
                    val spannableMessage = SpannableString(approvedMessage)
                    val colorMessage = getMessageDecisionColor(dec)
                    // The decision span starts right after yourRequestWas and runs one char past
                    // it plus the decision length, covering the space and the word. With a 16-char
                    // prefix and "Approved" (8) it spans 16..25.
                    val approvedPositionStart: Int = getString(R.string.yourRequestWas).length
                    val approvedPositionEnd: Int =
                        (getString(R.string.yourRequestWas).length + getDecisionText(dec).length) + 1
                    val descriptionColorMessage =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            context?.resources?.getColor(getMessageDecisionBackgroundColor(dec), null)!!
                        } else {
                            context?.resources?.getColor(getMessageDecisionBackgroundColor(dec))!!
                        }
                    val textColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        context?.resources?.getColor(colorMessage, null)!!
                    } else {
                        context?.resources?.getColor(colorMessage)!!
                    }
                    spannableMessage.setSpan(
                        ForegroundColorSpan(textColor),
                        approvedPositionStart,
                        approvedPositionEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableMessage.setSpan(
                        StyleSpan(Typeface.BOLD),
                        approvedPositionStart,
                        approvedPositionEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableMessage.setSpan(
                        SpannableString(spannableMessage.toString().uppercase()),
                        approvedPositionStart,
                        approvedPositionEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The background starts one later than the other spans so the leading space
                    // isn't highlighted.
                    spannableMessage.setSpan(
                        BackgroundColorSpan(descriptionColorMessage),
                        approvedPositionStart + 1,
                        approvedPositionEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Start of toStatus is the length of everything before it including the
                    // trailing space, so the bold span covers exactly the status name.
                    val positionStart: Int =
                        (getString(R.string.yourRequestWas) + " " + getDecisionText(dec) + " " + getString(
                            R.string.statusChangedTo
                        ) + " ").length
                    val positionEnd: Int = positionStart + toStatus.length
                    spannableMessage.setSpan(
                        StyleSpan(Typeface.BOLD),
                        positionStart,
                        positionEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableMessage.setSpan(
                        SpannableString(spannableMessage.toString().uppercase()),
                        positionStart,
                        positionEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    v.tv_approvalMessageText?.setText(
                        spannableMessage,
                        TextView.BufferType.SPANNABLE
                    )
                }
            }


            // Adds exactly one view, keeping commentsViews aligned with stream positions.
            commentsViews?.add(v)

        } else {
            // No target status: only the "name decision thisRequest.  date" line is shown, with
            // the same date styling and no name styling.
            val inflater = LayoutInflater.from(context)
            val v = inflater.inflate(R.layout.status_activity_stream_layout, null)
            val text = "$approverName $dec ${getString(R.string.thisRequest)}.  $dataArray"
            val spannable = SpannableString(text)
            val dividerPosition =
                (approverName + " " + dec + " " + getString(R.string.thisRequest) + ".  ").length
            val descriptionTextColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context?.resources?.getColor(R.color.descriptionTextColor, null)!!
            } else {
                context?.resources?.getColor(R.color.descriptionTextColor)!!
            }
            spannable.setSpan(
                ForegroundColorSpan(descriptionTextColor),
                dividerPosition,
                dividerPosition + dataArray!!.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                RelativeSizeSpan(0.75f),
                dividerPosition,
                dividerPosition + dataArray.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            v.tv_statusText.text = spannable
            commentsViews?.add(v)
        }
    }

    /**
     * Builds one view for a status or resolution change. The text is "requestStatusChangedTo
     * status.  date", with "withResolution key" inserted when a resolution is present.
     */
    private fun handleStatusActivity(data: JSONObject?) {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.status_activity_stream_layout, null)
        val dataArray = data?.optString("friendlyDate", "")
        val key = data?.optString("resolution", "")
        val dec = data?.optString("status")
        // optString gives "" when resolution is missing, which selects the status-only wording.
        if (key!!.isEmpty()) {
            val statusDetailWithArgs = getString(R.string.requestStatusChangedTo)
            val text = "$statusDetailWithArgs $dec.  $dataArray"
            val spannable = SpannableString(text)
            // The span from the prefix length to prefix + status + 1 covers the space and the
            // status name. The 1f size span leaves size unchanged; the bold span does the
            // emphasis.
            spannable.setSpan(
                RelativeSizeSpan(1f),
                statusDetailWithArgs.length,
                (statusDetailWithArgs.length + dec!!.length + 1),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                statusDetailWithArgs.length,
                (statusDetailWithArgs.length + dec.length + 1),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val descriptionTextColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context?.resources?.getColor(R.color.descriptionTextColor, null)!!
            } else {
                context?.resources?.getColor(R.color.descriptionTextColor)!!
            }
            // The date starts after "prefix status.  ". With a 20-char prefix and "Done" (4) that
            // is 20+1+4+3 = 28.
            val dividerPosition =
                (statusDetailWithArgs + " " + dec + ".  ").length
            spannable.setSpan(
                ForegroundColorSpan(descriptionTextColor),
                dividerPosition,
                dividerPosition + dataArray!!.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                RelativeSizeSpan(0.75f),
                dividerPosition,
                dividerPosition + dataArray.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            v.tv_statusText?.setText(spannable, TextView.BufferType.SPANNABLE)
        } else {
            val statusDetailWithArgs = getString(R.string.requestStatusChangedTo)
            val allStatusDetailWithArgs =
                "$statusDetailWithArgs $dec ${getString(R.string.withResolution)} $key.  $dataArray"
            val allSpannable = SpannableString(allStatusDetailWithArgs)
            allSpannable.setSpan(
                RelativeSizeSpan(1f),
                statusDetailWithArgs.length,
                (statusDetailWithArgs.length + dec!!.length + 1),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            allSpannable.setSpan(
                StyleSpan(Typeface.BOLD),
                statusDetailWithArgs.length,
                (statusDetailWithArgs.length + dec.length + 1),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // resolution is the length up to the end of withResolution, so the bold span from
            // there covering key.length + 1 takes in the space and the resolution name.
            val resolution =
                (statusDetailWithArgs + " " + dec + " " + getString(R.string.withResolution)).length
            allSpannable.setSpan(
                StyleSpan(Typeface.BOLD),
                resolution,
                resolution + key.length + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val descriptionTextColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context?.resources?.getColor(R.color.descriptionTextColor, null)!!
            } else {
                context?.resources?.getColor(R.color.descriptionTextColor)!!
            }
            // Date offset here also counts " withResolution key", so it lands just after "key.  ".
            val dividerPosition =
                (statusDetailWithArgs + " " + dec + " " + getString(R.string.withResolution) + " " + key + ".  ").length
            allSpannable.setSpan(
                ForegroundColorSpan(descriptionTextColor),
                dividerPosition,
                dividerPosition + dataArray!!.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            allSpannable.setSpan(
                RelativeSizeSpan(0.75f),
                dividerPosition,
                dividerPosition + dataArray.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            v.tv_statusText?.setText(allSpannable, TextView.BufferType.SPANNABLE)
        }
        commentsViews?.add(v)
    }

    /**
     * Builds one view with the fixed requires-approval sentence followed by the entry's date in
     * small description color.
     */
    private fun handleApprovalCreated(items: JSONObject?) {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.status_activity_stream_layout, null)
        val data = items?.optString("friendlyDate", "")
        val text = "${activity?.getString(R.string.requestRequiresApproval)}.  $data"
        val spannable = SpannableString(text)
        val descriptionTextColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context?.resources?.getColor(R.color.descriptionTextColor, null)!!
        } else {
            context?.resources?.getColor(R.color.descriptionTextColor)!!
        }
        // The span start is the length of the sentence plus ".  ", which is exactly where the date
        // begins in text.
        spannable.setSpan(
            ForegroundColorSpan(descriptionTextColor),
            (activity?.getString(R.string.requestRequiresApproval) + ".  ").length,
            (activity?.getString(R.string.requestRequiresApproval) + ".  ").length + data!!.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            RelativeSizeSpan(0.75f),
            (activity?.getString(R.string.requestRequiresApproval) + ".  ").length,
            (activity?.getString(R.string.requestRequiresApproval) + ".  ").length + data.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        v.tv_statusText.text = spannable
        commentsViews?.add(v)
    }

    /**
     * Builds one comment view: avatar, an "author date" header and the HTML body. Inline images
     * are drawn as placeholders and refreshed when downloads finish.
     */
    private fun handleCommentData(data: JSONObject, itemPosition: Int) {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.details_comment_layout, null)

        // Cloud avatar URLs have "/48" replaced by "/128"; server URLs get "&format=png".
        val urlString = if (globalUser!!.isCloud) {
            val avatarUrl = data.optString("avatarUrl")
            avatarUrl.replace("/48", "/128")
        } else {
            data.optString("avatarUrl") + "&format=png"
        }


        // If the first load fails, it retries once with "&format=png" removed, falling back to the
        // default icon.
        UtilsClass().loadPicassoImage(
            activity,
            urlString,
            R.drawable.user_default_icon,
            "",
            v.iv_userAvatar,
            picasso,
            globalUser,
            {
                //onError
                UtilsClass().loadPicassoImage(
                    activity,
                    urlString.replace("&format=png", ""),
                    R.drawable.user_default_icon,
                    "======> handleCommentData download image Exception",
                    v.iv_userAvatar,
                    picasso,
                    globalUser
                )
            }
        )


        // Despite its name, date holds the author and dec holds the friendly date.
        val date = data.optString("author", "")
        val dec = data.optString("friendlyDate", "")
        val allText = date + " " + dec
        val text = SpannableString(allText)
        val descriptionTextColor = context?.resources?.getColor(R.color.descriptionTextColor)!!
        // The span from author length to author + date + 1 covers the separating space and the
        // date, drawing the date grey at 75%.
        text.setSpan(
            ForegroundColorSpan(descriptionTextColor),
            date.length,
            (date.length + dec.length + 1),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        text.setSpan(
            RelativeSizeSpan(0.75f),
            date.length,
            (date.length + dec.length + 1),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        v.tv_userName?.setText(text, TextView.BufferType.SPANNABLE)

        // Parses the comment HTML on both API levels with getSpanDetails as the image getter. Each
        // <img> gets a placeholder drawable tied to this item's position.
        val htmlText: Spanned = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Html.fromHtml(
                data.optString("comment"), 0, {
                    if (it == null) return@fromHtml null
                    return@fromHtml getSpanDetails(it, itemPosition)
                }, null
            )
        } else {
            Html.fromHtml(
                data.optString("comment"), {
                    if (it == null) return@fromHtml null
                    return@fromHtml getSpanDetails(it, itemPosition)
                }, null
            )
        }

        // Stores the full parsed text so the download callback can put it back into the TextView
        // with loaded images.
        spannableData?.put(itemPosition, htmlText)

        // Drops the last two characters, which for a comment ending in a paragraph are the
        // trailing newlines fromHtml adds.
        v.tv_commentText?.text = htmlText.substring(0, htmlText.length - 2)

        val text2get = v.tv_commentText?.text

        val lowText: String = text2get.toString().lowercase()
        // no link detection for comments that mention a .pdf
        if (lowText.indexOf(".pdf") == -1) Linkify.addLinks(v.tv_commentText, Linkify.ALL)

        commentsViews?.add(v)
    }

    /**
     * Returns at once a LevelListDrawable for Html to embed, and starts DownloadImage to fill it.
     * When the download reports back, the callback re-sets the stored spanned text of this
     * position so the TextView redraws with the image, and installs a link movement method built
     * from the callback's string.
     */
    private fun getSpanDetails(source: String, itemPosition: Int): LevelListDrawable {
        val d = LevelListDrawable()
        var empty: Drawable
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            empty = resources.getDrawable(R.drawable.default_request, null)
        } else {
            empty = resources.getDrawable(R.drawable.default_request)
        }

        val params = ArrayList<String>()
        var url = ""

        // Only sources without "/icons/" get the default_request placeholder at level 0, sized to
        // its intrinsic bounds, and their source as the URL.
        if (source.indexOf("/icons/") == -1) {
            d.addLevel(0, 0, empty)
            d.setBounds(0, 0, empty.intrinsicWidth, empty.intrinsicHeight)
            url = source
        }
        // A source that doesn't contain baseUrl becomes baseUrl + " " + source. For example an
        // "/icons/" source keeps url "" from the step above and is then given this form.
        if (source.indexOf(globalUser!!.baseUrl) == -1 && source.indexOf(globalUser!!.baseUrl) == -1) {
            url = globalUser!!.baseUrl + " " + source
        }
        params.add(url)
        activity?.let {
            DownloadImage(
                it.resources.displayMetrics.density.toInt(), globalUser,
                { str ->
                    run {
                        try {
                            // Uses itemPosition as an index into commentsViews. A mismatch or a
                            // cleared list throws, which is caught and logged instead of crashing.
                            // Note: this replaces the Linkify-processed text with the untrimmed
                            // stored text.
                            commentsViews.let { views ->
                                if (views != null) {
                                    views[itemPosition].tv_commentText?.text =
                                        if (spannableData != null) spannableData!![itemPosition] else ""
                                    views[itemPosition].tv_commentText?.refreshDrawableState()
                                    views[itemPosition].tv_commentText?.movementMethod =
                                        CustomLinkMovementMethod.getInstance(it, globalUser, str)
                                }
                            }
                        } catch (e: Exception) {
                            with(LogFileClass(it)) {
                                error("======> Server DownloadImage comment Exception")
                                exception(e)
                                error("======> Server DownloadImage comment Exception")
                            }
                        }
                    }
                }).execute(*params.toTypedArray(), d)
        }
        // Returned before the download finishes; at first Html embeds the placeholder or an empty
        // drawable.
        return d
    }

    /**
     * Fetches request details. On success it builds the views and then stops the spinner and host
     * indicator; failures go to getDetailsFailure.
     */
    private fun getDetails() {
        UtilsClass().getDetailsData(requireActivity(), globalUser!!, portalId!!, issueId!!, { data, _, _ ->
            run {
                buildActivityStreamDetailsViews(data)
                activity?.runOnUiThread {
                    srl_swipeRefreshLayout.isRefreshing = false
                    hideIndicator()
                }
            }
        }, { getDetailsFailure(it) })
    }

    /**
     * Stops both progress indicators and shows an alert whose message is the HTTP response
     * message.
     */
    fun getDetailsFailure(it: Response) {
        activity?.runOnUiThread {
            hideIndicator()
            srl_swipeRefreshLayout?.isRefreshing = false
            MaterialDialog(requireActivity()).show {
                cornerRadius(10f)
                title(R.string.alert)
                // The response message is read off the UI thread and then set on the already-shown
                // dialog.
                doAsync {
                    val errorMessage = it.responseMessage
                    uiThread { dialog -> dialog.message(text = errorMessage) }
                }
                positiveButton(R.string.ok)
            }
        }
    }

    /**
     * spannableData is cleared right away, while the container and commentsViews are cleared on
     * the UI thread. Both clears happen before the fetch's answer is built there, so the rebuild
     * starts from empty lists.
     */
    fun refreshActivityStreamDetailsScreen() {
        // Clear data
        spannableData?.clear()
        activity?.runOnUiThread {
            ll_activityStreamContainer.removeAllViews()
            commentsViews?.clear()
        }
        getDetails()
    }

    /**
     * Touches the swipe layout without a null check, so call it only while the view exists.
     */
    fun handleRefreshProgress(isRefresh: Boolean) {
        srl_swipeRefreshLayout.isRefreshing = isRefresh
    }

}
