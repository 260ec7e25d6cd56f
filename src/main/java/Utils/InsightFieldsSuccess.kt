package Utils

import org.json.JSONObject

/** Success callback for getInsightFieldsDetails. Forwards the JSONObject to the caller's onSuccess. */
class InsightFieldsSuccess(
    private val onSuccess: (Any) -> Unit
) : (Any) -> Unit
{
    // Throws ClassCastException if the value is not a JSONObject.
    override fun invoke(it: Any) { onSuccess(it as JSONObject) }
}
