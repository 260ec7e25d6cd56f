/*
 * Search callback for a single-select picker. It first resolves an optional parent picker. It then
 * passes the query, dialog, selected ID and chip callback to screenFields.insightGetDataAPICall
 * with the configured url and isGet flag.
 */
package Utils

import Fields.MultiUserPickerField
import Fields.SingleUserPickerField
import com.afollestad.materialdialogs.MaterialDialog
import org.json.JSONObject

class InsightSingleSelectSearch(
    private val insightField: JSONObject,
    private val isReference: Boolean,
    private val screenFields: ScreenFields,
    private val url: String,
    private val isGet: Boolean
) : (String, MaterialDialog, String, (String, String, String) -> Unit) -> Unit {
    override fun invoke(
        searchedText: String,
        dialog: MaterialDialog,
        selectedID: String,
        addChip: (String, String, String) -> Unit
    ) {
        // This value is read only when isReference is true, to find the parent among the user
        // pickers by fieldCustomId.
        val parentFieldId = insightField.optString("parentCustomFieldId", "")
        var parentFieldObj: Any? = null


        // Without isReference, parentFieldObj stays null and the call is made with no parent.
        if (isReference) {
            // The loop does not stop at the first match, so the last picker in fieldsArray with
            // that id is used. Fields of other types are ignored.
            for (index in screenFields.fieldsArray!!.indices) {
                when (screenFields.fieldsArray!![index]) {
                    is SingleUserPickerField -> {
                        if ((screenFields.fieldsArray!![index] as SingleUserPickerField).fieldCustomId == parentFieldId) {
                            parentFieldObj =
                                (screenFields.fieldsArray!![index] as SingleUserPickerField)
                        }
                    }

                    is MultiUserPickerField -> {
                        if ((screenFields.fieldsArray!![index] as MultiUserPickerField).fieldCustomId == parentFieldId) {
                            parentFieldObj =
                                (screenFields.fieldsArray!![index] as MultiUserPickerField)
                        }
                    }

                }
            }
        }

        // parentFieldObj is typed Any? and holds a SingleUserPickerField, a MultiUserPickerField
        // or null.
        screenFields.insightGetDataAPICall(
            url,
            searchedText,
            parentFieldObj,
            insightField,
            dialog,
            selectedID,
            addChip,
            isGet
        )
    }
}
