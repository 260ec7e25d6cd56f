/*
 * Handles a Fuel JSON response. On success it resolves the deferred with the body in the shape
 * named by responseType and calls writeLogs on the callback thread. On failure it rejects the
 * deferred with the error's Response and writes the log on a background thread through doAsync.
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

internal class UtilsClassDoPromise12(
    private val responseType: String,
    private val deferred: Deferred<Any, Response>,
    private val activityFragment: FragmentActivity,
    private val url: String,
    private val fileName: String,
    private val utilsClass: UtilsClass
) : Function3<Request, Response, Result<FuelJson, FuelError>, Unit> {

    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        try {
            val (res, err) = result

            if (err == null) {

                // Only these four values resolve the deferred; any other responseType settles
                // nothing in this branch.
                when (responseType) {
                    "array" -> deferred.resolve(res!!.array())

                    "obj" -> deferred.resolve(res!!.obj())

                    "string" -> deferred.resolve(res!!.content)

                    "none" -> deferred.resolve(JSONObject())
                }
                UtilsClass.writeLogs(activityFragment, url, fileName, response)
            } else {
                deferred.reject(err.response)
                utilsClass.doAsync {
                    UtilsClass.writeLogs(activityFragment, url, fileName, response, true)
                }
            }
        } catch (e: Exception) {
            // The isDone check stops a deferred that is already resolved, for example when
            // writeLogs throws after resolve, from being settled a second time. A null body
            // hitting res!! reaches here unsettled and is rejected with the received response.
            if (!deferred.promise.isDone()) deferred.reject(response)
            utilsClass.doAsync {
                UtilsClass.writeLogs(activityFragment, url, fileName, response, false, e)
            }
        }
    }
}
