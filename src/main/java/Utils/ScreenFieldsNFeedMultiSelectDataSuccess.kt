/*
 * Success callback for a multi-select data request. It passes the received JSON to
 * screenFields.getNFeedMultiSelectDataSuccess, together with the field's parentData, the
 * isParentCall flag and the lists and type it captured.
 */
package Utils

import Fields.MultiSelectField

import org.json.JSONObject

class ScreenFieldsNFeedMultiSelectDataSuccess (
    private val screenFields: ScreenFields,
    private val field: MultiSelectField,
    private val isParentCall: Boolean,
    private val data: JSONObject,
    private val textValues: ArrayList<CharSequence>,
    private val selectedIds: ArrayList<String>,
    private val projectId: Int?,
    private val nFeedFieldTypeEnum: NFeedFieldTypeEnum,
    private val onDataSuccess: (data: JSONObject) -> Unit
): (JSONObject) -> Unit{
    override fun invoke(it: JSONObject) {
        // data is the field config captured when this callback was built. it is the response body,
        // passed as a separate argument.
        screenFields.getNFeedMultiSelectDataSuccess(
            field.parentData,
            isParentCall,
            field,
            data,
            textValues,
            selectedIds,
            projectId,
            nFeedFieldTypeEnum,
            it,
            onDataSuccess
        );
    }
}
