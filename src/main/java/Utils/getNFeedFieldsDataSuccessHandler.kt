package Utils

import org.json.JSONObject

/** Success callback for getNFeedFieldsData (POST). Forwards the JSONObject to the caller's onSuccess. */
class getNFeedFieldsDataSuccessHandler(
    private val onSuccess: (JSONObject) -> Unit
) : (Any) -> Unit
{
    // Throws ClassCastException if the value is not a JSONObject.
    override fun invoke(it: Any) { onSuccess(it as JSONObject) }
}
