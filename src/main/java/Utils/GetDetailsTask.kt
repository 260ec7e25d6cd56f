/*
 * Given a details item, requests its insight values with a GET through UtilsClass.doPromise and
 * expects an array in return. It then sends the result to onInsightSuccess or onInsightFailure
 * together with that same item.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass

class GetDetailsTask(private val activity: FragmentActivity, private val globalUser: GlobalVariableClass, private val issueId: String,
                     private val onInsightSuccess: (Any, Any) -> Unit, private val onInsightFailure: (Any) -> Unit): (Any) -> Unit{
    override fun invoke(it: Any) {
        try {
            UtilsClass().doPromise(activity,
                mapOf(globalUser.userAuthentication),
                "RequestDetailsFragment",
                "${globalUser.baseUrl}/rest/insight_servicedesk/1.0/servicedesk/insightvalues?issueKey=$issueId"
                ,"GET","array")
                .success(InsightSuccessCallback(onInsightSuccess, it))
                .fail(InsightFailureCallback(onInsightFailure, it))

        }catch (e: Exception) {
            // This catch only handles exceptions thrown while building or sending the request,
            // because failed responses go to InsightFailureCallback instead. The log gets an empty
            // url and a null response, and LogFileClass records the exception between two marker
            // lines.
            UtilsClass.writeLogs(activity,
                    "",
                    "getDetails",
                    null,
                    false,
                    null,
                    e)
            val lfc = LogFileClass(activity)
            lfc.error("======> getDetails Exception")
            lfc.exception(e)
            lfc.error("======> getDetails Exception")
        }
    }
}
