/*
 * Serves as a success callback of type (JSONObject) -> Unit. It hands each received itemObject to
 * ScreenFields.getNFeedSingleSelectDataSuccess with the state captured at construction: data, the
 * field and its parentData, isParentCall, projectId, the field type, the shared textValues and
 * selectedIds lists, and onDataSuccess.
 */
package Utils

import Fields.SingleSelectField

import org.json.JSONObject

internal class NFeedSingleSelectDataItemSuccessCallback(
    private val screenFields: ScreenFields,
    private val data: JSONObject,
    private val field: SingleSelectField,
    private val isParentCall: Boolean,
    private val projectId: Int?,
    private val nFeedFieldTypeEnum: NFeedFieldTypeEnum,
    private val textValues: ArrayList<CharSequence>,
    private val selectedIds: ArrayList<String>,
    private val onDataSuccess: (JSONObject) -> Unit
) : (JSONObject) -> Unit {
    override fun invoke(itemObject: JSONObject) {
        // The captured data goes first, so the received itemObject reaches the handler only as its
        // ninth argument.
        screenFields.getNFeedSingleSelectDataSuccess(
            data,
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
