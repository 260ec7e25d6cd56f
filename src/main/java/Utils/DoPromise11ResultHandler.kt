/*
 * Handles a Fuel JSON response by settling a Kovenant deferred and logging the call. On success
 * the body is converted according to responseType and resolved, then the response is logged on the
 * calling thread. On a FuelError the deferred is rejected and the log is written in the background
 * with the request parameters. Any exception thrown along the way rejects the deferred with the
 * callback's response, unless it is already settled, and logs the exception in the background.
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

class DoPromise11ResultHandler : (com.github.kittinunf.fuel.core.Request, Response, Result<FuelJson, FuelError>) -> Unit {

    /**
     * Expected to be "string", "obj", "array" or "none"; any other value leaves the deferred
     * unsettled on success, though the response is still logged.
     */
    private val responseType: String
    private val deferred: Deferred<Any, Response>
    private val activityFragment: FragmentActivity
    private val url: String
    private val fileName: String
    private val utilsClass: UtilsClass

    constructor(responseType: String,
                deferred: Deferred<Any, Response>,
                activityFragment: FragmentActivity,
                url: String,
                fileName: String,
                utilsClass: UtilsClass) {
        this.responseType = responseType
        this.deferred = deferred
        this.activityFragment = activityFragment
        this.url = url
        this.fileName = fileName
        this.utilsClass = utilsClass
    }


    override fun invoke(request: Request, response: Response, result: Result<FuelJson, FuelError>) {
        try {
            // Result destructures into value and error, and only one of the two is non-null.
            val (jsonResp, errorResp) = result
            if (errorResp == null) {
                when (responseType) {
                    "string" -> {
                        // "string" resolves the FuelJson's body text.
                        val res = jsonResp!!.content
                        deferred.resolve(res)
                    }

                    "obj" -> {
                        // If the body is not a JSON object, obj() throws and the deferred is
                        // rejected below.
                        val obj = jsonResp?.obj()
                        deferred.resolve(obj!!)
                    }
                    "none" -> {
                        val res11 = JSONObject()
                        // Callers asking for "none" get an empty JSONObject instead of the body.
                        deferred.resolve(res11)
                    }
                    "array" -> {
                        val obj = jsonResp?.array()
                        deferred.resolve(obj!!)
                    }

                }

                UtilsClass.writeLogs(activityFragment, url, fileName, response)

            } else {
                // Rejects with the Response held by the FuelError; the log below uses the
                // callback's own response.
                deferred.reject(errorResp.response)
                utilsClass.doAsync {
                    UtilsClass.writeLogs(activityFragment, url, fileName, response, true, request.parameters)
                }

            }
        } catch (e: Exception) {
            // The exception may come after a resolve, for example from writeLogs, so the deferred
            // is rejected only while it is still pending.
            if (!deferred.promise.isDone()) {
                deferred.reject(response)
            }
            utilsClass.doAsync {
                UtilsClass.writeLogs(activityFragment, url, fileName, response, false, request.parameters, e)
            }

        }

    }
}
