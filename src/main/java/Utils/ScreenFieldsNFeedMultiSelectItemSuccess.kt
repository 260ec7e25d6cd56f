/*
 * Success callback for loading one multi-select item. It captures no separate field config, so
 * screenFields.getNFeedMultiSelectDataSuccess receives the response object both in the data
 * position and in the result position. The other arguments are the field's parentData, the
 * isParentCall flag, the lists, the project id and the type.
 */
package Utils

import Fields.MultiSelectField

import org.json.JSONObject

class ScreenFieldsNFeedMultiSelectItemSuccess (
    private val screenFields: ScreenFields,
    private val field: MultiSelectField,
    private val isParentCall: Boolean,
    private val textValues: ArrayList<CharSequence>,
    private val selectedIds: ArrayList<String>,
    private val projectId: Int?,
    private val nFeedFieldTypeEnum: NFeedFieldTypeEnum,
    private val onDataSuccess: (data: JSONObject) -> Unit
): (JSONObject) -> Unit{
    override fun invoke(it: JSONObject) {
        // The received item serves both as the field data and as the loaded item
        screenFields.getNFeedMultiSelectDataSuccess(
            field.parentData,
            isParentCall,
            field,
            it,
            textValues,
            selectedIds,
            projectId,
            nFeedFieldTypeEnum,
            it,
            onDataSuccess
        )
    }
}
