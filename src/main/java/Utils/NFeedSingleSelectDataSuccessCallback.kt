/*
 * Serves as a success callback of type (JSONObject) -> Unit. It forwards the received itemObject
 * and the captured field state, parent-call flag, field type, shared lists and onDataSuccess to
 * ScreenFields.getNFeedSingleSelectDataSuccess.
 */
package Utils

import Fields.SingleSelectField

import org.json.JSONObject

internal class NFeedSingleSelectDataSuccessCallback(
    private val screenFields: ScreenFields,
    private val field: SingleSelectField,
    private val isParentCall: Boolean,
    private val projectId: Int?,
    private val nFeedFieldTypeEnum: NFeedFieldTypeEnum,
    private val textValues: ArrayList<CharSequence>,
    private val selectedIds: ArrayList<String>,
    private val onDataSuccess: (JSONObject) -> Unit
) : (JSONObject) -> Unit {
    override fun invoke(itemObject: JSONObject) {
        // itemObject fills both the first and the ninth slot, where
        // NFeedSingleSelectDataItemSuccessCallback passes its captured data first.
        screenFields.getNFeedSingleSelectDataSuccess(
            itemObject,
            field.parentData,
            isParentCall,
            field,
            projectId,
            nFeedFieldTypeEnum,
            textValues,
            selectedIds,
            itemObject,
            onDataSuccess
        )
    }
}
