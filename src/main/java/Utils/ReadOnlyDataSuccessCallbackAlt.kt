/*
 * Serves as a success callback. It forwards the response JSON with the captured data, read-only
 * view, parent data, parent-call flag, project id and field id to
 * ScreenFields.getReadOnlyDataSuccess, in the same order as ReadOnlyDataSuccessCallback.
 */
package Utils

import Fields.ReadOnlyTextField

import org.json.JSONObject

internal class ReadOnlyDataSuccessCallbackAlt(
    private val screenFields: ScreenFields,
    private val data: JSONObject,
    private val readOnlySelectFieldView: ReadOnlyTextField?,
    private val isParentCall: Boolean,
    private val projectId: Int?,
    private val nFeedFieldId: String
) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        screenFields.getReadOnlyDataSuccess(
            it, data, readOnlySelectFieldView, 
            readOnlySelectFieldView?.getParentData(), 
            isParentCall, projectId, nFeedFieldId
        )
    }
}
