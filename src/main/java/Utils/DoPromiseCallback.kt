/*
 * Settles a Kovenant deferred from a Fuel JSON response. On success it resolves with the body in
 * the form named by responseType and logs at once. On failure it rejects with the FuelError's
 * Response, so handlers receive a response rather than an exception, and it logs in the
 * background.
 */
package Utils

import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result
import nl.komponents.kovenant.Deferred
import org.jetbrains.anko.doAsync
import org.json.JSONObject

class DoPromiseCallback(private val responseType: String, private val deferred: Deferred<Any, Response>, private val activity: FragmentActivity, private val url: String, private val fileName: String, private val utilsClass: UtilsClass): (Request, Response, Result<FuelJson, FuelError>) -> Unit{

    override fun invoke(p1: Request, response: Response, result: Result<FuelJson, FuelError>) {
        try {
            val (json, e) = result
            // A responseType other than the four listed values resolves nothing. For example,
            // "json" leaves the deferred pending while the log below still runs.
            if (e == null) {
                // Resolve with the shape the caller asked for
                when (responseType) {
                    "string" -> deferred.resolve(json!!.content)
                    "obj" -> deferred.resolve(json!!.obj())
                    "none" -> deferred.resolve(JSONObject())
                    "array" -> deferred.resolve(json!!.array())
                }
                UtilsClass.writeLogs(
                        activity,
                        url, fileName,
                        response)

            } else {
                // e.response is the HTTP response carried by the FuelError, so the rejection type
                // matches the deferred's Response error type.
                deferred.reject(e.response)

                utilsClass.doAsync{
                    UtilsClass.writeLogs(
                            activity,
                            url, fileName,
                            response,
                            false,
                            null,
                            null)
                }
            }
        }catch (e: Exception) {
            // Anything thrown while settling, such as a null json with !!, is logged here and the
            // deferred is rejected with the response if it is not yet settled.
            if (!deferred.promise.isDone()) {
                deferred.reject(response)
            }
            // The exception is passed as the last argument so the log records what was thrown
            // while settling.
            utilsClass.doAsync{
                UtilsClass.writeLogs(
                        activity,
                        url, fileName,
                        response,
                        false,
                        null,
                        e)
            }
        }
    }
}
