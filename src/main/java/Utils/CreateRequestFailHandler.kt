package Utils

import com.github.kittinunf.fuel.core.Response

/**
 * Failure callback for createRequestPromise. doPromise has already logged the failed request, so
 * this only hands the response to onFailure; the form data and token are not needed here.
 */
class CreateRequestFailHandler(
    @Suppress("UNUSED_PARAMETER") createDataString: ArrayList<Pair<String, Any>>?,
    @Suppress("UNUSED_PARAMETER") atlToken: String,
    private val onFailure: (Response) -> Unit
) : (Response) -> Unit
{
    // The response is passed on unchanged. The two unused constructor values are not kept.
    override fun invoke(it: Response) { onFailure(it) }
}
