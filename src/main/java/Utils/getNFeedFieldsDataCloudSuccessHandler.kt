package Utils

import org.json.JSONObject

/** Success callback for getNFeedFieldsDataCloud (GET). Forwards the JSONObject to the caller's onSuccess. */
class getNFeedFieldsDataCloudSuccessHandler(
    private val onSuccess: (JSONObject) -> Unit
) : (Any) -> Unit
{
    // Throws ClassCastException if the value is not a JSONObject.
    override fun invoke(it: Any) { onSuccess(it as JSONObject) }
}
