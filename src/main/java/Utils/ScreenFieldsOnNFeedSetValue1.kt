/*
 * Callback taking a JSONObject and passing it, together with the captured field type, text values,
 * selected ids and single-select field, unchanged to fields.onNFeedSuccess.
 */
package Utils

import Fields.SingleSelectField
import org.json.JSONObject

internal class ScreenFieldsOnNFeedSetValue1(
    private val fields: ScreenFields,
    private val nFeedFieldTypeEnum: NFeedFieldTypeEnum,
    private val textValues: ArrayList<CharSequence>,
    private val selectedIds: ArrayList<String>,
    private val relatedField: SingleSelectField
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
