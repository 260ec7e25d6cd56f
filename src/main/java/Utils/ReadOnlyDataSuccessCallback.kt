/*
 * Serves as a success callback. It passes the received JSON, the captured data and view, the
 * view's parent data, isParentCall, projectId and nFeedFieldId to
 * ScreenFields.getReadOnlyDataSuccess.
 */
package Utils

import Fields.ReadOnlyTextField

import org.json.JSONObject

internal class ReadOnlyDataSuccessCallback(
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
