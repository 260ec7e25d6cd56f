/*
 * Fuel byte-array response handler that resolves the deferred with the raw bytes on success, or
 * rejects it with the Response carried by the FuelError.
 */
package Utils

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import nl.komponents.kovenant.Deferred

internal class UtilsClassDoPromise13(private val deferred: Deferred<Any, Response>) : Function3<Request, Response, Result<ByteArray, FuelError>, Unit> {
    override fun invoke(request: Request, response: Response, result: Result<ByteArray, FuelError>) {
        // component1 is the value, which is null when the request failed; component2 is the error.
        val res = result.component1()
        val err = result.component2()
        if (err == null) {
            deferred.resolve(res!!)
        } else {
            deferred.reject(err.response)
        }
    }
}
