/*
 * Settles a Kovenant deferred from a Fuel JSON response in the same way as DoPromiseCallback, and
 * also keeps the request payload so each log entry can show what was sent. The payload is either
 * form pairs or a raw body string. Success logs inline, while failures and exceptions log in the
 * background through DoPromiseSuccessLog and DoPromiseErrorLog tasks.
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

class DoPromiseCallbackWithData(private val responseType: String,
                                private val deferred: Deferred<Any, Response>,
                                private val activity: FragmentActivity,
                                private val url: String, private val fileName: String,
                                private val utilsClass: UtilsClass,
                                private val dataArray: ArrayList<Pair<String, Any>>,
                                private val dataBodyString: String): (Request, Response, Result<FuelJson, FuelError>) -> Unit{

    override fun invoke(p1: Request, response: Response, result: Result<FuelJson, FuelError>) {
        try {
            val (json, e) = result
            // A responseType outside "string", "obj", "none" and "array" resolves nothing, so the
            // deferred stays pending while the log below still runs.
            if (e == null) {
                // Resolve with the shape the caller asked for
                when (responseType) {
                    "string" -> deferred.resolve(json!!.content)
                    "obj" -> deferred.resolve(json!!.obj())
                    "none" -> deferred.resolve(JSONObject())
                    "array" -> deferred.resolve(json!!.array())
                }
                UtilsClass.writeLogs(activity,
                        url,
                        fileName,
                        response)

            } else {
                // The rejection carries the FuelError's HTTP response, which matches the
                // deferred's Response error type.
                deferred.reject(e.response)
                utilsClass.doAsync(task = DoPromiseSuccessLog(activity,
                        url,
                        fileName,
                        response,
                        dataArray,
                        dataBodyString))
            }
        }catch (e:Exception) {
            // An exception here is logged and rejects the deferred if it is still unsettled.
            utilsClass.doAsync(task = DoPromiseErrorLog(activity,
                    url,
                    fileName,
                    response,
                    dataArray,
                    e,
                    dataBodyString))
            // Logging is scheduled before this check. The reject is skipped when the deferred is
            // already resolved, for example when writeLogs threw after a successful resolve.
            if (!deferred.promise.isDone()) deferred.reject(response)
        }
    }
}
