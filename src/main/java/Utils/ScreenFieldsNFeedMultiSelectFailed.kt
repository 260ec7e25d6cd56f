/*
 * Failure callback for a multi-select request. It discards the response and gives the field's
 * parentData, the field, its config, the label and id lists, the project id and onError to
 * screenFields.getNFeedMultiSelectDataError.
 */
package Utils

import Fields.MultiSelectField

import com.github.kittinunf.fuel.core.Response

import org.json.JSONObject

class ScreenFieldsNFeedMultiSelectFailed (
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
