/*
 * Search callback for a multi-select picker. It forwards the typed text, dialog, selected IDs and
 * chip callback to screenFields.insightGetDataAPICall, along with the configured url and isGet
 * flag. For reference fields it first searches the screen's user pickers for the one whose
 * fieldCustomId equals the insight field's parentCustomFieldId. That picker is passed as the
 * parent object; otherwise null is passed.
 */
package Utils

import Fields.MultiUserPickerField
import Fields.SingleUserPickerField
import com.afollestad.materialdialogs.MaterialDialog
import org.json.JSONObject

class InsightMultipleSelectSearch(
    private val insightField: JSONObject,
    private val isReference: Boolean,
    private val screenFields: ScreenFields,
    private val url: String,
    private val isGet: Boolean
): (String, MaterialDialog, ArrayList<String>, (String, String, String) -> Unit) -> Unit  {
    override fun invoke(
        searchedText: String,
        dialog: MaterialDialog,
        selectedID: ArrayList<String>,
        addChip: (String, String, String) -> Unit
    ) {
        val parentFieldId = insightField.optString("parentCustomFieldId", "")
        var parentFieldObj: Any? = null

        // Non-reference fields skip the lookup, so parentFieldObj stays null.
        if (isReference) {
            // The loop never stops early. If several pickers share the id, the last one in
            // fieldsArray wins, and fields of other types are ignored.
            for (index in screenFields.fieldsArray!!.indices) {
                when (screenFields.fieldsArray!![index]) {
                    is MultiUserPickerField -> {
                        if ((screenFields.fieldsArray!![index] as MultiUserPickerField).fieldCustomId == parentFieldId) {
                            parentFieldObj =
                                (screenFields.fieldsArray!![index] as MultiUserPickerField)
                        }
                    }
                    is SingleUserPickerField -> {
                        if ((screenFields.fieldsArray!![index] as SingleUserPickerField).fieldCustomId == parentFieldId) {
                            parentFieldObj =
                                (screenFields.fieldsArray!![index]   as SingleUserPickerField)
                        }
                    }
                }
            }
        }

        screenFields.insightGetDataAPICall(url, searchedText, parentFieldObj, insightField, dialog, selectedID, addChip,isGet)
    }
}
