/*
 * Serves as a failure callback of type (Response) -> Unit. It discards the Response and passes the
 * captured field, its parentData, data, textValues, selectedIds, projectId and onError to
 * ScreenFields.getNFeedSingleSelectDataFail, in the same order as
 * NFeedSingleSelectDataFailCallback.
 */
package Utils

import Fields.SingleSelectField

import com.github.kittinunf.fuel.core.Response

import org.json.JSONObject

internal class NFeedSingleSelectDataFailCallbackAlt(
    private val screenFields: ScreenFields,
    private val field: SingleSelectField,
    private val data: JSONObject,
    private val textValues: ArrayList<CharSequence>,
    private val selectedIds: ArrayList<String>,
    private val projectId: Int?,
    private val onError: () -> Unit
) : (Response) -> Unit {
    override fun invoke(it: Response) {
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
