package Utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Tiny passthrough that forwards data to onDetailsSuccess without a request type
 * or service desk.
 */
class GetDetailsDataForwarder(
    private val onDetailsSuccess: (httpRequestData: JSONObject, requestType: JSONArray?, serviceDesk: JSONObject?) -> Unit
) : (Any) -> Unit
{
    // Throws ClassCastException if data is not a JSONObject; requestType and serviceDesk always
    // arrive as null.
    override fun invoke(data: Any) { onDetailsSuccess(data as JSONObject, null, null) }
}
