package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.UtilsClass

import android.view.View

import com.afollestad.materialdialogs.MaterialDialog

import org.json.JSONObject

/**
 * Confirm-button action that sends a PUT removing this organisation from the participants.
 */
internal class RemoveOrganisationAction(private val fragment: DetailsInformationTabFragment, private val organisationItem : JSONObject, private val chipMainView : View?, private val chipView : View?) : (MaterialDialog) -> Unit{
    override fun invoke(it: MaterialDialog) {
        // globalUser must be set, or the !! throws before any request is sent. A missing "id"
        // sends an empty organisationId.
        UtilsClass().doPromise(fragment.requireActivity(), mapOf(fragment.globalUser!!.userAuthentication, "Content-Type" to "application/json"), "RequestFragment", "${fragment.globalUser?.baseUrl}/rest/servicedesk/1/customer/participants/${fragment.issueId}/removeOrganisation", "PUT", "none", dataBodyString = JSONObject().put("organisationId", organisationItem.optString("id")).toString())
            .success(OrganisationChipSuccess(fragment, chipMainView, chipView))
            .fail(OrganisationChipFailure(fragment))
    }
}
