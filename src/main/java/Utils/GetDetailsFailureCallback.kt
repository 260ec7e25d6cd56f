/*
 * Passes the failed Response unchanged to the wrapped onFailure handler.
 */
package Utils

import com.github.kittinunf.fuel.core.Response

class GetDetailsFailureCallback(private val onFailure: (Response) -> Unit): (Response) -> Unit{
    override fun invoke(it: Response) {
        onFailure.invoke(it)
    }
}
