/*
 * Callback run when a request type entry is picked. It first resets the shared filter labels and
 * fields of RequestFragment, then applies the choice according to the index string. Index "0"
 * switches to the approvals view with the status picker hidden. Indexes "1" and "2" select
 * requests created by me or by anyone, and any other index uses the passed data as the requester
 * value. Afterwards it empties and rebuilds the filter dialog lists, closes the dialog and reloads
 * the requests.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import CustomComponent.CustomRecyclerView
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.balysv.materialripple.MaterialRippleLayout
import com.wang.avi.AVLoadingIndicatorView
import kotlin.jvm.internal.Ref

internal class RequestTypeSelected(
    private val requestFragment: RequestFragment,
    private val dialog: Ref.ObjectRef<MaterialDialog>?
) : (String, String, String) -> Unit {

    override fun invoke(index: String, text: String, data: String) {
        // The chosen text becomes both the filter label and the title in the header.
        requestFragment.requireView().findViewById<TextView>(R.id.tv_requestsTypes).text = text
        requestFragment.requireView().findViewById<View>(R.id.header)
            .findViewById<TextView>(R.id.tv_title)
            .text =
            text
        requestFragment.requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)
            ?.visibility = View.VISIBLE
        // The service desk filter is reset together with the type, with its label set to "any
        // request type" and portalId set to 0 below.
        requestFragment.requireView().findViewById<TextView>(R.id.tv_requestTypeServiceDesk)
            ?.text =
            requestFragment.getString(R.string.anyRequestType)
        requestFragment.requireView().findViewById<TextView>(R.id.tv_requester).text =
            requestFragment.getString(R.string.createdByMe)
        requestFragment.portalId = 0
        // The status label takes the second entry of statusDialogItems, so that array needs at
        // least two entries or this index throws.
        requestFragment.requireView().findViewById<TextView>(R.id.tv_status).text =
            requestFragment.resources.getStringArray(R.array.statusDialogItems)[1]
        // The index is compared as an exact string, so "3" or "10" falls into the else branch.
        when (index) {
            "0" -> {
                // The approvals view clears the status filter and uses "APPROVER" as the
                // requester. "myPending" is the same value that RequesterSelected assigns for its
                // first position.
                requestFragment.status = ""
                requestFragment.requester = "APPROVER"
                requestFragment.requireView().findViewById<TextView>(R.id.tv_requester).text =
                    requestFragment.getString(R.string.waitingForApprovals)
                // The status picker is hidden only in this branch, and every other branch makes it
                // visible again, so leaving the approvals view restores it.
                requestFragment.requireView()
                    .findViewById<MaterialRippleLayout>(R.id.mp_openStatusDialog).visibility =
                    View.GONE
                requestFragment.approvalsRequesterItem = "myPending"
            }
            "1" -> {
                requestFragment.requireView()
                    .findViewById<MaterialRippleLayout>(R.id.mp_openStatusDialog).visibility =
                    View.VISIBLE
                // Only the non-approval branches force the request list visible; branch "0" leaves
                // its visibility unchanged.
                requestFragment.requireView().findViewById<View>(R.id.requestRecyclerViewLayout)
                    .findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.visibility =
                    View.VISIBLE
                requestFragment.requireView().findViewById<TextView>(R.id.tv_requester).text =
                    requestFragment.getString(R.string.createdByMe)
                requestFragment.approvalsRequesterItem = ""
                // Every non-approval branch clears approvalsRequesterItem and the status chip
                // before setting its own requester value.
                requestFragment.clearStatusChip()
                requestFragment.requester = ""
            }
            "2" -> {
                requestFragment.requireView()
                    .findViewById<MaterialRippleLayout>(R.id.mp_openStatusDialog).visibility =
                    View.VISIBLE
                requestFragment.requireView().findViewById<View>(R.id.requestRecyclerViewLayout)
                    .findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.visibility =
                    View.VISIBLE
                requestFragment.requireView().findViewById<TextView>(R.id.tv_requester).text =
                    requestFragment.getString(R.string.createdByAnyOne)
                requestFragment.approvalsRequesterItem = ""
                requestFragment.clearStatusChip()
                requestFragment.requester = "all"
            }
            else -> {
                requestFragment.requireView()
                    .findViewById<MaterialRippleLayout>(R.id.mp_openStatusDialog).visibility =
                    View.VISIBLE
                requestFragment.requireView().findViewById<View>(R.id.requestRecyclerViewLayout)
                    .findViewById<CustomRecyclerView>(R.id.rv_recyclerView)?.visibility =
                    View.VISIBLE
                // For custom entries, the entry's text is the label and its data string is the
                // requester value sent to getRequests.
                requestFragment.requireView().findViewById<TextView>(R.id.tv_requester).text = text
                requestFragment.approvalsRequesterItem = ""
                requestFragment.clearStatusChip()
                requestFragment.requester = data
            }
        }
        //Rebuild the filter dialog lists
        requestFragment.dataRequestTypeServiceDesk.clear()
        // The three lists are emptied just before populateFilterArrayLists refills them from the
        // fields set above.
        requestFragment.requesterDialogItem.clear()
        requestFragment.titleHeaderRequestDialogItems.clear()
        requestFragment.populateFilterArrayLists()
        // Both the Ref and its element may be null, and then no dialog is cancelled.
        dialog?.element?.cancel()
        // The reset happens before getRequests, so the new request uses the filter chosen above.
        requestFragment.clearValues()
        requestFragment.getRequests()
    }
}
