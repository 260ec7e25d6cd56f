/*
 * Serves as a failure callback of type (Response) -> Unit. On invoke it ignores the Response and
 * forwards the captured field, data, textValues, selectedIds, projectId and onError to
 * ScreenFields.getNFeedSingleSelectDataFail.
 */
package Utils

import Fields.SingleSelectField

import com.github.kittinunf.fuel.core.Response

import org.json.JSONObject

internal class NFeedSingleSelectDataFailCallback(
    private val screenFields: ScreenFields,
    private val field: SingleSelectField,
    private val data: JSONObject,
    private val textValues: ArrayList<CharSequence>,
    private val selectedIds: ArrayList<String>,
    private val projectId: Int?,
    private val onError: () -> Unit
) : (Response) -> Unit {
    override fun invoke(it: Response) {
        // field.parentData is read when the failure arrives, not when the callback is built.
        screenFields.getNFeedSingleSelectDataFail(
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
