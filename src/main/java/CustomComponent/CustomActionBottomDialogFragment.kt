package CustomComponent

import Models.TransitionModel
import Utils.UtilsClass
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.infosysta.mobile.mfjsdp.autohall.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.CommentFragment
import mobile.infosysta.com.mobileforjiraservicedeskportal.TransitionCommentFragment

/**
 * Bottom sheet of the actions a request supports. Only the actions named in supportedItems are
 * shown. Share, share link, copy key and notify are reported to onItemClick with their label;
 * add comment and each transition open their screen here, and a finished comment or transition is
 * reported as "doTransition", on the UI thread, so the details reload.
 */
class CustomActionBottomDialogFragment : BottomSheetDialogFragment() {

    /**
     * For hosts that want to hear which action was picked.
     */
    interface ItemClickListener {
        fun onItemClick(item: String?)
    }

    private var supportedItems: ArrayList<String> = arrayListOf()
    private var notifyText: String = ""
    private var notifyId: String = ""
    private var transitions: ArrayList<TransitionModel> = arrayListOf()
    private var issueId: String = ""
    private var portalId: String = ""
    /**
     * These fields are set only by newInstance; a sheet recreated by the system keeps these empty
     * defaults and shows no actions.
     */
    private var onItemClick: (String) -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_custom_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction(view.findViewById(R.id.share), "shareWith", getString(R.string.shareWith))
        initAction(view.findViewById(R.id.shareTicketLink), "shareTicketLink", getString(R.string.shareTicketLink))
        initAction(view.findViewById(R.id.copyKey), "copyKey", getString(R.string.copyRequestKeyToClipboard))
        // The notify row's label comes from the caller, and that same text is what onItemClick
        // receives.
        initAction(view.findViewById(R.id.notify), "notify", notifyText)

        val addComment = view.findViewById<TextView>(R.id.addComment)
        addComment.visibility = if (supportedItems.contains("addComment")) View.VISIBLE else View.GONE
        addComment.setOnClickListener {
            dismiss()
            val host = requireActivity()
            // portalId must hold a whole number, since toInt throws otherwise, including on the
            // empty default. The reload is posted to the UI thread whichever thread the comment
            // screen calls back on.
            UtilsClass.fragmentTransactions(host, CommentFragment.newInstance(issueId, portalId.toInt()) { host.runOnUiThread { onItemClick("doTransition") } })
        }

        // One row per transition; a finished transition reloads the request.
        val transitionContainer = view.findViewById<LinearLayout>(R.id.transitionContainer)
        // Rows are built for every transition even when hidden; only the container's visibility
        // depends on supportedItems.
        transitionContainer.visibility = if (supportedItems.contains("transition")) View.VISIBLE else View.GONE
        for (transition in transitions) {
            val row = layoutInflater.inflate(R.layout.transition_item_layout, transitionContainer, false)
            row.findViewById<TextView>(R.id.transitionId).text = transition.id.toString()
            row.findViewById<TextView>(R.id.transitionItem).text = transition.transitionName
            row.setOnClickListener {
                dismiss()
                val host = requireActivity()
                UtilsClass.fragmentTransactions(host, TransitionCommentFragment.newInstance(transition, issueId) { host.runOnUiThread { onItemClick("doTransition") } })
            }
            transitionContainer.addView(row)
        }
    }

    // Shows the action only when supported; a tap closes the sheet and reports the label.
    private fun initAction(action: TextView, key: String, label: String) {
        action.visibility = if (supportedItems.contains(key)) View.VISIBLE else View.GONE
        action.text = label
        action.setOnClickListener {
            dismiss()
            // The label, not the key, is reported, so hosts compare against the same localized
            // strings shown here.
            onItemClick(label)
        }
    }

    companion object {
        fun newInstance(
            supportedItems: ArrayList<String>,
            notifyText: String,
            notifyId: String,
            transitions: ArrayList<TransitionModel>,
            issueId: String,
            portalId: String,
            onItemClick: (String) -> Unit
        ) = CustomActionBottomDialogFragment().apply {
            this.supportedItems = supportedItems
            this.notifyText = notifyText
            this.notifyId = notifyId
            this.transitions = transitions
            this.issueId = issueId
            this.portalId = portalId
            this.onItemClick = onItemClick
        }
    }
}
