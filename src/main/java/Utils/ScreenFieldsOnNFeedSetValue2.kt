/*
 * Multi-select counterpart of the single-select callback: it forwards the JSONObject, field type,
 * text values and selected ids to fields.onNFeedSuccess with the captured MultiSelectField last.
 */
package Utils

import Fields.MultiSelectField
import org.json.JSONObject

internal class ScreenFieldsOnNFeedSetValue2(
    private val fields: ScreenFields,
    private val nFeedFieldTypeEnum: NFeedFieldTypeEnum,
    private val textValues: ArrayList<CharSequence>,
    private val selectedIds: ArrayList<String>,
    private val relatedField: MultiSelectField
) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        fields.onNFeedSuccess(
            it,
            nFeedFieldTypeEnum,
            textValues,
            selectedIds,
            relatedField
        )
    }
}
