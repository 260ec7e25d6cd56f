/*
 * Fetches the details of the request identified by issueId, with its service desk expanded,
 * through UtilsClass.doPromise. The outcome goes to DetailsSuccessCallback or
 * DetailsFailureCallback, and both wrap onDetailsSuccess. The class is itself a two-argument
 * function, so it can take the data and insightObject from an earlier step.
 */
package Utils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import org.json.JSONArray
import org.json.JSONObject

/**
 * Performs the GET /rest/servicedeskapi/request/{issueId}?expand=serviceDesk request.
 */
class GetDetailsDataRequest(
        private val activity: FragmentActivity,
        private val globalUser: GlobalVariableClass,
        private val issueId: String,
        private val onDetailsSuccess: (httpRequestData: JSONObject, requestType: JSONArray?, serviceDesk: JSONObject?) -> Unit
) : (Any, Any) -> Unit
{
    // The activity must really be an AppCompatActivity, because the cast inside this call throws
    // otherwise.
    override fun invoke(data: Any, insightObject: Any) {
        // The failure callback gets data but not insightObject, so only the success path carries
        // it forward.
        UtilsClass().doPromise(
            activity as AppCompatActivity,
            mapOf(globalUser.userAuthentication),
            "RequestDetailsFragment", globalUser.baseUrl + "/rest/servicedeskapi/request/$issueId?expand=serviceDesk",
            "GET")
            .success(DetailsSuccessCallback(onDetailsSuccess, data, insightObject))
            .fail(DetailsFailureCallback(onDetailsSuccess, data))
    }
}
