/*
 * Failure callback for a multi-select data request. It ignores the response and passes the field's
 * parentData, the field, its JSON config, the label and id lists, the project id and onError to
 * screenFields.getNFeedMultiSelectDataError.
 */
package Utils

import Fields.MultiSelectField

import com.github.kittinunf.fuel.core.Response

import org.json.JSONObject

class ScreenFieldsNFeedMultiSelectDataFailed (
    private val screenFields: ScreenFields,
    private val field: MultiSelectField,
    private val data: JSONObject,
    private val textValues: ArrayList<CharSequence>,
    private val selectedIds: ArrayList<String>,
    private val projectId: Int?,
    private val onError: () -> Unit
): (Response) -> Unit {
    override fun invoke(it: Response) {
        screenFields.getNFeedMultiSelectDataError(
            field.parentData,
            field,
            data,
            textValues,
            selectedIds,
            projectId,
            onError
        )
    }
}
