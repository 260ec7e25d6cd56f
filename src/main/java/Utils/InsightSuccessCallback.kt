/*
 * Calls onInsightSuccess with the stored item first and the promise's resolved insight value
 * second.
 */
package Utils

class InsightSuccessCallback(private val onInsightSuccess: (Any, Any) -> Unit, private val item: Any): (Any) -> Unit{
    override fun invoke(insightObject: Any) {
        onInsightSuccess.invoke(item, insightObject)
    }
}
