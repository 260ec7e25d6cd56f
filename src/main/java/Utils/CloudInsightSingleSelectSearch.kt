/*
 * Runs an autocomplete search for a single-select cloud field. It builds a portal request URL and
 * passes it to screenFields.insightGetCloudDataAPICall, together with the typed text, the dialog,
 * the current selection and the chip callback.
 */
package Utils

import com.afollestad.materialdialogs.MaterialDialog
import org.json.JSONObject

class CloudInsightSingleSelectSearch(
    private val screenFields: ScreenFields,
    private val insightData: JSONObject,
): (String, MaterialDialog, String, (String, String ,String) -> Unit) -> Unit  {
    override fun invoke(
        searchedText: String,
        dialog: MaterialDialog,
        selectedID: String,
        addChip: (String, String ,String) -> Unit
    ) {
        // The path embeds portalId, requestTypesID and the field's fieldId. A missing fieldId
        // falls back to the optString default instead of throwing.
        screenFields.insightGetCloudDataAPICall(
            "/rest/servicedesk/cmdb/1/customer/portal/${screenFields.portalId}/request/${screenFields.requestTypesID}/field/${insightData.optString(
                "fieldId",
                ""
            )}/autocomplete",
            searchedText,
            dialog,
            selectedID,
            addChip
        )
    }
}
