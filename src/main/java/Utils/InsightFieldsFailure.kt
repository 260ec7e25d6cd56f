package Utils

import com.github.kittinunf.fuel.core.Response

/** Failure callback for getInsightFieldsDetails. Forwards to the caller's onFailure(Response). */
class InsightFieldsFailure(
    private val onFailure: (Response) -> Unit
) : (Response) -> Unit
{
    // Passes the Response through unchanged.
    override fun invoke(it: Response) { onFailure(it) }
}
