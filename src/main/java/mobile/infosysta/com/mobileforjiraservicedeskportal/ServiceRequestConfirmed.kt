/*
 * Confirm handler for the multi-select request type dialog. It copies the adapter's checked items
 * into the fragment, builds the filter label from their display values, shows the loading
 * indicator, reloads the requests and then closes the dialog.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Adapters.RequestListFilterCustomAdapter
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.wang.avi.AVLoadingIndicatorView

internal class ServiceRequestConfirmed(
    fragment1: RequestFragment,
    private val serviceDeskRequestAdapter: RequestListFilterCustomAdapter,
) : (MaterialDialog) -> Unit {

    private val fragment: RequestFragment

    /**
     * The constructor parameter is copied into the private field that invoke reads.
     */
    init {
        this.fragment = fragment1
    }

    override fun invoke(materialDialog: MaterialDialog) {
        // Both the checked item list and its array form are replaced on every confirm, before
        // getRequests runs.
        fragment.cloudServiceDeskSelectedIds = serviceDeskRequestAdapter.getCheckedItems()
        fragment.cloudServiceDeskActions = serviceDeskRequestAdapter.getCheckedItemsArray()
        val temp: MutableList<String> =
            java.util.ArrayList()
        // The display values are collected in the order of the checked items. For example, two
        // checked types give a two-element list for the label.
        for (itemModels in fragment.cloudServiceDeskSelectedIds) {
            temp.add(itemModels.itemDisplayValue)
        }
        // getFiltersText receives the collected values along with the "request type" string; an
        // empty selection passes an empty list.
        fragment.requireView().findViewById<TextView>(R.id.tv_requestTypeServiceDesk).text =
            fragment.getFiltersText(
                temp,
                fragment.getString(R.string.requestType)
            )
        fragment.requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_requestIndicator)
            ?.visibility = View.VISIBLE
        fragment.clearValues()
        fragment.getRequests()
        // Unlike the other selection callbacks, this one closes the dialog only after clearValues
        // and getRequests have been called.
        materialDialog.cancel()
    }
}
