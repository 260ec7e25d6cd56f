/*
 * Ignores the failed Response and calls onInsightFailure with the stored item instead.
 */
package Utils

import com.github.kittinunf.fuel.core.Response

class InsightFailureCallback(private val onInsightFailure: (Any) -> Unit, private val item: Any): (Response) -> Unit{
    override fun invoke(p1: Response) {
        onInsightFailure.invoke(item)
    }
}
